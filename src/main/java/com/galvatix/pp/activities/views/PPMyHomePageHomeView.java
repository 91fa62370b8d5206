/*
 * Shows a user's home timeline in a pull-to-refresh list backed by a local message database,
 * fetching pages over the network and caching them before re-querying. The constructor shows
 * whatever is already cached for the user, then starts a first load. loadData runs an AsyncTask
 * whose result replaces the cache on a fresh or pull load, or is appended on a paging load, and
 * then swaps a new cursor into HomeListAdapter. The isAsyncLoadComplete flag and the mTask
 * reference are shared by scroll paging, pull refresh, double-click refresh, user switching and
 * view changes to decide whether a new load may start. HomeListAdapter turns each cursor row into
 * a row view and into PPMessage objects for the click handlers, and a long press on a row reveals
 * forward, mention and favorite buttons.
 */
package com.galvatix.pp.activities.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.PPUserInfoActivity;
import com.galvatix.pp.activities.PPWeiboDetailActivity;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendForwardActivity;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendMentionActivity;
import com.galvatix.pp.activities.ui.model.showView.BigImageShowActivity;
import com.galvatix.pp.config.CharacterStyleConfig;
import com.galvatix.pp.database.action.PPMessageDatabaseAction;
import com.galvatix.pp.listener.OnReadedListener;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;
import com.galvatix.pp.net.exception.PPException;
import com.galvatix.pp.tasks.AsyncWeiBoFavorite;
import com.galvatix.pp.tasks.AsyncWeiBoFavorite.RequestListener;
import com.galvatix.pp.tasks.UnReadCheckTask;
import com.galvatix.pp.utils.CheckNetworkAvailable;
import com.galvatix.pp.utils.ImageLoadSettings;
import com.galvatix.pp.utils.LoadImage;
import com.galvatix.pp.utils.MainBodyTextFormat;
import com.galvatix.pp.utils.TimerFormatter;
import com.galvatix.pp.views.PullToRefreshListView2;
import com.galvatix.pp.views.PullToRefreshListView2.OnRefreshListener;
import com.galvatix.pp.views.theme.ThemeManager;

import java.util.List;

/**
 * Callbacks from PullToRefreshListView2, the list item listeners and the overridden base-view
 * methods all lead either into loadData or into re-querying mDatabase and calling changeCursor.
 */
