/*
 * Shows a pull-to-refresh list of messages for one topic, backed by a local database keyed by user
 * and topic. Each network load runs in an AsyncTask that fetches a page, inserts it, then
 * requeries the database into the shared HomeListAdapter, so the list shows what is stored rather
 * than the raw response. Scrolling to the end asks for older items, pull-to-refresh asks for newer
 * ones, and switching to an account of another type cancels the running load and reloads. The
 * hasNextPage and isAsyncLoadComplete flags, shared by the scroll listener and the task, stop the
 * listener from paging while a load runs or after a source runs out.
 */
package com.galvatix.pp.activities.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.PPWeiboDetailActivity;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendNowActivity;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.database.action.PPSingleTopicDatabaseAction;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;
import com.galvatix.pp.net.office.sina.WeiboException;
import com.galvatix.pp.utils.DensityUtil;
import com.galvatix.pp.utils.LoadImage;
import com.galvatix.pp.views.PullToRefreshListView2;

import java.util.List;

public class PPSingleTopicView extends PPBaseView implements
		View.OnClickListener, PullToRefreshListView2.OnRefreshListener,
		AdapterView.OnItemClickListener {

	private Button mBackButton;
	private Button mEditButton;
	private View mAccountArea;
	private ImageView mIcon;
	private TextView mNick;

	private View mFooterView;
	private TextView mFooterText;
	private PPUser mUser;

	private Context mContext;
	private OnMenuButtonClickListener mOnMenuButtonClickListener;

	private PullToRefreshListView2 mPullToRefreshList;
	private PPMyHomePageHomeView.HomeListAdapter mAdapter;

	private View mEmptyView;
	private ProgressBar mLoadingProgress;
	private ProgressBar mFooterProgress;
	/**
	 * Closed by onViewChanged and onDestory; onPostExecute and onActivityResult reopen it when
	 * they find it closed.
	 */
	public PPSingleTopicDatabaseAction mDatabase;
	/**
	 * Holds only the most recent load. Starting another load replaces the reference, so later
	 * cancel calls reach only that one.
	 */
	private AsyncTask<Void, Void, Integer> mTask;
	PPAccountsView accountsView;
	private String mTopic;
	private TextView mNewWeiboTip;

	private View mTop;

	/**
	 * Next page number for type-1 accounts. It starts at 1, resets on PAGE_FIRST, and grows only
	 * when a non-refresh page inserted rows.
	 */
	private int mSinaPage;

	/**
	 * Once false, the scroll listener shows the finished footer text instead of starting another
	 * load.
	 */
	private boolean hasNextPage = true;

	/**
	 * PAGE_FIRST is the initial load with the full spinner. PAGE_PREVIOUS serves pull-to-refresh
	 * and, for non-type-1 accounts, anchors on the newest stored message. PAGE_NEXT serves the
	 * list end and anchors on the oldest.
	 */
	public static final int PAGE_FIRST = 1;
	public static final int PAGE_PREVIOUS = 2;
	public static final int PAGE_NEXT = 3;

	/**
	 * False from the start of each load until onPostExecute; the scroll listener only pages while
	 * it is true.
	 */
	private boolean isAsyncLoadComplete = false;

	private PPMyHomePageHomeView.OnScrollStateChangeListener mOnScrollStateChangeListener = new PPMyHomePageHomeView.OnScrollStateChangeListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Image loading waits until scrolling stops, then LoadImage runs its pending work.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				LoadImage.getInstance().doTask();
			}
			// Paging fires only when the last row is visible and no load is running, so repeated
			// scroll events at the bottom do not stack requests.
			if (view.getLastVisiblePosition() >= view.getCount() - 1
					&& isAsyncLoadComplete) {

				if (!hasNextPage) {
					mFooterText.setText("已拉取完毕");
					mFooterProgress.setVisibility(View.GONE);
				} else {
					loadIntenetData(PAGE_NEXT);
					mFooterProgress.setVisibility(View.VISIBLE);
					mFooterText.setText(getResources()
							.getString(R.string.loading));
					mFooterView.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	public PPSingleTopicView(Context context,
			OnMenuButtonClickListener onMenuButtonClickListener, String topic) {
		super(context);
		mContext = context;
		mOnMenuButtonClickListener = onMenuButtonClickListener;
		mTopic = topic;
		// This account is replaced inside init() by the accounts view's current user.
		mUser = ProjectAccountHelp.getHomeAccount(mContext);
		mDatabase = new PPSingleTopicDatabaseAction(mContext);
		init();
		// The adapter is created in this call, so loadLocalData below must come after it.
		initPullToRefreshList();
		mSinaPage = 1;
		// With no stored rows, the first page is fetched under the full spinner. Otherwise the
		// stored rows show at once and a refresh load fetches newer ones.
		int count = loadLocalData().getCount();
		if (count == 0) {
			loadIntenetData(PAGE_FIRST);
		} else {
			mPullToRefreshList.startRefresh();
			loadIntenetData(PAGE_PREVIOUS);
		}
	}

	/**
	 * Swaps a fresh query for the current user and topic into the adapter and returns that same
	 * cursor, so callers can check its count.
	 */
	private Cursor loadLocalData() {
		Cursor c = mDatabase.queryAll(mUser, mTopic);
		mAdapter.changeCursor(c);
		return c;
	}

	/**
	 * Starts an AsyncTask for the given load kind. Loading is marked incomplete up front so the
	 * scroll listener waits, and the empty view is hidden while data is pending.
	 */
	private void loadIntenetData(final int type) {
		mPullToRefreshList.getEmptyView().setVisibility(View.INVISIBLE);
		if (type == PAGE_FIRST) {
			mLoadingProgress.setVisibility(View.VISIBLE);
		}
		isAsyncLoadComplete = false;
		mTask = new AsyncTask<Void, Void, Integer>() {

			@Override
			protected void onCancelled() {
				// For a cancelled task, onCancelled runs instead of onPostExecute, so it must turn
				// off the spinner or refresh header that this load kind turned on.
				if (type == PAGE_FIRST) {
					mLoadingProgress.setVisibility(View.GONE);
				}
				if (type == PAGE_PREVIOUS) {
					mPullToRefreshList.onRefreshComplete(true);
				}
			}

			@Override
			protected Integer doInBackground(Void... params) {
				if (isCancelled()) {
					return null;
				}
				int dbResult = 0;
				OfficeApi api = OfficeApiFactory.createOfficeApi(mUser,
						mContext);
				try {
					List<PPMessage> list;

					// Type-1 accounts page by number; other accounts page from the oldest or
					// newest stored message plus a pageflag.
					if (mUser.getType() == 1) {
						// A refresh asks for page 1 again and keeps the paging position.
						if (type == PAGE_FIRST) {
							mSinaPage = 1;
						}
						// First and next loads use mSinaPage. For example, after two loads that
						// inserted rows, mSinaPage is 3 and a PAGE_NEXT asks for page 3.
						list = api.searchSinaTopics(mContext, mUser, mTopic,
								type == PAGE_PREVIOUS ? 1 : mSinaPage);
					} else {
						// PAGE_FIRST, and any unlisted type, sends pageflag "0" with no anchor
						// message.
						String pageflag = "0";
						PPMessage msg = null;
						switch (type) {
						case PAGE_FIRST:
							pageflag = "0";
							break;
						case PAGE_NEXT:
							msg = mDatabase.getLocalOldestMessage(mUser);
							pageflag = "1";
							break;
						case PAGE_PREVIOUS:
							msg = mDatabase.getLocalNewestMessage(mUser);
							pageflag = "2";
							break;
						default:
							break;
						}
						list = api.searchTencentTopics(mUser, msg, mTopic,
								pageflag);
					}
					// A task cancelled during the network call skips the insert, so its results
					// never reach the database.
					if (!isCancelled()) {
						dbResult = mDatabase.insert(list, mUser, mTopic);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Only a WeiboException with exactly this message ends paging. Any exception
					// returns -1, so onPostExecute reads the failure neither as an empty page nor
					// as inserted rows.
					if (e instanceof WeiboException) {
						String msg = e.getMessage();
						if ("result data is incorrect".equals(msg)) {
							hasNextPage = false;
						}
					}
					return -1;
				}
				return dbResult;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (isCancelled()) {
					return;
				}
				isAsyncLoadComplete = true;
				mLoadingProgress.setVisibility(View.GONE);
				// onViewChanged may have closed the database while the task ran, so it is reopened
				// before the requery.
				if (mDatabase == null || !mDatabase.isOpen()) {
					mDatabase = new PPSingleTopicDatabaseAction(mContext);
				}
				// The list is rebuilt from the database rather than from the fetched list, so
				// newly inserted and previously stored rows appear together.
				mAdapter.changeCursor(mDatabase.queryAll(mUser, mTopic));
				if (type == PAGE_PREVIOUS) {
					mPullToRefreshList.onRefreshComplete(true);
				}

				if (mUser.getType() == 1) {
					// Only a non-refresh load that inserted rows moves the page number forward; a
					// refresh of page 1 leaves it where it was.
					if (result > 0 && type != PAGE_PREVIOUS) {
						mSinaPage++;
					}
					// Type 1 paging stops once the adapter holds 200 rows or a non-refresh page
					// inserts nothing. For example, with 190 rows, a page adding 15 brings it to 205 and
					// ends paging.
					if (mAdapter.getCount() >= 200
							|| (result == 0 && mSinaPage > 0 && type != PAGE_PREVIOUS)) {
						hasNextPage = false;
						mFooterProgress.setVisibility(View.GONE);
						mFooterText.setText("已拉取完毕");
						mFooterView.setVisibility(View.VISIBLE);
					}
				} else {
					// For other account types, a first or next load that inserts nothing ends
					// paging; a refresh that inserts nothing does not, and a failure's -1 does not
					// match either.
					if (result == 0 && type != PAGE_PREVIOUS) {
						hasNextPage = false;
						mFooterProgress.setVisibility(View.GONE);
						mFooterText.setText("已拉取完毕");
						mFooterView.setVisibility(View.VISIBLE);
					}
				}
				// Also covers hasNextPage being cleared in doInBackground's catch, which does not
				// update the footer itself.
				if (!hasNextPage) {
					mFooterText.setText("已拉取完毕");
					mFooterProgress.setVisibility(View.GONE);
				}
			}

		};
		mTask.execute();
	}

	/**
	 * Inflates the layout into this view, sizes its root to DensityUtil's pixel width, then sets
	 * up the title bar and the accounts view.
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_micro_friends, this);
		LinearLayout root = (LinearLayout) this.findViewById(R.id.root);
		LinearLayout.LayoutParams params = (LayoutParams) root
				.getLayoutParams();
		params.width = (int) DensityUtil.getPixcelWidth(mContext);
		root.setLayoutParams(params);
		initWindowTitle();
	}

	private void initPullToRefreshList() {
		mEmptyView = findViewById(R.id.emptyView);
		mLoadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
		mPullToRefreshList = (PullToRefreshListView2) findViewById(R.id.listview);
		mPullToRefreshList.setonRefreshListener(this);
		mPullToRefreshList
				.registOnScrollStateChangeListener(mOnScrollStateChangeListener);
		mPullToRefreshList.setOnItemClickListener(this);
		mNewWeiboTip = (TextView) findViewById(R.id.newWeiboTip);
		// The footer is added before setAdapter, an order the platform's ListView needed for
		// footers on older releases.
		mFooterView = getFooterView();
		mPullToRefreshList.addFooterView(mFooterView);
		mPullToRefreshList.setEmptyView(mEmptyView);
		mAdapter = new PPMyHomePageHomeView.HomeListAdapter(mContext, null, true);
		mAdapter.registerDataSetObserver(new HomeListDatasetObserver(this));
		mPullToRefreshList.setAdapter(mAdapter);
	}

	/**
	 * The footer's progress bar and text are kept in fields so load results can switch it between
	 * the loading and finished states.
	 */
	private View getFooterView() {
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.list_sendrecords_footer, null);
		mFooterProgress = (ProgressBar) view.findViewById(R.id.footer_progress);
		mFooterText = (TextView) view.findViewById(R.id.footer_text);
		return view;
	}

	private void initWindowTitle() {
		mBackButton = (Button) findViewById(R.id.btn_menu);
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(this);
		mEditButton = (Button) findViewById(R.id.btn_function);
		mEditButton.setBackgroundResource(R.drawable.selector_write_weibo);
		mEditButton.setText(null);
		mEditButton.setOnClickListener(this);

		mTop = findViewById(R.id.top);

		initAccounts();
	}

	/**
	 * Takes the current user from the accounts view and listens for account changes. Only a switch
	 * to a different account type reloads data, while every switch scrolls back to the top.
	 */
	private void initAccounts() {
		accountsView = (PPAccountsView) this.findViewById(R.id.accountsView);
		mUser = accountsView.getCurrentUser();
		accountsView.onNewInstance(accountsView);
		accountsView.setAnchor(mTop);
		accountsView
				.setOnUserChangeListener(new PPAccountsView.OnUserChangeListener() {

					@Override
					public void onUserChanged(PPUser user) {
						if (mUser.getType() != user.getType()) {
							// The task reads mUser while it runs and mUser changes next, so a
							// running load for the old account is cancelled first.
							if (!isAsyncLoadComplete && !mTask.isCancelled()) {
								mTask.cancel(true);
							}
							mUser = user;
							Cursor c = loadLocalData();
							if (c.getCount() == 0) {
								loadIntenetData(PAGE_FIRST);
							} else {
								// Stored rows exist, so no load starts; marking the load complete
								// lets scrolling to the end request the next page.
								isAsyncLoadComplete = true;
							}
						}
						mPullToRefreshList.setSelection(0);
						mPullToRefreshList.scrollTo(0, 0);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_function:
			Intent intent = new Intent(mContext,
					PPMessageSendNowActivity.class);
			// The topic reaches the compose screen under the operate extra.
			intent.putExtra("operate", mTopic);
			((Activity) mContext).startActivityForResult(intent, 0);
			break;
		case R.id.btn_menu:
			((Activity) mContext).finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		loadIntenetData(PAGE_PREVIOUS);
	}

	@Override
	public void onViewChanged() {
		// Closes the database when this view is switched away; the next load or activity result
		// reopens it.
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 and the last position, which holds the footer added in initPullToRefreshList,
		// are ignored, so only message rows open the detail screen.
		if (position <= 0 || position >= parent.getCount() - 1) {
			return;
		}
		PPMessage message = (PPMessage) parent.getItemAtPosition(position);
		Intent intent = new Intent(mContext, PPWeiboDetailActivity.class);
		intent.putExtra("user", mUser);
		intent.putExtra("message", message);
		((Activity) mContext).startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result that carries a message has that message deleted from the local store and the
		// list requeried. A refresh load then runs whether or not anything was deleted.
		if (data != null && data.hasExtra("message")) {
			PPMessage msg = data
					.getParcelableExtra("message");
			if (mDatabase == null || !mDatabase.isOpen()) {
				mDatabase = new PPSingleTopicDatabaseAction(mContext);
			}
			mDatabase.delWeibo(mUser, msg);
			loadLocalData().getCount();
		}
		loadIntenetData(PAGE_PREVIOUS);
	}

	@Override
	public void onDestory() {
		// Cancels the running load, detaches the adapter's cursor, closes the database and
		// releases the accounts view.
		if (mTask != null && !mTask.isCancelled()) {
			mTask.cancel(true);
		}
		mAdapter.changeCursor(null);
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
		}
		accountsView.onDestroy();
	}
	
}
