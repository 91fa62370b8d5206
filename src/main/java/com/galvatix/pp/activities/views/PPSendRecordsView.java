/*
 * Shows one of three tabs for the current account: sent posts, timed posts for a chosen day, and
 * local drafts. nowType picks the tab, and getData is the common entry point: it clears the shared
 * mMessageList and then either shows rows cached in the local send-record table, drops cached
 * timed rows, or reads drafts from DraftsCache. For the two network tabs it then starts an
 * AsyncSendRecordsLoader, whose callback writes the returned page into the table and replaces
 * mMessageList with what the table now holds. The inner adapter renders that list. Tapping or
 * long-pressing a row opens an operation dialog whose choices lead to detail, edit, delete,
 * send-now or draft actions, and each of these updates the list once its background work reports
 * success.
 */
package com.galvatix.pp.activities.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.MainMenuActivity;
import com.galvatix.pp.activities.PPWeiboDetailActivity;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendCopyWeiBoActivity;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendModifyActivity;
import com.galvatix.pp.config.CharacterStyleConfig;
import com.galvatix.pp.config.DraftsCache;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.database.action.SendRecordDatabaseAction;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;
import com.galvatix.pp.tasks.AsyncDeleteRecordTask;
import com.galvatix.pp.tasks.AsyncSendNowTask;
import com.galvatix.pp.tasks.AsyncSendRecordsLoader;
import com.galvatix.pp.tasks.util.AsyncCallBack;
import com.galvatix.pp.tasks.util.AsyncTaskUtils;
import com.galvatix.pp.tasks.util.MyCallable;
import com.galvatix.pp.utils.BitmapManager;
import com.galvatix.pp.utils.MainBodyTextFormat;
import com.galvatix.pp.utils.TimerFormatter;
import com.galvatix.pp.views.CustomDialog;
import com.galvatix.pp.views.PullToRefreshListView2;
import com.galvatix.pp.views.ShowCalenderDialogUtil;
import com.galvatix.pp.views.TextViewNullEvent;
import com.galvatix.pp.views.WaitDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 已发送、待发定时微博 列表界面 包括草稿箱
 */
