/*
 * Shows a fan-count analysis table for the account currently chosen in the embedded accounts view,
 * with three tabs that each ask AsyncMicroAnalysisLoader for a list of SmallAnalyse rows. The list
 * is only loaded when the user meets the fan threshold. Type 1 users must also pass an
 * authorization check and an account switch first. If that check fails, a dialog fetches an
 * authorization URL and opens SinaOauthWebViewActivity for result; the hosting activity must
 * forward that result to onActivityResult, which performs the switch and loads. Tab state, the
 * current user and the row list are shared fields read by both the click handlers and the list
 * adapter.
 */
package com.galvatix.pp.activities.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.PPUser;
import com.bean.SmallAnalyse;
import com.galvatix.pp.R;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.net.exception.PPHttpExceptionHandler;
import com.galvatix.pp.net.office.sina.SinaOauthWebViewActivity;
import com.galvatix.pp.net.office.sina.Weibo;
import com.galvatix.pp.tasks.AsyncAuthorizeCheckTask;
import com.galvatix.pp.tasks.AsyncAuthorizeGetTask;
import com.galvatix.pp.tasks.AsyncMicroAnalysisLoader;
import com.galvatix.pp.tasks.AsyncSwitchAccountTask;
import com.galvatix.pp.utils.DensityUtil;
import com.galvatix.pp.utils.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PPAnalysisView extends PPBaseView implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener {

	/**
	 * Looked up in initAccounts; its current user seeds mUser, and its change listener replaces
	 * mUser later.
	 */
	PPAccountsView accountsView;
	private MicroAnalysisTableAdapter mAdapter;
	private ListView mListView;
	private ProgressBar mProgressBar;
	/**
	 * Backing data for the adapter, which reads this field on every call, so assigning a new list
	 * and notifying is enough to show it.
	 */
	private List<SmallAnalyse> mList;
	/**
	 * At most one load is kept: loadAnalysisData and a user change cancel the previous loader
	 * before anything new is shown.
	 */
	private AsyncMicroAnalysisLoader mAsyncLoader;
	private AsyncAuthorizeCheckTask mAuthorizeCheckTask;
	private AsyncAuthorizeGetTask mAuthorizeGetTask;
	private AsyncSwitchAccountTask mSwitchAccountTask;
	private RelativeLayout mTodayButton;
	private RelativeLayout mYestodayButton;
	private RelativeLayout mFifthdayButton;
	private TextView mTodayText;
	private TextView mYestodayText;
	private TextView mFifthdayText;
	private ImageView mTodayBottom;
	private ImageView mYestodayBottom;
	private ImageView mFifthdayBottom;
	private PPUser mUser;
	private View mTopView;
	private TextView mFanNumShortView;
	private Button mMenuButton;
	private Button mUpdateButton;
	private OnMenuButtonClickListener mMenuButtonClickListener;
	/**
	 * Read by the adapter to format the date column; onClick updates it only after the tab's load
	 * has been started, so loads take the tab as an argument.
	 */
	private int mCurrentTab = TAB_TODAY;
	/**
	 * Set true once the type 1 authorization check succeeds or the OAuth activity returns
	 * RESULT_OK; while false, tab clicks for a type 1 user with at least 1000 fans do not load.
	 */
	private boolean isAuthorized = false;
	private Context mContext;

	/**
	 * Tab values are also passed to the loader as its second argument and select the row date
	 * format in getView.
	 */
	public static final int TAB_TODAY = 0;
	public static final int TAB_YESTODAY = 1;
	public static final int TAB_FIFTHDAY = 2;

	public PPAnalysisView(Context context, OnMenuButtonClickListener listener) {
		super(context);
		mContext = context;
		mMenuButtonClickListener = listener;
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated into this view itself, so the findViewById calls below search the
		// inflated children.
		inflater.inflate(R.layout.view_microanalysis, PPAnalysisView.this);
		
		LinearLayout root = (LinearLayout) findViewById(R.id.root);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) root.getLayoutParams();
		// Forces the root to the width reported by DensityUtil instead of the width set in the
		// layout.
		params.width = (int) DensityUtil.getPixcelWidth(mContext);
		root.setLayoutParams(params);
		
		mListView = (ListView) findViewById(R.id.list);
		mProgressBar = (ProgressBar) findViewById(R.id.loadingProgress);
		mTodayButton = (RelativeLayout) findViewById(R.id.button_today);
		mYestodayButton = (RelativeLayout) findViewById(R.id.button_yestoday);
		mFifthdayButton = (RelativeLayout) findViewById(R.id.button_fifthday);
		mTodayText = (TextView) findViewById(R.id.text_today);
		mYestodayText = (TextView) findViewById(R.id.text_yestoday);
		mFifthdayText = (TextView) findViewById(R.id.text_fifthday);
		mTodayBottom = (ImageView) findViewById(R.id.bottom_today);
		mYestodayBottom = (ImageView) findViewById(R.id.bottom_yestoday);
		mFifthdayBottom = (ImageView) findViewById(R.id.bottom_fifthday);
		mTodayButton.setOnClickListener(this);
		mYestodayButton.setOnClickListener(this);
		mFifthdayButton.setOnClickListener(this);
		mUpdateButton = (Button) findViewById(R.id.btn_function);
		mMenuButton = (Button) findViewById(R.id.btn_menu);
		mMenuButton.setText(null);
		mMenuButton.setBackgroundResource(R.drawable.selector_button_menu);
		mMenuButton.setOnClickListener(this);
		mTopView = findViewById(R.id.top);
		mFanNumShortView = (TextView) findViewById(R.id.fanNumShort);
		mUpdateButton.setVisibility(View.GONE);
		mMenuButton.setVisibility(View.VISIBLE);
		// 初始化列表数据源
		mList = new ArrayList<SmallAnalyse>();
		// Must run before the checks below, because it sets mUser; mList is created first because
		// the user-change listener clears it.
		initAccounts();
		// With no current user nothing is loaded and the fan notice keeps its layout visibility.
		// Type 1 users take the authorization path; other users load immediately.
		if (mUser != null) {
			if (isFansNumEnough(mUser)) {
				mFanNumShortView.setVisibility(View.GONE);
				if (mUser.getType() == 1) {
					microAnalysisRequestCheck(mUser.getType());
				} else {
					loadAnalysisData(mCurrentTab);
				}
			} else {
				mFanNumShortView.setVisibility(View.VISIBLE);
			}
		}
		// The adapter is created last, so notifyDataSetChanged calls from load callbacks must not
		// arrive before init returns.
		initListView();
	}

	/**
	 * 判断粉丝数大于微博分析需求
	 */
	private boolean isFansNumEnough(PPUser user) {
		// Only type 1 users have a minimum: type 1 with 999 fans gives false, type 1 with 1000
		// gives true, and any other type is always enough.
		return !(user.getType() == 1 && user.getFanNum() < 1000);
	}

	private void initListView() {
		mAdapter = new MicroAnalysisTableAdapter();
		mListView.setAdapter(mAdapter);
	}

	private void initAccounts() {
		accountsView = (PPAccountsView) findViewById(R.id.accountsView);
		mUser = accountsView.getCurrentUser();
		// The accounts view is registered with itself and anchored to the top bar.
		accountsView.onNewInstance(accountsView);
		accountsView.setAnchor(mTopView);
		accountsView.setOnUserChangeListener(new PPAccountsView.OnUserChangeListener() {

			@Override
			public void onUserChanged(PPUser newUser) {
				// A new user invalidates the shown rows, so the pending load is cancelled and the
				// table is emptied before deciding what to fetch.
				mUser = newUser;
				if (mAsyncLoader != null) {
					mAsyncLoader.cancel(true);
				}
				mList.clear();
				mAdapter.notifyDataSetChanged();
				// 不满足微博分析条件-显示text_analysis_fans_short
				if (mUser.getType() == 1) {
					if (!isFansNumEnough(mUser)) {
						mFanNumShortView.setVisibility(View.VISIBLE);
					} else {
						// The notice is left as it was here; it is hidden only when the account
						// switch that follows succeeds.
						microAnalysisRequestCheck(mUser.getType());
					}
				} else {
					mFanNumShortView.setVisibility(View.GONE);
					loadAnalysisData(mCurrentTab);
				}
			}
		});
	}

	/**
	 * Three-step path for type 1: check authorization for the home account, then switch to mUser's
	 * account, then load the current tab. Any other type does nothing. Both dialogs are
	 * non-cancelable and are dismissed in every callback.
	 */
	private void microAnalysisRequestCheck(final int type) {
		if (type == 1) {
			final ProgressDialog dialog = DialogUtil.showProgressDialog(
					mContext, "检查是否已授权...", false);
			mAuthorizeCheckTask = new AsyncAuthorizeCheckTask(mContext,
					new AsyncAuthorizeCheckTask.OnCheckListener() {

						@Override
						public void onChecked(boolean isChecked) {
							dialog.dismiss();
							if (isChecked) {
								isAuthorized = true;
								final ProgressDialog switchAccountDialog = DialogUtil
										.showProgressDialog(mContext,
												"正在切换账号...", false);
								mSwitchAccountTask = new AsyncSwitchAccountTask(
										mContext,
										new AsyncSwitchAccountTask.OnSwitchListener() {

											@Override
											public void onSwitch(boolean success) {
												switchAccountDialog.dismiss();
												if (success) {
													mFanNumShortView
															.setVisibility(View.GONE);
													loadAnalysisData(mCurrentTab);
												}
											}
										});
								// The switch uses the selected user's account, while the check
								// used the home account.
								mSwitchAccountTask.execute(
										"sina",
										mUser.getAccount());
							} else {
								// The check says no authorization exists, so the user is asked to
								// authorize.
								microAnalysisRequest(type);
							}
						}

						@Override
						public void onError() {
							dialog.dismiss();
							Toast.makeText(mContext, "检查是否授权发生异常",
									Toast.LENGTH_SHORT).show();
						}
					});
			mAuthorizeCheckTask.execute("sina",
					ProjectAccountHelp.getHomeAccount(mContext));
		}
	}

	/**
	 * For type 1 only, asks for confirmation, then fetches the authorization URL and opens the
	 * OAuth web view. Cancelling only clears isAuthorized, so no data is loaded until the user
	 * picks a tab or account again.
	 */
	private void microAnalysisRequest(final int type) {
		if (type == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.authorize);
			builder.setMessage(R.string.authorize_answer);
			builder.setPositiveButton(R.string.authorize,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// This method only reaches here with type 1, so the ternary always
							// selects "sina".
							String url = "https://analytics-host.example/tongji/"
									+ (type == 1 ? "sina"
											: "tencent") + "/authorize/url";
							mAuthorizeGetTask = new AsyncAuthorizeGetTask(
									mContext,
									new AsyncAuthorizeGetTask.RequestListener() {

										@Override
										public void onError(Exception e) {
											new PPHttpExceptionHandler(mContext)
													.handleException(e);
										}

										@Override
										public void onComplete(String response) {
											JSONObject json;
											try {
												json = new JSONObject(response);
												// The response must be JSON with a string "data"
												// field; "&display=mobile" is appended to it, so
												// that field is expected to already hold a query
												// string.
												String url = json
														.getString("data")
														+ "&display=mobile";
												Weibo.getInstance()
														.setRedirectUrl(
																"test");
												// Request code 0 here is the value onActivityResult
												// tests for.
												Intent intent = new Intent(
														mContext,
														SinaOauthWebViewActivity.class);
												intent.putExtra("URL", url);
												intent.putExtra("FROM", "view");
												((Activity) mContext)
														.startActivityForResult(
																intent, 0);
												// Stays false until onActivityResult sees RESULT_OK
												// for request code 0.
												isAuthorized = false;
											} catch (JSONException e) {
												e.printStackTrace();
												Toast.makeText(mContext, "获取授权地址发生异常",
														Toast.LENGTH_SHORT).show();
											}

										}
									});
							mAuthorizeGetTask.execute(url);
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							isAuthorized = false;
						}
					});
			AlertDialog ad = builder.create();
			ad.show();
		}
	}

	@Override
	public void onViewChanged() {
		// Stops the authorization and switch tasks when another view is shown and releases the
		// accounts view.
		if (mAuthorizeCheckTask != null) {
			mAuthorizeCheckTask.cancel(true);
		}
		if (mAuthorizeGetTask != null) {
			mAuthorizeGetTask.cancel(true);
		}
		if (mSwitchAccountTask != null) {
			mSwitchAccountTask.cancel(true);
		}
		accountsView.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the OAuth activity started with request code 0 is handled; a successful return
		// repeats the account switch from microAnalysisRequestCheck and then loads the current
		// tab.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			isAuthorized = true;
			final ProgressDialog switchAccountDialog = DialogUtil
					.showProgressDialog(mContext, "正在切换账号...", false);
			AsyncSwitchAccountTask task = new AsyncSwitchAccountTask(mContext,
					new AsyncSwitchAccountTask.OnSwitchListener() {

						@Override
						public void onSwitch(boolean success) {
							switchAccountDialog.dismiss();
							if (success) {
								mFanNumShortView.setVisibility(View.GONE);
								loadAnalysisData(mCurrentTab);
							}
						}
					});
			task.execute("sina", mUser.getAccount());
		}
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	private void setHeader(int tab) {
		TextView headerDate = (TextView) findViewById(R.id.date);
		// The five-day tab shows a date column header, the other two a time header, matching the
		// row formats in getView.
		if (tab == TAB_FIFTHDAY) {
			headerDate.setText(R.string.date);
		} else {
			headerDate.setText(R.string.time);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			if (mMenuButtonClickListener != null) {
				mMenuButtonClickListener.onClick(v);
			}
			break;
		case R.id.button_today:
			// Clicking the tab already shown does nothing except reassign mCurrentTab; otherwise
			// the table is cleared before the new tab's data is decided.
			if (mCurrentTab != TAB_TODAY) {
				clearOldData();
				setHeader(TAB_TODAY);
				// A null user leaves the table empty. A type 1 user with at least 1000 fans who is
				// not yet authorized sees no notice and gets no load. Other users with enough fans
				// load the tab; the rest see the notice.
				if (mUser == null) {
				} else if (mUser.getType() == 1 && !isAuthorized
						&& mUser.getFanNum() >= 1000) {
					mFanNumShortView.setVisibility(View.GONE); // 仅适用新浪微博
				} else if (isFansNumEnough(mUser)) {
					mFanNumShortView.setVisibility(View.GONE);
					loadAnalysisData(TAB_TODAY);
				} else {
					mFanNumShortView.setVisibility(View.VISIBLE);
				}
				setTabBackground(TAB_TODAY);
			}
			// Assigned after loadAnalysisData, which is why the tab is passed explicitly instead
			// of being read from this field.
			mCurrentTab = TAB_TODAY;
			break;
		case R.id.button_yestoday:
			if (mCurrentTab != TAB_YESTODAY) {
				clearOldData();
				setHeader(TAB_YESTODAY);
				if (mUser == null) {
				} else if (mUser.getType() == 1 && !isAuthorized
						&& mUser.getFanNum() >= 1000) {
					mFanNumShortView.setVisibility(View.GONE);// 仅适用新浪微博
				} else if (isFansNumEnough(mUser)) {
					mFanNumShortView.setVisibility(View.GONE);
					loadAnalysisData(TAB_YESTODAY);
				} else {
					mFanNumShortView.setVisibility(View.VISIBLE);
				}
				setTabBackground(TAB_YESTODAY);
			}

			mCurrentTab = TAB_YESTODAY;
			break;
		case R.id.button_fifthday:
			if (mCurrentTab != TAB_FIFTHDAY) {
				clearOldData();
				setHeader(TAB_FIFTHDAY);
				if (mUser == null) {
				} else if (mUser.getType() == 1 && !isAuthorized
						&& mUser.getFanNum() >= 1000) {
					mFanNumShortView.setVisibility(View.GONE);// 仅适用新浪微博
				} else if (isFansNumEnough(mUser)) {
					mFanNumShortView.setVisibility(View.GONE);
					loadAnalysisData(TAB_FIFTHDAY);
				} else {
					mFanNumShortView.setVisibility(View.VISIBLE);
				}
				setTabBackground(TAB_FIFTHDAY);
			}
			mCurrentTab = TAB_FIFTHDAY;
			break;
		}
	}

	/**
	 * The selected tab gets black text and a visible underline; the other two get the tab color
	 * and an invisible underline, so they keep their space.
	 */
	private void setTabBackground(int tab) {
		switch (tab) {
		case TAB_TODAY:
			mTodayText.setTextColor(getResources().getColor(R.color.black));
			mYestodayText.setTextColor(getResources().getColor(
					R.color.text_analysis_tab));
			mFifthdayText.setTextColor(getResources().getColor(
					R.color.text_analysis_tab));
			mTodayBottom.setVisibility(View.VISIBLE);
			mYestodayBottom.setVisibility(View.INVISIBLE);
			mFifthdayBottom.setVisibility(View.INVISIBLE);
			break;
		case TAB_YESTODAY:
			mYestodayText.setTextColor(getResources().getColor(R.color.black));
			mTodayText.setTextColor(getResources().getColor(
					R.color.text_analysis_tab));
			mFifthdayText.setTextColor(getResources().getColor(
					R.color.text_analysis_tab));
			mYestodayBottom.setVisibility(View.VISIBLE);
			mTodayBottom.setVisibility(View.INVISIBLE);
			mFifthdayBottom.setVisibility(View.INVISIBLE);
			break;
		case TAB_FIFTHDAY:
			mFifthdayText.setTextColor(getResources().getColor(R.color.black));
			mYestodayText.setTextColor(getResources().getColor(
					R.color.text_analysis_tab));
			mTodayText.setTextColor(getResources().getColor(
					R.color.text_analysis_tab));
			mFifthdayBottom.setVisibility(View.VISIBLE);
			mYestodayBottom.setVisibility(View.INVISIBLE);
			mTodayBottom.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * Empties the shared list in place, so the adapter shows no rows until a load completes.
	 */
	private void clearOldData() {
		mList.clear();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The progress bar is shown before the load and hidden on completion or error. A null result
	 * keeps the previous list, which callers have usually already cleared.
	 */
	private void loadAnalysisData(int tab) {
		mProgressBar.setVisibility(View.VISIBLE);
		if (mAsyncLoader != null) {
			mAsyncLoader.cancel(true);
		}
		mAsyncLoader = new AsyncMicroAnalysisLoader(mContext,
				new AsyncMicroAnalysisLoader.OnMicroAnalysisLoadedListener() {

					@Override
					public void onLoadComplete(List<SmallAnalyse> list) {
						if (list != null) {
							mList = list;
							mAdapter.notifyDataSetChanged();
						}
						mProgressBar.setVisibility(View.GONE);
					}

					@Override
					public void onError(Exception e) {
						mProgressBar.setVisibility(View.GONE);
						new PPHttpExceptionHandler(mContext)
								.handleException(e);
					}

				});
		// The loader receives the user object as it is now and the boxed tab index.
		mAsyncLoader.execute(mUser, Integer.valueOf(tab));
	}

	/**
	 * 表格适配器
	 */
	class MicroAnalysisTableAdapter extends BaseAdapter {

		/**
		 * All four adapter methods read mList directly, so they follow whichever list was last
		 * assigned.
		 */
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated without a parent, and their three text views are cached in the
			// tag. Recycled rows reuse that tag, so every field must be reset below.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_item_analysis,
						null);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.fans = (TextView) convertView.findViewById(R.id.fans);
				holder.grow = (TextView) convertView.findViewById(R.id.grow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SmallAnalyse analysis = (SmallAnalyse) getItem(position);
			// Today and yesterday rows show date plus hour with the hour suffix; five-day rows
			// show the date only.
			switch (mCurrentTab) {
			case TAB_TODAY:
				holder.date
						.setText(analysis.getDate() + analysis.getHour() + "点");
				break;
			case TAB_YESTODAY:
				holder.date
						.setText(analysis.getDate() + analysis.getHour() + "点");
				break;
			case TAB_FIFTHDAY:
				holder.date.setText(analysis.getDate());
				break;
			}
			holder.fans.setText(analysis.getFansnum());
			// The growth value is parsed with Integer.valueOf, so it must be a decimal integer
			// string. For example, "5" shows "+5" on the increase background, "-3" shows "-3" on
			// the decrease background, and "0" hides the label.
			int grow = Integer.valueOf(analysis.getFansgrow());
			if (grow > 0) {
				holder.grow.setVisibility(View.VISIBLE);
				holder.grow.setBackgroundResource(R.drawable.bg_fans_increase);
				holder.grow.setText("+" + grow);
			} else if (grow < 0) {
				holder.grow.setVisibility(View.VISIBLE);
				holder.grow.setBackgroundResource(R.drawable.bg_fans_decrease);
				holder.grow.setText(String.valueOf(grow));
			} else {
				holder.grow.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Holds one row's three text views so getView does not look them up again for recycled
		 * rows.
		 */
		class ViewHolder {
			TextView date;
			TextView fans;
			TextView grow;
		}
	}
}
