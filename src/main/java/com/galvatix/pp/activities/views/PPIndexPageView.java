/*
 * Hosts the index page: a grid run by InitGridViewForIndex, a menu button, and an accounts area
 * whose selection decides which user's grid is shown. Before switching users the current grid is
 * saved, then the helper is re-initialised for the new user; leaving the view also saves the grid.
 * The function button is hidden at init, on changeUser and after the account screen returns. When
 * clicked, it opens account management if no accounts are bound, and offline download otherwise.
 */
package com.galvatix.pp.activities.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bean.PPCategory;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.OfflineDownloadActivity;
import com.galvatix.pp.activities.PPAccountManagerActivityNew;
import com.galvatix.pp.activities.ui.model.indexGrid.InitGridViewForIndex;
import com.galvatix.pp.activities.ui.model.indexGrid.OnIndexPageItemClickListener;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.utils.DensityUtil;

import java.util.List;

public class PPIndexPageView extends PPBaseView implements View.OnClickListener {

	private Button mMenuButton;
	private Context mContext;
	private PPUser mUser;
	private Button refreshBtn;
	private OnMenuButtonClickListener mOnMenuClickListener;
	private InitGridViewForIndex in;
	private OnIndexPageItemClickListener indexPagelistener;
	private PPAccountsView accountArea;
	private View view;
	/**
	 * Request code for the account management screen; onActivityResult matches it to hide the
	 * function button again.
	 */
	private final int accountChange = 888;

	/**
	 * Inflation constructor: the menu and item listeners stay null, so a menu click does nothing.
	 */
	public PPIndexPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PPIndexPageView(Context context,
			OnMenuButtonClickListener mOnMenuClickListener,
			OnIndexPageItemClickListener iMenuButtonRefresh) {
		super(context);
		this.mOnMenuClickListener = mOnMenuClickListener;
		indexPagelistener = iMenuButtonRefresh;
		init(context);
		// Children cannot receive focus; the container takes focus itself.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	@Override
	public void onClick(View v) {
		Intent it = null;
		switch (v.getId()) {
		case R.id.btn_menu:
			// The listener is null when the view was built by the attribute constructor.
			if (mOnMenuClickListener != null) {
				mOnMenuClickListener.onClick(mMenuButton);
			}
			break;
		case R.id.btn_function:
			// With no bound accounts the user is sent to account management first, with a result
			// expected under accountChange.
			if (ProjectAccountHelp.getBindAccountList(mContext).size() == 0) {
				it = new Intent((Activity) mContext,
						PPAccountManagerActivityNew.class);
				((Activity) mContext).startActivityForResult(it, accountChange);
			} else {
				it = new Intent((Activity) mContext,
						OfflineDownloadActivity.class);
				((Activity) mContext).startActivity(it);
			}
			break;
		default:
			break;
		}
	}

	private void init(Context context) {
		mContext = context;
		mUser = ProjectAccountHelp.getHomeAccount(mContext);
		// initListView must run first: it inflates the layout, creates the grid helper and finds
		// the accounts area, all of which initAccountPopupWindow uses.
		initListView();
		initAccountPopupWindow();
	}

	@Override
	public boolean onBackOrMenuKeyEvent() {
		// Back and menu keys are delegated to the grid helper, and its answer is returned
		// unchanged.
		return in.onBackPressed();
	}

	@Override
	public void onViewChanged() {
		// Grid state is saved whenever this view is left.
		in.saveGrid();
	}

	@Override
	public void onRestart() {
		// Re-reads the home account so mUser matches the stored value, which changeUser also
		// writes.
		mUser = ProjectAccountHelp.getHomeAccount(mContext);
	}

	private void initListView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_index_page, this);

		RelativeLayout mainView = (RelativeLayout) this
				.findViewById(R.id.mainRLayout);
		// The main layout is given the full pixel width from DensityUtil and the full parent
		// height.
		mainView.setLayoutParams(new LinearLayout.LayoutParams((int) DensityUtil
				.getPixcelWidth(mContext), LayoutParams.FILL_PARENT));

		in = new InitGridViewForIndex((Activity) mContext, this,
				indexPagelistener);
		refreshBtn = (Button) findViewById(R.id.btn_function);
		view = findViewById(R.id.top);
		accountArea = (PPAccountsView) findViewById(R.id.accountsView);
		mMenuButton = (Button) findViewById(R.id.btn_menu);
		mMenuButton.setVisibility(View.VISIBLE);
		changeRightTopBtn();
		mMenuButton.setOnClickListener(this);
		refreshBtn.setOnClickListener(this);
	}

	/**
	 * 隐藏右上角按钮
	 */
	private void changeRightTopBtn() {
		refreshBtn.setVisibility(View.GONE);
	}

	/**
	 * 初始popwindow
	 */
	private void initAccountPopupWindow() {
		accountArea.onNewInstance(accountArea);
		accountArea.setAnchor(view);
		accountArea
				.setOnUserChangeListener(new PPAccountsView.OnUserChangeListener() {

					@Override
					public void onUserChanged(PPUser user) {
						// The old user's grid is saved before mUser is swapped, then the adapter
						// is rebuilt for the new user.
						in.saveGrid();
						mUser = user;
						in.initAdapter(mUser);
					}
				});
	}

	public void changeUser(PPUser user) {
		// Selecting the user already shown does nothing; otherwise the user is stored as the home
		// account before the grid is saved and rebuilt.
		if (!user.equals(mUser)) {
			ProjectAccountHelp.setHomeAccount(mContext, user);
			changeRightTopBtn();
			in.saveGrid();
			mUser = user;
			in.initAdapter(mUser);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On any OK result the "categories" extra is passed to the grid helper and saved at once.
		if (resultCode == Activity.RESULT_OK) {
			List<PPCategory> ppCategoryList = data
					.getParcelableArrayListExtra("categories");
			in.setArray(ppCategoryList);
			in.saveGrid();
		}
		// This runs for the account request whatever the result code, hiding the function button
		// again.
		if (requestCode == accountChange) {
			changeRightTopBtn();
		}
	}
}
