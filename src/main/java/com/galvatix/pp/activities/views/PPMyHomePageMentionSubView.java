/*
 * Shows one user's mentions or comments in a pull-to-refresh list whose rows come from a database
 * cursor; `mCurrentTab` selects which database action and which API calls every method uses. Each
 * load is an `AsyncTask` that fetches from the network and inserts into the database in the
 * background, then swaps in a fresh `queryAll` cursor, so the rows shown come from the database
 * rather than from the fetched list. There are three loaders: a first page when nothing is stored,
 * messages newer than the stored newest for refreshes, and messages older than the stored oldest
 * for scroll paging. All three share `mTask` and `isAsyncLoadComplete`, which user changes and
 * view changes use to cancel the running task.
 */
package com.galvatix.pp.activities.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.PPWeiboDetailActivity;
import com.galvatix.pp.database.action.PPCommentMeDatabaseAction;
import com.galvatix.pp.database.action.PPMentionMeDatabaseAction;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;
import com.galvatix.pp.tasks.UnReadCheckTask;
import com.galvatix.pp.utils.LoadImage;
import com.galvatix.pp.views.PullToRefreshListView2;

import java.util.List;

public class PPMyHomePageMentionSubView extends PPBaseView implements
		PullToRefreshListView2.OnRefreshListener, AdapterView.OnItemClickListener {

	/**
	 * Called after first-page and newer-page loads finish, but not after older-page loads.
	 */
	public interface OnLoadCompleteListener {
		public void onLoadComplete();
	}

	private Context mContext;
	private PullToRefreshListView2 mPullRefreshList;
	private ProgressBar mLoadingProgress;
	private OnLoadCompleteListener mOnLoadCompleteListener;
	private PPMyHomePageHomeView.HomeListAdapter mAdapter;
	private PPUser mUser;
	private View mEmptyView;
	private View mFooterView;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;
	/**
	 * Holds the most recently started task; the `onCancelled` guards compare against it so that a
	 * superseded task does not touch shared state.
	 */
	private AsyncTask<Object, Void, List<PPMessage>> mTask;
	// tab 1 shows mentions, any other tab shows comments
	private int mCurrentTab;
	/**
	 * Set to false when any task starts, and back to true in `onPostExecute` or `onCancelled`. It
	 * gates scroll paging and double-tap refresh, and decides whether `onUserChange` and
	 * `onViewChanged` cancel `mTask`.
	 */
	private boolean isAsyncLoadComplete = false;
	private PPMentionMeDatabaseAction mMentionDatabase;
	private PPCommentMeDatabaseAction mCommentDatabase;

	/**
	 * When scrolling goes idle, this releases the queued image loads. When the last visible
	 * position reaches the last item, it starts an older-page load, but only if no task is running
	 * and the footer is still attached. For example, with a count of 22, position 21 triggers
	 * paging. Once the footer is removed, paging stops.
	 */
	private PPMyHomePageHomeView.OnScrollStateChangeListener mOnScrollStateChangeListner = new PPMyHomePageHomeView.OnScrollStateChangeListener() {

		
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				LoadImage.getInstance().doTask();
			}
			if (view.getLastVisiblePosition() >= view.getCount() - 1) {
				if (isAsyncLoadComplete
						&& mPullRefreshList.getFooterViewsCount() > 0) {
					loadNextPage();
					mFooterProgress.setVisibility(View.VISIBLE);
					mFooterText.setText(getResources().getString(
							R.string.loading));
				}
				// The footer is made visible even when no load starts.
				mFooterView.setVisibility(View.VISIBLE);
			}	
		}
		
	};
	


	public PPMyHomePageMentionSubView(Context context, PPUser user,
			int currentTab, OnLoadCompleteListener listener) {
		super(context);
		this.mContext = context;
		this.mUser = user;
		this.mCurrentTab = currentTab;
		this.mOnLoadCompleteListener = listener;
		mMentionDatabase = new PPMentionMeDatabaseAction(context);
		mCommentDatabase = new PPCommentMeDatabaseAction(context);
		init();
		startLoad();
	}

	/**
	 * With nothing stored for this user and tab, this fetches the first page; otherwise it fetches
	 * what is newer than the stored newest message, in non-pull mode. Stored rows appear only once
	 * that task's `onPostExecute` requeries, because the adapter starts with a null cursor.
	 */
	private void startLoad() {
		PPMessage newestMessage;
		if (mCurrentTab == 1) {
			newestMessage = mMentionDatabase.getLocalNewestMessage(mUser);
		} else {
			newestMessage = mCommentDatabase.getLocalNewestMessage(mUser);
		}

		if (newestMessage == null) {
			loadData();
		} else {
			loadPreviousPage(false);
		}

	}

	private void init() {
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_homepage_mention_at, this);
		mPullRefreshList = (PullToRefreshListView2) findViewById(R.id.listview);
		mEmptyView = findViewById(R.id.emptyView);
		mLoadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
		initPullRefreshList();
	}

	private void initPullRefreshList() {
		mPullRefreshList.setEmptyView(mEmptyView);
		mFooterView = getFooterView();

		mPullRefreshList.addFooterView(mFooterView);

		// Starts with a null cursor, so the list has no rows until a load swaps one in.
		mAdapter = new PPMyHomePageHomeView.HomeListAdapter(mContext, null, true);
		mAdapter.registerDataSetObserver(new HomeListDatasetObserver(this));
		mPullRefreshList.setAdapter(mAdapter);

		mPullRefreshList.setonRefreshListener(this);
		mPullRefreshList.registOnScrollStateChangeListener(mOnScrollStateChangeListner);
		mPullRefreshList.setOnItemClickListener(this);
	}

	private View getFooterView() {
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null root means the footer's own root layout attributes get no parent params at
		// inflate time.
		View footerView = mInflater.inflate(R.layout.list_sendrecords_footer,
				null);
		mFooterProgress = (ProgressBar) footerView
				.findViewById(R.id.footer_progress);
		mFooterText = (TextView) footerView.findViewById(R.id.footer_text);
		return footerView;
	}

	private void loadData() {
		// Hides the empty view while the spinner runs, so the two do not show at once.
		mPullRefreshList.getEmptyView().setVisibility(View.GONE);
		mLoadingProgress.setVisibility(View.VISIBLE);
		// Captured so that the background fetch uses the account current at start. `onPostExecute`
		// reads `mUser` again, though, so it queries whichever user is current by then.
		final PPUser user = mUser;
		isAsyncLoadComplete = false;
		mTask = new AsyncTask<Object, Void, List<PPMessage>>() {

			@Override
			protected void onCancelled() {
				// A task that is no longer `mTask` was replaced by a newer load, so it must not
				// mark loading complete or hide the spinner.
				if (mTask != this) {
					return;
				}
				isAsyncLoadComplete = true;
				mLoadingProgress.setVisibility(View.GONE);

			}

			@Override
			protected List<PPMessage> doInBackground(Object... params) {
				List<PPMessage> result = null;
				if (isCancelled()) {
					return result;
				}
				OfficeApi httpRequest = OfficeApiFactory.createOfficeApi(
						user, mContext);
				try {					
					if (mCurrentTab == 1) {
						result = httpRequest.getMentionMeFirstPage(mContext,user);
						mMentionDatabase.insert(result, user);
					} else {
						result = httpRequest.getCommentMeFirstPage(mContext, user);
						mCommentDatabase.insert(result, user);
					}		
				} catch (Exception e) {
					// A network or insert failure leaves `result` null, so `onPostExecute` keeps
					// the current cursor but still ends the load.
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(List<PPMessage> result) {
				// Nothing new to show, so the old cursor stays; the lines after the branch still
				// end the spinner, the refresh header and the load state.
				if (result == null || result.isEmpty() || isCancelled()) {

				} else {
					if (mCurrentTab == 1) {
						mAdapter.changeCursor(mMentionDatabase.queryAll(mUser));
					} else {
						mAdapter.changeCursor(mCommentDatabase.queryAll(mUser));
					}
				}
				mLoadingProgress.setVisibility(View.GONE);
				mPullRefreshList.onRefreshComplete(false);
				isAsyncLoadComplete = true;
				if (mOnLoadCompleteListener != null) {
					mOnLoadCompleteListener.onLoadComplete();
				}
			}
		};
		mTask.execute();
	}

	private void loadPreviousPage(final boolean isPullRefresh) {
		// Only a non-pull load shows the central spinner; a pull refresh leaves both the spinner
		// and the empty view as they were.
		if (!isPullRefresh) {
			mPullRefreshList.getEmptyView().setVisibility(View.GONE);
			mLoadingProgress.setVisibility(View.VISIBLE);
		}

		PPMessage newestMessage;
		if (mCurrentTab == 1) {
			// Read on the UI thread before the task starts and handed in as `params[0]`, the
			// anchor for "newer than" in the fetch.
			newestMessage = mMentionDatabase.getLocalNewestMessage(mUser);
		} else {
			newestMessage = mCommentDatabase.getLocalNewestMessage(mUser);
		}

		final PPUser user = mUser;
		isAsyncLoadComplete = false;
		mTask = new AsyncTask<Object, Void, List<PPMessage>>() {

			@Override
			protected void onCancelled() {
				if (mTask != this) {
					return;
				}
				isAsyncLoadComplete = true;
				mLoadingProgress.setVisibility(View.GONE);
			}

			@Override
			protected List<PPMessage> doInBackground(Object... params) {
				List<PPMessage> result = null;
				if (isCancelled()) {
					return result;
				} else if (mCurrentTab == 1) {
					// Runs on the background thread before the fetch, only on the mentions tab and
					// only if the task was not cancelled. 6 is the mentions counter (5 is the home
					// timeline's).
					UnReadCheckTask.getInstance().markReaded(6);
				}
				OfficeApi httpRequest = OfficeApiFactory.createOfficeApi(
						user, mContext);
				try {				
					if (mCurrentTab == 1) {
						// The boolean is true here and false in `loadNextPage`; that flag is the
						// only difference between the newer and older fetch calls.
						result = httpRequest.getMentionMePage(mContext, user,
								(PPMessage) params[0], true);
						mMentionDatabase.insert(result, user);
					} else {
						result = httpRequest.getCommentToMePage(mContext, user,
								(PPMessage) params[0], true);
						mCommentDatabase.insert(result, user);
					}				
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(List<PPMessage> result) {

				// Requeries even when the fetch failed or returned nothing, so a refresh still
				// shows the stored rows.
				if (!isCancelled()) {
					if (mCurrentTab == 1) {
						mAdapter.changeCursor(mMentionDatabase.queryAll(mUser));
					} else {
						mAdapter.changeCursor(mCommentDatabase.queryAll(mUser));
					}
					if (isPullRefresh) {
						mPullRefreshList.onRefreshComplete(true);
					} else {
						mPullRefreshList.onRefreshComplete(false);
					}
					isAsyncLoadComplete = true;
					mLoadingProgress.setVisibility(View.GONE);
					if (mOnLoadCompleteListener != null) {
						mOnLoadCompleteListener.onLoadComplete();
					}
				}

			}
		};
		mTask.execute(newestMessage);

	}

	private void loadNextPage() {
		PPMessage oldestMessage;
		if (mCurrentTab == 1) {
			oldestMessage = mMentionDatabase.getLocalOldestMessage(mUser);
		} else {
			oldestMessage = mCommentDatabase.getLocalOldestMessage(mUser);
		}

		final PPUser user = mUser;
		isAsyncLoadComplete = false;
		mTask = new AsyncTask<Object, Void, List<PPMessage>>() {

			// Set in `doInBackground` and read in `onPostExecute`. `AsyncTask` makes background
			// writes visible to `onPostExecute`, so no extra synchronization is needed.
			private boolean mFetchFailed;

			@Override
			protected void onCancelled() {
				if (mTask != this) {
					return;
				}
				isAsyncLoadComplete = true;
				mLoadingProgress.setVisibility(View.GONE);
			}

			@Override
			protected List<PPMessage> doInBackground(Object... params) {
				List<PPMessage> result = null;
				if (isCancelled()) {
					return result;
				}
				OfficeApi httpRequest = OfficeApiFactory.createOfficeApi(
						user, mContext);
				try {
					
					if (mCurrentTab == 1) {
						result = httpRequest.getMentionMePage(mContext, user,
								(PPMessage) params[0], false);
						mMentionDatabase.insert(result, user);
					} else {
						result = httpRequest.getCommentToMePage(mContext, user,
								(PPMessage) params[0], false);
						mCommentDatabase.insert(result, user);
					}
					
				} catch (Exception e) {
					// A failed fetch keeps the footer attached, so scrolling to the end can retry.
					mFetchFailed = true;
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(List<PPMessage> result) {
				if (result == null || result.isEmpty() || isCancelled()) {
					// Every path into this branch ends with the footer removed, except a failed
					// fetch and a cancelled task that already held a page of 20 or more. Removing
					// the footer stops further scroll paging. A non-empty page, for example of 5
					// messages, takes the else branch and keeps the footer.
					if (!mFetchFailed && (result == null || result.size() < 20)) {
						mPullRefreshList.removeFooterView(mFooterView);
					}
				} else {					
					if (mCurrentTab == 1) {
						mAdapter.changeCursor(mMentionDatabase.queryAll(mUser));
					} else {
						mAdapter.changeCursor(mCommentDatabase.queryAll(mUser));
					}
				}

				// This loader does not notify `mOnLoadCompleteListener`.
				mLoadingProgress.setVisibility(View.GONE);
				isAsyncLoadComplete = true;
			}
		};

		mTask.execute(oldestMessage);
	}

	
	/**
	 * A pull always runs the newer-page load with `isPullRefresh` true, even when nothing is
	 * stored yet.
	 */
	public void onRefresh() {
		loadPreviousPage(true);

	}

	
	public void onUserChange(PPUser user, int currentTab) {
		this.mUser = user;
		// Cancels only a running task; its `onCancelled` then restores the load state if it is
		// still `mTask`.
		if (!isAsyncLoadComplete) {
			mTask.cancel(true);
		}
		mPullRefreshList.onRefreshComplete(false);
		// Paging may have removed the footer for the previous account; it is re-added so that the
		// new account can page again.
		if (mPullRefreshList.getFooterViewsCount() == 0) {
			mPullRefreshList.addFooterView(mFooterView);
		}
		PPMessage newestMessage;
		if (mCurrentTab == 1) {
			newestMessage = mMentionDatabase.getLocalNewestMessage(mUser);
		} else {
			newestMessage = mCommentDatabase.getLocalNewestMessage(mUser);
		}

		if (newestMessage == null) {
			// Clears the previous user's rows before fetching, so they do not show under the new
			// account.
			mAdapter.changeCursor(null);
			loadData();
		} else {
			if (mCurrentTab == 1) {
				// The stored rows are shown straight away with no network fetch; newer messages
				// arrive only on refresh.
				mAdapter.changeCursor(mMentionDatabase.queryAll(mUser));
			} else {
				mAdapter.changeCursor(mCommentDatabase.queryAll(mUser));
			}
		}
	}

	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// skip the pull-to-refresh header and the footer
		int last = mPullRefreshList.getFooterViewsCount() > 0 ? parent
				.getCount() - 1 : parent.getCount();
		// For example, with the refresh header at 0 and a footer attached, a count of 22 gives
		// `last` = 21, so only positions 1 to 20 open the detail screen.
		if (position > 0 && position < last) {
			PPMessage message = (PPMessage) parent.getItemAtPosition(position);
			Intent intent = new Intent(mContext, PPWeiboDetailActivity.class);
			intent.putExtra("user", mUser);
			intent.putExtra("message", message);
			((Activity) mContext).startActivity(intent);
		}
	}

	
	public void onDoubleClickRefresh() {
		// Ignored while any load runs, so a double tap never starts a second task over `mTask`.
		if (isAsyncLoadComplete) {
			mPullRefreshList.startRefresh();

			PPMessage newestMessage;
			if (mCurrentTab == 1) {
				newestMessage = mMentionDatabase.getLocalNewestMessage(mUser);
			} else {
				newestMessage = mCommentDatabase.getLocalNewestMessage(mUser);
			}

			if (newestMessage == null) {
				loadData();
			} else {
				loadPreviousPage(true);
			}
			// Jumps to the top so the refresh header and the newest rows are in view.
			mPullRefreshList.setSelection(0);
			mPullRefreshList.scrollTo(0, 0);
		}
	}

	@Override
	public void onViewChanged() {
		// Leaving the view cancels a pending load; a finished task is left alone.
		if (!isAsyncLoadComplete) {
			mTask.cancel(true);
		}
	}

}