public class PPSendRecordsView extends PPBaseView implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Tab codes compared against nowType. On the TIMESEND tab, page numbering starts at 1 instead
	 * of 0.
	 */
	public static final int SEND = 1;
	public static final int TIMESEND = 2;
	public static final int DRAFTS = 3;
	/**
	 * Request code for the edit screen. onActivityResult matches it to patch the edited row in
	 * place.
	 */
	public static final int REQUEST_MODIFY = 88;
	PullToRefreshListView2 mRecordsList;
	private SendRecordsListAdapter mAdapter;
	private List<PPMessage> mMessageList;
	private View mFooterView;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;
	TextView mEmptyView;
	ProgressBar mLoadingProgress;
	/**
	 * Page index handed to the loader. It starts at 0 for SEND and DRAFTS and at 1 for TIMESEND,
	 * and the scroll listener increments it.
	 */
	private int mPage;
	private Context mContext;
	private PPUser mUser;
	// 异步载入数据
	private AsyncSendRecordsLoader mAsyncLoader;
	/**
	 * loadNetworkData clears this when a request starts and the loader callback sets it again. The
	 * scroll listener and the delete callbacks only start a new page while it is true.
	 */
	private boolean isAsyncLoadingComplete = false; // 异步载入是否完成(主要是供滚动条使用)
	
	/**
	 * Created once and reused. setItems and setNegativeButton are called again before every
	 * create, so each dialog gets the items for the current tab.
	 */
	private AlertDialog.Builder mOperatorDialogBuilder;
	private int nowType;// 1 发送 2 定时 3 草稿

	/**
	 * Expected page size: 20 for sent posts and drafts, 10 for timed posts (set in onClick). A
	 * page shorter than this is taken as the end of the data.
	 */
	private int getCount = 20;
	/**
	 * Size of the last page reported by the loader, or the number of cached rows shown by getData.
	 * When it equals getCount, more pages may exist.
	 */
	private int lastSize;

	LinearLayout send, waitsend, drafts, dateselect;
	TextView text_send, text_waitsend, text_drafts;
	// 选项

	ImageView send_record_select, waitsend_record_select, drafts_select;
	LinearLayout predate, datebtn, afterdate;
	TextViewNullEvent dateText;
	/**
	 * Selected day for the timed tab. It is passed to the loader on every request and is changed
	 * by the previous-day, next-day and picker controls.
	 */
	Calendar cal;

	public PPSendRecordsView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The list and adapter are set up before getData, because getData calls
	 * mAdapter.notifyDataSetChanged and the loader needs the footer views.
	 */
	private void init(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_send_records, this);
		mRecordsList = (PullToRefreshListView2) findViewById(R.id.recordsList);
		mEmptyView = (TextView) findViewById(R.id.emptyView);
		mEmptyView.setText("无数据,触摸刷新");
		mLoadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
		mMessageList = new ArrayList<PPMessage>();
		initDateControl();
		initListView();
		// Must be set before getData, since the table queries and the loader use this account.
		mUser = ProjectAccountHelp.getHomeAccount(context);
		// 刚打开，从数据库里把已发的信息导出来
		nowType = 1;
		mPage = 0;
		getData();

		setBtnBg();

		mRecordsList.setonRefreshListener(new PullToRefreshListView2.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads the first page: 1 on the timed tab and 0 elsewhere.
				// refreshHead is true, so the callback deletes the stored rows of this type before
				// inserting the new page.
				if (nowType == 2)
					mPage = 1;
				else
					mPage = 0;
				loadNetworkData(mPage, true);
			}
		});

		mEmptyView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Drafts have no network source, so touching the empty view on that tab only
				// resets mPage. Returning false leaves the touch unconsumed.
				if (nowType == 2)
					mPage = 1;
				else
					mPage = 0;

				if (nowType != 3) {
					mLoadingProgress.setVisibility(View.VISIBLE);
					loadNetworkData(mPage, true);
				}
				return false;
			}

		});
	}

	/**
	 * The date bar starts hidden and is shown only when the timed tab is selected.
	 */
	private void initDateControl() {
		dateselect = (LinearLayout) findViewById(R.id.dateselect);
		dateselect.setVisibility(View.GONE);
		predate = (LinearLayout) findViewById(R.id.predate);
		datebtn = (LinearLayout) findViewById(R.id.datebtn);
		afterdate = (LinearLayout) findViewById(R.id.afterdate);
		dateText = (TextViewNullEvent) findViewById(R.id.datetext);
		predate.setOnClickListener(this);
		datebtn.setOnClickListener(this);
		afterdate.setOnClickListener(this);
		cal = Calendar.getInstance();

		displayDate();
	}

	/**
	 * Calendar months are zero-based, hence the +1. There is no zero padding, so MONTH 2 with
	 * DAY_OF_MONTH 9 shows "<year>-3-9".
	 */
	private void displayDate() {
		dateText.setText(new StringBuilder().append(cal.get(Calendar.YEAR)).append("-").append(cal.get(Calendar.MONTH) + 1)
				.append("-").append(cal.get(Calendar.DAY_OF_MONTH)).toString());
	}

	/**
	 * Cancels the running loader so that it does not fill the list for the previous account.
	 * getData then reloads the current tab, and on the timed tab it sets mPage to 1 again.
	 */
	@Override
	public void onUserChange(PPUser user, int tab) {
		this.mUser = user;
		if (mAsyncLoader != null) {
			mAsyncLoader.cancel(true);
			mAsyncLoader = null;
		}
		mMessageList.clear();
		mAdapter.notifyDataSetChanged();
		mPage = 0;
		getData();
	}

	/**
	 * The footer is a list row of its own, which is why click handling ignores the last position.
	 */
	private void initListView() {
		mAdapter = new SendRecordsListAdapter();
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFooterView = inflater.inflate(R.layout.list_sendrecords_footer, null);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.footer_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.footer_text);

		send = (LinearLayout) findViewById(R.id.send);
		waitsend = (LinearLayout) findViewById(R.id.waitsend);
		drafts = (LinearLayout) findViewById(R.id.drafts);

		text_send = (TextView) findViewById(R.id.text_send);
		text_waitsend = (TextView) findViewById(R.id.text_waitsend);
		text_drafts = (TextView) findViewById(R.id.text_drafts);

		// Only the sent and timed labels get this colour here.
		int txtcolor = mContext.getResources().getColor(R.color.send_record_time);
		text_send.setTextColor(txtcolor);
		text_waitsend.setTextColor(txtcolor);

		send_record_select = (ImageView) findViewById(R.id.send_record_select);
		waitsend_record_select = (ImageView) findViewById(R.id.waitsend_record_select);
		drafts_select = (ImageView) findViewById(R.id.drafts_select);

		send.setOnClickListener(this);
		waitsend.setOnClickListener(this);
		drafts.setOnClickListener(this);
		mRecordsList.addFooterView(mFooterView);
		mRecordsList.setEmptyView(mEmptyView);
		mRecordsList.setAdapter(mAdapter);
		// This listener drives paging when the user scrolls to the bottom.
		mRecordsList.registOnScrollStateChangeListener(mOnScrollStateChangeListener);
		mRecordsList.setOnItemClickListener(this);
		mRecordsList.setOnItemLongClickListener(this);
	}

	/**
	 * 加载网络数据
	 * @param page
	 */
	private void loadNetworkData(int page, final boolean refreshHead) {
		// 先把emptyView去掉
		mRecordsList.getEmptyView().setVisibility(View.INVISIBLE);
		// The large spinner is shown only for a first-page load that is not a pull refresh. A
		// refresh shows the pull header instead, and later pages show the footer. For example, the
		// timed tab at page 1 shows the spinner, and the sent tab at page 2 does not.
		if ((page == 0 || (nowType == 2 && page == 1)) && !refreshHead) {
			// page为0的时候,其实就是第一次加载数据，就是mRecordsList.setAdapter后
			// 立即调用该函数加载第一页的数据
			mLoadingProgress.setVisibility(View.VISIBLE);
		}
		isAsyncLoadingComplete = false;
		// Cancels a loader that is still running before a new one replaces it.
		if (mAsyncLoader != null && !mAsyncLoader.isCancelled()) {
			mAsyncLoader.cancel(true);
		}
		// 异步加载发件箱的方法
		mAsyncLoader = new AsyncSendRecordsLoader(mContext, mUser, page, new AsyncSendRecordsLoader.OnLoadCompleteListener() {
			@Override
			public void onloadComplete(List<PPMessage> messageList, int size) {
				// Closes the pull header that the refresh gesture opened.
				if (refreshHead) {
					mRecordsList.onRefreshComplete(true);
				}
				// A non-empty page is stored and mMessageList is reloaded from the table. On the
				// sent tab an empty page leaves the list and lastSize unchanged. On the timed tab
				// even an empty page goes through the table, so a refresh there clears the day's
				// old rows.
				if (messageList != null && messageList.size() > 0) {
					// 将之前的信息放到数据库缓存中。
					databaseRefreshMessageByUserAndType(refreshHead, messageList);
					// lastSize takes the page size reported by the loader, while mMessageList
					// holds every stored row of this type.
					lastSize = size;
					// 更新信息列表
					mAdapter.notifyDataSetChanged();
				} else {
					if (nowType == TIMESEND) {
						databaseRefreshMessageByUserAndType(refreshHead, messageList);
						lastSize = size;
						// 更新信息列表
						mAdapter.notifyDataSetChanged();
					}
				}
				isAsyncLoadingComplete = true;
				mLoadingProgress.setVisibility(View.GONE);
				// A short page ends paging and the footer shows the completion text. A full page
				// hides the footer until the scroll listener reaches the bottom. For example, on
				// the timed tab (getCount 10) a page of 7 shows the completion footer.
				if (size < getCount) {
					mFooterProgress.setVisibility(View.GONE);
					mFooterText.setText(getResources().getString(R.string.pull_complete));
					showFooter();
				} else {
					dismissFooter();
				}
			}
		}, nowType, mMessageList, refreshHead);
		// The selected day goes with every request, whatever the tab.
		mAsyncLoader.execute(cal);
	}

	private void showFooter() {
		mFooterView.setVisibility(View.VISIBLE);
	}

	private void dismissFooter() {
		mFooterView.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// The last position is the footer row and is not a message.
		if (position != mRecordsList.getCount() - 1) {
			final PPMessage record = (PPMessage) mRecordsList.getItemAtPosition(position);
			// A tap on a draft opens the composer directly. On other tabs it shows the operation
			// dialog, with the record given the current user first.
			if (nowType == DRAFTS) {
				gotosendWeiBoActivity(record);
			} else {
				// 先设置下msg的user
				record.setUser(mUser);
				int status = record.getStauts();
				AlertDialog dialog = getOperatorAlertDialog(position, status, record);
				// 显示AlertDialog
				dialog.show();
			}
		}
	}

	// 长按列表的某一项的时候触发该事件
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// The footer row is skipped here as well. Returning true consumes the long press, so no
		// item click follows it.
		if (position != mRecordsList.getCount() - 1) {
			// Unlike a tap, a long press on a draft also shows the dialog, which offers edit and
			// delete for drafts.
			PPMessage record = (PPMessage) mRecordsList.getItemAtPosition(position);
			record.setUser(mUser);
			int status = record.getStauts();
			AlertDialog dialog = getOperatorAlertDialog(position, status, record);
			// 显示AlertDialog
			dialog.show();
		}
		return true;
	}

	/**
	 * 点击或长按列表的一项时弹出的操作提示
	 */
	private AlertDialog getOperatorAlertDialog(int position, int status, final PPMessage record) {
		// Title and icon are set only when the builder is first created.
		if (mOperatorDialogBuilder == null) {
			mOperatorDialogBuilder = new AlertDialog.Builder(mContext);
			mOperatorDialogBuilder.setTitle(R.string.operator);
			mOperatorDialogBuilder.setIcon(R.drawable.ic_dialog_info);
		}

		// Item arrays depend on the tab and, for timed posts, on the record status. Each listener
		// captures the tapped record.
		switch (nowType) {
		// 已发消息列表操作项目
		case SEND:
			mOperatorDialogBuilder.setItems(R.array.records_office_diag, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					// Opens the detail screen with request code 0. If that screen returns a
					// message, onActivityResult deletes it from the table and reloads.
					case 0:
						// 查看micromessage点击事件
						Intent in = new Intent(mContext, PPWeiboDetailActivity.class);
						in.putExtra("message", record);
						// 传入该条message和所属的User
						in.putExtra("user", mUser);
						in.putExtra("type", nowType);
						((Activity) mContext).startActivityForResult(in, 0);
						break;
					case 1:
						deleteOfficeForward(record, nowType);
						break;
					}
				}
			});
			break;
		case TIMESEND:
			if (status == 1) {// 用于删除已经发送出去的micromessage
				mOperatorDialogBuilder.setItems(R.array.records_send_success, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// Both choices go to deleteRecord. The first passes isSyncDelete false
							// and the second passes true.
							deleteRecord(record, false);
							break;
						case 1:
							// 同步删除事件
							deleteRecord(record, true);
							break;
						}
					}
				});
			} else {
				// status为0或2的时候都是属于定时未成功发送出去的时候
				// 1 重新编辑 2 删除 3 立即发送
				mOperatorDialogBuilder.setItems(R.array.records_waitto_send, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// 重新编辑待发信息
						case 0:
							// The result comes back through onActivityResult under REQUEST_MODIFY.
							// The cast below requires the context to be a MainMenuActivity.
							Intent in = new Intent(mContext, PPMessageSendModifyActivity.class);
							in.putExtra("message", record);
							((MainMenuActivity) mContext).startActivityForResult(in, REQUEST_MODIFY);
							break;
						// 删除待发信息
						case 1:
							deleteRecord(record, false);
							break;
						// 直接发送
						case 2:
							// The wait dialog shown here is hidden by sendNow's callback, whether
							// the send succeeds or fails.
							WaitDialog.showDialog(((Activity) mContext), "正在发送...", true);
							sendNow(record);
							break;
						}
					}
				});
			}
			break;
		case DRAFTS:
			mOperatorDialogBuilder.setItems(R.array.records_drafts, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						gotosendWeiBoActivity(record);
						break;
					case 1:
						// Removes the draft from the cache. getData then reads the drafts list
						// from the cache again.
						DraftsCache.removeDrafts(record);
						getData();
						break;
					}
				}
			});
			break;
		}
		// The cancel button is set again on every call because the builder is reused.
		mOperatorDialogBuilder.setNegativeButton(R.string.cancel, mOnCancelLitener);
		return mOperatorDialogBuilder.create();
	}

	private DialogInterface.OnClickListener mOnCancelLitener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	// 跳转到微博发送界面
	private void gotosendWeiBoActivity(PPMessage pmg) {
		// Opens the composer with the message plus a "drafts" marker extra. It is started without
		// a result, so nothing here refreshes when it returns.
		Intent weibo = new Intent(mContext, PPMessageSendCopyWeiBoActivity.class);
		weibo.putExtra("message", pmg);
		weibo.putExtra("drafts", "drafts");
		((MainMenuActivity) mContext).startActivity(weibo);
	}

	/**
	 * 删除office端转发的信件
	 * 
	 * @param message
	 * @param type
	 */
	private void deleteOfficeForward(final PPMessage message, final int type) {
		// Shows a wait dialog, deletes through the API on a background task and reports the
		// outcome on the callback. Any exception from the API counts as failure.
		WaitDialog.showDialog(((Activity) mContext), "正在删除...", true);
		AsyncTaskUtils.doAsync(new MyCallable<Boolean>() {

			@Override
			public Boolean call(AsyncTask<Void, Integer, Boolean> task) {
				boolean flag;
				// A new API object is created for each delete, inside the background call.
				OfficeApi weibo = OfficeApiFactory.createOfficeApi(mUser, mContext);
				try {
					flag = weibo.deleteWeiBo(mContext, mUser, message, type);
				} catch (Exception e) {
					e.printStackTrace();
					flag = false;
				}
				return flag;
			}
		}, new AsyncCallBack<Boolean>() {
			@Override
			public void onCallback(Boolean pCallbackValue) {
				WaitDialog.hideDialog(((Activity) mContext));
				// On success the row is removed from both the in-memory list and the table. If
				// that empties the list after a full last page, page 0 is loaded again. For
				// example, with lastSize 20, deleting the only remaining row triggers the reload.
				if (pCallbackValue) {
					Toast.makeText(mContext, R.string.delete_success, Toast.LENGTH_SHORT).show();
					mMessageList.remove(message);
					mAdapter.notifyDataSetChanged();
					// 同时从本地数据表里删除
					databaseDeleteMessage(message);
					// 判断是否删来到数据表的最底部
					if (mMessageList.size() == 0 && lastSize == getCount) {
						// The reload is skipped while another load is running.
						if (isAsyncLoadingComplete) {
							mPage = 0;
							loadNetworkData(mPage, false);
						}
					}
				} else {
					Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 立即发送信息
	 */
	private void sendNow(final PPMessage info) {
		// The callback hides the wait dialog opened by the caller. Only on success is the row
		// removed from the visible list.
		AsyncSendNowTask sendNowTask = new AsyncSendNowTask(mContext, new AsyncSendNowTask.OnSendedLintener() {

			@Override
			public void onSended(boolean isSuccess) {
				WaitDialog.hideDialog(((Activity) mContext));
				if (isSuccess) {
					Toast.makeText(mContext, R.string.send_success, Toast.LENGTH_SHORT).show();
					mMessageList.remove(info);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		// Arguments are built from the record: the date as "yyyy-MM-dd", the hour and minute as
		// strings from TimerFormatter, "0", the record id, and the image name prefixed with
		// "weibo/".
		sendNowTask.execute(mUser, info.getText(), TimerFormatter.getFormattedDate(info.getTimestamp(), "yyyy-MM-dd"),
				String.valueOf(TimerFormatter.getHour(info.getTimestamp())),
				String.valueOf(TimerFormatter.getMinutes(info.getTimestamp())), "0", String.valueOf(info.getId()),
				"weibo/" + info.getImageUrl(), null);
	}

	/***
	 * 删除信息
	 * 
	 * @param message
	 * @param isSyncDelete
	 */
	private void deleteRecord(final PPMessage message, final boolean isSyncDelete) {
		// A cancellable dialog is shown during the delete. Cancelling it cancels the task, and the
		// listener below is set before the task starts.
		final CustomDialog dialog = new CustomDialog(mContext, R.layout.common_dialog, R.style.Theme_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.message);
		text.setText(getResources().getString(R.string.deleting));
		final AsyncDeleteRecordTask mAsyncDelete = new AsyncDeleteRecordTask(mContext, new AsyncDeleteRecordTask.OnDeletedListener() {
			@Override
			public void onDeleted(boolean isSuccess) {
				dialog.dismiss();
				// On failure the dialog is only dismissed, with no message shown.
				if (isSuccess) {
					Toast.makeText(mContext, R.string.delete_success, Toast.LENGTH_SHORT).show();
					mMessageList.remove(message);
					mAdapter.notifyDataSetChanged();
					databaseDeleteMessage(message);
					// Same reload rule as after a forward deletion: an emptied list after a full
					// page triggers a new load of the first page.
					if (mMessageList.size() == 0 && lastSize == getCount) {
						if (isAsyncLoadingComplete) {
							// The reload starts from the tab's first page, for example page 1 on
							// the timed tab and page 0 on the sent tab.
							mPage = nowType == TIMESEND ? 1 : 0;
							loadNetworkData(mPage, false);
						}
					}
				}
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialoginterface) {
				if (!mAsyncDelete.isCancelled()) {
					mAsyncDelete.cancel(true);
				}
			}
		});
		dialog.show();
		// The task runs after the dialog is shown, so the dismiss in onDeleted always finds it
		// open.
		mAsyncDelete.execute(mUser, message, isSyncDelete);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An edited message returned under REQUEST_MODIFY is matched by id. Only the first match
		// gets its text and image copied; nothing is reloaded.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_MODIFY && data != null) {
			PPMessage message = data.getParcelableExtra("message");
			if (message != null) {
				for (PPMessage m : mMessageList) {
					if (m.getId() == message.getId()) {
						m.setText(message.getText());
						m.setImageUrl(message.getImageUrl());
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
		// Request code 0 comes from the detail screen. If that screen returns a message, the
		// message is deleted from the local table and the tab is reloaded.
		if (resultCode == Activity.RESULT_OK && requestCode == 0 && data != null) {
			if (data.hasExtra("message")) {
				PPMessage message = data.getParcelableExtra("message");
				SendRecordDatabaseAction action = new SendRecordDatabaseAction(mContext);
				action.delData(message, "");
				action.close();
				getData();
			}
		}
	}

	/**
	 * Stops the running loader when this view is no longer shown, so its callback does not run
	 * into a hidden list.
	 */
	@Override
	public void onViewChanged() {
		if (mAsyncLoader != null) {
			mAsyncLoader.cancel(true);
			mAsyncLoader = null;
		}
	}

	/**
	 * Reloads the current tab from scratch when the host restarts.
	 */
	@Override
	public void onRestart() {
		getData();
	}

	/**
	 * Reads the mMessageList field on every call, so when the field is replaced with another list
	 * the change shows after the next notifyDataSetChanged.
	 */
	class SendRecordsListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Resources mResource;

		public SendRecordsListAdapter() {
			super();
			mResource = getResources();
		}

		@Override
		public int getCount() {
			return mMessageList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// 当convertView为null的时候，说明这是第一次调用该view，否则可以复用
			if (convertView == null) {
				// Convert views are shared across tabs, so getView below sets the visibility of
				// every part on each call.
				mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.list_item_home, null);

				// 初始化ViewHolder
				holder = new ViewHolder();
				holder.header = (ImageView) convertView.findViewById(R.id.header);
				holder.nick = (TextView) convertView.findViewById(R.id.nick);
				holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
				holder.iconImg = (ImageView) convertView.findViewById(R.id.icon_img);// 最小的一个图标显示是否带有图片
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.origText = (TextView) convertView.findViewById(R.id.origText);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.origImage = (ImageView) convertView.findViewById(R.id.origImage);
				holder.origPart = (LinearLayout) convertView.findViewById(R.id.origPart);
				holder.from = (TextView) convertView.findViewById(R.id.from);

				holder.count = (TextView) convertView.findViewById(R.id.count);
				holder.mcount = (TextView) convertView.findViewById(R.id.mcount);
				holder.countArea = (LinearLayout) convertView.findViewById(R.id.countArea);

				holder.count_image = (ImageView) convertView.findViewById(R.id.count_image);
				holder.mcount_image = (ImageView) convertView.findViewById(R.id.mcount_image);

				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.vipIcon = (ImageView) convertView.findViewById(R.id.vip);
				holder.photoArea = (FrameLayout) convertView.findViewById(R.id.photoArea);
				holder.savetime = (TextView) convertView.findViewById(R.id.savetime);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// CharacterStyleConfig对holder里的几个textView设置字体样式
			CharacterStyleConfig.setCharacterStyle(holder.nick, holder.origText, holder.text);

			// 这里是加载真实信息到各个控件上
			PPMessage info = mMessageList.get(position);
			long timestamp = info.getTimestamp();
			String text = info.getText();
			// The avatar always comes from the current account, not from the message.
			String headUrl = mUser.getHeadUrl();
			String imageUrl = info.getImageUrl();
			String from = info.getFrom();
			String origNick = null;
			String origText = null;
			String origImageUrl = null;
			long origId = 0;

			PPMessage origMessage = info.getSource();
			// Without a source message origId stays 0, which selects the plain layout below.
			if (origMessage != null) {
				origNick = origMessage.getUser().getNick();
				origText = origMessage.getText();
				origImageUrl = origMessage.getImageUrl();
				origId = origMessage.getId();
			}
			int count = 0;
			int mcount = 0;

			// Non-draft rows first make every part visible again, undoing what the draft branch
			// may have hidden on a recycled view.
			if (nowType != DRAFTS) {
				holder.text.setSingleLine(false);
				holder.text.setMaxLines(10);
				holder.status.setVisibility(View.VISIBLE);// 待发状态标签
				holder.photoArea.setVisibility(View.VISIBLE);
				holder.nick.setVisibility(View.VISIBLE);
				holder.origPart.setVisibility(View.VISIBLE);
				holder.image.setVisibility(View.VISIBLE);
				holder.countArea.setVisibility(View.VISIBLE);
				holder.iconImg.setVisibility(View.VISIBLE);
				holder.from.setVisibility(View.VISIBLE);
				holder.timestamp.setVisibility(View.VISIBLE);
				holder.savetime.setVisibility(View.GONE);

				String nick = info.getUser().getNick();
				boolean vip = info.getUser().isVip();
				int type = info.getUser().getType();

				if (vip) {
					holder.vipIcon.setVisibility(View.VISIBLE);
				} else {
					holder.vipIcon.setVisibility(View.GONE);
				}

				// Timed rows carry bare image names, which are expanded into full thumbnail URLs
				// on the media host.
				if (nowType == TIMESEND) {
					if (imageUrl != null && !imageUrl.equals("")) {
						imageUrl = "http://media.example/data/attachment/weibo/" + imageUrl + ".thumb" + ".jpg";
					}
					if (origImageUrl != null && !origImageUrl.equals("")) {
						origImageUrl = "http://media.example/data/attachment/weibo/" + origImageUrl + ".thumb" + ".jpg";
					}
				}

				holder.nick.setText(nick);
				holder.timestamp.setText(TimerFormatter.format2(timestamp));
				if (origId == 0) {// 表示不是转发信息，origText能取到此时应该是null
					holder.origPart.setVisibility(View.GONE);
					holder.text.setText(MainBodyTextFormat.convertOrigText("", (Activity) mContext, text, type == 1));
					count = info.getCount();
					mcount = info.getMcount();
					// An empty string or the text "null" counts as no image.
					if (imageUrl != null && !imageUrl.equals("") && !imageUrl.equals("null")) {
						holder.image.setVisibility(View.VISIBLE);
						loadImage(imageUrl, holder.image, R.drawable.weibo_pic_default, true);
					} else {
						holder.image.setVisibility(View.GONE);
					}
				} else {
					holder.origPart.setVisibility(View.VISIBLE);
					holder.origText.setText(MainBodyTextFormat.convertOrigText(origNick, (Activity) mContext, origText, type == 1));
					holder.text.setText(MainBodyTextFormat.convertOrigText("", (Activity) mContext, text, type == 1));
					count = info.getCount();
					mcount = info.getMcount();
					// A forwarded row shows only the source image; its own image stays hidden.
					if (origImageUrl != null && !origImageUrl.equals("") && !origImageUrl.equals("null")) {
						holder.image.setVisibility(View.GONE);
						holder.origImage.setVisibility(View.VISIBLE);

						loadImage(origImageUrl, holder.origImage, R.drawable.weibo_pic_default, true);
					} else {
						holder.image.setVisibility(View.GONE);
						holder.origImage.setVisibility(View.GONE);
					}
				}

				// 设置最小图标ImageView是否显示
				if ((imageUrl != null && !imageUrl.equals("") && !imageUrl.equals("null"))
						|| (origImageUrl != null && !origImageUrl.equals("") && !origImageUrl.equals("null"))) {
					holder.iconImg.setVisibility(View.VISIBLE);
				} else {
					holder.iconImg.setVisibility(View.GONE);
				}

				// 设置 "来自" 字段
				holder.from.setText("来自 " + from);
				holder.count.setText(String.valueOf(count));
				holder.mcount.setText(String.valueOf(mcount));
				// The status label is hidden for sent rows; the timed block below shows it again.
				holder.status.setVisibility(View.GONE);
				holder.count.setVisibility(View.VISIBLE);
				holder.mcount.setVisibility(View.VISIBLE);
				holder.count_image.setVisibility(View.VISIBLE);
				holder.mcount_image.setVisibility(View.VISIBLE);

				// Timed rows clear the nick and "from" text and hide the counters, showing a
				// status badge instead.
				if (nowType == TIMESEND) {
					// 定时微博一览
					holder.nick.setText("");
					holder.count_image.setVisibility(View.GONE);
					holder.mcount_image.setVisibility(View.GONE);
					holder.count.setVisibility(View.GONE);
					holder.mcount.setVisibility(View.GONE);
					if (imageUrl != null && !imageUrl.equals("")) {
						imageUrl = "http://media.example/data/attachment/weibo/" + imageUrl + ".thumb" + ".jpg";
					}
					holder.from.setText("");
					// Status 0 shows waiting and 2 shows failed; any other value shows success.
					if (info.getStauts() == 0) {
						holder.status.setBackgroundResource(R.drawable.round_wait);
						holder.status.setText(mResource.getString(R.string.wait_for_send));
					} else if (info.getStauts() == 2) {
						holder.status.setBackgroundResource(R.drawable.round_failed);
						holder.status.setText(mResource.getString(R.string.send_failed));
					} else {
						holder.status.setBackgroundResource(R.drawable.round_success);
						holder.status.setText(mResource.getString(R.string.send_success));
					}
					holder.status.setVisibility(View.VISIBLE);
				}
				// The avatar uses the loader path without settings, unlike the content images.
				loadImage(headUrl, holder.header, R.drawable.pp_default_head, false);
			} else {
				// Draft rows show only a save time and a single-line, ellipsized text. The value
				// returned by getDriftsId is formatted as the time.
				holder.photoArea.setVisibility(View.GONE);
				holder.nick.setVisibility(View.GONE);
				holder.origPart.setVisibility(View.GONE);
				holder.image.setVisibility(View.GONE);
				holder.countArea.setVisibility(View.GONE);
				holder.iconImg.setVisibility(View.GONE);
				holder.from.setVisibility(View.GONE);
				holder.timestamp.setVisibility(View.GONE);
				holder.savetime.setVisibility(View.VISIBLE);
				holder.status.setVisibility(View.GONE);
				holder.savetime.setText(TimerFormatter.format2(info.getDriftsId()));

				holder.text.setSingleLine(true);
				holder.text.setEllipsize(TextUtils.TruncateAt.END);
				holder.text.setText(text);
			}
			return convertView;
		}

		/**
		 * The flag chooses between loadBitmapBySettings, which also takes the context, and plain
		 * loadBitmap. Both pass 0, 0 and the default image.
		 */
		private void loadImage(String url, ImageView imageView, int defaultImageResId, boolean isXxlImage) {
			if (isXxlImage) {
				BitmapManager.INSTANCE.loadBitmapBySettings(mContext, url, imageView, 0, 0, defaultImageResId);
			} else {
				BitmapManager.INSTANCE.loadBitmap(url, imageView, 0, 0, defaultImageResId);
			}
		}

		// 不用每次调用getView()的时候都去初始化各个控件
		class ViewHolder {
			ImageView header;// 头像

			TextView nick;// 昵称

			// 转发部分
			LinearLayout origPart;

			// 转发的微博内容
			TextView origText;

			// 微博内容
			TextView text;

			// 时间
			TextView timestamp;
			TextView from;

			// 该条微博有图片
			ImageView iconImg;

			// 微博主体图片
			ImageView image;

			// 转发图片
			ImageView origImage;

			TextView count;

			ImageView count_image;

			TextView mcount;

			ImageView mcount_image;

			LinearLayout countArea;

			TextView status;

			ImageView vipIcon;

			FrameLayout photoArea;
			// 草稿箱保存时间
			TextView savetime;
		}
	}

	// 发件箱加载滚动监视器
	private PPMyHomePageHomeView.OnScrollStateChangeListener mOnScrollStateChangeListener = new PPMyHomePageHomeView.OnScrollStateChangeListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires when the last visible position reaches the final row, the footer, and no load
			// is running. A full previous page fetches the next page; otherwise the completion
			// text is shown. For example, on the sent tab lastSize 20 moves mPage from 0 to 1,
			// while lastSize 13 shows the completion text.
			if (view.getLastVisiblePosition() >= view.getCount() - 1) {
				if (isAsyncLoadingComplete) {
					if (lastSize == getCount) {
						mPage++;
						loadNetworkData(mPage, false);
						mFooterProgress.setVisibility(View.VISIBLE);
						mFooterText.setText(getResources().getString(R.string.loading));
					} else {
						mFooterProgress.setVisibility(View.GONE);
						mFooterText.setText(getResources().getString(R.string.pull_complete));
					}
					showFooter();
				}
			}
		}
	};

	@Override
	public void onClick(View view) {
		// Each tab button sets getCount, mPage and nowType before getData, because getData and the
		// loader read them.
		switch (view.getId()) {
		case R.id.send:
			getCount = 20;
			mPage = 0;
			nowType = SEND;
			setBtnBg();
			dateselect.setVisibility(View.GONE);
			getData();
			break;
		case R.id.waitsend:
			// Choosing the timed tab resets the day to today.
			cal = Calendar.getInstance();
			displayDate();
			getCount = 10;
			mPage = 1;
			nowType = TIMESEND;
			dateselect.setVisibility(View.VISIBLE);

			setBtnBg();
			getData();
			break;
		case R.id.drafts:
			getCount = 20;
			mPage = 0;
			nowType = DRAFTS;
			setBtnBg();

			dateselect.setVisibility(View.GONE);
			getData();
			break;
		// Moves the day back by one and reloads. getData resets the timed page to 1.
		case R.id.predate:
			cal.add(Calendar.DATE, -1);
			displayDate();
			getData();
			break;
		case R.id.datebtn:
			changeTime();
			break;
		case R.id.afterdate:
			cal.add(Calendar.DATE, 1);
			displayDate();
			getData();
			break;
		}
	}

	/**
	 * Opens a date picker. The chosen date replaces cal and the tab reloads.
	 */
	private void changeTime() {

		ShowCalenderDialogUtil.ShowCalenderDialog((Activity) mContext, mUser, new ShowCalenderDialogUtil.OnSelectDateListener() {

			@Override
			public void onSelectDate(Date date) {
				cal.setTime(date);
				displayDate();
				getData();
			}
		});

	}

	/**
	 * 切换当前选中标签的标识
	 */
	private void setBtnBg() {
		// Hides all three markers, then shows the one for nowType.
		send_record_select.setVisibility(View.INVISIBLE);
		waitsend_record_select.setVisibility(View.INVISIBLE);
		drafts_select.setVisibility(View.INVISIBLE);
		switch (nowType) {
		case SEND:
			send_record_select.setVisibility(View.VISIBLE);
			break;
		case TIMESEND:
			waitsend_record_select.setVisibility(View.VISIBLE);
			break;
		case DRAFTS:
			drafts_select.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 获取已发数据、定时微博数据或草稿
	 */
	private synchronized void getData() {
		// 防止异步没有完成
		if (mAsyncLoader != null && !mAsyncLoader.isCancelled()) {
			// Cancels a load that is still running and closes any open pull header.
			mAsyncLoader.cancel(true);
			mRecordsList.onRefreshComplete(true);
		}
		mLoadingProgress.setVisibility(View.GONE);

		isAsyncLoadingComplete = false;
		// Clears the list shown so far. The DRAFTS case below then replaces the field with the
		// cache's list.
		if (mMessageList != null) {
			mMessageList.clear();
		}
		mAdapter.notifyDataSetChanged();
		// SEND and any unknown type read from the table.
		switch (nowType) {
		case SEND:
		default:
			// 先从数据库表中显示数据
			mEmptyView.setText("无数据,触摸刷新");
			// Cached rows are shown without a network call, and only an empty cache leads to a
			// load below. lastSize becomes the cached count, so 20 cached rows let scrolling fetch
			// page 1, while 7 show the completion footer.
			databaseSelectPre20Message();
			lastSize = mMessageList.size();
			if (lastSize != 0) {
				mAdapter.notifyDataSetChanged();
				return;
			}
			break;
		case TIMESEND:
			// 先清空表中所有信息
			mEmptyView.setText("无数据,触摸刷新");
			// The timed list is never served from the table. Stored rows for this type are dropped
			// and the selected day is fetched again, from its first page.
			delDatabaseTypeMessage();
			mPage = 1;
			break;
		case DRAFTS:
			// 读取出草稿
			mEmptyView.setText("无草稿");
			// Drafts come only from the cache and never trigger a network load.
			mMessageList = DraftsCache.getDrafts();
			mAdapter.notifyDataSetChanged();
			break;
		}
		if (nowType != DRAFTS) {
			isAsyncLoadingComplete = true;
			// 去载入真实数据
			loadNetworkData(mPage, false);
		}
	}

	// 刷新message表里的数据，先删除后插入，注意数据库同步问题
	private synchronized void databaseRefreshMessageByUserAndType(boolean refreshHead, List<PPMessage> messageList) {
		// With refreshHead, every stored row of this account and type is deleted before the
		// insert. The list is then reselected, so mMessageList holds all stored rows. For example,
		// after pages 0 and 1 without a refresh it holds both pages.
		SendRecordDatabaseAction mRecordDatabaseAction = new SendRecordDatabaseAction(mContext);
		if (refreshHead) {
			// 先删除该用户下的所有该类型的信件
			mRecordDatabaseAction.delData(null, mUser.getAccount(), nowType + "");
		}
		mRecordDatabaseAction.insertData(messageList, mUser, nowType + "");
		// 更新后将本地表中的最新信息显示出来
		mMessageList = mRecordDatabaseAction.selectData(mUser, nowType + "");
		mRecordDatabaseAction.close();
	}

	// 从message表里获取当前类型的前getCount条信息并显示在列表上
	private synchronized void databaseSelectPre20Message() {
		// Keeps the table at no more than getCount rows of this type. For example, with 35 stored
		// rows and getCount 20, the first 20 are kept and the table is rewritten with just those.
		SendRecordDatabaseAction mRecordDatabaseAction = new SendRecordDatabaseAction(mContext);
		List<PPMessage> tempList = mRecordDatabaseAction.selectData(mUser, nowType + "");
		if (tempList.size() <= getCount) {
			mMessageList = tempList;
		} else {
			mMessageList = tempList.subList(0, getCount);
			mRecordDatabaseAction.delData(null, mUser.getAccount(), nowType + "");
			mRecordDatabaseAction.insertData(mMessageList, mUser, nowType + "");
		}
		mRecordDatabaseAction.close();
	}

	// 删除当前用户当前类型下所有的信息
	private synchronized void delDatabaseTypeMessage() {
		// Deletes every row of the current account and type.
		SendRecordDatabaseAction mRecordDatabaseAction = new SendRecordDatabaseAction(mContext);
		mRecordDatabaseAction.delData(null, mUser.getAccount(), nowType + "");
		mRecordDatabaseAction.close();
	}

	/**
	 * Deletes one message row, after a successful delete on either tab.
	 */
	private synchronized void databaseDeleteMessage(PPMessage message) {
		SendRecordDatabaseAction mRecordDatabaseAction = new SendRecordDatabaseAction(mContext);
		// 同时从本地数据表里删除
		mRecordDatabaseAction.delData(message, null);
		mRecordDatabaseAction.close();
	}

}
