/*
 * Shows a paged list of saved messages for the home account and lets each row be edited, sent now,
 * scheduled or shared. The first page is requested by startSynchronize behind a progress dialog,
 * and later pages by the list's load-more callback; both send the same GET with the current page
 * number and an offset of 20. The request listener parses each reply on its own thread, then
 * appends the rows to the list that the adapter also holds, advances mPage and decides hasNext.
 * The adapter binds each row and gives its buttons a listener that schedules or sends the message
 * through ContentSendMessageSyncModel.
 */
package com.galvatix.pp.activities.contentLibraryGroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.PPHttpParameter;
import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.BaseActivity;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendCopyWeiBoActivity;
import com.galvatix.pp.activities.ui.model.selectTimeModel.DateDialog;
import com.galvatix.pp.activities.ui.model.showView.BigImageShowActivity;
import com.galvatix.pp.activities.views.HomeListDatasetObserver;
import com.galvatix.pp.config.CharacterStyleConfig;
import com.galvatix.pp.config.OfflineStore;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.net.PPHttpParams;
import com.galvatix.pp.net.exception.PPHttpExceptionHandler;
import com.galvatix.pp.net.json.ContentLibraryParser;
import com.galvatix.pp.net.office.wx.MMAlert;
import com.galvatix.pp.net.office.wx.Weixin;
import com.galvatix.pp.tasks.AsyncPPRequest;
import com.galvatix.pp.utils.CheckNetworkAvailable;
import com.galvatix.pp.utils.DialogUtil;
import com.galvatix.pp.utils.ImageLoadSettings;
import com.galvatix.pp.utils.LoadImage;
import com.galvatix.pp.utils.TextUtil;
import com.galvatix.pp.utils.TimingSettingsUtil;
import com.galvatix.pp.views.CopyTextView;
import com.galvatix.pp.views.LoadMoreListView;
import com.galvatix.pp.views.PullToRefreshListViewExpand;
import com.galvatix.pp.views.TimingSettingsDialog;
import com.galvatix.pp.views.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Activity hosting the list; it handles its own back and settings buttons and owns paging state
 * that survives a configuration change through the saved-instance bundle.
 */
