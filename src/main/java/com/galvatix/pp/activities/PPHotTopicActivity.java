/*
 * One pull-to-refresh list swaps between two adapters, topics and forwarded messages, and mMode
 * records which one is on screen. Topics load through an AsyncHotTopicGetter that is rebuilt on
 * each refresh. Forwards use a single AsyncHotForwardWeiboGetter whose listener replaces the list
 * for page 0 and appends for later pages. Both loaders fill shared lists and then end the list
 * view's refresh and load-more states. Load-more only fetches in forward mode, and forwards are
 * first requested when that tab is opened for the first time.
 */
package com.galvatix.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.views.HomeListDatasetObserver;
import com.galvatix.pp.activities.views.PPMyHomePageHomeView;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.net.exception.PPException;
import com.galvatix.pp.net.exception.PPExceptionHandler;
import com.galvatix.pp.tasks.AsyncHotForwardWeiboGetter;
import com.galvatix.pp.tasks.AsyncHotTopicGetter;
import com.galvatix.pp.utils.LoadImage;
import com.galvatix.pp.views.PullToRefreshListView2;
import com.galvatix.pp.views.PullToRefreshListViewExpand;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 热门话题和热门转发，从转发管理（PPForwardManagerView）进入。上方两个按钮切换列表：
 * 点话题打开该话题（PPSingleTopicActivity），点微博打开详情（可在详情里转发、评论）。
 */
