/*
 * Manages the user's linked accounts of six numbered types (1 to 6), each shown as a horizontal
 * row backed by its own list of PPUser. Each list is loaded from ProjectAccountHelp in onCreate
 * and shared by reference with its adapter, so changing the list and calling onDataChanged on the
 * row view redraws it. An empty list holds one placeholder user with a null account, which renders
 * as an add tile. Adding runs a per-type OAuth helper, then sendAuthInfo2Server uploads the token,
 * and on success the bind listener inserts the user and notifies every PPAccountsView. In edit
 * mode, tapping an account head asks for confirmation and runs a server delete before the local
 * list changes.
 */
package com.galvatix.pp.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.OAuth;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.views.PPAccountsView;
import com.galvatix.pp.config.AppKeyManger;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.database.action.AppKeyDataBaseAction;
import com.galvatix.pp.net.office.qq.QqOauthUtil;
import com.galvatix.pp.net.office.renren.RenrenOauthUtil;
import com.galvatix.pp.net.office.sina.SinaOauthUtil;
import com.galvatix.pp.net.office.sohu.SohuOauthUtil;
import com.galvatix.pp.net.office.tencent.TencentOauthUtil;
import com.galvatix.pp.net.office.wangyi.WangyiOauthUtil;
import com.galvatix.pp.tasks.AsyncAuthUpload;
import com.galvatix.pp.tasks.AsyncDeleteUserTask;
import com.galvatix.pp.utils.BitmapManager;
import com.galvatix.pp.utils.DialogUtil;
import com.galvatix.pp.views.CustomDialog;
import com.galvatix.pp.views.HorizontalScrollViewForList;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 帐号管理界面
 * 
 */
public class PPAccountManagerActivityNew extends BaseActivity implements View.OnClickListener{

	/**
	 * Each request code equals the account type number used elsewhere in this class (1 to 4);
	 * onActivityResult switches on codes 2, 3 and 4.
	 */
	public final static int REQUEST_CODE_OAUTH_SINA = 1;

	public final static int REQUEST_CODE_OAUTH_TENCENT = 2;

	public final static int REQUEST_CODE_OAUTH_WANGYI = 3;
	
	public final static int REQUEST_CODE_OAUTH_SOHU = 4;
	
	
	@InjectView(R.id.sinaAccountList)
	HorizontalScrollViewForList mSinaAccountList;

	@InjectView(R.id.tencentAccountList)
	HorizontalScrollViewForList mTencentAccountList;

	@InjectView(R.id.wangyiAccountList)
	HorizontalScrollViewForList mWangyiAccountList;
	
	@InjectView(R.id.sohuAccountList)
	HorizontalScrollViewForList mSohuAccountList;
	
	@InjectView(R.id.renrenAccountList)
	HorizontalScrollViewForList mRenrenAccountList;
	
	@InjectView(R.id.qqAccountList)
	HorizontalScrollViewForList mQqAccountList;  


	/**
	 * Per-type account lists, each also held as mList by the matching adapter; never empty once
	 * the adapter is built, since a null-account placeholder fills an empty list.
	 */
	private List<PPUser> mSinaDataList;

	private List<PPUser> mTencentDataList; 

	private List<PPUser> mWangyiDataList;

	private List<PPUser> mSohuDataList;
	
	private List<PPUser> mRenrenDataList;
	
	private List<PPUser> mQqDataList;
	
	
	private HorizontalScrollViewForListAdapter mSinaAdapter;

	private HorizontalScrollViewForListAdapter mTencentAdapter;

	private HorizontalScrollViewForListAdapter mWangyiAdapter;

	private HorizontalScrollViewForListAdapter mSohuAdapter;
	
	private HorizontalScrollViewForListAdapter mRenrenAdapter;
	
	private HorizontalScrollViewForListAdapter mQqAdapter;
	
	
	/**
	 * Shared by the edit toggle, getView, the head click handler and setDeleteIcons; while true,
	 * delete icons show and tapping an account head starts unbinding.
	 */
	private boolean isEditMode = false;

