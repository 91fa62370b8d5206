/*
 * Shows a paged list of messages fetched for the device's current coordinates. On a fresh start,
 * onCreate asks LBSUtil for a location, and lBSListener stores the coordinates and starts an
 * AsyncNearWeiboGetter for page "1". Pull-to-refresh and load-more reuse the stored coordinates,
 * or ask for a location again if there are none yet. mOnRequestListener merges each result into
 * mDataList, which NearWeiboAdapter reads directly, and records the token for the next page. The
 * list, that token and the coordinates are saved to the Bundle and restored when the activity is
 * recreated, so no new request starts then.
 */
package com.galvatix.pp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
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

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.views.HomeListDatasetObserver;
import com.galvatix.pp.activities.views.PPMyHomePageHomeView;
import com.galvatix.pp.config.CharacterStyleConfig;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.net.exception.PPException;
import com.galvatix.pp.net.exception.PPExceptionHandler;
import com.galvatix.pp.tasks.AsyncNearWeiboGetter;
import com.galvatix.pp.tasks.OnRequestListener;
import com.galvatix.pp.utils.CheckNetworkAvailable;
import com.galvatix.pp.utils.ImageLoadSettings;
import com.galvatix.pp.utils.LBSUtil;
import com.galvatix.pp.utils.LoadImage;
import com.galvatix.pp.utils.MainBodyTextFormat;
import com.galvatix.pp.utils.TimerFormatter;
import com.galvatix.pp.views.PullToRefreshListView2;
import com.galvatix.pp.views.PullToRefreshListViewExpand;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class PPNearWeiboActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	@InjectView(R.id.btn_menu)
	Button mBackButton;
	@InjectView(R.id.btn_function)
	Button mFuncButton;
	@InjectView(R.id.windowTitle)
	TextView mWindowTitle;
	@InjectView(R.id.list)
	PullToRefreshListViewExpand mListView;

	/**
	 * Backing list for the adapter, which reads this field itself rather than a copy; page "1"
	 * results replace its contents and later pages append.
	 */
	private List<PPMessage> mDataList = new ArrayList<PPMessage>();

	private NearWeiboAdapter mAdapter;

	private AsyncNearWeiboGetter mTask;

	/**
	 * Page argument for the next load-more request; it starts at "1" and is reset after every
	 * successful response.
	 */
	private String mNextPage = "1";

	private PPUser mUser;

	private LBSUtil lbsUtil;

	/**
	 * Holds {x, y} from the last location callback and stays null until then; refresh and
	 * load-more check for null before indexing it.
	 */
	private double[] coodinates;

	/**
	 * Set when the location lookup reports a cancel; the next onResume retries once through
	 * autoGetGPS and clears it.
	 */
	private boolean cancle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_weibo);

		initUI();
		mUser = ProjectAccountHelp.getHomeAccount(this);
		lbsUtil = new LBSUtil();
		// On recreation the saved list is shown as is, and no location or network request is made.
		if (savedInstanceState != null) {
			mDataList = savedInstanceState.getParcelableArrayList("data");
			mNextPage = savedInstanceState.getString("nextpage");
			coodinates = savedInstanceState.getDoubleArray("coodinates");
		} else {
			// Without a home account nothing is requested and the list stays empty.
			if (mUser != null) {
				mListView.startRefresh();
				// The refresh header stays shown until onRefreshComplete runs in onComplete or
				// onError.
				mListView.hideFooterOnFirstRefresh();
				lbsUtil.getLBS(this, lBSListener);
			}
		}

		mAdapter = new NearWeiboAdapter(this);
		mAdapter.registerDataSetObserver(new HomeListDatasetObserver(mListView));
		mListView.setAdapter(mAdapter);

		// 监听滚动状态，在空闲时加载网络图片
		mListView
				.registOnScrollStateChangeListener(new PPMyHomePageHomeView.OnScrollStateChangeListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Image loads queued by getView are started here, once scrolling has
						// stopped.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							LoadImage.getInstance().doTask();
						}
					}
				});

	}

	@Override
	public void onResume() {
		// Retries after returning from wherever the cancelled location request left the user, then
		// clears the flag so it retries only once.
		if (cancle) {
			lbsUtil.autoGetGPS(this, lBSListener);
			cancle = false;
		}
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The cast holds because mDataList is created as an ArrayList and restored from
		// getParcelableArrayList.
		outState.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) mDataList);
		outState.putString("nextpage", mNextPage);
		outState.putDoubleArray("coodinates", coodinates);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending fetch so that its listener does not update this activity's views after
		// destruction.
		if (mTask != null && !mTask.isCancelled()) {
			mTask.cancel(true);
		}
	}

	private void initUI() {
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setBackgroundResource(R.drawable.selector_button_back);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mFuncButton.setVisibility(View.GONE);
		mWindowTitle.setVisibility(View.VISIBLE);
		mWindowTitle.setText(R.string.near_weibo);
		mListView.setonRefreshListener(mOnRefreshListener);
		mListView.setOnLoadMoreListener(mOnLoadMoreListener);
		mListView.setOnItemClickListener(this);
	}

	private PullToRefreshListView2.OnRefreshListener mOnRefreshListener = new PullToRefreshListView2.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Without coordinates the refresh turns into a location request, and lBSListener then
			// loads page "1".
			if (coodinates == null) {
				lbsUtil.getLBS(PPNearWeiboActivity.this, lBSListener);
				return;
			}
			mTask = getAsyncTask();
			mTask.execute(mUser, coodinates[0], coodinates[1], "1");
		}
	};

	private PullToRefreshListViewExpand.OnLoadMoreListener mOnLoadMoreListener = new PullToRefreshListViewExpand.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// As in onRefresh; the later page "1" load clears the list instead of appending to it.
			if (coodinates == null) {
				lbsUtil.getLBS(PPNearWeiboActivity.this, lBSListener);
				return;
			}
			mTask = getAsyncTask();
			mTask.execute(mUser, coodinates[0], coodinates[1], mNextPage);
		}
	};

	private OnRequestListener mOnRequestListener = new OnRequestListener() {

		@Override
		public void onError(PPException e) {
			// Passes true to onLoadMoreComplete on error, the same value a response with more
			// pages would pass.
			mListView.onRefreshComplete(false);
			mListView.onLoadMoreComplete(true);
			PPExceptionHandler.handleException(PPNearWeiboActivity.this, e);
		}

		@Override
		public void onComplete(Object... result) {
			// Result layout: [0] the messages, [1] whether more pages exist, [2] the server's
			// next-page token, [3] the page that was requested.
			@SuppressWarnings("unchecked")
			List<PPMessage> list = (List<PPMessage>) result[0];
			boolean hasnext = (Boolean) result[1];
			String nextpage = (String) result[2];
			String page = (String) result[3];
			// Page "1" comes from a first load, a refresh or a location callback, and replaces the
			// list; only this path closes the refresh header.
			if ("1".equals(page)) {
				mDataList.clear();
				mDataList.addAll(list);
				mListView.onRefreshComplete(false);
			} else {
				mDataList.addAll(list);
			}
			// 类型为1的账号按页码翻页，其他账号使用接口返回的分页参数
			mNextPage = (mUser.getType() == 1) ? (Integer.valueOf(page) + 1) + ""
					: nextpage;
			mListView.onLoadMoreComplete(hasnext);
			mAdapter.notifyDataSetChanged();
		}

	};

	/**
	 * Each request needs a new task object, since an AsyncTask can be executed only once; callers
	 * store the result in mTask so that onDestroy can cancel it.
	 */
	private AsyncNearWeiboGetter getAsyncTask() {
		mTask = null;
		return new AsyncNearWeiboGetter(this, mOnRequestListener);
	}

	/**
	 * Item ids are list positions, and each row uses the list_item_home layout.
	 */
	public class NearWeiboAdapter extends BaseAdapter {

		private Context mContext;

		public NearWeiboAdapter(Context context) {
			mContext = context;
		}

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
			ViewHolder holder;
			// Children are looked up once per inflated row and cached in the tag, then reused when
			// a row is recycled.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_item_home, null);
				holder = new ViewHolder();
				holder.header = (ImageView) convertView.findViewById(R.id.header);
				holder.nick = (TextView) convertView.findViewById(R.id.nick);
				holder.timestamp = (TextView) convertView
						.findViewById(R.id.timestamp);
				holder.iconImg = (ImageView) convertView
						.findViewById(R.id.icon_img);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.origText = (TextView) convertView
						.findViewById(R.id.origText);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.origImage = (ImageView) convertView
						.findViewById(R.id.origImage);
				holder.origPart = (LinearLayout) convertView
						.findViewById(R.id.origPart);
				holder.from = (TextView) convertView.findViewById(R.id.from);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				holder.mcount = (TextView) convertView.findViewById(R.id.mcount);
				holder.countArea = (LinearLayout) convertView
						.findViewById(R.id.countArea);
				holder.vipIcon = (ImageView) convertView.findViewById(R.id.vip);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CharacterStyleConfig.setCharacterStyle(holder.nick, holder.origText,
					holder.text);

			final PPMessage msg = (PPMessage) getItem(position);
			// source is the forwarded original; when it is null, the source fields become "" and
			// forwudId becomes 0, so the row is shown as an original post.
			PPMessage source = msg.getSource();

			String nick = msg.getUser().getNick();
			final String sourceNick;
			if (source != null)
				sourceNick = source.getUser().getNick();
			else
				sourceNick = "";
			long timestamp = msg.getTimestamp();
			final String sourceText;
			if (source != null)
				sourceText = source.getText();
			else
				sourceText = "";
			String text = msg.getText();
			String imgUrl = msg.getImageUrl();
			final String sourceImgUrl;
			if (source != null)
				sourceImgUrl = source.getImageUrl();
			else
				sourceImgUrl = "";
			final String headUrl = msg.getUser().getHeadUrl();
			long forwudId;
			if (source != null)
				forwudId = source.getId();
			else
				forwudId = 0;

			final int type = msg.getUser().getType();
			final String account = msg.getUser().getAccount();
			final boolean isVip = msg.getUser().isVip();
			// A small PPUser, built on each bind and captured by the click listener, is passed as
			// the "user" extra to the profile screen.
			final PPUser user = new PPUser();
			user.setAccount(account);
			user.setType(type);
			user.setNick(nick);
			user.setHeadUrl(headUrl);
			holder.header.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PPUserInfoActivity.class);
					intent.putExtra("user", user);
					((Activity) mContext).startActivity(intent);
				}
			});

			holder.nick.setText(nick);
			holder.timestamp.setText(TimerFormatter.format2(timestamp));
			int count = msg.getCount();
			int mcount = msg.getMcount();

			// forwid为0即原创微博
			if (forwudId == 0) {
				holder.origPart.setVisibility(View.GONE);
				holder.text.setText(MainBodyTextFormat.convertOrigText("",
						(Activity) mContext, text, type == 1));

				// An image URL counts as missing when it is null, empty or the literal text
				// "null".
				if (imgUrl == null || imgUrl.equals("") || imgUrl.equals("null")) {
					holder.image.setVisibility(View.GONE);
				} else {
					holder.image.setVisibility(View.VISIBLE);
					// ALWAYS_LOAD queues the image, NEVER_LOAD hides it, and LOAD_ON_WIFI queues
					// it only while Wi-Fi is active and hides it otherwise.
					switch (ImageLoadSettings.getSettings(mContext)) {
					case ImageLoadSettings.ALWAYS_LOAD:
						holder.image.setTag(imgUrl);
						LoadImage.getInstance().addTask(imgUrl, holder.image,
								R.drawable.weibo_pic_default);
						break;
					case ImageLoadSettings.NEVER_LOAD:
						holder.image.setVisibility(View.GONE);
						break;
					case ImageLoadSettings.LOAD_ON_WIFI:
						if (CheckNetworkAvailable.isWifiActive(mContext)) {
							holder.image.setTag(imgUrl);
							LoadImage.getInstance().addTask(imgUrl, holder.image,
									R.drawable.weibo_pic_default);
						} else {
							holder.image.setVisibility(View.GONE);
						}
						break;
					default:
						break;
					}
				}

			} else {
				// A forward shows the source text, with its author's nick, in origPart, and its
				// own text in the main body.
				holder.origPart.setVisibility(View.VISIBLE);
				holder.origText.setText(MainBodyTextFormat.convertOrigText(
						sourceNick, (Activity) mContext, sourceText, type == 1));

				String forwardContent;
				// A forward without its own text shows a fixed forward label instead.
				if (text == null) {
					forwardContent = "转发微博";
				} else {
					forwardContent = text;
				}

				holder.text.setText(MainBodyTextFormat.convertOrigText("",
						(Activity) mContext, forwardContent, type == 1));

				if (sourceImgUrl == null || sourceImgUrl.equals("")
						|| sourceImgUrl.equals("null")) {
					holder.image.setVisibility(View.GONE);
					holder.origImage.setVisibility(View.GONE);
				} else {
					// For forwards only the source's image is shown, even if the forward carries
					// an image of its own.
					holder.image.setVisibility(View.GONE);
					holder.origImage.setVisibility(View.VISIBLE);
					switch (ImageLoadSettings.getSettings(mContext)) {
					case ImageLoadSettings.ALWAYS_LOAD:
						holder.origImage.setTag(sourceImgUrl);
						LoadImage.getInstance().addTask(sourceImgUrl,
								holder.origImage, R.drawable.weibo_pic_default);
						break;
					case ImageLoadSettings.NEVER_LOAD:
						holder.origImage.setVisibility(View.GONE);
						break;
					case ImageLoadSettings.LOAD_ON_WIFI:
						if (CheckNetworkAvailable.isWifiActive(mContext)) {
							holder.origImage.setTag(sourceImgUrl);
							LoadImage.getInstance().addTask(sourceImgUrl,
									holder.origImage,
									R.drawable.weibo_pic_default);
						} else {
							holder.origImage.setVisibility(View.GONE);
						}
						break;
					default:
						break;
					}
				}
			}

			// The indicator depends only on whether either URL exists, not on the load setting;
			// for example, a row whose image NEVER_LOAD hides still shows it.
			if ((imgUrl == null || imgUrl.equals("") || imgUrl.equals("null"))
					&& (sourceImgUrl == null || sourceImgUrl.equals("") || sourceImgUrl
							.equals("null"))) {
				holder.iconImg.setVisibility(View.GONE);
			} else {
				holder.iconImg.setVisibility(View.VISIBLE);
			}
			holder.from.setText("来自 " + msg.getFrom());
			holder.count.setText(String.valueOf(count));
			holder.mcount.setText(String.valueOf(mcount));
			// Avatars are queued whatever the image-load setting is.
			holder.header.setTag(headUrl);
			LoadImage.getInstance().addTask(headUrl, holder.header,
					R.drawable.pp_default_head);

			if (isVip) {
				holder.vipIcon.setVisibility(View.VISIBLE);
			} else {
				holder.vipIcon.setVisibility(View.GONE);
			}

			return convertView;
		}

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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 若点击到第一项和最后一项
		if (position <= 0 || position >= parent.getCount() - 1) {
			return;
		}
		// The position is resolved through the list view, so it matches the index the view assigns
		// to its rows.
		PPMessage msg = (PPMessage) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, PPWeiboDetailActivity.class);
		intent.putExtra("user", ProjectAccountHelp.getHomeAccount(this));
		intent.putExtra("message", msg);
		startActivity(intent);
	}

	/**
	 * Every location callback overwrites the coordinates and reloads from page "1", which replaces
	 * the current list.
	 */
	private LBSUtil.LBSListener lBSListener = new LBSUtil.LBSListener() {

		@Override
		public void callback(double x, double y) {
			coodinates = new double[] { x, y };
			mTask = getAsyncTask();
			mTask.execute(mUser, coodinates[0], coodinates[1], "1");
		}

		@Override
		public void cancle() {
			cancle = true;
		}

	};

}