public class ContentLibraryMyTypeDeatilActivity extends BaseActivity implements
		View.OnClickListener
{
	@InjectView(R.id.list)
	LoadMoreListView mListView;
	@InjectView(R.id.emptyView)
	TextView mEmptyView;
	@InjectView(R.id.btn_menu)
	Button mBackButton;
	@InjectView(R.id.btn_function)
	Button mFuncButton;
	@InjectView(R.id.windowTitle)
	TextView mWindowTitle;
	/**
	 * The same list instance is passed to the adapter, so rows added here appear after
	 * notifyDataSetChanged without copying.
	 */
	private List<PPMessage> mDataList;
	private MyContentLibListAdapter mAdapter;
	private Dialog mDialog;
	/**
	 * Next page number to request; it starts at 1 and advances only after a reply that yields
	 * rows.
	 */
	private int mPage = 1;
	/**
	 * Cleared once the server signals no further pages, and passed to the list so it stops
	 * offering load-more.
	 */
	private boolean hasNext = true;
	public static final String URL_SINA = "http://t.weibo-timer.example/time/index.php?mod=library&action=list&op=favorite&inajax=1";
	public static final String URL_TENCENT = "http://t.weibo-timer.example/timer/index.php?mod=library&action=list&op=favorite&inajax=1";
	/**
	 * One request object serves every page request and is cancelled when the activity is
	 * destroyed.
	 */
	private AsyncPPRequest mRequest;
	private AsyncPPRequest.OnRequestListener mOnRequestListener = new AsyncPPRequest.OnRequestListener() {

		// Errors are handled on the UI thread because they touch views and the dialog.
		@Override
		public void onError(final Exception e) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {

					if (mDialog != null && mDialog.isShowing())
					{
						mDialog.dismiss();
					}
					// On a failed first page the list is still revealed, and load-more stays
					// enabled, so the user can retry.
					if (mPage == 1)
					{
						mListView.onFirstLoadComplete();
						mListView.setVisibility(View.VISIBLE);
					}
					mListView.onLoadMoreComplete(true);
					new PPHttpExceptionHandler(ContentLibraryMyTypeDeatilActivity.this).handleException(e);
				}
			});
		}

		@Override
		public void onComplete(String response) {
			try
			{
				// The rows are parsed before the page flags, so a malformed reply falls into the
				// catch below without changing hasNext.
				final List<PPMessage> list = ContentLibraryParser.String2ArrayList(response);
				JSONObject json = new JSONObject(response);
				Object pagesObj = json.get("pages");
				JSONArray rowSet = json.getJSONArray("rowset");
				// Paging ends when "pages" comes back as a JSON array rather than another value,
				// or when "rowset" is empty.
				if (pagesObj instanceof JSONArray || rowSet.length() == 0)
				{
					hasNext = false;
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Rows are appended before the first-page check, so the emptiness test
						// below covers this reply.
						mDataList.addAll(list);
						if (mPage == 1)
						{
							mDialog.dismiss();
							mListView.onFirstLoadComplete();
							mListView.setVisibility(View.VISIBLE);
							// An empty first page shows the empty view and returns early, so mPage
							// stays 1 and the adapter is not notified.
							if (mDataList.isEmpty())
							{
								mListView.setVisibility(View.GONE);
								mEmptyView.setVisibility(View.VISIBLE);
								return;
							} else
							{
								mListView.setVisibility(View.VISIBLE);
								mEmptyView.setVisibility(View.GONE);
							}
						}
						// Incrementing here means the next load-more asks for the following page,
						// e.g. after page 1 succeeds the next request sends page=2.
						mPage++;
						mListView.onLoadMoreComplete(hasNext);
						mAdapter.notifyDataSetChanged();
					}
				});
			} catch (Exception e)
			{
				// Any parse or JSON failure ends here and is treated like a network error, with a
				// short toast instead of the exception handler.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (mDialog != null && mDialog.isShowing())
						{
							mDialog.dismiss();
						}
						if (mPage == 1)
						{
							mListView.onFirstLoadComplete();
							mListView.setVisibility(View.VISIBLE);
						}
						mListView.onLoadMoreComplete(true);
						Toast.makeText(ContentLibraryMyTypeDeatilActivity.this, "数据出错", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};
	/**
	 * Load-more reuses the current mPage, which the last successful reply already advanced.
	 */
	private PullToRefreshListViewExpand.OnLoadMoreListener mOnLoadMoreListener = new PullToRefreshListViewExpand.OnLoadMoreListener() {
		
		@Override
		public void onLoadMore() {
			PPHttpParams params = new PPHttpParams();
			params.add(new PPHttpParameter("page",
					String.valueOf(mPage)));
			params.add(new PPHttpParameter("offset", "20"));
			// The endpoint depends on the home account type, checked on every request.
			mRequest.request(currentUserIsSina() ? URL_SINA : URL_TENCENT, params,
					"GET");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycontent_lib);
		mRequest = new AsyncPPRequest(mOnRequestListener);
		initUI();
		// A saved page of 1 means nothing was loaded yet, so the first page is fetched again
		// instead of restored.
		if (savedInstanceState != null && savedInstanceState.getInt("page") > 1)
		{
			// On restore after the first page has loaded, the saved rows and the next page
			// number are reused and no request is sent.
			mDataList = savedInstanceState.getParcelableArrayList("data");
			mPage = savedInstanceState.getInt("page");
		} else
		{
			mDataList = new ArrayList<PPMessage>();
			startSynchronize();
		}
		// The adapter is created after mDataList is set on both paths, so it always wraps the live
		// list.
		mAdapter = new MyContentLibListAdapter(mDataList, this);
		mAdapter.registerDataSetObserver(new HomeListDatasetObserver(mListView));
		mListView.setAdapter(mAdapter);
		mListView.setDivider(null);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Queued image loads run only when scrolling stops, which keeps fast flings from
				// starting downloads.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					LoadImage.getInstance().doTask();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The cast holds because mDataList is either created as an ArrayList or restored from
		// getParcelableArrayList.
		outState.putParcelableArrayList("data", (ArrayList<PPMessage>) mDataList);
		outState.putInt("page", mPage);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops a pending reply from touching views of a destroyed activity.
		mRequest.cancel();
	}

	private void initUI() {
		mFuncButton.setVisibility(View.VISIBLE);
		mFuncButton.setText("设置");
		mFuncButton.setOnClickListener(this);
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(this);
		mWindowTitle.setVisibility(View.VISIBLE);
		mWindowTitle.setText(R.string.my_content_library);
		mListView.setOnLoadMoreListener(mOnLoadMoreListener);
	}

	/**
	 * Loads the first page; the list and its footer stay hidden until the reply calls
	 * onFirstLoadComplete.
	 */
	private void startSynchronize()
	{
		mListView.hideFooterOnFirstLoad();
		mListView.setVisibility(View.GONE);
		mDialog = DialogUtil
				.showProgressDialog(
						ContentLibraryMyTypeDeatilActivity.this,
						getResources().getString(R.string.synchronizing),
						true);
		PPHttpParams params = new PPHttpParams();
		params.add(new PPHttpParameter("page",
				String.valueOf(mPage)));
		params.add(new PPHttpParameter("offset", "20"));
		mRequest.request(currentUserIsSina() ? URL_SINA : URL_TENCENT, params,
				"GET");
	}

	/**
	 * Returns true only when the home account's type equals 1; every other type uses URL_TENCENT.
	 */
	private boolean currentUserIsSina()
	{
		PPUser user = ProjectAccountHelp
				.getHomeAccount(this);
		return user.getType() == 1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.btn_menu:
			finish();
			break;
		// Opens the timing dialog for the home account, whose chosen intervals feed getTimingTime
		// in the adapter.
		case R.id.btn_function:
			PPUser user = ProjectAccountHelp.getHomeAccount(this);
			TimingSettingsDialog.OnSetListener mOnSetListener = new TimingSettingsDialog.OnSetListener() {

				@Override
				public void onSet(int hourInterval, int minutesInterval) {
					// The hour and minute intervals are saved as separate entries.
					TimingSettingsUtil.saveSettings(ContentLibraryMyTypeDeatilActivity.this,
							hourInterval, user,
							TimingSettingsUtil.INTERVAL_HOUR);
					TimingSettingsUtil.saveSettings(ContentLibraryMyTypeDeatilActivity.this,
							minutesInterval, user,
							TimingSettingsUtil.INTERVAL_MINUTES);
				}
			};
			TimingSettingsDialog settingsDialog = new TimingSettingsDialog(this,
					mOnSetListener, user);
			settingsDialog.show();
			break;
		}
	}

	/**
	 * Adapter over the activity's message list; it reads the home account once at construction and
	 * uses it for scheduling and timing storage.
	 */
	public static class MyContentLibListAdapter extends BaseAdapter
	{
		/**
		 * The initial empty list is replaced in the constructor by the caller's list.
		 */
		List<PPMessage> mList = new ArrayList<PPMessage>();
		Context mContext;
		PPUser user;
		DateDialog mDatePickerDialog;

		public MyContentLibListAdapter(List<PPMessage> list, Context context) {
			mList = list;
			mContext = context;
			user = ProjectAccountHelp.getHomeAccount(mContext);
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
			ViewHolder viewHolder;
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// stored in the tag is reused.
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.list_item_content_library,
						null);
				viewHolder = new ViewHolder();
				viewHolder.contentImg = (ImageView) convertView
						.findViewById(R.id.content_img);
				viewHolder.contentText = (CopyTextView) convertView
						.findViewById(R.id.content_text);
				viewHolder.modify = (LinearLayout) convertView
						.findViewById(R.id.modify);
				viewHolder.sendnow = (LinearLayout) convertView
						.findViewById(R.id.sendnow);
				viewHolder.sendtime = (LinearLayout) convertView
						.findViewById(R.id.sendtime);
				viewHolder.sendToWX = (LinearLayout) convertView
						.findViewById(R.id.sendToWX);
				viewHolder.modify_img = (ImageView)convertView.findViewById(R.id.modify_img);
				viewHolder.sendnow_img = (ImageView)convertView.findViewById(R.id.sendnow_img);
				viewHolder.sendtime_img = (ImageView)convertView.findViewById(R.id.sendtime_img);
				viewHolder.root = (RelativeLayout) convertView
						.findViewById(R.id.root);

				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			CharacterStyleConfig.setCharacterStyle(viewHolder.contentText,
					viewHolder.contentText, viewHolder.contentText);
			final PPMessage message = (PPMessage) getItem(position);
			// Line breaks are removed before ToDBC so the row shows the text on continuous lines.
			String text = TextUtil
					.ToDBC(message.getText().replace("\n", ""));
			viewHolder.contentText.setText(text);
			String imgUrl = null;
			// An image id builds a thumbnail URL with a ".thumb.jpg" suffix; otherwise the full
			// image URL is used, and with neither the URL stays null.
			if (message.getImageUrl() != null)
			{
				imgUrl = "http://t.weibo-timer.example/data/attachment/weibo/"
						+ message.getImageUrl() + ".thumb.jpg";
			} else if (message.getBigImageUrl() != null)
			{
				imgUrl = message.getBigImageUrl();
			}
			final String picUrl = imgUrl;
			// The offline store is tried first; only when it does not set the image is the
			// load-setting switch applied.
			if (!OfflineStore.setOffineImage(viewHolder.contentImg, imgUrl))
			{
				viewHolder.contentImg.setVisibility(View.VISIBLE);
				int flag = ImageLoadSettings
						.getSettings(mContext);
				switch (flag)
				{
				case ImageLoadSettings.ALWAYS_LOAD:
					// The URL is stored as the view's tag before the load task is queued for that
					// view.
					viewHolder.contentImg.setTag(imgUrl);
					LoadImage.getInstance().addTask(imgUrl,
							viewHolder.contentImg,
							R.drawable.weibo_pic_default);
					break;
				case ImageLoadSettings.NEVER_LOAD:
					viewHolder.contentImg.setVisibility(View.GONE);
					break;
				case ImageLoadSettings.LOAD_ON_WIFI:
					// only load over wifi
					if (CheckNetworkAvailable.isWifiActive(mContext))
					{
						viewHolder.contentImg.setTag(imgUrl);
						LoadImage.getInstance().addTask(
								imgUrl,
								viewHolder.contentImg,
								R.drawable.weibo_pic_default);
					} else
					{
						// Off wifi the tag is cleared and the placeholder shown, so a recycled
						// view drops any earlier URL.
						viewHolder.contentImg.setTag(null);
						viewHolder.contentImg.setImageResource(R.drawable.weibo_pic_default);
					}
					break;
				}
			}

			final String finalText = text;
			// A fresh listener is made on every bind, so a recycled row acts on its current
			// message rather than an earlier one.
			MyOnClickListener myOnClickListener = new MyOnClickListener(
					picUrl,
					message,
					finalText);
			viewHolder.contentImg.setOnClickListener(myOnClickListener);
			viewHolder.modify.setOnClickListener(myOnClickListener);
			viewHolder.sendnow.setOnClickListener(myOnClickListener);
			viewHolder.sendtime.setOnClickListener(myOnClickListener);
			viewHolder.sendToWX.setOnClickListener(myOnClickListener);
			viewHolder.root.setOnClickListener(myOnClickListener);

			ThemeManager.setBackgroundColor(convertView,
					ThemeManager.content_bg);
			ThemeManager.setBackgroundResource(viewHolder.root,
					ThemeManager.pp_content_type_bg);
			ThemeManager.setBackgroundResource(viewHolder.modify,
					ThemeManager.pp_xml_content_item_btn);
			ThemeManager.setBackgroundResource(viewHolder.sendnow,
					ThemeManager.pp_xml_content_item_btn);
			ThemeManager.setBackgroundResource(viewHolder.sendtime,
					ThemeManager.pp_xml_content_item_btn);
			ThemeManager.setImageResource(viewHolder.modify_img, ThemeManager.content_item_modify);
			ThemeManager.setImageResource(viewHolder.sendnow_img, ThemeManager.content_item_sendnow);
			ThemeManager.setImageResource(viewHolder.sendtime_img, ThemeManager.content_item_time);
			return convertView;
		}
		
		/**
		 * Suggests the next schedule time: the account's last stored time, or now if none is
		 * stored or it has passed, plus the interval in minutes, or 30 minutes when the interval
		 * is not positive. E.g. with nothing stored and an interval of 15, the result is now plus
		 * 15 minutes.
		 */
		final Calendar getTimingTime() {
			SharedPreferences sp = mContext.getSharedPreferences("timing", Context.MODE_PRIVATE);
			long millionsecond = sp.getLong(user.getAccount(), -1);
			if (millionsecond < 0 || millionsecond < Calendar.getInstance().getTimeInMillis()) {
				millionsecond = Calendar.getInstance().getTimeInMillis();
			}
			int interval = TimingSettingsUtil.getInterval(mContext, user);
			if (interval > 0) {
				millionsecond += interval * 60 * 1000;
			} else {
				millionsecond += 1000 * 1800;//默认30分钟间隔
			}
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(millionsecond);
			return c;
		}
		
		/**
		 * Asks before sending at once; it passes a null time and ignores the result, so the row
		 * stays in the list.
		 */
		final void showSureDialog(final PPMessage message) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setIcon(R.drawable.ic_dialog_alert);
			builder.setTitle("立即发送");
			builder.setMessage("是否立即发送该条微博消息?");
			builder.setPositiveButton("发送", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					new ContentSendMessageSyncModel(mContext, user, message, null, new ContentSendMessageSyncModel.OnCurrentUserSendedListener() {
						
						@Override
						public void onSended(boolean result) {

						}
					});
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		
		/**
		 * Schedules the message at the chosen time; only on success is the row removed and the
		 * time saved, so the next suggestion starts from it.
		 */
		final void sendTimerContent(final PPMessage message, final Calendar newCalendar) {
			new ContentSendMessageSyncModel(mContext, user, message, newCalendar, new ContentSendMessageSyncModel.OnCurrentUserSendedListener() {
				
				@Override
				public void onSended(boolean result) {
					if (result) {
						mList.remove(message);
						saveTimingTime(newCalendar);
						notifyDataSetChanged();
					}
				}
			});
		}
		
		/**
		 * Stores the time under the account name in the "timing" preferences; commit writes it
		 * before returning.
		 */
		final void saveTimingTime(Calendar c) {
			SharedPreferences sp = mContext.getSharedPreferences("timing", Context.MODE_PRIVATE);
			sp.edit().putLong(user.getAccount(), c.getTimeInMillis()).commit();
		}
		
		/**
		 * Dispatches a row click by view id; the root view has no case, so clicking it does
		 * nothing.
		 */
		class MyOnClickListener implements View.OnClickListener {

			private final String picUrl;
			private final PPMessage message;
			private final String text;

			MyOnClickListener(String picUrl,
					PPMessage message, String text) {
				this.picUrl = picUrl;
				this.message = message;
				this.text = text;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId())
				{
				case R.id.content_img:
					if (picUrl != null)
					{
						Intent intent = new Intent(mContext, BigImageShowActivity.class);
						String urlStr = picUrl;
						// The thumbnail suffix is stripped to open the full image, e.g.
						// "x/abc.thumb.jpg" becomes "x/abc".
						if (picUrl.endsWith(".thumb.jpg"))
						{
							urlStr = picUrl.replace(".thumb.jpg", "");
						}
						intent.putExtra("bigImageUrl", urlStr);
						((Activity) mContext).startActivity(intent);
					}
					break;
				case R.id.modify:
					Intent intent2 = new Intent(mContext,
							PPMessageSendCopyWeiBoActivity.class);
					// The whole message is handed to the edit screen as the "contextStore" extra.
					intent2.putExtra("contextStore", message);
					mContext.startActivity(intent2);
					break;
				case R.id.sendtime:
					// The picker opens at the suggested time from getTimingTime.
					Calendar c = getTimingTime();
					mDatePickerDialog = new DateDialog(mContext, new DateDialog.OnclickBtn() {
						
						@Override
						public void callBack(Calendar newCalendar) {
							// A picked time earlier than now is rejected with a toast and nothing
							// is sent.
							if (newCalendar.before(Calendar.getInstance())) {
								Toast.makeText(mContext, R.string.timing_date_invalid, Toast.LENGTH_LONG).show();
							} else {
								sendTimerContent(message, newCalendar);
							}
						}
					}, c);
					mDatePickerDialog.show();
					break;
				case R.id.sendnow:
					showSureDialog(message);
					break;
				case R.id.sendToWX:
					// The alert offers two options; index 0 calls sendTextToWX and index 1 calls
					// shareToFriends, both with the row's cleaned text.
					MMAlert.showAlert(mContext, null, new String[] {
							mContext.getResources().getString(R.string.send_to_wx),
							mContext.getResources().getString(R.string.send_to_friends)
					} , null,
							new MMAlert.OnAlertSelectId() {

								@Override
								public void onClick(int whichButton) {
									if (whichButton == 0)
									{
										Weixin.sendTextToWX(text);
									} else if (whichButton == 1)
									{
										Weixin.shareToFriends(text);
									}
								}
							});
					break;
				}
			}

		}

		/**
		 * Caches the row's child views so findViewById runs only once per inflated row.
		 */
		class ViewHolder
		{
			ImageView modify_img;
			ImageView sendnow_img;
			ImageView sendtime_img;
			ImageView contentImg;
			CopyTextView contentText;
			LinearLayout modify;
			LinearLayout sendnow;
			LinearLayout sendtime;
			LinearLayout sendToWX;
			RelativeLayout root;
		}
	}

}