	/**
	 * Helpers are kept in fields so onActivityResult can hand results to the helper that started
	 * the flow; the type 6 helper is also kept for receiver cleanup in onDestroy.
	 */
	private SinaOauthUtil sinaOauthUtil;

	private TencentOauthUtil tencentOauthUtil;

	private WangyiOauthUtil wangyiOauthUtil;
	
	private SohuOauthUtil sohuOauthUtil;
	
	private QqOauthUtil qqOauthUtil;

	/**
	 * Opened in onCreate and closed in onDestroy.
	 */
	private AppKeyDataBaseAction mAppKeyDatabase;

	@InjectView(R.id.windowTitle)
	TextView mTitle;

	@InjectView(R.id.btn_menu)
	Button mBackButton;

	@InjectView(R.id.btn_function)
	Button mEditButton;
	
	@InjectView(R.id.button_add_sina)
	ImageView mAddSinaButton;
	
	@InjectView(R.id.button_add_tencent)
	ImageView mAddTencentButton;
	
	@InjectView(R.id.button_add_wangyi)
	ImageView mAddWangyiButton;
	
	@InjectView(R.id.button_add_sohu)
	ImageView mAddSohuButton;
	
	@InjectView(R.id.button_add_renren)
	ImageView mAddRenrenButton;
	
	@InjectView(R.id.button_add_qq)
	ImageView mAddQqButton;

