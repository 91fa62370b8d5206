/*
 * Shows a paged list of entries for the user passed in the intent, either that user's idols or
 * fans depending on the flag, and lets the viewer follow or unfollow each listed user.
 * Pull-to-refresh and load-more each start a fresh AsyncIdolsOrFansGetter with (user, flag,
 * cursor), and both report back to the shared mListener. That listener replaces the list when the
 * request cursor was 0 and appends otherwise, then stores the next cursor and advances mPage for
 * the next load. The list, flag, user, cursor and page survive rotation through the saved-instance
 * bundle, so a restored screen does not refetch.
 */
package com.galvatix.pp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.views.HomeListDatasetObserver;
import com.galvatix.pp.activities.views.PPMyHomePageHomeView;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.net.exception.PPException;
import com.galvatix.pp.net.exception.PPExceptionHandler;
import com.galvatix.pp.tasks.AsyncCreateFriendShipTask;
import com.galvatix.pp.tasks.AsyncIdolsOrFansGetter;
import com.galvatix.pp.tasks.OnRequestListener;
import com.galvatix.pp.utils.LoadImage;
import com.galvatix.pp.utils.MainBodyTextFormat;
import com.galvatix.pp.views.PullToRefreshListView2;
import com.galvatix.pp.views.PullToRefreshListViewExpand;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class PPIdolsOrFansListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Passed in as the "flag" intent extra and on to the getter. In setWindowTitleByFlag, any
	 * value other than FLAG_FANS shows the idols title.
	 */
	public static final int FLAG_IDOLS = 1;
	public static final int FLAG_FANS = 2;

	@InjectView(R.id.btn_menu)
	Button mBackButton;
	@InjectView(R.id.btn_function)
	Button mFuncButton;
	@InjectView(R.id.windowTitle)
	TextView mWindowTitle;

	@InjectView(R.id.loadingDialog)
	LinearLayout mLoadingDialog;

	@InjectView(R.id.list)
	PullToRefreshListViewExpand mListView;

	/**
	 * The adapter reads this field directly on every call, so every reassignment must happen
	 * before notifyDataSetChanged. onDestroy sets it to null.
	 */
	private List<PPMessage> mDataList = new ArrayList<PPMessage>();
	private IdolsOrFansListAdapter mAdapter;

	private int mFlag;
	/**
	 * Holds only the most recently created getter, which is the one onDestroy and the back button
	 * cancel.
	 */
	private AsyncIdolsOrFansGetter mTask;
	/**
	 * Holds the cursor returned by the last response. Load more sends it for type 1 accounts, and
	 * a refresh resets it to 0.
	 */
	private int mNextCursor = 0;
	private int mPage = 1;
	private PPUser mUser;

	/**
	 * Shared by every getter this screen starts, so refresh and load-more results both arrive here
	 * and are told apart only by the request cursor.
	 */
	private OnRequestListener mListener = new OnRequestListener() {

		@Override
		public void onError(PPException e) {
			PPExceptionHandler.handleException(PPIdolsOrFansListActivity.this,
					e);
			mListView.onRefreshComplete(false);
			// Passes true, the same value onComplete passes when more pages exist, so a failed
			// load is not marked as the end of the list.
			mListView.onLoadMoreComplete(true);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onComplete(Object... o) {
			// The result array must hold, in order, the entry list, the has-next flag, the next
			// cursor and the cursor the request was sent with. A different order fails these casts
			// with a ClassCastException.
			List<PPMessage> data = (List<PPMessage>) o[0];
			boolean hasNext = (Boolean) o[1];
			int nextCursor = (Integer) o[2];
			int requestCursor = (Integer) o[3];

			// A request cursor of 0 comes from the first load or a pull-to-refresh, so the old
			// entries are replaced rather than extended.
			if (requestCursor == 0) {
				if (mDataList == null) {
					mDataList = new ArrayList<PPMessage>();
				}
				mDataList.clear();
				if (data != null) {
					mDataList.addAll(data);
				}

				mListView.onRefreshComplete(false);
				// a refresh starts the paging over
				mPage = 1;

			} else {
				mDataList.addAll(data);

			}

			Log.d(PPIdolsOrFansListActivity.class.getName(), "请求信息: requestCursor = "
					+ requestCursor + ", nextCursor = " + nextCursor);

			// mPage counts the pages loaded since the last refresh. After the first page it is 2,
			// which the offset branch of load more turns into offset 20.
			mPage++;
			// Kept for the next load more, which sends it as the cursor for type 1 accounts.
			mNextCursor = nextCursor;
			mListView.onLoadMoreComplete(hasNext);

			mAdapter.notifyDataSetChanged();
		}
	};

	private PullToRefreshListView2.OnRefreshListener mOnRefreshListener = new PullToRefreshListView2.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Resets the cursor so a later load more cannot continue from a list this refresh is
			// about to replace.
			mNextCursor = 0;
			// A new getter is needed on each request because an AsyncTask instance can be executed
			// only once.
			mTask = getAsyncTask();
			mTask.execute(mUser, mFlag, 0);
		}
	};

	private PullToRefreshListViewExpand.OnLoadMoreListener mOnLoadMoreListener = new PullToRefreshListViewExpand.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// type 1 accounts page by cursor, the others by offset
			mTask = getAsyncTask();
			// For an offset account, after a refresh and one load more mPage is 3, so the next
			// request asks for offset (3 - 1) * 20 = 40.
			mTask.execute(mUser, mFlag, mUser.getType() == 1 ? mNextCursor
					: (mPage - 1) * 20);

		}
	};

	/**
	 * Drops the old reference, then builds a getter tied to the home account and mListener. The
	 * caller stores it in mTask.
	 */
	private AsyncIdolsOrFansGetter getAsyncTask() {
		mTask = null;
		return new AsyncIdolsOrFansGetter(this,
				ProjectAccountHelp.getHomeAccount(this), mListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idols_or_fans);

		initUI(savedInstanceState);
		// A getter is created even when restoring, but it is only executed on a fresh start.
		mTask = getAsyncTask();

		if (savedInstanceState == null) {

			mDataList = new ArrayList<PPMessage>();

			mFlag = getIntent().getIntExtra("flag", FLAG_IDOLS);
			mUser = getIntent().getParcelableExtra("user");

			// Shows the refresh indicator before the first request, whose cursor of 0 routes its
			// result through the replace branch.
			mListView.startRefresh();
			mListView.hideFooterOnFirstRefresh();
			mTask.execute(mUser, mFlag, 0);
		} else {
			mDataList = savedInstanceState.getParcelableArrayList("data");
			mFlag = savedInstanceState.getInt("flag");
			mUser = savedInstanceState.getParcelable("user");
			mNextCursor = savedInstanceState.getInt("nextCursor");
			mPage = savedInstanceState.getInt("page");
		}

		// Created after mDataList has been set by either branch, because the adapter reads that
		// field directly.
		mAdapter = new IdolsOrFansListAdapter();
		mAdapter.registerDataSetObserver(new HomeListDatasetObserver(mListView));

		mListView.setAdapter(mAdapter);

		mListView
				.registOnScrollStateChangeListener(new PPMyHomePageHomeView.OnScrollStateChangeListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Called on every scroll state change. It pairs with the addTask calls
						// that getView makes for head images.
						LoadImage.getInstance().doTask();
					}
				});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The cast holds because every non-null value this class assigns to mDataList is an
		// ArrayList, including the one restored from the bundle.
		outState.putParcelableArrayList("data", (ArrayList<PPMessage>) mDataList);
		outState.putInt("flag", mFlag);
		outState.putParcelable("user", mUser);
		outState.putInt("nextCursor", mNextCursor);
		outState.putInt("page", mPage);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the profile screen started from onItemClick. The returned user
		// carries that user's current follow state.
		if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
			PPUser user = data.getParcelableExtra("user");
			updateAttentionStatus(user);
		}
	}

	/**
	 * Copies the returned follow state onto every entry whose user equals the returned one, then
	 * redraws the list.
	 */
	private void updateAttentionStatus(PPUser user) {
		for (int i = 0; i < mDataList.size(); i++) {
			if (mDataList.get(i).getUser().equals(user)) {
				mDataList.get(i).getUser().setMyidol(user.isMyidol());
			}
		}

		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a pending fetch so its callback does not touch views or a list that is being
		// torn down.
		if (mTask != null && !mTask.isCancelled()) {
			mTask.cancel(true);
		}
		mTask = null;
		mDataList = null;
	}

	private void initUI(Bundle bundle) {

		mBackButton.setVisibility(View.VISIBLE);
		mBackButton
				.setBackgroundResource(R.drawable.selector_button_back);
		mBackButton.setOnClickListener(this);

		// The intent default here is 0 while onCreate defaults to FLAG_IDOLS. Both show the idols
		// title, because only FLAG_FANS selects the fans title.
		if (bundle == null) {
			int flag = getIntent().getIntExtra("flag", 0);
			setWindowTitleByFlag(flag);
		} else {
			int flag = bundle.getInt("flag");
			setWindowTitleByFlag(flag);
		}

		mFuncButton.setVisibility(View.GONE);

		mListView.setonRefreshListener(mOnRefreshListener);
		mListView.setOnLoadMoreListener(mOnLoadMoreListener);
		mListView.setOnItemClickListener(this);

	}

	private void setWindowTitleByFlag(int flag) {
		if (flag == FLAG_FANS) {
			mWindowTitle.setText(R.string.fans);
		} else {
			mWindowTitle.setText(R.string.guanzhu);
		}
	}

	/**
	 * Uses the activity's mDataList rather than a list of its own, so it always reflects the
	 * latest replacement or append.
	 */
	class IdolsOrFansListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(
						R.layout.list_item_idols_or_fans, null);
				viewHolder = new ViewHolder();
				viewHolder.head = (ImageView) convertView
						.findViewById(R.id.head);
				viewHolder.nick = (TextView) convertView
						.findViewById(R.id.nick);
				viewHolder.weibo = (TextView) convertView
						.findViewById(R.id.weibo);
				viewHolder.add = (TextView) convertView.findViewById(R.id.add);
				viewHolder.vip = (ImageView) convertView
						.findViewById(R.id.vipIcon);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			PPMessage msg = mDataList.get(position);
			final PPUser user = msg.getUser();
			viewHolder.nick.setText(user.getNick());

			viewHolder.weibo.setText(MainBodyTextFormat.convertOrigText("",
					PPIdolsOrFansListActivity.this, msg.getText(),
					user.getType() == 1));

			// The label depends on the follow state and on the account type. The click listener is
			// replaced on every bind, because a recycled row must act on the user it now shows.
			if (user.isMyidol()) {
				if (user.getType() == 1) {
					viewHolder.add.setText(R.string.cancel_guanzhu);
				} else {
					viewHolder.add.setText(R.string.cancel_listen);
				}
				viewHolder.add
						.setBackgroundResource(R.drawable.selector_button_cancel_attention);
				viewHolder.add.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancelAttention(user);
					}
				});
			} else {
				if (user.getType() == 1) {
					viewHolder.add.setText(R.string.guanzhu);
				} else {
					viewHolder.add.setText(R.string.listen);
				}
				viewHolder.add
						.setBackgroundResource(R.drawable.selector_button_attention);
				viewHolder.add.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						attention(user);
					}
				});
			}

			if (user.isVip()) {
				viewHolder.vip.setVisibility(View.VISIBLE);
			} else {
				viewHolder.vip.setVisibility(View.GONE);
			}

			viewHolder.head.setTag(user.getHeadUrl());
			LoadImage.getInstance().addTask(user.getHeadUrl(), viewHolder.head,
					R.drawable.pp_default_head);

			// The else branch above reads this tag back, so it must be set before a newly inflated
			// row can be recycled.
			convertView.setTag(viewHolder);
			return convertView;

		}

		class ViewHolder {
			ImageView head;
			TextView nick;
			TextView weibo;
			TextView add;
			ImageView vip;
		}
	}

	@Override
	public void onClick(View v) {

		int viewId = v.getId();

		switch (viewId) {
		case R.id.btn_menu:
			// Stops a pending fetch before leaving, so its result is not delivered to a finishing
			// activity.
			if (mTask != null && !mTask.isCancelled()) {
				mTask.cancel(true);
			}
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// list positions are offset by one from the data positions
		if (!mDataList.isEmpty() && position > 0 && mDataList.size() >= position) {

			Intent intent = new Intent(PPIdolsOrFansListActivity.this,
					PPUserInfoActivity.class);
			intent.putExtra("user", ((PPMessage) mAdapter
					.getItem(position - 1)).getUser());
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Shows the loading overlay and runs the friendship task with true. On success it marks the
	 * user as followed and redraws. On error it hides the overlay and shows a toast without
	 * changing the user.
	 */
	private void attention(final PPUser user) {
		mLoadingDialog.setVisibility(View.VISIBLE);
		new AsyncCreateFriendShipTask(new AsyncCreateFriendShipTask.OnCreateFriendShipListener() {

			@Override
			public void onError(Exception e) {
				mLoadingDialog.setVisibility(View.GONE);
				Toast.makeText(PPIdolsOrFansListActivity.this,
						R.string.process_failed, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(boolean result) {
				mLoadingDialog.setVisibility(View.GONE);

				user.setMyidol(true);
				if (mDataList == null) {
					mDataList = new ArrayList<PPMessage>();
				}
				mAdapter.notifyDataSetChanged();
			}
		}).execute(ProjectAccountHelp.getHomeAccount(this), this, user, true);
	}

	/**
	 * Same flow as attention, but it runs the task with false and clears the followed flag on
	 * success.
	 */
	private void cancelAttention(final PPUser user) {
		mLoadingDialog.setVisibility(View.VISIBLE);
		new AsyncCreateFriendShipTask(new AsyncCreateFriendShipTask.OnCreateFriendShipListener() {

			@Override
			public void onError(Exception e) {
				mLoadingDialog.setVisibility(View.GONE);
				Toast.makeText(PPIdolsOrFansListActivity.this,
						R.string.process_failed, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(boolean result) {
				mLoadingDialog.setVisibility(View.GONE);

				user.setMyidol(false);
				mAdapter.notifyDataSetChanged();
			}
		}).execute(ProjectAccountHelp.getHomeAccount(this), this, user, false);
	}
}
