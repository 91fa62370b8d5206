/*
 * Shows the home account's nick and type icon, and on tap drops down a popup listing accounts of
 * type 1 and type 2 in two horizontal lists. Tapping another account's head in the popup stores it
 * as the home account through ProjectAccountHelp. It then notifies every view in the static
 * mAccountsViewList, and each one refreshes its display and calls its own listener. Views join
 * that list only through onNewInstance and leave it through onDestroy. setTheme switches the icons
 * and text color from fixed resources to ThemeManager values.
 */
package com.galvatix.pp.activities.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.utils.BitmapManager;
import com.galvatix.pp.utils.SoftKeyboardUtil;
import com.galvatix.pp.views.HorizontalScrollViewForList;
import com.galvatix.pp.views.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class PPAccountsView extends LinearLayout implements View.OnClickListener {

	private TextView mNickView;
	private ImageView mTypeIcon;
	private ImageView mArrowIcon;
	private PopupWindow mpop;
	private List<PPUser> mSinaDataList;
	private List<PPUser> mTencentDataList;
	private HorizontalScrollViewForListAdapter mSinaAdapter;
	private HorizontalScrollViewForListAdapter mTencentAdapter;
	private HorizontalScrollViewForList mSinaAccountList;
	private HorizontalScrollViewForList mTencentAccountList;
	private PPUser mCurrentUser;
	private View mAnchor;
	private Context mContext;
	private OnUserChangeListener mListener;
	private boolean isEnable = true;
	/**
	 * Shared by all instances and walked by notiAll, so a view that was never added here never
	 * sees account switches made in another view.
	 */
	public static List<PPAccountsView> mAccountsViewList = new ArrayList<PPAccountsView>();
	/**
	 * Chooses between ThemeManager and plain resources in the three set helpers below; onDestroy
	 * resets it to false.
	 */
	private Boolean useTheme = false;

	/**
	 * Adds the given view, not necessarily this one, to the shared list; callers must pair it with
	 * onDestroy on that same view, or the list keeps holding it.
	 */
	public void onNewInstance(PPAccountsView ppv){
		mAccountsViewList.add(ppv);
		Log.d("PPAccountsView", "add view object " + ppv.toString() + ", list size is " + mAccountsViewList.size());	
	}
	
	public PPAccountsView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public PPAccountsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	/**
	 * Always false, so this view reports itself as not being in an editor preview.
	 */
	@Override
	public boolean isInEditMode() {
		return false;
	}

	/**
	 * Disabling drops the click listener, so taps no longer open the popup, and hides the arrow;
	 * enabling restores both.
	 */
	public void setShowEnable(boolean enable) {
		isEnable = enable;
		if (!enable) {
			this.setOnClickListener(null);
			mArrowIcon.setVisibility(View.GONE);
		} else {
			this.setOnClickListener(this);
			mArrowIcon.setVisibility(View.VISIBLE);
		}
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_accounts, this);
		mTypeIcon = (ImageView) findViewById(R.id.icon_type);
		mNickView = (TextView) findViewById(R.id.nick);
		mArrowIcon = (ImageView) findViewById(R.id.icon_arrow);
		// The home account must be non-null here, because showAccountInfo reads its nick and
		// setTypeIcon reads its type.
		mCurrentUser = ProjectAccountHelp.getHomeAccount(mContext);
		showAccountInfo(mCurrentUser);
		this.setOnClickListener(this);
		initPop();
	}

	private void initPop() {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.view_account_change_content, null);
		mSinaAccountList = (HorizontalScrollViewForList) contentView
				.findViewById(R.id.sinaAccountList);
		mTencentAccountList = (HorizontalScrollViewForList) contentView
				.findViewById(R.id.tencentAccountList);
		// account types: 1 = Sina, 2 = Tencent
		mSinaDataList = ProjectAccountHelp
				.getUsersByType(mContext, 1);
		mTencentDataList = ProjectAccountHelp
				.getUsersByType(mContext, 2);
		mSinaAdapter = new HorizontalScrollViewForListAdapter(mContext,
				mSinaDataList, 1);
		mTencentAdapter = new HorizontalScrollViewForListAdapter(mContext,
				mTencentDataList, 2);
		mSinaAccountList.setAdapter(mSinaAdapter);
		mTencentAccountList.setAdapter(mTencentAdapter);
		// Full size and focusable; the background drawable is set so an outside tap or the back
		// key can dismiss it, and every dismissal turns the arrow back down.
		mpop = new PopupWindow(contentView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		mpop.setBackgroundDrawable(new BitmapDrawable());
		mpop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			public void onDismiss() {
				setmArrowIcon(true);
			}
		});
	}

	public PPUser getCurrentUser() {
		return mCurrentUser;
	}

	public void setOnUserChangeListener(OnUserChangeListener listener) {
		mListener = listener;
	}

	public void setAnchor(View anchor) {
		this.mAnchor = anchor;
	}

	private void showAccountInfo(PPUser user) {
		mNickView.setText(user.getNick());
		setTypeIcon();
	}

	/**
	 * Refreshes both lists, not just the one holding the user, so the current-user marker also
	 * leaves the old user's row.
	 */
	private void onUserChanged(PPUser ppuser) {
		mCurrentUser = ppuser;
		showAccountInfo(mCurrentUser);
		mSinaAccountList.onDataChanged();
		mTencentAccountList.onDataChanged();
	}
	

	public void onDestroy() {
		useTheme = false;
		mAccountsViewList.remove(this);
		Log.d("PPAccountsView", "remove view object " + toString() + ", list size is " + mAccountsViewList.size());	

	}

	/**
	 * Runs on the view where the tap happened and updates every registered view, this one included
	 * if it was registered; null entries are logged and skipped.
	 */
	private void notiAll(PPUser ppuser) {
		for (PPAccountsView ppv : mAccountsViewList) {
			if (ppv != null) {
				ppv.onUserChanged(ppuser);
				if (ppv.mListener != null) {
					ppv.mListener.onUserChanged(ppuser);
				}
			} else {
				Log.d("PPAccountsView", ppv + " is null, cancel noti it");
			}
		}
	}

	/**
	 * Reloads only the list that matches the changed user's type, then rereads the home account in
	 * case it changed. A user of any other type leaves the view untouched. The old list is cleared
	 * before it is replaced.
	 */
	public void onDataChanged(PPUser ppuser) {
		if (ppuser.getType() == 1) {
			mSinaDataList.clear();
			mSinaDataList = ProjectAccountHelp.getUsersByType(mContext,
					1);
			mSinaAdapter.resetList(mSinaDataList);
			mSinaAccountList.onDataChanged();
		} else if (ppuser.getType() == 2) {
			mTencentDataList.clear();
			mTencentDataList = ProjectAccountHelp.getUsersByType(mContext,
					2);
			mTencentAdapter.resetList(mTencentDataList);
			mTencentAccountList.onDataChanged();
		}
		if (ppuser.getType() == 1
				|| ppuser.getType() == 2) {
			mCurrentUser = ProjectAccountHelp.getHomeAccount(mContext);
			showAccountInfo(mCurrentUser);
		}
	}

	/**
	 * Casts the context to Activity to hide the keyboard, so this view needs an activity context.
	 * setAnchor must be called before the first tap, because the popup drops below that view.
	 */
	public void onClick(View v) {
		SoftKeyboardUtil.dismissSoftKeyboard((Activity)mContext);
		if (mpop.isShowing()) {
			mpop.dismiss();
			setmArrowIcon(true);
		} else {
			mpop.showAsDropDown(mAnchor, 0, 0);
			setmArrowIcon(false);
		}
	}

	public interface OnUserChangeListener {
		public void onUserChanged(PPUser user);
	}

	class HorizontalScrollViewForListAdapter extends BaseAdapter {
		private Context mContext;
		private int mType;
		private List<PPUser> mList;

		/**
		 * An empty list gets one null entry, so getCount returns 1 and getView draws an
		 * add-account placeholder instead of an empty strip; this changes the caller's own list.
		 */
		public HorizontalScrollViewForListAdapter(Context context,
				List<PPUser> list, int type) {
			this.mContext = context;
			this.mList = list;
			if (mList.isEmpty()) {
				mList.add(null);
			}
			this.mType = type;
		}

		/**
		 * Follows the same placeholder rule as the constructor, and keeps the given list by
		 * reference rather than copying it.
		 */
		public void resetList(List<PPUser> list) {
			this.mList = list;
			if (mList.isEmpty()) {
				mList.add(null);
			}
		}

		public int getCount() {
			return mList.size();
		}

		public PPUser getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the holder stored as the view's tag, and always hides the delete icon. A real
		 * user row is marked when it equals the outer view's current user, and its head image
		 * loads with default_photo as the fallback. Tapping the head switches accounts only for a
		 * different user, and closes the popup in both cases.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater layoutInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(
						R.layout.view_item_horizontalscroll_list, null);
				viewHolder.head = (ImageView) convertView
						.findViewById(R.id.head);
				viewHolder.delete = (ImageView) convertView
						.findViewById(R.id.icon_delete);
				viewHolder.current = (ImageView) convertView
						.findViewById(R.id.icon_current_user);
				viewHolder.nick = (TextView) convertView.findViewById(R.id.nick);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.delete.setVisibility(View.GONE);
			final PPUser user = getItem(position);
			if (user != null) {
				viewHolder.nick.setText(user.getNick());
				if (user.equals(mCurrentUser)) {
					viewHolder.current.setVisibility(View.VISIBLE);
				} else {
					viewHolder.current.setVisibility(View.GONE);
				}
				BitmapManager.INSTANCE.loadBitmap(user.getHeadUrl(),
						viewHolder.head, 0,
						0, R.drawable.default_photo);
				viewHolder.head.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						if (!user.equals(mCurrentUser)) {
							ProjectAccountHelp.setHomeAccount(mContext, user);
							mpop.dismiss();
							notiAll(user);
						} else {
							mpop.dismiss();
						}
					}

				});
			} else {
				viewHolder.head
						.setImageResource(R.drawable.icon_add_weibo_account_flag);
				viewHolder.current.setVisibility(View.GONE);
				viewHolder.nick.setText(R.string.no_accounts);
			}
			convertView.setTag(viewHolder);
			return convertView;

		}

		class ViewHolder {
			ImageView head;
			ImageView delete;
			ImageView current;
			TextView nick;
		}
		
	}

	/**
	 * Changes only what is shown now; later calls to setTypeIcon from showAccountInfo keep the
	 * themed icons for as long as useTheme stays true.
	 */
	public void setTheme() {
		useTheme = true;
		setTypeIcon();
		setmArrowIcon(true);
		setmNickView();
	}
	
	private void setmNickView() {
		if (useTheme) {
			ThemeManager.setTextColor(mNickView, ThemeManager.color_text_title);
		} else {
			mNickView.setTextColor(mContext.getResources().getColor(R.color.color_text_title));
		}
	}

	/**
	 * Type 1 picks the Sina icon, and every other type, not only 2, picks the Tencent icon.
	 */
	private void setTypeIcon() {
		if (useTheme) {
			if (mCurrentUser.getType() == 1) {
				ThemeManager.setImageResource(mTypeIcon, ThemeManager.icon_sina);
			} else {
				ThemeManager.setImageResource(mTypeIcon, ThemeManager.icon_tencent);
			}
		} else {
			if (mCurrentUser.getType() == 1) {
				mTypeIcon.setImageResource(R.drawable.icon_sina);
			} else {
				mTypeIcon.setImageResource(R.drawable.icon_tencent);
			}
		}	
	}
	
	/**
	 * A true value means the popup is closed; onClick passes false only when it opens the popup.
	 */
	private void setmArrowIcon(Boolean down) {
		if (useTheme) {
			if (down) {
				ThemeManager.setImageResource(mArrowIcon, ThemeManager.pp_arrow_down);
			} else {
				ThemeManager.setImageResource(mArrowIcon, ThemeManager.pp_arrow_up);
				
			}
			
		} else {
			if (down) {
				mArrowIcon.setImageResource(R.drawable.pp_arrow_down);
			} else {
				mArrowIcon.setImageResource(R.drawable.pp_arrow_up);
			}
		}
	}

}
