/*
 * Lets the home account choose which other stored accounts it syncs with. onCreate loads the home
 * account, reads its saved sync list into syncUsers, and then gives each account type its own
 * horizontal list and adapter. Tapping an avatar toggles that user in syncUsers and shows or hides
 * its marker. The function button replaces the stored rows with syncUsers and returns RESULT_OK,
 * while Back finishes without saving, which discards any toggles. The add buttons are hidden, and
 * so are two of the list areas.
 */
package com.galvatix.pp.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.database.action.MoreWeiboSyncDataBaseAction;
import com.galvatix.pp.utils.BitmapManager;
import com.galvatix.pp.views.HorizontalScrollViewForList;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class MoreWeiboSyncActivity extends BaseActivity {
	@InjectView(R.id.btn_menu)
	Button mBackButton;
	@InjectView(R.id.btn_function)
	Button mEditButton;

	@InjectView(R.id.windowTitle)
	TextView mTitle;

	@InjectView(R.id.button_add_sina)
	ImageView mAddSinaButton;
	@InjectView(R.id.button_add_tencent)
	ImageView mAddTencentButton;
	@InjectView(R.id.button_add_wangyi)
	ImageView mAddWangyiButton;
	@InjectView(R.id.button_add_sohu)
	ImageView mAddSohuButton;
	@InjectView(R.id.button_add_qq)
	ImageView mAddQqButton;
	@InjectView(R.id.button_add_renren)
	ImageView mAddRenrenButton;
	@InjectView(R.id.sinaAccountList)
	HorizontalScrollViewForList mSinaAccountList;
	@InjectView(R.id.tencentAccountList)
	HorizontalScrollViewForList mTencentAccountList;
	@InjectView(R.id.wangyiAccountList)
	HorizontalScrollViewForList mWangyiAccountList;
	@InjectView(R.id.sohuAccountList)
	HorizontalScrollViewForList mSohuAccountList;
	@InjectView(R.id.qqAccountList)
	HorizontalScrollViewForList mQqAccountList;
	@InjectView(R.id.renrenAccountList)
	HorizontalScrollViewForList mRenrenAccountList;
	private List<PPUser> mRenrenDataList;
	private List<PPUser> mSohuDataList;
	private List<PPUser> mWangyiDataList;
	private List<PPUser> mTencentDataList;
	private List<PPUser> mSinaDataList;

	private HorizontalScrollViewForListAdapter mSinaAdapter;
	private HorizontalScrollViewForListAdapter mSohuAdapter;
	private HorizontalScrollViewForListAdapter mRenrenAdapter;
	private HorizontalScrollViewForListAdapter mWangyiAdapter;
	private HorizontalScrollViewForListAdapter mTencentAdapter;

	private HorizontalScrollViewForListAdapter mQqAdapter;
	/**
	 * The home account owns the sync list: initDate reads it, saveDatabaseAndFinish rewrites it,
	 * and taps on this user are ignored.
	 */
	private PPUser currentUser;
	/**
	 * Replaced by the stored list in initDate. Membership goes by PPUser.equals through contains
	 * and remove, and handleMainUser adds a user only when it is absent, so a tap never creates a
	 * duplicate.
	 */
	private List<PPUser> syncUsers = new ArrayList<PPUser>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manager_new);

		currentUser = ProjectAccountHelp.getHomeAccount(this);
		// initDate must run after currentUser is assigned, because the stored sync list is looked
		// up by that user.
		initDate();
		initUI();
		// Each list is fetched by a numeric type and handed to its own adapter, which may append a
		// placeholder entry to it.
		mSinaDataList = ProjectAccountHelp.getUsersByType(this, 1);
		mTencentDataList = ProjectAccountHelp.getUsersByType(this, 2);
		mWangyiDataList = ProjectAccountHelp.getUsersByType(this, 3);
		mSohuDataList = ProjectAccountHelp.getUsersByType(this, 4);
		mRenrenDataList = ProjectAccountHelp.getUsersByType(this, 5);
		mSinaAdapter = new HorizontalScrollViewForListAdapter(mSinaDataList, 1);
		mTencentAdapter = new HorizontalScrollViewForListAdapter(
				mTencentDataList, 2);
		mWangyiAdapter = new HorizontalScrollViewForListAdapter(
				mWangyiDataList, 3);
		mSohuAdapter = new HorizontalScrollViewForListAdapter(mSohuDataList, 4);
		mRenrenAdapter = new HorizontalScrollViewForListAdapter(mRenrenDataList,
				5);
		mQqAdapter = new HorizontalScrollViewForListAdapter(mRenrenDataList, 6);

		mSinaAccountList.setAdapter(mSinaAdapter);
		mTencentAccountList.setAdapter(mTencentAdapter);
		mWangyiAccountList.setAdapter(mWangyiAdapter);
		mSohuAccountList.setAdapter(mSohuAdapter);
		mRenrenAccountList.setAdapter(mRenrenAdapter);
		mQqAccountList.setAdapter(mQqAdapter);
		// 隐藏QQ和人人的账号区域
		findViewById(R.id.qqAccountArea).setVisibility(View.GONE);
		findViewById(R.id.renrenAccountArea).setVisibility(View.GONE);
	}

	/**
	 * Opens the sync table, loads the saved sync users for currentUser, and closes it; the
	 * layout's views are not touched here.
	 */
	private void initDate() {
		MoreWeiboSyncDataBaseAction mwsdb = new MoreWeiboSyncDataBaseAction(
				getApplicationContext());
		syncUsers = mwsdb.getSyncUserList(currentUser);
		mwsdb.close();
	}

	private void initUI() {
		mEditButton.setOnClickListener(listener);
		mBackButton.setVisibility(View.VISIBLE);
		mAddSinaButton.setVisibility(View.GONE);
		mAddTencentButton.setVisibility(View.GONE);
		mAddWangyiButton.setVisibility(View.GONE);
		mAddSohuButton.setVisibility(View.GONE);
		mAddRenrenButton.setVisibility(View.GONE);
		mAddQqButton.setVisibility(View.GONE);
		mEditButton.setText("确定");
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("同步账号设置");
		mBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * A delete-then-insert means the stored set ends up exactly equal to syncUsers. For example,
	 * stored {A, B} with B untoggled and C toggled on becomes rows A and C, and an empty syncUsers
	 * leaves no rows for currentUser.
	 */
	private void saveDatabaseAndFinish() {
		MoreWeiboSyncDataBaseAction mwsdb = new MoreWeiboSyncDataBaseAction(
				getApplicationContext());
		mwsdb.delUser(currentUser);
		for (PPUser user : syncUsers) {
			mwsdb.insertSyncUser(currentUser, user);
		}
		mwsdb.close();
		setResult(RESULT_OK);
		finish();
	}

	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			saveDatabaseAndFinish();
		}
	};

	/**
	 * A user already in syncUsers is removed and its marker hidden; otherwise the user is added
	 * and the marker shown. This keeps the marker matching membership for this row.
	 */
	private void handleMainUser(PPUser user, ImageView current) {
		if (syncUsers.contains(user)) {
			syncUsers.remove(user);
			current.setVisibility(View.GONE);
		} else {
			syncUsers.add(user);
			current.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows one avatar cell per PPUser. A null entry shows as an add-account cell with no click
	 * action.
	 */
	public class HorizontalScrollViewForListAdapter extends BaseAdapter {

		private List<PPUser> mList;

		public HorizontalScrollViewForListAdapter(List<PPUser> list, int type) {
			mList = list;
			// An empty list gets one null entry, so the row shows a single add-account cell. The
			// list passed in is changed directly, not a copy.
			if (mList.isEmpty()) {
				mList.add(null);
			}
		}

		@Override
		public int getCount() {

			return mList.size();
		}

		@Override
		public PPUser getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids are not stable if the list order changes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new item view is inflated on every call, and convertView is not used.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(
					R.layout.view_item_horizontalscroll_list, null);
			final ImageView head = (ImageView) view.findViewById(R.id.head);
			ImageView delete = (ImageView) view.findViewById(R.id.icon_delete);
			final ImageView current = (ImageView) view
					.findViewById(R.id.icon_current_user);
			TextView nick = (TextView) view.findViewById(R.id.nick);
			final PPUser user = getItem(position);
			if (user != null) {
				nick.setText(user.getNick());
				// The home account is always shown as marked even though it is never placed in
				// syncUsers, since taps on it are ignored.
				if (syncUsers.contains(user) || currentUser.equals(user)) {
					current.setVisibility(View.VISIBLE);
				} else {
					current.setVisibility(View.GONE);
				}
				delete.setVisibility(View.GONE);
				BitmapManager.INSTANCE.loadBitmap(user.getHeadUrl(), head, 0, 0,
						R.drawable.default_photo);
				head.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Because this branch does nothing, the home account can never be added to
						// or removed from syncUsers on this screen.
						if (currentUser.equals(user)) {
							// 当前用户什么都不做
						} else {
							// Types 1 to 6 all toggle the same way; a user of any other type is
							// shown but does not respond to taps.
							switch (user.getType()) {
							case 1:
								handleMainUser(user, current);
								break;
							case 2:
								handleMainUser(user, current);
								break;
							case 3:
								handleMainUser(user, current);
								break;
							case 4:
								handleMainUser(user, current);
								break;
							case 5:
								handleMainUser(user, current);
								break;
							case 6:
								handleMainUser(user, current);
								break;
							}
						}
					}
				});

			} else {
				// The placeholder gets the add icon and no click listener, and both of its markers
				// are hidden.
				head.setImageResource(R.drawable.icon_add_weibo_account_flag);
				current.setVisibility(View.GONE);
				delete.setVisibility(View.GONE);
				nick.setText(R.string.add_account);
			}
			return view;
		}

	}
}