public class PPMyHomePageHomeView extends PPBaseView implements
		OnRefreshListener, OnItemClickListener, OnItemLongClickListener {
	private PullToRefreshListView2 mPullRefreshList;
	private HomeListAdapter mAdapter;
	private PPMessageDatabaseAction mDatabase;
	private Context mContext;
	private View mEmptyView, mFooterView;
	private ProgressBar mLoadingProgress;
	private PPUser mUser;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;
	/**
	 * Starts false, and the constructor's first load keeps it false until that load's
	 * onPostExecute, so scroll paging and pull refresh are ignored until the first page has
	 * arrived.
	 */
	private boolean isAsyncLoadComplete = false;
	/**
	 * Replaced on every loadData call; onUserChange and onViewChanged cancel whatever task it
	 * currently holds.
	 */
	private AsyncTask<Void, Void, List<PPMessage>> mTask;
	/**
	 * The row whose action bar (R.id.bottom) was last revealed; any scroll-state change or a long
	 * press on another row hides that bar again.
	 */
	private View longclickView;
	private OnReadedListener mOnReadedListener;

	/**
	 * Invoked by the list on scroll-state changes; the constructor registers
	 * mOnScrollStateChangeListener through registOnScrollStateChangeListener.
	 */
	public interface OnScrollStateChangeListener {
		void onScrollStateChanged(AbsListView view, int state);
	}

	private OnScrollStateChangeListener mOnScrollStateChangeListener = new OnScrollStateChangeListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int state) {
			// Any scroll-state change collapses the open action bar first.
			if (longclickView != null) {
				LinearLayout bottom = (LinearLayout) longclickView
						.findViewById(R.id.bottom);
				bottom.setVisibility(View.GONE);
			}
			// Images queued by bindView are only started once scrolling stops, through doTask.
			if (state == OnScrollListener.SCROLL_STATE_IDLE) {
				LoadImage.getInstance().doTask();
			}
			// The last position is the footer added in the constructor, so reaching it triggers
			// paging toward older messages.
			if (view.getLastVisiblePosition() >= view.getCount() - 1) {
				// This flag gates paging, pull refresh and double-click refresh. It is cleared
				// when a load is started and set again on completion or cancel.
				if (isAsyncLoadComplete) {
					// The oldest cached message only serves as a non-null start so that loadData
					// takes the paging branch; the real anchor is the adapter's last row. If the
					// cache is empty this returns null and loadData does a fresh load instead.
					loadData(mDatabase.getLocalOldestMessage(mUser), false);
					mFooterProgress.setVisibility(View.VISIBLE);
					mFooterText
							.setText(getResources().getString(R.string.loading));
				}
				// The footer is shown even when no load starts; onPostExecute hides it again.
				mFooterView.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Inflates view_homepage_home into this view, wires the list, footer, adapter and theme
	 * colors, shows the user's cached messages at once and then starts the first network load.
	 * onReadedListener is notified after each fresh or pull load.
	 */
	public PPMyHomePageHomeView(Context context, PPUser user,
			OnReadedListener onReadedListener) {
		super(context);
		mContext = context;
		mUser = user;
		mOnReadedListener = onReadedListener;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_homepage_home, this);
		mEmptyView = findViewById(R.id.emptyView);
		mLoadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
		mPullRefreshList = (PullToRefreshListView2) findViewById(R.id.listview);
		mPullRefreshList.setonRefreshListener(this);
		mPullRefreshList
				.registOnScrollStateChangeListener(mOnScrollStateChangeListener);
		ThemeManager.setBackgroundResource(mPullRefreshList,
				ThemeManager.selector_bg_item_home_list);
		ThemeManager.setBackgroundColor(mPullRefreshList.headView,
				ThemeManager.pull_head_color);
		ThemeManager.setTextColor(mPullRefreshList.tipsTextview,
				ThemeManager.pull_head_textcolor);
		ThemeManager.setTextColor(mPullRefreshList.lastUpdatedTextView,
				ThemeManager.pull_head_textcolor);
		mFooterView = getFooterView();
		mPullRefreshList.addFooterView(mFooterView);
		mPullRefreshList.setEmptyView(mEmptyView);
		// The adapter starts with no cursor; changeCursor below supplies the cached rows.
		mAdapter = new HomeListAdapter(context, null, true);
		mAdapter.registerDataSetObserver(new HomeListDatasetObserver(this));
		mPullRefreshList.setAdapter(mAdapter);
		mPullRefreshList.setOnItemClickListener(this);
		mPullRefreshList.setOnItemLongClickListener(this);
		// mDatabase must exist before the changeCursor call below and before any scroll or refresh
		// callback, because all of them query it.
		mDatabase = new PPMessageDatabaseAction(context);
		mAdapter.changeCursor(mDatabase.queryAll(user));
		startLoad();
	}

	private void startLoad() {
		// A null start requests the newest page and, on success, replaces the user's cache.
		loadData(null, false);
	}

	/**
	 * Picks one of three modes from (start, isPullRefresh). A null start gives a fresh first page
	 * with the center spinner. isPullRefresh with a non-null start gives the newest page, with
	 * only the pull header as progress. A non-null start without pull gives the page older than
	 * the adapter's last row. Example: onRefresh passes (newest, true), so the check below is
	 * false, no center spinner shows, the anchor is null and the request asks for the newest page.
	 */
	private void loadData(final PPMessage start, final boolean isPullRefresh) {
		mPullRefreshList.getEmptyView().setVisibility(View.INVISIBLE);
		if (!isPullRefresh || start == null) {
			mLoadingProgress.setVisibility(View.VISIBLE);
		}
		// Read here on the UI thread, before the task starts, so the background thread never
		// touches the adapter's cursor. With 30 rows shown, a paging load anchors on getItem(29),
		// the oldest row displayed.
		final PPMessage anchor = start == null || isPullRefresh ? null
				: (PPMessage) mAdapter.getItem(mAdapter.getCount() - 1);
		mTask = new AsyncTask<Void, Void, List<PPMessage>>() {
			// Set in doInBackground and read in onPostExecute; AsyncTask makes fields written in
			// the background visible to the UI-thread callback.
			private PPException failException;

			@Override
			protected void onCancelled() {
				// A load started since then keeps the flag cleared.
				if (mTask == this) {
					isAsyncLoadComplete = true;
				}
			}

			@Override
			protected List<PPMessage> doInBackground(Void... params) {
				List<PPMessage> result = null;
				// A task cancelled before it runs skips the network and returns null; AsyncTask
				// then calls onCancelled instead of onPostExecute.
				if (!isCancelled()) {
					isAsyncLoadComplete = false;
					result = null;
					// mUser is read when the task runs, so the client is built for whichever user
					// is current at that moment.
					OfficeApi httpRequest = OfficeApiFactory.createOfficeApi(
							mUser, mContext);
					try {
						if (start == null || isPullRefresh) {
							result = httpRequest.getHomeTimeLine(mContext,
									mUser, null);
						} else {
							result = httpRequest.getHomeTimeLine(mContext,
									mUser, anchor);
						}
					} catch (PPException e) {
						// A failure leaves result null, but onPostExecute still re-queries the
						// cache, so the list keeps showing cached rows.
						failException = e;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(List<PPMessage> result) {
				// The error toast is only shown for users of type 1, with text from checkOuth
				// built from the exception's JSON and a fixed string.
				if (failException != null && mUser.getType() == 1) {
					OfficeApi httpRequest = OfficeApiFactory.createOfficeApi(
							mUser, mContext);
					String j = failException.getJsonData();
					Toast.makeText(mContext,
							httpRequest.checkOuth(j, "获取失败"), Toast.LENGTH_LONG)
							.show();
				}
				// A null or empty result leaves the cache untouched.
				if (result != null && !result.isEmpty() && !isCancelled()) {
					if (start == null || isPullRefresh) {
						if (mDatabase == null) {
							mDatabase = new PPMessageDatabaseAction(mContext);
						}
						// Fresh and pull loads replace the user's cached rows, so afterwards only
						// the latest page is listed; paging loads only append.
						mDatabase.delUserData(mUser);
					}
					mDatabase.insert(result, mUser);
				}
				// onViewChanged may have closed the database while the task ran, so it is reopened
				// before querying.
				if (!mDatabase.isOpen()) {
					mDatabase = new PPMessageDatabaseAction(mContext);
				}
				// Re-queried even after a failure so the adapter always reflects the current
				// cache; CursorAdapter.changeCursor closes the previous cursor.
				Cursor c = mDatabase.queryAll(mUser);
				if (c != null) {
					mAdapter.changeCursor(c);
				}
				// Only fresh and pull loads count as having read the newest messages; they mark
				// unread state with the fixed value 5 and notify the listener with 1.
				if (isPullRefresh || start == null) {
					if (isPullRefresh) {
						// Only a pull load has an open pull header to collapse.
						mPullRefreshList.onRefreshComplete(true);
					}
					UnReadCheckTask.getInstance().markReaded(5);
					mOnReadedListener.onReaded(1);
				}

				// Reopens the gate for paging and refresh, and hides both progress indicators.
				isAsyncLoadComplete = true;
				mLoadingProgress.setVisibility(View.GONE);
				mFooterView.setVisibility(View.GONE);
			}
		};
		// Cleared on the UI thread before execute so a second trigger arriving before
		// doInBackground runs is already rejected.
		isAsyncLoadComplete = false;
		mTask.execute();
	}

	/**
	 * Also stores the footer's progress bar and text in fields that the scroll listener updates,
	 * so it needs mContext to be set first.
	 */
	private View getFooterView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = inflater.inflate(R.layout.list_sendrecords_footer,
				null);
		mFooterProgress = (ProgressBar) footerView
				.findViewById(R.id.footer_progress);
		mFooterText = (TextView) footerView.findViewById(R.id.footer_text);
		return footerView;
	}

	@Override
	public void onUserChange(PPUser user, int index) {
		if (!mDatabase.isOpen()) {
			mDatabase = new PPMessageDatabaseAction(mContext);
		}
		this.mUser = user;
		if (!mTask.isCancelled()) {
			mLoadingProgress.setVisibility(View.GONE);
			// cancel(true) may interrupt the request thread; onCancelled then reopens the gate
			// only if mTask is still this task.
			mTask.cancel(true);
		}
		// Used only to test whether the new user has any cached messages.
		PPMessage newest = mDatabase.getLocalNewestMessage(mUser);
		if (newest == null) {
			mAdapter.changeCursor(null);
			loadData(null, false);
		} else {
			mAdapter.changeCursor(mDatabase.queryAll(user));
			mPullRefreshList.setSelection(0);
			mPullRefreshList.scrollTo(0, 0);
		}
		// Collapses any pull header left open by the cancelled load.
		mPullRefreshList.onRefreshComplete(false);
	}

	@Override
	public void onRefresh() {
		if (isAsyncLoadComplete) {
			loadData(mDatabase.getLocalNewestMessage(mUser), true);
		} else {
			mPullRefreshList.onRefreshComplete(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the pull header and the last position the footer, so neither opens a
		// message; getItemAtPosition on the parent accounts for the header offset.
		if (position > 0 && position < parent.getCount() - 1) {
			PPMessage msg = (PPMessage) parent.getItemAtPosition(position);
			// Started for a result so that onActivityResult can drop a message the detail screen
			// sends back.
			Intent intent = new Intent(mContext, PPWeiboDetailActivity.class);
			intent.putExtra("user", mUser);
			intent.putExtra("message", msg);
			((Activity) mContext).startActivityForResult(intent, 0);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Only one row's action bar stays open at a time.
		if (longclickView != null && longclickView != view) {
			LinearLayout bottom = (LinearLayout) longclickView
					.findViewById(R.id.bottom);
			bottom.setVisibility(View.GONE);
		}
		// header and footer rows have no message behind them
		final PPMessage mMessage = position > 0 && position <= mAdapter.getCount()
				? (PPMessage) mAdapter.getItem(position - 1) : null;
		// Position 1 is the first message because the header sits at 0, so position 3 reads
		// adapter item 2; mAdapter.getCount() excludes the header and footer.
		if (mMessage != null) {
			longclickView = view;
			LinearLayout bottom = (LinearLayout) longclickView
					.findViewById(R.id.bottom);
			// The slide-in animation runs only when the bar is opening; an already open bar stays
			// as it is.
			if (bottom.getVisibility() == View.GONE) {
				bottom.setVisibility(View.VISIBLE);
				Animation a = AnimationUtils.loadAnimation(mContext,
						R.anim.left_in_anim);
				bottom.startAnimation(a);
			}
			Button forward = (Button) longclickView
					.findViewById(R.id.forwardbtn);
			Button mention = (Button) longclickView
					.findViewById(R.id.mentionbtn);
			Button faverate = (Button) longclickView
					.findViewById(R.id.faveratebtn);
			// One listener serves all three buttons and dispatches by view id; each captures the
			// PPMessage built from the cursor at the time of the press.
			OnClickListener listener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.forwardbtn:
						Intent intent = new Intent(mContext,
								PPMessageSendForwardActivity.class);
						intent.putExtra("message", mMessage);
						mContext.startActivity(intent);
						break;
					case R.id.mentionbtn:
						Intent intent1 = new Intent(mContext,
								PPMessageSendMentionActivity.class);
						intent1.putExtra("message", mMessage);
						mContext.startActivity(intent1);
						break;
					case R.id.faveratebtn:
						// Requests adding the message to favorites; the callback ignores the
						// response.
						new AsyncWeiBoFavorite(mContext, mUser,
								mMessage.getId(), true,
								new RequestListener() {

									@Override
									public void onComplete(Boolean response,
											Boolean add) {

									}
								}).execute();
						break;
					default:
						break;
					}
				}
			};
			forward.setOnClickListener(listener);
			mention.setOnClickListener(listener);
			faverate.setOnClickListener(listener);
		}
		return true;
	}

	/**
	 * Maps rows from PPMessageDatabaseAction.queryAll to list rows, so the column names used here
	 * must match that query. getItem builds a new PPMessage on every call.
	 */
	public static class HomeListAdapter extends CursorAdapter {
		Context mContext;
		/**
		 * The constructor's cursor is null, so getItem refreshes this from getCursor before each
		 * use.
		 */
		private Cursor mCursor;

		public HomeListAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
			mContext = context;
			mCursor = c;
		}

		/**
		 * Builds a message, its author and, for forwards, a source message from one row. The
		 * source author's type and the row author's type are both read from the same user_type
		 * column.
		 */
		private PPMessage getMessageByCursor(Cursor cursor) {
			PPMessage mMessage = new PPMessage();
			mMessage.setId(cursor.getLong(cursor.getColumnIndex("wid")));
			mMessage.setText(cursor.getString(cursor.getColumnIndex("text")));
			mMessage.setCount(cursor.getInt(cursor.getColumnIndex("count")));
			mMessage.setMcount(cursor.getInt(cursor.getColumnIndex("mcount")));
			mMessage.setFrom(cursor.getString(cursor.getColumnIndex("wfrom")));
			mMessage.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
			mMessage.setImageUrl(cursor.getString(cursor.getColumnIndex("smallimg")));
			mMessage.setBigImageUrl(cursor.getString(cursor.getColumnIndex("bigimg")));
			mMessage.setVideoImageUrl(cursor.getString(cursor.getColumnIndex("videoimg")));
			mMessage.setType(cursor.getInt(cursor.getColumnIndex("type")));
			long origId=cursor.getLong(cursor.getColumnIndex("orig_id"));
			// An orig_id of 0 marks a row that is not a forward; forwards take their source fields
			// from the source-prefixed columns.
			if(origId!=0){
				PPMessage sourceMessage = new PPMessage();
				sourceMessage.setId(origId);
				sourceMessage.setText(cursor.getString(cursor.getColumnIndex("origtext")));
				sourceMessage.setCount(cursor.getInt(cursor.getColumnIndex("sourceCount")));
				sourceMessage.setMcount(cursor.getInt(cursor.getColumnIndex("sourceMcount")));
				sourceMessage.setFrom(cursor.getString(cursor.getColumnIndex("sourceWfrom")));
				sourceMessage.setTimestamp(cursor.getLong(cursor.getColumnIndex("sourceTimestamp")));
				sourceMessage.setImageUrl(cursor.getString(cursor.getColumnIndex("source_small_img")));
				sourceMessage.setBigImageUrl(cursor.getString(cursor.getColumnIndex("source_big_img")));
				sourceMessage.setVideoImageUrl(cursor.getString(cursor.getColumnIndex("source_video_img")));
				PPUser sourceUser = new PPUser();
				sourceUser.setNick(cursor.getString(cursor.getColumnIndex("sourcenick")));
				sourceUser.setType(cursor.getInt(cursor.getColumnIndex("user_type")));
				sourceMessage.setUser(sourceUser);
				mMessage.setSource(sourceMessage);
			}
			PPUser mUser = new PPUser();
			mUser.setAccount(cursor.getString(cursor.getColumnIndex("account")));
			mUser.setNick(cursor.getString(cursor.getColumnIndex("nick")));
			mUser.setType(cursor.getInt(cursor.getColumnIndex("user_type")));
			// Any nonzero isvip value counts as VIP.
			mUser.setVip(cursor.getInt(cursor.getColumnIndex("isvip"))==0?false:true);
			mUser.setHeadUrl(cursor.getString(cursor.getColumnIndex("head")));
			mUser.setLocation(cursor.getString(cursor.getColumnIndex("location")));
			mMessage.setUser(mUser);
			return mMessage;
		}

		@Override
		public Object getItem(int position) {
			mCursor = getCursor();
			// Moves the adapter's shared cursor; CursorAdapter moves it to the right row itself
			// before each bindView.
			mCursor.moveToPosition(position);
			return getMessageByCursor(mCursor);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Returns an empty row; bindView fills it and attaches its ViewHolder.
			return inflater.inflate(R.layout.list_item_home, null);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The holder is kept in the view's tag, so the findViewById lookups run once per view
			// and are skipped when the view is recycled.
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				viewHolder.top = (RelativeLayout) view.findViewById(R.id.top);
				viewHolder.header = (ImageView) view.findViewById(R.id.header);
				viewHolder.nick = (TextView) view.findViewById(R.id.nick);
				viewHolder.timestamp = (TextView) view
						.findViewById(R.id.timestamp);
				viewHolder.iconImg = (ImageView) view
						.findViewById(R.id.icon_img);
				viewHolder.text = (TextView) view.findViewById(R.id.text);
				viewHolder.origText = (TextView) view
						.findViewById(R.id.origText);
				viewHolder.image = (ImageView) view.findViewById(R.id.image);
				viewHolder.origImage = (ImageView) view
						.findViewById(R.id.origImage);
				viewHolder.origPart = (LinearLayout) view
						.findViewById(R.id.origPart);
				viewHolder.from = (TextView) view.findViewById(R.id.from);
				viewHolder.count = (TextView) view.findViewById(R.id.count);
				viewHolder.mcount = (TextView) view.findViewById(R.id.mcount);
				viewHolder.countArea = (LinearLayout) view
						.findViewById(R.id.countArea);
				viewHolder.vipIcon = (ImageView) view.findViewById(R.id.vip);
				viewHolder.icon_home_comment = (ImageView) view.findViewById(R.id.mcount_image);
				viewHolder.icon_home_forward = (ImageView) view.findViewById(R.id.count_image);
			}
			CharacterStyleConfig.setCharacterStyle(viewHolder.nick,
					viewHolder.origText, viewHolder.text);
			final String nick = cursor.getString(cursor
					.getColumnIndex("nick"));
			String origNick = cursor.getString(cursor
					.getColumnIndex("sourcenick"));
			long timestamp = cursor.getLong(cursor
					.getColumnIndex("timestamp"));
			String origText = cursor.getString(cursor
					.getColumnIndex("origtext"));
			String text = cursor.getString(cursor
					.getColumnIndex("text"));
			String image = cursor.getString(cursor
					.getColumnIndex("smallimg"));
			String origImage = cursor
					.getString(cursor
							.getColumnIndex("source_small_img"));
			String from = cursor.getString(cursor
					.getColumnIndex("wfrom"));
			String headUrl = cursor.getString(cursor
					.getColumnIndex("head"));
			long origId= cursor.getLong(cursor.getColumnIndex("orig_id"));
			final int userType =cursor.getInt(cursor.getColumnIndex("user_type"));
			String userAccount = cursor.getString(cursor.getColumnIndex("account"));
			boolean isVip = cursor.getInt(cursor
					.getColumnIndex("isvip")) == 0 ? false
					: true;
			final PPUser user=new PPUser();
			user.setAccount(userAccount);
			user.setType(userType);
			user.setNick(nick);
			user.setHeadUrl(headUrl);
			// Tapping the avatar opens the profile of the row's author, built from the same row.
			viewHolder.header.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PPUserInfoActivity.class);
					intent.putExtra("user", user);
					((Activity) mContext).startActivity(intent);
				}
			});
			viewHolder.nick.setText(nick);
			viewHolder.timestamp.setText(TimerFormatter.format2(timestamp));
			int count = cursor.getInt(cursor
					.getColumnIndex("count"));
			int mcount = cursor.getInt((cursor
					.getColumnIndex("mcount")));

			// A forward shows the source block and only the source's image; the row's own image
			// stays hidden in this branch.
			if(origId!=0){
				// 有原微博
				viewHolder.origPart.setVisibility(View.VISIBLE);
				viewHolder.origText.setText(MainBodyTextFormat.convertOrigText(
						origNick, (Activity) context, origText, userType == 1 ? true : false));
				// A forward with no text of its own gets a fixed placeholder string.
				if(text==null){
					text="转发微博";
				}
				viewHolder.text
						.setText(MainBodyTextFormat.convertOrigText("",
								(Activity) context, text, userType == 1 ? true : false));
				// An image URL counts as absent when it is null, empty or the literal string
				// "null".
				if (origImage != null && !origImage.equals("") && !origImage.equals("null")) {
					viewHolder.image.setVisibility(View.GONE);
					viewHolder.origImage.setVisibility(View.VISIBLE);
					// ALWAYS_LOAD queues the image, NEVER_LOAD hides it, and LOAD_ON_WIFI queues
					// it only while Wi-Fi is active and otherwise shows the default picture. The
					// tag records which URL the view is meant to show.
					switch (ImageLoadSettings.getSettings(mContext)) {
					case ImageLoadSettings.ALWAYS_LOAD:
						viewHolder.origImage.setTag(origImage);
						LoadImage.getInstance().addTask(
								origImage,
								viewHolder.origImage,
								R.drawable.weibo_pic_default);
						break;
					case ImageLoadSettings.NEVER_LOAD:
						viewHolder.origImage.setVisibility(View.GONE);
						break;
					case ImageLoadSettings.LOAD_ON_WIFI:
						if (CheckNetworkAvailable.isWifiActive(mContext)) {
							viewHolder.origImage.setTag(origImage);
							LoadImage.getInstance().addTask(
									origImage,
									viewHolder.origImage,
									R.drawable.weibo_pic_default);
						} else {
							viewHolder.origImage.setTag(origImage);
							viewHolder.origImage.setImageResource(R.drawable.weibo_pic_default);
						}
						break;
					default:
						break;
					}
				} else {
					viewHolder.image.setVisibility(View.GONE);
					viewHolder.origImage.setVisibility(View.GONE);
				}
			}else{
				// 无原微博
				viewHolder.origPart.setVisibility(View.GONE);
				viewHolder.text.setText(MainBodyTextFormat.convertOrigText("",
						(Activity) context, text, userType == 1 ? true : false));
				if (image != null && !image.equals("") && !image.equals("null")) {
					viewHolder.image.setVisibility(View.VISIBLE);
					// Same image-setting rules as for the source image above, applied to the row's
					// own image.
					switch (ImageLoadSettings.getSettings(mContext)) {
					case ImageLoadSettings.ALWAYS_LOAD:
						viewHolder.image.setTag(image);
						LoadImage.getInstance().addTask(image, viewHolder.image,
								R.drawable.weibo_pic_default);
						break;
					case ImageLoadSettings.NEVER_LOAD:
						viewHolder.image.setVisibility(View.GONE);
						break;
					case ImageLoadSettings.LOAD_ON_WIFI:
						if (CheckNetworkAvailable.isWifiActive(mContext)) {
							viewHolder.image.setTag(image);
							LoadImage.getInstance().addTask(image,
									viewHolder.image,
									R.drawable.weibo_pic_default);
						} else {
							viewHolder.image.setTag(image);
							viewHolder.image.setImageResource(R.drawable.weibo_pic_default);
						}
						break;
					default:
						break;
					}
				} else {
					viewHolder.image.setVisibility(View.GONE);
				}
			}
			// clickImage attaches a handler only to images that are visible at this point.
			clickImage(viewHolder.image,getMessageByCursor(cursor));
			clickImage(viewHolder.origImage,getMessageByCursor(cursor));
			// The has-image icon depends only on the URLs, not on the image-load setting, so it
			// still shows under NEVER_LOAD.
			if ((image != null && !image.equals("") && !image.equals("null"))||(origImage!=null&&!origImage.equals("")&&!origImage.equals("null"))) {
				viewHolder.iconImg.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iconImg.setVisibility(View.GONE);
			}
			viewHolder.from.setText("来自 " + from);
			viewHolder.count.setText(String.valueOf(count));
			viewHolder.mcount.setText(String.valueOf(mcount));
			viewHolder.header.setTag(headUrl);
			// Avatars are queued regardless of the image-load setting.
			LoadImage.getInstance().addTask(headUrl, viewHolder.header,
					R.drawable.pp_default_head);
			if (isVip) {
				viewHolder.vipIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.vipIcon.setVisibility(View.GONE);
			}
			// Theme colors are applied again on every bind, so rows pick up a theme change as they
			// are rebound.
			ThemeManager.setTextColor(viewHolder.nick,
					ThemeManager.color_wb_user_name);
			ThemeManager.setBackgroundResource(viewHolder.top,
					ThemeManager.selector_bg_item_home_list);
			ThemeManager.setTextColor(viewHolder.text,
					ThemeManager.color_wb_text);
			ThemeManager.setTextColor(viewHolder.origText,
					ThemeManager.color_wb_text);
			ThemeManager.setBackgroundResource(viewHolder.origPart,
					ThemeManager.popup);
			ThemeManager.setImageResource(viewHolder.iconImg,
					ThemeManager.pp_icon_hasimage);
			ThemeManager.setImageResource(viewHolder.icon_home_comment,
					ThemeManager.icon_home_comment);
			ThemeManager.setImageResource(viewHolder.icon_home_forward,
					ThemeManager.icon_home_forward);
			
			view.setTag(viewHolder);
		}
		/**
		 * Opens the full-size image. A forward uses its source's big image URL, because only the
		 * source image is shown for forwards.
		 */
		private void clickImage(ImageView image,PPMessage mMessage){
			if(image.getVisibility()==View.VISIBLE){
				final String s =mMessage.getSource()==null?mMessage.getBigImageUrl():mMessage.getSource().getBigImageUrl();
				image.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						Intent intent = new Intent(mContext, BigImageShowActivity.class);
						intent.putExtra("bigImageUrl", s);
						mContext.startActivity(intent);
					}
				});
			}
		}
		/**
		 * Caches the row's child views; countArea is looked up but not read in this file.
		 */
		class ViewHolder {
			RelativeLayout top;
			ImageView header;
			TextView nick;
			TextView timestamp;
			ImageView vipIcon;
			ImageView iconImg;
			ImageView icon_home_comment;
			ImageView icon_home_forward;
			TextView text;
			TextView origText;
			ImageView image;
			ImageView origImage;
			LinearLayout origPart;
			TextView from;
			TextView count;
			TextView mcount;
			LinearLayout countArea;

		}
	}

	@Override
	public void onDoubleClickRefresh() {
		if (isAsyncLoadComplete) {
			mPullRefreshList.startRefresh();
			PPMessage start = mDatabase.getLocalNewestMessage(mUser);
			if (start == null) {
				loadData(null, true);
			} else {
				loadData(start, true);
			}
			mPullRefreshList.setSelection(0);
			mPullRefreshList.scrollTo(0, 0);
		}
	}

	@Override
	public void onViewChanged() {
		if(mTask!=null&&!mTask.isCancelled()){
			mTask.cancel(true);
		}
		if (mDatabase.isOpen()) {
			mDatabase.close();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && data.hasExtra("message")) {
			PPMessage message = data.getParcelableExtra("message");
			if (mDatabase == null || !mDatabase.isOpen()) {
				mDatabase = new PPMessageDatabaseAction(mContext);
			}
			mDatabase.delWeibo(mUser, message);
			mAdapter.changeCursor(mDatabase.queryAll(mUser));
		}
	}

}
