/*
 * Shows the current account's private message conversations in a pull-to-refresh list, reading
 * them from the local record database and going to the network only when that store is empty or
 * the user pulls to refresh. Network results pass through mListener, which writes them into the
 * database and then re-reads it, so the list shows stored rows rather than the raw response.
 * Accounts whose type is 1 get a notice instead of any loading. Long-pressing a row deletes that
 * whole conversation remotely and then locally, and tapping a row opens a send screen for the
 * other party.
 */
package com.galvatix.pp.activities.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.NetWorkBackMessage;
import com.bean.PPMessage;
import com.bean.PPUser;
import com.bean.WeiboMessage;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.PrivateMessageFriendListActivity;
import com.galvatix.pp.activities.PrivateSendMessageActivity;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.database.action.PrivateMessageRecordDatabaseAction;
import com.galvatix.pp.listener.OnReadedListener;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;
import com.galvatix.pp.tasks.AsyncGetPrivateMessage;
import com.galvatix.pp.tasks.util.AsyncCallBack;
import com.galvatix.pp.tasks.util.AsyncTaskUtils;
import com.galvatix.pp.tasks.util.MyCallable;
import com.galvatix.pp.utils.BitmapManager;
import com.galvatix.pp.utils.DensityUtil;
import com.galvatix.pp.utils.MainBodyTextFormat;
import com.galvatix.pp.utils.TimerFormatter;
import com.galvatix.pp.views.PullToRefreshListView2;
import com.galvatix.pp.views.WaitDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PPPrivateMessageView extends PPBaseView implements View.OnClickListener{

	private OnReadedListener mOnReadedListener;

	private int tab = 0;

	private PullToRefreshListView2 mListView;// 私信拉动刷新的列表
	private PrivateMessageListAdater mAdapter;

	/**
	 * Read only by onRefreshComplete, which scrolls to the top and resets this to false when it is
	 * set.
	 */
	private boolean needToRefreshListView = false;
	/**
	 * The same list object is handed to the adapter in initListView, so clearing or filling it
	 * here changes the rows once notifyDataSetChanged runs.
	 */
	private List<WeiboMessage> mDataList = new ArrayList<WeiboMessage>();

	private boolean isLoading = false;

	/** 获取私信的任务 **/
	AsyncGetPrivateMessage mTask;

	private Context mContext;
	private PPUser mUser;
	
	/** 加载中的菊花 **/
	private ProgressBar mLoadingProgress;
	/** 提示文字：不支持私信或没有数据 **/
	private TextView mNotSupportText;
	

	public PPPrivateMessageView(Context context, OnReadedListener l) {
		super(context);
		this.mOnReadedListener = l;
		this.mContext = context;
		mUser = ProjectAccountHelp.getHomeAccount(mContext);
		init();
	}

	private void init() {

		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.activity_private_message_main, this);
		RelativeLayout root = (RelativeLayout) this.findViewById(R.id.root);
		// The root gets a fixed pixel width from DensityUtil and the full parent height.
		root.setLayoutParams(new LinearLayout.LayoutParams((int) DensityUtil.getPixcelWidth(mContext), LinearLayout.LayoutParams.FILL_PARENT));
		
		 mListView = (PullToRefreshListView2) findViewById(R.id.lv_show_info);
		 mLoadingProgress = (ProgressBar)findViewById(R.id.loadingProgress);
		 mNotSupportText = (TextView)findViewById(R.id.notSupport);

		// Must run before loadData, because loadData calls notifyDataSetChanged on the adapter
		// created here.
		initListView();

		// Created before loadData because an empty local store leads straight to mTask.request.
		// mListener is already set, since field initializers run before the constructor body.
		mTask = new AsyncGetPrivateMessage((Activity)mContext,mListener);
		
		loadData();

	}
	
	/**
	 * Each reload starts from an empty list. For type 1 accounts it only shows the notice.
	 * Otherwise it shows the spinner and reads the database with network fallback enabled.
	 */
	protected void loadData() {
		mDataList.clear();
		mAdapter.notifyDataSetChanged();
		
		if (mUser.getType() == 1) {
			setLoadingProgressShow(false);
			setNotSupportText(true);
			mNotSupportText.setText(R.string.sina_not_support_private_msg);
		} else {
			setLoadingProgressShow(true);
			setNotSupportText(false);
			loadLocalData(true);
		}
	}

	/**
	 * 展示本地的数据
	 * @param data
	 */
	private void showLocalData(List<WeiboMessage> data) {
		// An empty result clears the current list.
		mDataList.clear();
		if (!data.isEmpty()) {
			for (WeiboMessage message : data) {
				mDataList.add(message);
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 设置加载中的菊花是否显示
	 * @param isShow
	 */
	private void setLoadingProgressShow(boolean isShow) {
		mLoadingProgress.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	private void setNotSupportText(boolean isShow) {
		mNotSupportText.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onUserChange(PPUser user,int tab) {
		// The adapter keeps its own account copy for choosing which side of a message to display,
		// so both must be switched together.
		mUser = user;
		mAdapter.user = user;
		// A request still running for the previous account is cancelled, and isLoading is reset so
		// a later pull can start a new request.
		if (!mTask.isCancel()) {
			mTask.cancel();
			isLoading = false;
		}
		mListView.onRefreshComplete(false);
		loadData();
	}
	
	/**
	 * 用来获取私信的监听
	 */
	private AsyncGetPrivateMessage.OnPrivateMessageGetListener mListener = new AsyncGetPrivateMessage.OnPrivateMessageGetListener() {
		
		@Override
		public void onError(Exception e) {
			// Clears the spinner and notice but keeps whatever rows were already listed, without
			// re-reading the database.
			isLoading = false;
			setLoadingProgressShow(false);
			setNotSupportText(false);
			mListView.onRefreshComplete(false);
		}
		
		@Override
		public void onComplete(List<WeiboMessage> msgs,String pageFlag) {
			setLoadingProgressShow(false);
			setNotSupportText(false);
			// Messages are stored under the current account with their pageFlag before the list is
			// rebuilt from the database.
			if (!msgs.isEmpty()) {
				PrivateMessageRecordDatabaseAction db = new PrivateMessageRecordDatabaseAction(mContext);
				db.insertData(msgs, mUser,pageFlag);
				db.close();
			} else {
				// An empty response shows the "no data" notice only when pageFlag is "0".
				if ("0".equals(pageFlag)) {
					// 看着情况展示没有私信页面
					mNotSupportText.setText(R.string.no_relate_data);
					setNotSupportText(true);
				}
			}
			isLoading = false;
			mListView.onRefreshComplete(false);
			// Re-reads the database without network fallback, so an empty store here cannot
			// trigger another request.
			loadLocalData(false);
		}
	};

	/* 联网后获取数据 */
	private void loadInternetData() {
		// While isLoading is true, pull-to-refresh starts no further request; onComplete, onError
		// or a cancel clears it.
		isLoading = true;
		mTask.request("0", "0","0");
		
	}
	
	/**
	 * The database query runs on a background thread and onPostExecute handles the result on the
	 * main thread. With needLoadNetworkData true, a non-empty result is shown and the spinner
	 * hidden, while an empty result goes to the network and leaves the spinner up until mListener
	 * answers. With false, the result is shown as it is.
	 */
	public void loadLocalData(final boolean needLoadNetworkData) {
		WaitDialog.showDialog((Activity) mContext, "读取私信", false);
		new AsyncTask<Object, Object, List<WeiboMessage>>() {

			@Override
			protected List<WeiboMessage> doInBackground(Object... params) {
				PrivateMessageRecordDatabaseAction db = new PrivateMessageRecordDatabaseAction(mContext);
				List<WeiboMessage> data = db.selectData(mUser,"");
				db.close();
				return data;
			}

			@Override
			protected void onPostExecute(List<WeiboMessage> result) {
				WaitDialog.hideDialog((Activity) mContext);
				if (needLoadNetworkData) {
					if (!result.isEmpty()) {
						showLocalData(result);
						setLoadingProgressShow(false);
					} else {
						loadInternetData();
					}
				} else {
					showLocalData(result);
				}
			}
		}.execute();

	}

	private void initListView() {
		mAdapter = new PrivateMessageListAdater((Activity) mContext, mDataList);

		mListView.setAdapter(mAdapter);// 设置listview的适配器

		mListView.setCacheColorHint(Color.WHITE);

		mListView.setonRefreshListener(new PullToRefreshListView2.OnRefreshListener() {
			public void onRefresh() {
				// For type 1 accounts a pull only ends the refresh animation.
				if (mUser.getType() == 1) {
					mListView.onRefreshComplete(false);
				} else {
					if (!isLoading) {
						loadInternetData();
					}
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 给列表自定义实现点击监听事件
			public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
				clickPrivateItem(location);// 调用私信点击事件
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				AlertDialog dialog = getOperatorAlertDialog(position);
				dialog.show();
				// Returning true marks the long press as handled.
				return true;
			}
		});
	}

	private AlertDialog.Builder mOperatorDialogBuilder;

	/**
	 * The builder is created once and reused, but the item listener is set again on every call so
	 * the delete action uses the position just pressed. Item 0 deletes the conversation; any other
	 * item does nothing.
	 */
	private AlertDialog getOperatorAlertDialog(final int position) {
		if (mOperatorDialogBuilder == null) {
			mOperatorDialogBuilder = new AlertDialog.Builder(mContext);
			mOperatorDialogBuilder.setTitle(R.string.operator);
			mOperatorDialogBuilder.setIcon(R.drawable.ic_dialog_info);
		}
		mOperatorDialogBuilder.setItems(R.array.private_message_operator, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					delPrivateMessage(position);
					break;
				default:
					break;
				}
			}

		});
		mOperatorDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		return mOperatorDialogBuilder.create();
	}

	private void delPrivateMessage(int position) {
		// List positions are one higher than indices into mDataList; position 1 maps to mDataList
		// index 0.
		final WeiboMessage wbMessage = mDataList.get(position - 1);
		String toAccount = wbMessage.getToAccount();
		// The other party is the receiver unless the current account is the receiver, in which
		// case it is the sender. Every stored message with that party is then selected, so the
		// whole conversation is deleted.
		if (mUser.getAccount().equals(toAccount)) {
			toAccount = wbMessage.getAccount();
		}
		final PrivateMessageRecordDatabaseAction db = new PrivateMessageRecordDatabaseAction(mContext);
		final List<WeiboMessage> messages = db.selectMessageByUser(mUser, toAccount);
		WaitDialog.showDialog((Activity) mContext, "删除私信", true);
		// The remote delete runs in call on a background task. onCallback deletes the local rows
		// by id only on success, shows a toast on failure, then rebuilds the list from the
		// database.
		AsyncTaskUtils.doAsync(
				new MyCallable<NetWorkBackMessage<String>>() {

					@Override
					public NetWorkBackMessage<String> call(AsyncTask<Void, Integer, NetWorkBackMessage<String>> asyncTask) {
						OfficeApi api = OfficeApiFactory.createOfficeApi(mUser, mContext);
						return api.delPrivateMessages(mUser, messages);
					}
				}, new AsyncCallBack<NetWorkBackMessage<String>>() {

					@Override
					public void onCallback(NetWorkBackMessage<String> pCallbackValue) {
						if (pCallbackValue.getSuccess()) {
							for (WeiboMessage weiboMessage : messages) {
								db.delWeiBoMessage(weiboMessage.getId());
							}
						} else {
							Toast.makeText(mContext, "删除私信失败", Toast.LENGTH_LONG).show();
						}

						loadLocalData(false);
						// The database opened before the task stays open until here. The reload
						// above uses its own database instance in the background.
						db.close();
						WaitDialog.hideDialog((Activity) mContext);
					}
				});

	}

	public void onReaded() {
		if (mOnReadedListener != null) {
			mOnReadedListener.onReaded(3);
		}
	}

	/**
	 * When needToRefreshListView is set, the list jumps to the first row before the refresh is
	 * marked complete with true.
	 */
	private void onRefreshComplete() {

		if (needToRefreshListView) {
			mListView.scrollTo(0, 0);
			mListView.setSelectionFromTop(0, 0);
			needToRefreshListView = false;
		}

		mListView.onRefreshComplete(true);
	}

	class PrivateMessageListAdater extends BaseAdapter {

		private LayoutInflater inflater;
		private List<WeiboMessage> showinfo_data;
		private Activity activity;
		private PPUser user;

		public PrivateMessageListAdater(Activity activity, List<WeiboMessage> showinfo_data) {
			inflater = LayoutInflater.from(activity);
			this.activity = activity;
			this.showinfo_data = showinfo_data;
			// Starts from the home account; onUserChange replaces it when the account switches.
			user = ProjectAccountHelp.getHomeAccount(activity);
		}

		public int getCount() {
			return showinfo_data.size();
		}

		public Object getItem(int pPosition) {

			return showinfo_data.get(pPosition);

		}

		public long getItemId(int position) {

			// Every row reports id 0; the click handlers here work from the position instead.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup pGroup) {
			GridHolder holder;

			if (convertView == null) {

				convertView = inflater.inflate(R.layout.list_privatemessage_item, null);

				holder = new GridHolder();

				holder.head = (ImageView) convertView.findViewById(R.id.head);

				holder.name = (TextView) convertView.findViewById(R.id.name);

				holder.time = (TextView) convertView.findViewById(R.id.time);

				holder.content = (TextView) convertView.findViewById(R.id.content);

				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}
			WeiboMessage record = showinfo_data.get(position);

			String headUrl = null;
			// The row shows the other party, as clickPrivateItem opens: the receiver of a message I sent.
			boolean mine = record.getAccount().equals(user.getAccount());
			String head = mine ? record.getToHead() : record.getHead();

			// A non-empty head address gets "/50" appended. Otherwise headUrl stays null and
			// loadBitmap receives null together with the default head resource.
			if (head != null && !"".equals(head)) {

				headUrl = head + "/" + "50";

			}
			BitmapManager.INSTANCE.loadBitmap(headUrl, holder.head, 0, 0, R.drawable.pp_default_head);
			holder.name.setText(mine ? record.getToNick() : record.getNickName());
			TimerFormatter tf = new TimerFormatter();
			holder.time.setText(tf.formatTimeStamp(record.getTimeStamp()));
			// Tag-like text is stripped first, and the record's type must be numeric text because
			// it is parsed to choose the last argument of convertOrigText.
			String content = cutString(record.getText());
			if (record.getAccount().equals(user.getAccount())) {
				holder.content.setText(MainBodyTextFormat.convertOrigText("", activity, content, Integer.parseInt(record.getType()) == 1));
			} else {
				holder.content.setText(content);
				holder.content.setText(MainBodyTextFormat.convertOrigText("", activity, content, Integer.parseInt(record.getType()) == 1));
			}
			return convertView;
		}

		private class GridHolder {
			ImageView head;
			TextView name;
			TextView time;
			TextView content;

		}

		/**
		 * Removes every substring that starts with '<', then any one character, then non-'<'
		 * characters up to a '>'. For example, "hi <b>there</b>" becomes "hi there". Null input
		 * returns an empty string.
		 */
		private String cutString(String str) {
			String regEx = "(\\<.[^\\<]*\\>)";

			String out = "";

			if (str == null) {

				out = "";

			} else {

				Pattern p = Pattern.compile(regEx);

				Matcher m = p.matcher(str);

				out = m.replaceAll("");

			}

			return out;
		}

	}

	/**
	 * 点击一个私信好友
	 * */

	protected void clickPrivateItem(int location) {

		// Taps on an empty list do nothing.
		if (mDataList != null && mDataList.size() != 0) {

			Intent privateMessageIntent = new Intent(mContext, PrivateSendMessageActivity.class);

			// The same one-off offset as in delPrivateMessage: location 1 is mDataList index 0.
			WeiboMessage message = mDataList.get(location - 1);

			PPUser fUser = new PPUser();

			// The conversation partner is the receiver when the current account sent the message,
			// otherwise the sender, matching what the row displays.
			if (message.getAccount().equals(mUser.getAccount())) {

				fUser.setNick(message.getToNick());
				fUser.setAccount(message.getToAccount());
				fUser.setHeadUrl(message.getToHead());
			} else {
				fUser.setNick(message.getNickName());
				fUser.setAccount(message.getAccount());
				fUser.setHeadUrl(message.getHead());

			}
			PPMessage mMessage = new PPMessage();

			mMessage.setUser(fUser);

			// Only the partner is placed in the message that is passed along, and the activity is
			// started with request code 1.
			privateMessageIntent.putExtra("message", mMessage);

			((Activity)mContext).startActivityForResult(privateMessageIntent, 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The friend list is opened with request code 0, which is distinct from the code 1 used
		// when opening a conversation.
		case R.id.right_btn:
			Intent intent = new Intent(mContext, PrivateMessageFriendListActivity.class);
			((Activity)mContext).startActivityForResult(intent, 0);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	@Override
	public void onRestart() {
		// Returning to this screen rebuilds the list from the start, including the type 1 check.
		loadData();
	}

	@Override
	public void onDoubleClickRefresh() {
		super.onDoubleClickRefresh();
	}

}