public class PPHotTopicActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Values for mMode; they decide which adapter, refresh action, load-more action and item-click
	 * handling apply.
	 */
	private static final int MODE_TOPIC = 1;
	private static final int MODE_FORWARD = 2;

	@InjectView(R.id.btn_menu)
	Button mBackButton;

	@InjectView(R.id.btn_function)
	Button mFuncButton;

	@InjectView(R.id.windowTitle)
	TextView mWindowTitle;

	@InjectView(R.id.left_btn)
	View mTopicButton;

	@InjectView(R.id.right_btn)
	View mForwardButton;

	@InjectView(R.id.list)
	PullToRefreshListViewExpand mListView;

	/**
	 * Starts in topic mode, which matches the showTopics call in onCreate.
	 */
	private int mMode = MODE_TOPIC;

	private PPUser mUser;

	/**
	 * TopicAdapter reads this list directly; it is cleared and refilled in place, so the adapter
	 * never has to be recreated.
	 */
	private List<PPRecentTopicsActivity.Topic> mTopicList = new ArrayList<PPRecentTopicsActivity.Topic>();
	/**
	 * Passed to the forward adapter in onCreate; the get listener clears it or appends to it and
	 * then notifies that adapter.
	 */
	private List<PPMessage> mForwardList = new ArrayList<PPMessage>();

	private TopicAdapter mTopicAdapter;
	private PPFavoritesListActivity.FavoritesListAdapter mForwardAdapter;

	private AsyncHotTopicGetter mTopicTask;
	private AsyncHotForwardWeiboGetter mForwardTask;

	/** 热门转发下一页的位置，由接口返回 */
	private int mNextPage = 0;
	/**
	 * Last has-next flag from the forward loader; showForwards replays it when the user switches
	 * back, which restores the footer state.
	 */
	private boolean mHasNext = false;
	/**
	 * Set before the first forward request, so later tab switches only restore state and do not
	 * reload.
	 */
	private boolean isForwardLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_topic);

		mUser = ProjectAccountHelp.getHomeAccount(this);
		mTopicAdapter = new TopicAdapter();
		mForwardAdapter = new PPFavoritesListActivity.FavoritesListAdapter(this, mForwardList);
		mForwardAdapter.registerDataSetObserver(new HomeListDatasetObserver(mListView));
		// Created once with the shared listener, so every forward request reports to
		// mOnGetListener, whether it is a first load, a refresh or a next page.
		mForwardTask = new AsyncHotForwardWeiboGetter(this, mUser, mOnGetListener);

		initUI();
		// The topic adapter is attached before loadTopics starts, so the refresh indicator and its
		// completion apply to the topic list.
		showTopics();
		loadTopics();
	}

	private void initUI() {
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setBackgroundResource(R.drawable.selector_button_back);
		mBackButton.setOnClickListener(this);

		mFuncButton.setVisibility(View.GONE);
		mWindowTitle.setVisibility(View.VISIBLE);

		mTopicButton.setOnClickListener(this);
		mForwardButton.setOnClickListener(this);

		mListView.setonRefreshListener(mOnRefreshListener);
		mListView.setOnLoadMoreListener(mOnLoadMoreListener);
		mListView.setOnItemClickListener(this);
		mListView.registOnScrollStateChangeListener(new PPMyHomePageHomeView.OnScrollStateChangeListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 停止滚动时才加载图片
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					LoadImage.getInstance().doTask();
				}
			}
		});
	}

	private void showTopics() {
		mMode = MODE_TOPIC;
		mWindowTitle.setText(R.string.hot_topic);
		mTopicButton.setSelected(true);
		mForwardButton.setSelected(false);
		mListView.setAdapter(mTopicAdapter);
		// 热门话题只有一页
		mListView.onLoadMoreComplete(false);
	}

	private void showForwards() {
		mMode = MODE_FORWARD;
		mWindowTitle.setText(R.string.hot_forward);
		mTopicButton.setSelected(false);
		mForwardButton.setSelected(true);
		mListView.setAdapter(mForwardAdapter);
		// 第一次切换过来时才加载
		if (!isForwardLoaded) {
			isForwardLoaded = true;
			mListView.startRefresh();
			mListView.hideFooterOnFirstRefresh();
			// Page 0 is the request that the listener treats as replace-and-finish-refresh.
			mForwardTask.request(0);
		} else {
			// Restores the footer from the last forward result; for example, a false mHasNext
			// after the final page keeps load-more off.
			mListView.onLoadMoreComplete(mHasNext);
		}
	}

	private void loadTopics() {
		// Any earlier topic request is cancelled before a new one starts, so only one topic task
		// is held at a time.
		if (mTopicTask != null) {
			mTopicTask.cancel(true);
		}
		mListView.startRefresh();
		mTopicTask = new AsyncHotTopicGetter(new AsyncHotTopicGetter.OnHotTopicGetListener() {

			@Override
			public void onError(Exception exception) {
				// On error the old topics stay in place and only the refresh indicator stops.
				mListView.onRefreshComplete(false);
			}

			@Override
			public void onComplete(List<PPRecentTopicsActivity.Topic> list) {
				mTopicList.clear();
				mTopicList.addAll(list);
				mTopicAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete(false);
				// Load-more is switched off only while topics are on screen, so a late topic
				// result leaves the forward footer alone.
				if (mMode == MODE_TOPIC) {
					mListView.onLoadMoreComplete(false);
				}
			}
		});
		mTopicTask.execute(mUser, this);
	}

	private PullToRefreshListView2.OnRefreshListener mOnRefreshListener = new PullToRefreshListView2.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Pull-to-refresh reloads whichever list is shown; for forwards that means page 0,
			// which the listener treats as a replacement.
			if (mMode == MODE_TOPIC) {
				loadTopics();
			} else {
				mForwardTask.request(0);
			}
		}
	};

	private PullToRefreshListViewExpand.OnLoadMoreListener mOnLoadMoreListener = new PullToRefreshListViewExpand.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			if (mMode == MODE_FORWARD) {
				// mNextPage comes from the last forward result, not from a local count; if a reply
				// gave nextpage 2, the next load-more asks for page 2.
				mForwardTask.request(mNextPage);
			} else {
				mListView.onLoadMoreComplete(false);
			}
		}
	};

	private AsyncHotForwardWeiboGetter.OnGetListener mOnGetListener = new AsyncHotForwardWeiboGetter.OnGetListener() {

		@Override
		public void onComplete(List<PPMessage> list, boolean hasnext, int nextpage, int requestpage) {
			// 第 0 页（首次加载或下拉刷新）替换列表，其他页追加
			if (requestpage == 0) {
				mForwardList.clear();
				mListView.onRefreshComplete(false);
			}
			// A null list is accepted: page 0 then leaves the list empty, and other pages add
			// nothing.
			if (list != null) {
				mForwardList.addAll(list);
			}
			mNextPage = nextpage;
			mHasNext = hasnext;
			mForwardAdapter.notifyDataSetChanged();
			// The footer only changes in forward mode; the stored mHasNext covers a later switch
			// back.
			if (mMode == MODE_FORWARD) {
				mListView.onLoadMoreComplete(hasnext);
			}
		}

		@Override
		public void onError(Exception exception) {
			// Both indicators are reset; passing true keeps load-more available so the failed page
			// can be tried again.
			mListView.onRefreshComplete(false);
			mListView.onLoadMoreComplete(true);
			// Only a PPException is handed to PPExceptionHandler; other exceptions only reset the
			// indicators.
			if (exception instanceof PPException) {
				PPExceptionHandler.handleException(PPHotTopicActivity.this, (PPException) exception);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			finish();
			break;
		case R.id.left_btn:
			// Tapping the tab already shown does nothing, so the adapter is not set again and the
			// list keeps its scroll position.
			if (mMode != MODE_TOPIC) {
				showTopics();
			}
			break;
		case R.id.right_btn:
			if (mMode != MODE_FORWARD) {
				showForwards();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 第一项是下拉刷新的头，最后一项是加载更多
		if (position <= 0 || position >= parent.getCount() - 1) {
			return;
		}
		// For example, with 5 topics plus the header and footer the count is 7, so the valid item
		// positions are 1 to 5.
		Object item = parent.getItemAtPosition(position);
		if (mMode == MODE_TOPIC) {
			// 热门话题的文字带有 #，打开话题时去掉
			String topic = ((PPRecentTopicsActivity.Topic) item).getText().replace("#", "");
			Intent intent = new Intent(this, PPSingleTopicActivity.class);
			intent.putExtra("topic", topic);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, PPWeiboDetailActivity.class);
			// The detail screen receives the home account loaded in onCreate along with the tapped
			// message.
			intent.putExtra("user", mUser);
			intent.putExtra("message", (PPMessage) item);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTopicTask != null) {
			mTopicTask.cancel(true);
			mTopicTask = null;
		}
		// mForwardTask is assigned in onCreate before any other setup, so it is never null here.
		mForwardTask.cancel();
	}

	class TopicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTopicList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTopicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_item_recent_topics, null);
			}
			TextView topicType = (TextView) convertView.findViewById(R.id.topic_type);
			TextView topic = (TextView) convertView.findViewById(R.id.topic);
			// The shared row layout is reused with its type label hidden, and only the topic text
			// is shown.
			topicType.setVisibility(View.GONE);
			topic.setText(((PPRecentTopicsActivity.Topic) getItem(position)).getText());
			return convertView;
		}
	}
}