	private View.OnClickListener mEditButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Flipping the flag alone only affects rows bound later, so setDeleteIcons is called
			// below to update rows already on screen.
			if (isEditMode) {
				isEditMode = false;
				mEditButton.setText(R.string.edit);
			} else {
				isEditMode = true;
				mEditButton.setText(R.string.ok);
			}
			setDeleteIcons();
		}

	};
	
	/**
	 * Receives the user built by any OAuth helper once authorization finishes and passes it on for
	 * upload; the account is not added to any list until the server accepts it.
	 */
	private OnGetUserInfoListener mGetUserInfoListener = new OnGetUserInfoListener() {
		
		@Override
		public void onGetUserInfo(PPUser user) {
			sendAuthInfo2Server(user);
		}
	};

	/**
	 * Called from the upload callback on success code 1. Example: the type 3 list is
	 * [placeholder]; the placeholder at index 0 is removed, leaving an empty list, then the new
	 * user is added, giving [user]. Reading index 0 works because each list always holds at least
	 * one entry.
	 */
	private OnWeiboBindServiceSuccessListener mWeiboBindListener = new OnWeiboBindServiceSuccessListener() {

		@Override
		public void onWeiboBindServiceSuccess(PPUser user) {
			if (user.getType() == 1) {
				if (mSinaDataList.get(0).getAccount() == null) {
					mSinaDataList.remove(0);
				}
				// The duplicate check uses PPUser.equals through contains, so rebinding an account
				// already listed changes no row.
				if (!isUserInList(mSinaDataList, user)) {
					mSinaDataList.add(user);
					mSinaAccountList.onDataChanged();
				}
			} else if (user.getType() == 2) {
				if (mTencentDataList.get(0).getAccount() == null) {
					mTencentDataList.remove(0);
				}
				if (!isUserInList(mTencentDataList, user)) {
					mTencentDataList.add(user);
					mTencentAccountList.onDataChanged();
				}
			} else if (user.getType() == 3) {
				if (mWangyiDataList.get(0).getAccount() == null) {
					mWangyiDataList.remove(0);
				}
				if (!isUserInList(mWangyiDataList, user)) {
					mWangyiDataList.add(user);
					mWangyiAccountList.onDataChanged();
				}
			} else if (user.getType() == 4) {
				if (mSohuDataList.get(0).getAccount() == null) {
					mSohuDataList.remove(0);
				}
				if (!isUserInList(mSohuDataList, user)) {
					mSohuDataList.add(user);
					mSohuAccountList.onDataChanged();
				}
			}  else if (user.getType() == 5) {
				if (mRenrenDataList.get(0).getAccount() == null) {
					mRenrenDataList.remove(0);
				}
				if (!isUserInList(mRenrenDataList, user)) {
					mRenrenDataList.add(user);
					mRenrenAccountList.onDataChanged();
				}
			}  else if (user.getType() == 6) {
				if (mQqDataList.get(0).getAccount() == null) {
					mQqDataList.remove(0);
				}
				if (!isUserInList(mQqDataList, user)) {
					mQqDataList.add(user);
					mQqAccountList.onDataChanged();
				}
			}
			// Runs for every type, even when the user was already listed or the type matched no
			// branch.
			dataChangedNoti(user);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manager_new);
		initUI();
		mAppKeyDatabase = new AppKeyDataBaseAction(this);

		// Each list must be loaded before its adapter is built, because the adapter constructor
		// adds the placeholder into this same list object.
		mSinaDataList = ProjectAccountHelp.getUsersByType(this, 1);
		mTencentDataList = ProjectAccountHelp.getUsersByType(this,
				2);
		mWangyiDataList = ProjectAccountHelp.getUsersByType(this, 3);
		mSohuDataList = ProjectAccountHelp.getUsersByType(this, 4);
		mRenrenDataList = ProjectAccountHelp.getUsersByType(this, 5); 
		mQqDataList = ProjectAccountHelp.getUsersByType(this, 6); 
		
		
		mSinaAdapter = new HorizontalScrollViewForListAdapter(this, mSinaDataList,
				1);
		mTencentAdapter = new HorizontalScrollViewForListAdapter(this,
				mTencentDataList, 2);
		mWangyiAdapter = new HorizontalScrollViewForListAdapter(this, mWangyiDataList,
				3);
		mSohuAdapter = new HorizontalScrollViewForListAdapter(this, mSohuDataList,
				4);
		mRenrenAdapter = new HorizontalScrollViewForListAdapter(this, mRenrenDataList,
				5);
		mQqAdapter = new HorizontalScrollViewForListAdapter(this, mQqDataList,
				6);
		
		
		mSinaAccountList.setAdapter(mSinaAdapter);
		mTencentAccountList.setAdapter(mTencentAdapter);
		mWangyiAccountList.setAdapter(mWangyiAdapter);
		mSohuAccountList.setAdapter(mSohuAdapter);
		mRenrenAccountList.setAdapter(mRenrenAdapter);
		mQqAccountList.setAdapter(mQqAdapter);
		
		// The type 5 and type 6 areas are hidden, yet their lists and adapters are still built,
		// which setDeleteIcons relies on since it reads item 0 of all six adapters.
		findViewById(R.id.qqAccountArea).setVisibility(View.GONE);
		findViewById(R.id.renrenAccountArea).setVisibility(View.GONE);
		
	}

	/**
	 * Called after setContentView, once the injected views are set; the back button and all six
	 * add buttons share this activity's onClick.
	 */
	private void initUI() {
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setBackgroundResource(R.drawable.selector_button_back);
		mBackButton.setOnClickListener(this);
		mEditButton.setText(R.string.edit);
		mEditButton.setOnClickListener(mEditButtonClickListener);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.settings_account_oauth);
		
		mAddSinaButton.setOnClickListener(this);
		mAddTencentButton.setOnClickListener(this);
		mAddWangyiButton.setOnClickListener(this);
		mAddSohuButton.setOnClickListener(this);
		mAddRenrenButton.setOnClickListener(this);
		mAddQqButton.setOnClickListener(this);

	}
	
	/**
	 * Adapter over one type's list; the type is kept so a placeholder of the right type can be
	 * recreated when the last account is removed. As an inner class, its handlers read isEditMode
	 * and call the activity's authorize and notify methods.
	 */
	public class HorizontalScrollViewForListAdapter extends BaseAdapter {

		private Context mContext;

		private List<PPUser> mList;

		private int mType;

		public HorizontalScrollViewForListAdapter(Context context,
				List<PPUser> list, int type) {
			mContext = context;
			mList = list;
			// Example: type 4 with no stored accounts gets [placeholder of type 4, account null],
			// so getCount returns 1 and the row shows one add tile.
			if (mList.isEmpty()) {
				mList.add(getNullUser(type));
			}
			mType = type;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// A fresh view gets a new holder here; a recycled view returns the holder stored by
			// setTag at the end of the earlier call.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = ((LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.view_item_horizontalscroll_list, null);
				viewHolder.head = (ImageView) convertView.findViewById(R.id.head);
				viewHolder.delete = (ImageView) convertView
						.findViewById(R.id.icon_delete);
				viewHolder.current = (ImageView) convertView
						.findViewById(R.id.icon_current_user);
				viewHolder.nick = (TextView) convertView.findViewById(R.id.nick);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final PPUser user = (PPUser) getItem(position);
			// A null account marks the placeholder; anything else is a real account.
			if (user.getAccount() != null) {
				viewHolder.nick.setText(user.getNick());
				// The current-user icon marks the account equal, by PPUser.equals, to
				// ProjectAccountHelp.getHomeAccount.
				if (user.equals(ProjectAccountHelp.getHomeAccount(mContext))) {
					viewHolder.current.setVisibility(View.VISIBLE);
				} else {
					viewHolder.current.setVisibility(View.GONE);
				}

				if (isEditMode) {
					viewHolder.delete.setVisibility(View.VISIBLE);
				} else {
					viewHolder.delete.setVisibility(View.GONE);
				}

				BitmapManager.INSTANCE.loadBitmap(user.getHeadUrl(),
						viewHolder.head, 0, 0, R.drawable.default_photo);

				
				// A new listener is set on each bind, so the captured position is the row's
				// position in mList at bind time.
				viewHolder.head.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (isEditMode) {
							unbind(mList.get(position), position);
						}
					}

				});

			} else {
				// Placeholder tile: its click starts authorization for the placeholder's type;
				// types outside 1 to 6 do nothing.
				viewHolder.head.setImageResource(R.drawable.icon_add_weibo_account_flag);
				viewHolder.current.setVisibility(View.GONE);
				viewHolder.delete.setVisibility(View.GONE);
				viewHolder.nick.setText(R.string.add_account);
				viewHolder.head.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						switch (user.getType()) {
						case 1: 
							authorizeSina();
							break;
						case 2:
							authorizeTencent();
							break;
						case 3:
							authorizeWangyi();
							break;
						case 4:
							authorizeSohu();
							break;
						case 5:
							authorizeRenren();
							break;
						case 6:
							authonQq();
							break;
						default:
							break;
						}
					}

				});
			}
			// The tag is set on every call, covering both new and recycled views.
			convertView.setTag(viewHolder);
			return convertView;
		}

		/**
		 * Two steps: a confirm dialog, then on OK a non-cancelable progress dialog while
		 * AsyncDeleteUserTask runs. The local store and list change only when the task reports
		 * success; on failure the dialog closes and the row stays.
		 */
		private void unbind(final PPUser user, final int position) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setIcon(R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.delete_account_confirm);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							final CustomDialog delDialog = new CustomDialog(
									mContext, R.layout.common_dialog,
									R.style.Theme_dialog);
							delDialog.setCancelable(false);
							((TextView) delDialog.findViewById(R.id.message))
									.setText(R.string.deleting);
							delDialog.show();

							AsyncDeleteUserTask.OnDeletedListener mListener = new AsyncDeleteUserTask.OnDeletedListener() {

								@Override
								public void onDeleted(boolean isSuccess) {
									delDialog.dismiss();
									if (isSuccess) {
										// The stored account is deleted first, then the in-memory
										// entry; remove re-adds a placeholder if this was the last
										// account.
										ProjectAccountHelp
												.delUser(mContext, user);
										remove(position);
										// The adapter has no reference to the row view showing it,
										// so all six rows are refreshed.
										mSinaAccountList.onDataChanged();
										mTencentAccountList.onDataChanged();
										mWangyiAccountList.onDataChanged();
										mSohuAccountList.onDataChanged();
										mRenrenAccountList.onDataChanged();
										mQqAccountList.onDataChanged();
										dataChangedNoti(user);
									}
								}

							};
							AsyncDeleteUserTask mAsyncDelete = new AsyncDeleteUserTask(mContext, mListener);
							mAsyncDelete.execute(user);
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}

		/**
		 * Out-of-range positions are ignored. Example: list [a, b], remove(0) gives [b]; remove(0)
		 * again gives [] and then [placeholder], keeping the list non-empty.
		 */
		private void remove(int position) {
			if (mList == null || mList.size() <= position) {
				return;
			}
			mList.remove(position);
			if (mList.isEmpty()) {
				mList.add(getNullUser(mType));
			}
		}

		/**
		 * The null account is what every check in this class uses to tell the placeholder from a
		 * real account.
		 */
		private PPUser getNullUser(int type) {
			PPUser user = new PPUser();
			user.setAccount(null);
			user.setType(type);
			return user;
		}

		class ViewHolder {
			ImageView head;

			ImageView delete;

			ImageView current;

			TextView nick;
		}

	}

	@Override
	protected void onActivityResult(int requestcode, int resultCode, Intent data) {
		// Only successful results are handled, so cancelled flows are dropped; each helper
		// completes the flow and reports the user through mGetUserInfoListener. Types 1, 5 and 6
		// report to that listener directly instead.
		if (resultCode == RESULT_OK) {
			switch (requestcode) {
			case REQUEST_CODE_OAUTH_TENCENT:
				tencentOauthUtil.handleOnActivityResult(requestcode, resultCode,
						data, mGetUserInfoListener);
				break;
			case REQUEST_CODE_OAUTH_WANGYI:
				wangyiOauthUtil.handleOnActivityResult(requestcode, resultCode,
						data, mGetUserInfoListener);
				break;
			case REQUEST_CODE_OAUTH_SOHU:
				sohuOauthUtil.handleOnActivityResult(requestcode, resultCode,
						data, mGetUserInfoListener);
				break;

			default:
				break;
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Routes the system back key through back, so the same empty-account check applies as for
		// the title back button.
		back();
		return;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAppKeyDatabase != null) {
			mAppKeyDatabase.close();
		}
		// The type 6 helper exists only if that flow was started on this screen, so its receivers
		// are unregistered only then.
		if(qqOauthUtil!=null){
			qqOauthUtil.unregisterIntentReceivers();
		}
	}

	
	
	private void authonQq(){
		// The helper gets the listener at construction and reports to it when authorization
		// completes.
		qqOauthUtil = new QqOauthUtil(PPAccountManagerActivityNew.this, mGetUserInfoListener);
		qqOauthUtil.authorize();
	}
	
	
	private void authorizeRenren() {
		// Kept local, since this flow reports through the listener passed to authorize rather than
		// through onActivityResult.
		RenrenOauthUtil renren = new RenrenOauthUtil(this);
		renren.authorize(mGetUserInfoListener);
	}

	private void authorizeSohu() {
		// Starts a flow whose result returns through onActivityResult, so the new helper is stored
		// in the field that method reads; the same holds for types 2 and 3 below.
		sohuOauthUtil = null;
		sohuOauthUtil = new SohuOauthUtil();
		sohuOauthUtil.startOauth(this);
	}

	private void authorizeTencent() {
		tencentOauthUtil = null;
		tencentOauthUtil = new TencentOauthUtil(AppKeyManger.TENCENT_APP[0],
				AppKeyManger.TENCENT_APP[1]);
		tencentOauthUtil.addTencentWeibo(PPAccountManagerActivityNew.this);
	}

	private void authorizeWangyi() {
		wangyiOauthUtil = null;
		wangyiOauthUtil = new WangyiOauthUtil();
		wangyiOauthUtil.startOauth(PPAccountManagerActivityNew.this);
	}

	private void authorizeSina() {
		sinaOauthUtil = null;
		// Credentials come from AppKeyManger; the listener is passed directly, so this flow does
		// not go through onActivityResult.
		sinaOauthUtil = new SinaOauthUtil(this, AppKeyManger.SINA_APP_PP[0],
				AppKeyManger.SINA_APP_PP[1], "http://callback.example");
		sinaOauthUtil.startOauth(mGetUserInfoListener);
	}
	
	// 通知其他界面数据改变
	private void dataChangedNoti(PPUser user) {
		// Walks the static list on PPAccountsView so other screens refresh after an add or a
		// delete.
		for (PPAccountsView view : PPAccountsView.mAccountsViewList) {
			view.onDataChanged(user);
		}
	}

	private boolean isUserInList(List<PPUser> list, PPUser user) {
		// Membership is decided by PPUser.equals.
		return list.contains(user);
	}

	/**
	 * Called after each edit toggle to update rows already drawn; rows bound later take their icon
	 * state from getView's own isEditMode check.
	 */
	private void setDeleteIcons() {
		// Walks each row of the list and sets its delete icon to match edit mode. A row holding
		// only the add placeholder (a PPUser whose account is null) is skipped.
		if (((PPUser) mSinaAdapter.getItem(0)).getAccount() != null) {
			for (int i = 0; i < mSinaAdapter.getCount(); i++) {
				mSinaAccountList.getItemAtPosition(i)
						.findViewById(R.id.icon_delete).setVisibility(
								isEditMode ? View.VISIBLE : View.GONE);
			}
		}

		if (((PPUser) mTencentAdapter.getItem(0)).getAccount() != null) {
			for (int i = 0; i < mTencentAdapter.getCount(); i++) {
				mTencentAccountList.getItemAtPosition(i)
						.findViewById(R.id.icon_delete).setVisibility(
								isEditMode ? View.VISIBLE : View.GONE);
			}
		}

		if (((PPUser) mWangyiAdapter.getItem(0)).getAccount() != null) {
			
			for (int i = 0; i < mWangyiAdapter.getCount(); i++) {
				mWangyiAccountList.getItemAtPosition(i)
						.findViewById(R.id.icon_delete).setVisibility(
								isEditMode ? View.VISIBLE : View.GONE);
			}
		}
		if (((PPUser) mSohuAdapter.getItem(0)).getAccount() != null) {
			for (int i = 0; i < mSohuAdapter.getCount(); i++) {
				mSohuAccountList.getItemAtPosition(i)
						.findViewById(R.id.icon_delete).setVisibility(
								isEditMode ? View.VISIBLE : View.GONE);
			}
		}
		if (((PPUser) mRenrenAdapter.getItem(0)).getAccount() != null) {
			for (int i = 0; i < mRenrenAdapter.getCount(); i++) {
				mRenrenAccountList.getItemAtPosition(i)
						.findViewById(R.id.icon_delete).setVisibility(
								isEditMode ? View.VISIBLE : View.GONE);
			}
		} 
		if (((PPUser) mQqAdapter.getItem(0)).getAccount() != null) {
			for (int i = 0; i < mQqAdapter.getCount(); i++) {
				mQqAccountList.getItemAtPosition(i)
						.findViewById(R.id.icon_delete).setVisibility(
								isEditMode ? View.VISIBLE : View.GONE);
			}
		} 
		
		
		
		
	}

	/**
	 * Reads stored accounts rather than the in-memory lists, which are never empty because of
	 * placeholders. If neither type 1 nor type 2 has an account, a warning dialog appears:
	 * confirming returns RESULT_OK with gotoLogin set to true, while cancel keeps this screen.
	 * Otherwise the screen simply finishes.
	 */
	private void back() {
		List<PPUser> sinaList = ProjectAccountHelp.getUsersByType(this,
				1);
		List<PPUser> tencentList = ProjectAccountHelp.getUsersByType(this,
				2);
		if (sinaList.isEmpty() && tencentList.isEmpty()) {
			DialogUtil
					.showAlertDialog(
							this,
							R.drawable.ic_dialog_alert,
							getResources().getString(R.string.settings_oauth),
							getResources()
									.getString(
											R.string.toast_oauth_mgr_exit),
							getResources().getString(R.string.exit),
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										Intent intent = new Intent();
										intent.putExtra("gotoLogin", true);
										setResult(RESULT_OK, intent);
										finish();
									}
								}
							});
		} else {
			finish();
		}
	}

	/**
	 * Each add button starts the same flow as tapping its type's placeholder tile.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_add_sina:
			authorizeSina();
			break;
		case R.id.button_add_tencent:
			authorizeTencent();
			break;
		case R.id.button_add_wangyi:
			authorizeWangyi();
			break;
		case R.id.button_add_sohu:
			authorizeSohu();
			break;
		case R.id.button_add_renren:
			authorizeRenren();
			break;
		case R.id.button_add_qq:
			authonQq();
			break;
		case R.id.btn_menu:
			back();
			break;
		default:
			break;
		}
	
	}
	
	
	// 发送授权信息到服务器
		public void sendAuthInfo2Server(final PPUser weiBoUser) {
			// A null user is ignored without showing anything.
			if (weiBoUser != null) {
				// The upload payload carries the token, the token secret and the user itself.
				final OAuth oauth = new OAuth();
				oauth.setOauth_token(weiBoUser.getToken());
				oauth.setOauth_token_secret(weiBoUser.getToken_secret());
				oauth.setAccount(weiBoUser);

				final CustomDialog dialog = new CustomDialog(PPAccountManagerActivityNew.this,
						R.layout.common_dialog, R.style.Theme_dialog);
				((TextView) dialog.findViewById(R.id.message))
						.setText(R.string.send_oauth);
				dialog.show();

				AsyncAuthUpload.AuthUploadCallback uploadCallback = new AsyncAuthUpload.AuthUploadCallback() {

					@Override
					public void onUpload(int what, String msg, String bid,
							int extra) {
						// Callback codes: 1 is success; 3, 4 and 5 close the dialog and toast the
						// server message, with 3 shown longer; 6 closes the dialog and sets the
						// isOauth2 flag in the authorize_version preferences.
						switch (what) {
						case 1:
							// The server-assigned bid is set on the user before caching, so both
							// the cached entry and the list entry carry it.
							weiBoUser.setBid(bid);
							ProjectAccountHelp.addPPWeiBoUserInCache(
									PPAccountManagerActivityNew.this,
									weiBoUser);
							mWeiboBindListener
									.onWeiboBindServiceSuccess(weiBoUser);
							dialog.dismiss();
							// Only types 1 and 2 get the follow-up attention dialog.
							if (weiBoUser.getType() == 1
									|| weiBoUser.getType() == 2) {
								DialogUtil.showAttentionDialog(
										PPAccountManagerActivityNew.this, weiBoUser);
							}
							break;
						case 3:
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							Toast.makeText(PPAccountManagerActivityNew.this, msg, Toast.LENGTH_LONG).show();
							break;
						case 4:
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							Toast.makeText(PPAccountManagerActivityNew.this, msg,
									Toast.LENGTH_SHORT).show();
							break;
						case 5:
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							Toast.makeText(PPAccountManagerActivityNew.this,
									msg, Toast.LENGTH_SHORT).show();
							break;
						case 6:
							dialog.dismiss();
							SharedPreferences sp = getSharedPreferences("authorize_version", MODE_PRIVATE);
							sp.edit().putBoolean("isOauth2", true).commit();
							break;
						default:
							break;
						}
					}
				};
				AsyncAuthUpload mAsyncUploader = new AsyncAuthUpload();
				mAsyncUploader.upload(PPAccountManagerActivityNew.this, oauth, uploadCallback);
			}
		}

	/**
	 * Implemented by mWeiboBindListener; called after the server has accepted a new account.
	 */
	public interface OnWeiboBindServiceSuccessListener {
		public void onWeiboBindServiceSuccess(PPUser user);
	}

	/**
	 * Implemented by mGetUserInfoListener and handed to each OAuth helper.
	 */
	public interface OnGetUserInfoListener{
		public void onGetUserInfo(PPUser user);
	}
}
