/*
 * Sends one content-library message for the current user and then for each bound account listed as
 * syncing with it, on a background task, with a progress dialog and a summary dialog at the end.
 * Building the object starts the send at once. onPreExecute picks the sync accounts and sizes the
 * progress bar, doInBackground sends to each account in turn, and every send publishes account,
 * nick, success and reason. onProgressUpdate turns those into summary lines and notes whether the
 * current user's send worked. onPostExecute shows the summary, and its button passes that flag to
 * the listener.
 */
package com.galvatix.pp.activities.contentLibraryGroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.bean.NetWorkBackMessage;
import com.bean.PPMessage;
import com.bean.PPUser;
import com.bean.UserTokenInfo;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.sendMessageModel.ListenerHandler_From;
import com.galvatix.pp.config.AppKeyManger;
import com.galvatix.pp.config.ContentSyncAccountManager;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;
import com.galvatix.pp.net.PPHttpRequest;
import com.galvatix.pp.utils.TimerFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ContentSendMessageSyncModel {
	private Context context;
	private PPUser currentUser;
	private PPMessage message;
	/**
	 * Null means post right away through the platform API; otherwise the message is scheduled for
	 * this calendar's date, hour and minute.
	 */
	private Calendar sendCalendar;
	private OnCurrentUserSendedListener listener;
	/**
	 * Shared by the outer class and the task: showProgress creates it and onPostExecute dismisses
	 * and clears it.
	 */
	private ProgressDialog m_pDialog;

	public ContentSendMessageSyncModel(Context context, PPUser currentUser,
			PPMessage message, Calendar sendCalendar,
			OnCurrentUserSendedListener listener) {
		this.context = context;
		this.currentUser = currentUser;
		this.listener = listener;
		this.message = message;
		this.sendCalendar = sendCalendar;
		// The send starts inside the constructor, so it must be built where AsyncTask.execute is
		// allowed, and context must be an Activity because the summary step casts it.
		sendMessage();

	}

	/**
	 * Each call starts a new task, so calling it again after construction sends to every account
	 * again.
	 */
	public void sendMessage() {
		AsyncSendTask task = new AsyncSendTask();
		task.execute();

	}

	class AsyncSendTask extends AsyncTask<Object, String, Void> {
		/**
		 * Filled in onPreExecute on the main thread before doInBackground walks it.
		 */
		private List<PPUser> syncUsers = new ArrayList<PPUser>();
		/**
		 * Summary text, one line per account in send order.
		 */
		private StringBuilder sb = new StringBuilder();
		private Boolean currentUserSendSuccess = false;
		/**
		 * 1-based number of the send that has just finished, shown in the progress text and used
		 * as the progress value.
		 */
		private int currentSize = 1;

		@Override
		protected Void doInBackground(Object... paramet2erss) {
			// The current user goes first, so its result is always the first progress update.
			sendMessage(currentUser);
			for (PPUser user : syncUsers) {
				sendMessage(user);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (m_pDialog != null) {
				m_pDialog.dismiss();
				m_pDialog = null;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(R.drawable.ic_dialog_alert);
			builder.setTitle("提示");
			// The cast throws if context is not an Activity; a finishing activity gets no dialog
			// and the listener is never called.
			Activity activity = (Activity) context;
			if (activity != null && !activity.isFinishing()) {
				builder.setMessage(sb.toString());
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (listener != null) {
									// The listener learns only whether the current user's send
									// worked, not how the sync accounts fared.
									listener.onSended(currentUserSendSuccess);
								}

							}
						});
				AlertDialog dialog = builder.create();
				// Not cancelable, so the listener is reached only through the button.
				dialog.setCancelable(false);
				dialog.show();
			}

		}

		@Override
		protected void onProgressUpdate(String... values) {
			// With two sync accounts the maximum is 3, and the three updates set progress to 1, 2
			// and 3.
			m_pDialog.setMessage("第" + currentSize + "条微博发送完成...");
			m_pDialog.setProgress(currentSize);
			currentSize++;

			// The order matches the publishProgress calls: account, nick, success as text, reason.
			String account = values[0];
			String nick = values[1];
			String success = values[2];
			String reson = values[3];

			String successReson = "定时发送成功!";
			if (sendCalendar == null) {
				successReson = "发送成功!";
			}
			// Success comes as a Boolean turned into a string, so it is compared with the text
			// "false".
			if (success.equals("false")) {
				sb.append(nick + " " + reson);
			} else {
				if (account.equals(currentUser.getAccount())) {
					currentUserSendSuccess = true;
				}
				sb.append(nick + " " + successReson);
			}
			sb.append("\n");
		}

		@Override
		protected void onPreExecute() {
			// Only bound accounts whose account string appears in the current user's sync list are
			// kept, in bound-list order.
			List<String> userAccounts = ContentSyncAccountManager
					.getContentSyncAccountList(currentUser.getAccount());
			List<PPUser> users = ProjectAccountHelp.getBindAccountList(context);
			for (PPUser user : users) {
				if (userAccounts.contains(user.getAccount())) {
					syncUsers.add(user);
				}
			}

			// One extra step for the current user, who is not in syncUsers.
			showProgress(syncUsers.size() + 1);
		}

		/**
		 * Progress Dialog
		 * 
		 * @param size
		 *            进度最大值
		 */
		private void showProgress(int size) {
			if (m_pDialog == null || !m_pDialog.isShowing()) {
				m_pDialog = new ProgressDialog(context);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				m_pDialog.setMax(size);
				m_pDialog.setMessage("正在发送...");
				m_pDialog.setProgress(0);
				m_pDialog.setCancelable(false);
				m_pDialog.setTitle("提示");
				m_pDialog.show();
			}
		}

		/**
		 * Stored per-account app data wins when it exists with a non-empty key; otherwise the
		 * built-in key pair for the user's type is used with the user's own tokens, and types
		 * outside 1 to 4 leave key and secret null.
		 */
		private void sendMessage(PPUser user) {
			String appKey = null;
			String appSecret = null;
			String token = null;
			String token_secret = null;
			UserTokenInfo innerappkeyInfo = ListenerHandler_From
					.getAppNameAppKeyData(context, user.getAccount());
			if (innerappkeyInfo == null
					|| innerappkeyInfo.getApp_key().equals("")) {
				switch (user.getType()) {
				case 1:/* 新浪微博的情况 */
					appKey = AppKeyManger.SINA_APP_PP[0];
					appSecret = AppKeyManger.SINA_APP_PP[1];
					break;
				case 2:/* 腾讯的情况 */
					appKey = AppKeyManger.TENCENT_APP[0];
					appSecret = AppKeyManger.TENCENT_APP[1];
					break;
				case 3:
					appKey = AppKeyManger.WANGYI_APP[0];
					appSecret = AppKeyManger.WANGYI_APP[1];
					break;
				case 4:
					appKey = AppKeyManger.SOHU_APP[0];
					appSecret = AppKeyManger.SOHU_APP[1];
					break;
				default:
					break;
				}
				token = user.getToken();
				token_secret = user.getToken_secret();
			} else {
				appKey = innerappkeyInfo.getApp_key();
				appSecret = innerappkeyInfo.getApp_secret();
				token = innerappkeyInfo.getUser_token();
				token_secret = innerappkeyInfo.getUser_token_secret();
			}
			// The calendar alone picks the path: immediate post or scheduled request.
			if (sendCalendar == null) {
				officeSend(appKey, appSecret, token, token_secret,
						ContentSendMessageSyncModel.this.message, user);
			} else {
				ppSend(user);
			}

		}

		private void officeSend(String appKey, String appSecret, String token,
				String token_secret, PPMessage ppmessage, PPUser user) {
			String message = "";
			String imageUrl = "";
			if (message != null) {
				if (ppmessage.getText() == null) {
					message = "";
				} else {
					message = ppmessage.getText();
				}
				if (ppmessage.getImageUrl() == null) {
					imageUrl = "";
				} else {
					imageUrl = ppmessage.getImageUrl();
				}
			}

			// With no small image the big image URL is used as is; a small image path loses its
			// ".thumb.jpg" part and is put after the media base, so "a/b.thumb.jpg" becomes the
			// base plus "a/b".
			if (imageUrl.equals("") && ppmessage.getBigImageUrl() != null) {
				imageUrl = ppmessage.getBigImageUrl();
			} else if (!imageUrl.equals("")) {
				imageUrl = "http://media.example/data/attachment/weibo/"
						+ imageUrl.replace(".thumb.jpg", "");
			}

			OfficeApi http = OfficeApiFactory.createOfficeApi(user, context);

			NetWorkBackMessage<Boolean> pCallbackValue = http
					.oAuthSendMessage(user, appKey, appSecret, token,
							token_secret, message, new double[] { 0, 0 },
							imageUrl, false);
			publishProgress(user.getAccount(), user.getNick(),
					pCallbackValue.getSuccess() + "",
					pCallbackValue.getReason());
		}

		/**
		 * Types 3 to 6 are turned down without a network call, with a reason naming their
		 * platform; every branch still publishes, so the progress count reaches its maximum.
		 */
		private void ppSend(PPUser user) {
			NetWorkBackMessage<String> pCallbackValue = new NetWorkBackMessage<String>();

			pCallbackValue.setSuccess(false);
			if (user.getType() == 4 || user.getType() == 3
					|| user.getType() == 6 || user.getType() == 5) {
				String backname = "网易";
				// The outer test limits the type to 3 to 6, so every case here replaces the
				// default name.
				switch (user.getType()) {
				case 3:
					backname = "网易";
					break;
				case 4:
					backname = "搜狐";
					break;
				case 5:
					backname = "人人";
					break;
				case 6:
					backname = "QQ空间";
					break;
				default:
					break;
				}
				pCallbackValue.setReason(backname + "账号暂时不支持定时功能");
			} else {

				String messageStr = "";
				String imageUrl = "";
				if (message != null) {
					if (message.getText() == null) {
						messageStr = "";
					} else {
						messageStr = message.getText();
					}
					if (message.getImageUrl() == null) {
						imageUrl = "";
					} else {
						imageUrl = message.getImageUrl();
					}
				}

				PPHttpRequest httpRequest = new PPHttpRequest();

				try {
					// The date is sent as yyyy-MM-dd and hour and minute as unpadded numbers, so
					// 09:05 gives "9" and "5".
					boolean result = httpRequest
							.sendContentLibraryMessage(
									user,
									messageStr,
									TimerFormatter.getFormattedDate(
											sendCalendar.getTimeInMillis(),
											"yyyy-MM-dd"),
									String.valueOf(sendCalendar
											.get(Calendar.HOUR_OF_DAY)),
									String.valueOf(sendCalendar
											.get(Calendar.MINUTE)), "1",
									String.valueOf(message.getId()), imageUrl,
									"", true);

					// Success starts false, so an exception leaves the send marked as failed.
					pCallbackValue.setSuccess(result);
					if (!result) {
						pCallbackValue.setReason("定时发送失败!");
					}
				} catch (Exception e) {
					// An exception sets its message as the reason; a plain false result gets a failure message.
					pCallbackValue.setReason(e.getMessage());
					e.printStackTrace();
				}

			}

			publishProgress(user.getAccount(), user.getNick(),
					pCallbackValue.getSuccess() + "",
					pCallbackValue.getReason());
		}
	}

	/**
	 * Called once, after the user confirms the summary dialog.
	 */
	public interface OnCurrentUserSendedListener {
		public void onSended(boolean success);
	}

}
