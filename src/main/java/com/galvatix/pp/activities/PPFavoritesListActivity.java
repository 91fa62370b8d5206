/*
 * Lists the home account's favorite posts in a pull-to-refresh list with load-more paging.
 * AsyncFavoritesListGetter fetches pages and reports back through mListener. The listener replaces
 * or extends mDataList, advances the paging state and notifies FavoritesListAdapter, which shares
 * that same list and binds each post, its forwarded source and its images. A refresh always asks
 * for page 1, while load-more asks either by page number or by a time-and-id cursor, depending on
 * the account type. Tapping a post opens its detail screen; a message handed back on return is
 * removed, and the screen closes when nothing is left.
 */
package com.galvatix.pp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.galvatix.pp.config.CharacterStyleConfig;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.tasks.AsyncFavoritesListGetter;
import com.galvatix.pp.utils.CheckNetworkAvailable;
import com.galvatix.pp.utils.ImageLoadSettings;
import com.galvatix.pp.utils.LoadImage;
import com.galvatix.pp.utils.MainBodyTextFormat;
import com.galvatix.pp.utils.TimerFormatter;
import com.galvatix.pp.views.PullToRefreshListView2;
import com.galvatix.pp.views.PullToRefreshListViewExpand;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class PPFavoritesListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	@InjectView(R.id.list)
	PullToRefreshListViewExpand mListView;

	@InjectView(R.id.btn_menu)
	Button mBackButton;

	@InjectView(R.id.btn_function)
	Button mFuncButton;

	@InjectView(R.id.windowTitle)
	TextView mWindowTitle;

	/**
	 * Created once in onCreate for the home account, then cancelled and cleared in onDestroy.
	 */
	private AsyncFavoritesListGetter mTask;

	private FavoritesListAdapter mAdapter;

	/**
	 * Shared with the adapter by reference. The listener and onActivityResult change this list in
	 * place and then call notifyDataSetChanged, instead of giving the adapter a new list.
	 */
	private List<PPMessage> mDataList;

	/**
	 * Next page number for accounts that page by number. It starts at 1, is reset to 1 by every
	 * page-1 response and is then incremented.
	 */
	private int mPage = 1;

	/**
	 * Time-and-id cursor taken from the latest response. It is sent back on load-more for accounts
	 * of any type other than 1 and is kept across recreation through the saved state.
	 */
	private long mPagetime;
	private String mLastid;

	private AsyncFavoritesListGetter.OnGetListener mListener = new AsyncFavoritesListGetter.OnGetListener() {

		// A failed request leaves the list and the paging state unchanged; only the refresh and
		// load-more indicators are completed.
		@Override
		public void onError(Exception e) {
			mListView.onRefreshComplete(false);
			mListView.onLoadMoreComplete(true);
		}

		@Override
		public void onComplete(List<PPMessage> data, int page,
				boolean hasNext, long pagetime, String lastid) {

			// Page 1 (a first load or a refresh) replaces the whole list; page 0 is the load-more of
			// accounts that page by time and id, and appends. An empty first page closes the screen
			// with a toast instead of showing an empty list.
			if (page == 1) {
				if (data.isEmpty()) {
					finish();
					Toast.makeText(PPFavoritesListActivity.this,
							R.string.weibo_maybe_deleted, Toast.LENGTH_LONG)
							.show();
					return;
				}
				mDataList.clear();
				mDataList.addAll(data);
				mListView.onRefreshComplete(false);
				mPage = 1;
			} else {
				mDataList.addAll(data);
			}
			// The paging cursor always comes from the latest response. mPage advances once per
			// completed response; page 1 restarts it, so the next load-more asks for page 2.
			mPagetime = pagetime;
			mLastid = lastid;
			mPage++;

			mAdapter.notifyDataSetChanged();
			mListView.onLoadMoreComplete(hasNext);
		}
	};

	private PullToRefreshListView2.OnRefreshListener mOnRefreshListner = new PullToRefreshListView2.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// A refresh always asks for page 1 with a zero cursor, so the response goes down the
			// replace-the-list path.
			mTask.request(1, 0, 0, "0");
		}

	};
	private PullToRefreshListViewExpand.OnLoadMoreListener mOnLoadMoreListener = new PullToRefreshListViewExpand.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// Account type 1 pages by number using mPage; any other type sends page 0 with the
			// stored cursor. Example: after a refresh of a type 1 account mPage is 2, so the first
			// load-more requests page 2 and the next one requests page 3.
			if (ProjectAccountHelp.getHomeAccount(PPFavoritesListActivity.this).getType() == 1)
				mTask.request(mPage, 0, 0, "0");
			else
				mTask.request(0, 1, mPagetime, mLastid);

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites_list);

		initUI();

		mTask = new AsyncFavoritesListGetter(this,
				ProjectAccountHelp.getHomeAccount(this), mListener);
		mDataList = new ArrayList<PPMessage>();
		// A fresh start shows the refresh indicator and loads page 1. A recreated activity
		// restores only the three paging fields; the new mDataList stays empty and no request is
		// sent here.
		if (savedInstanceState == null) {
			mListView.startRefresh();
			mTask.request(1, 0, 0, "0");
			mListView.hideFooterOnFirstRefresh();
		} else {
			mPagetime = savedInstanceState.getLong("pagetime");
			mLastid = savedInstanceState.getString("lastid");
			mPage = savedInstanceState.getInt("page");
		}

		mAdapter = new FavoritesListAdapter(this, mDataList);
		mAdapter.registerDataSetObserver(new HomeListDatasetObserver(mListView));
		mListView.setAdapter(mAdapter);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read back in onCreate.
		outState.putLong("pagetime", mPagetime);
		outState.putString("lastid", mLastid);
		outState.putInt("page", mPage);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTask != null)
			mTask.cancel();
		mTask = null;
		mDataList = null;
	}

	private void initUI() {

		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setBackgroundResource(R.drawable.selector_button_back);
		mBackButton.setOnClickListener(this);

		mWindowTitle.setVisibility(View.VISIBLE);
		mWindowTitle.setText(R.string.favorites_list);

		mFuncButton.setVisibility(View.GONE);

		mListView.setonRefreshListener(mOnRefreshListner);
		mListView.setOnLoadMoreListener(mOnLoadMoreListener);
		mListView.setOnItemClickListener(this);
		// Binding rows only queues image loads. The shared loader's doTask is called each time
		// scrolling settles to idle, not while the list is moving.
		mListView
				.registOnScrollStateChangeListener(new PPMyHomePageHomeView.OnScrollStateChangeListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							LoadImage.getInstance().doTask();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only positions strictly between the first and the last row of the list view open the
		// detail screen. The bounds use the list view's own count, and getItemAtPosition maps the
		// position to the data item.
		if (position > 0 && position < parent.getCount() - 1) {
			PPMessage message = (PPMessage) parent.getItemAtPosition(position);
			Intent intent = new Intent(PPFavoritesListActivity.this,
					PPWeiboDetailActivity.class);
			intent.putExtra("user",
					ProjectAccountHelp.getHomeAccount(PPFavoritesListActivity.this));
			intent.putExtra("message", message);
			// Request code 0 ties the result to the check in onActivityResult.
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request code 0 that carries a message is handled. List.remove
		// matches the returned message by PPMessage.equals, not by identity. If that empties the
		// list the screen closes; otherwise the adapter is refreshed.
		if (resultCode == Activity.RESULT_OK && requestCode == 0
				&& data.hasExtra("message")) {
			PPMessage msg = data.getParcelableExtra("message");
			mDataList.remove(msg);
			if (mDataList.isEmpty())
				finish();
			else
				mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Binds PPMessage items from the list it is given, without copying that list. getItemId
	 * returns the position, so an item's id changes when items before it are removed.
	 */
	public static class FavoritesListAdapter extends BaseAdapter {

		Context mContext;
		private List<PPMessage> mList;

		public FavoritesListAdapter(Context context, List<PPMessage> list) {
			this.mList = list;
			this.mContext = context;
		}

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
			// A new row is inflated and its child views are looked up once into a ViewHolder. A
			// recycled row reuses the holder from its tag, which is set again at the end of every
			// bind.
			ViewHolder viewHolder;

			if (convertView == null) {

				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(R.layout.list_item_home, null);

				viewHolder = new ViewHolder();
				viewHolder.header = (ImageView) convertView
						.findViewById(R.id.header);
				viewHolder.nick = (TextView) convertView
						.findViewById(R.id.nick);
				viewHolder.timestamp = (TextView) convertView
						.findViewById(R.id.timestamp);
				viewHolder.iconImg = (ImageView) convertView
						.findViewById(R.id.icon_img);
				viewHolder.text = (TextView) convertView.findViewById(R.id.text);
				viewHolder.origText = (TextView) convertView
						.findViewById(R.id.origText);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.image);
				viewHolder.origImage = (ImageView) convertView
						.findViewById(R.id.origImage);
				viewHolder.origPart = (LinearLayout) convertView
						.findViewById(R.id.origPart);
				viewHolder.from = (TextView) convertView.findViewById(R.id.from);

				viewHolder.count = (TextView) convertView
						.findViewById(R.id.count);
				viewHolder.mcount = (TextView) convertView
						.findViewById(R.id.mcount);
				viewHolder.countArea = (LinearLayout) convertView
						.findViewById(R.id.countArea);

				viewHolder.vipIcon = (ImageView) convertView
						.findViewById(R.id.vip);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The text style is applied on every bind, so recycled rows get it too.
			CharacterStyleConfig.setCharacterStyle(viewHolder.nick,
					viewHolder.origText, viewHolder.text);

			PPMessage message = (PPMessage) getItem(position);

			// A null source means the post is not a forward. Every value taken from the source
			// then keeps its default: empty strings and an id of 0.
			PPMessage origMessage = message.getSource();

			final String nick = message.getUser().getNick();
			String origNick = "";
			if (origMessage != null)
				origNick = origMessage.getUser().getNick();
			long timestamp = message.getTimestamp();
			String origText = "";
			if (origMessage != null)
				origText = origMessage.getText();
			String text = message.getText();
			String imageUrl = message.getImageUrl();
			String origImageUrl = "";
			if (origMessage != null)
				origImageUrl = origMessage.getImageUrl();
			String headUrl = message.getUser().getHeadUrl();
			long origId = 0;
			if (origMessage != null)
				origId = origMessage.getId();
			int userType = message.getUser().getType();

			final int count, mcount;
			final String userAccount = message.getUser().getAccount();
			final boolean isVip = message.getUser().isVip();
			// A separate PPUser carrying only account, type, nick and head URL is built for the
			// avatar tap and captured by the click listener.
			final PPUser user = new PPUser();
			user.setAccount(userAccount);
			user.setType(userType);
			user.setNick(nick);
			user.setHeadUrl(headUrl);
			viewHolder.header.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(mContext,
							PPUserInfoActivity.class);
					intent.putExtra("user", user);

					((Activity) mContext).startActivity(intent);
				}
			});

			viewHolder.nick.setText(nick);
			viewHolder.timestamp.setText(TimerFormatter
					.format2(timestamp));

			count = message.getCount();
			mcount = message.getMcount();

			// An id of 0 selects the plain-post layout. The forward block is hidden, and any image
			// is bound into the main image view.
			if (origId == 0) {
				viewHolder.origPart.setVisibility(View.GONE);
				viewHolder.text.setText(MainBodyTextFormat.convertOrigText("",
						(Activity) mContext, text, userType == 1));

				// A URL counts as present only when it is not null, not empty and not the literal
				// text "null". The same test is used for the source image and for the picture
				// marker below.
				if (imageUrl != null && !imageUrl.equals("")
						&& !imageUrl.equals("null")) {
					viewHolder.image.setVisibility(View.VISIBLE);

					// NEVER_LOAD hides the image outright. ALWAYS_LOAD stores the URL as the
					// view's tag and queues a load with the default placeholder.
					switch (ImageLoadSettings.getSettings(mContext)) {
					case ImageLoadSettings.ALWAYS_LOAD:
						viewHolder.image.setTag(imageUrl);
						LoadImage.getInstance().addTask(imageUrl,
								viewHolder.image, R.drawable.weibo_pic_default);
						break;
					case ImageLoadSettings.NEVER_LOAD:
						viewHolder.image.setVisibility(View.GONE);
						break;
					case ImageLoadSettings.LOAD_ON_WIFI:
						// In Wi-Fi-only mode without Wi-Fi, the view is hidden and no load is queued
						// for it.
						if (CheckNetworkAvailable.isWifiActive(mContext)) {
							viewHolder.image.setTag(imageUrl);
							LoadImage.getInstance().addTask(imageUrl,
									viewHolder.image,
									R.drawable.weibo_pic_default);
						} else {
							viewHolder.image.setVisibility(View.GONE);
						}
						break;
					}
				} else {
					viewHolder.image.setVisibility(View.GONE);
				}

			} else {
				// For a forward, the source text is shown with its author's nick, and a null text
				// of the post itself is replaced by a fixed label. Only the source's picture can
				// be shown; the main image view is always hidden.
				viewHolder.origPart.setVisibility(View.VISIBLE);
				viewHolder.origText.setText(MainBodyTextFormat.convertOrigText(
						origNick, (Activity) mContext, origText,
						userType == 1));
				if (text == null)
					text = "转发微博";
				viewHolder.text.setText(MainBodyTextFormat.convertOrigText("",
						(Activity) mContext, text, userType == 1));

				if (origImageUrl != null && !origImageUrl.equals("")
						&& !origImageUrl.equals("null")) {
					viewHolder.image.setVisibility(View.GONE);
					viewHolder.origImage.setVisibility(View.VISIBLE);

					switch (ImageLoadSettings.getSettings(mContext)) {
					case ImageLoadSettings.ALWAYS_LOAD:
						viewHolder.origImage.setTag(origImageUrl);
						LoadImage.getInstance().addTask(origImageUrl,
								viewHolder.origImage,
								R.drawable.weibo_pic_default);
						break;
					case ImageLoadSettings.NEVER_LOAD:
						viewHolder.origImage.setVisibility(View.GONE);
						break;
					case ImageLoadSettings.LOAD_ON_WIFI:
						if (CheckNetworkAvailable.isWifiActive(mContext)) {
							viewHolder.origImage.setTag(origImageUrl);
							LoadImage.getInstance().addTask(origImageUrl,
									viewHolder.origImage,
									R.drawable.weibo_pic_default);
						} else {
							viewHolder.origImage.setVisibility(View.GONE);
						}
						break;
					}
				} else {
					viewHolder.image.setVisibility(View.GONE);
					viewHolder.origImage.setVisibility(View.GONE);
				}

			}

			// The picture marker shows whether a usable URL exists, not whether the image was
			// loaded. A plain post with an image under NEVER_LOAD still shows the marker while its
			// image stays hidden.
			if ((imageUrl != null && !imageUrl.equals("") && !imageUrl.equals("null"))
					|| (origImageUrl != null && !origImageUrl.equals("") && !origImageUrl
							.equals("null")))
				viewHolder.iconImg.setVisibility(View.VISIBLE);
			else
				viewHolder.iconImg.setVisibility(View.GONE);
			viewHolder.from.setText("来自 " + message.getFrom());

			viewHolder.count.setText(String.valueOf(count));
			viewHolder.mcount.setText(String.valueOf(mcount));

			viewHolder.header.setTag(headUrl);
			// The avatar is queued on every bind, whatever the image-loading mode.
			LoadImage.getInstance().addTask(headUrl, viewHolder.header,
					R.drawable.pp_default_head);

			if (isVip) {
				viewHolder.vipIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.vipIcon.setVisibility(View.GONE);
			}
			// Storing the holder on both new and recycled rows lets the next recycle of this row
			// find it.
			convertView.setTag(viewHolder);

			return convertView;
		}

		/**
		 * Holds a row's child views, found once for each inflated row.
		 */
		class ViewHolder {
			ImageView header;
			TextView nick;
			TextView timestamp;
			ImageView iconImg;
			TextView text;
			TextView origText;
			ImageView image;
			ImageView origImage;
			LinearLayout origPart;
			TextView from;
			TextView count;
			TextView mcount;
			LinearLayout countArea;
			ImageView vipIcon;
		}

	}

}
