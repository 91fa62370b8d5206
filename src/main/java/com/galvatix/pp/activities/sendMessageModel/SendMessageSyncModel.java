/*
 * Sends the message box text, with an optional picture, from the current account and then from
 * each sync account, and reports one result line per account. sendMessage blocks repeat sends and
 * validates the text, then start disables the controls and runs AsyncSendTask. onPreExecute sizes
 * a progress dialog, and doInBackground sends account by account. onProgressUpdate gathers each
 * account's result, and onPostExecute re-enables the controls, deletes the resized picture copy
 * and shows a summary dialog. isRegularySend picks between an immediate send through OfficeApi and
 * a scheduled send through PPHttpRequest. localFilePath, type and the task's Imageurl carry
 * picture state from one account to the next.
 */
package com.galvatix.pp.activities.sendMessageModel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.bean.NetWorkBackMessage;
import com.bean.PPMessage;
import com.bean.PPUser;
import com.bean.UserTokenInfo;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.MainMenuActivity;
import com.galvatix.pp.config.AppKeyManger;
import com.galvatix.pp.config.DraftsCache;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;
import com.galvatix.pp.net.PPHttpRequest;
import com.galvatix.pp.utils.ImageUtil;
import com.galvatix.pp.utils.OperateUtil;
import com.galvatix.pp.utils.TopticUtil;

import java.io.File;
import java.util.List;

public class SendMessageSyncModel {

	private Context context;
	private PPUser currentUser;
	/**
	 * Path of the resized copy of a local picture, reused by later accounts of the same type and
	 * deleted in onPostExecute unless it is the original picture.
	 */
	private String localFilePath;
	/**
	 * Account type of the last account that sent a picture; it starts at 0, so the first
	 * local-picture send always makes a resized copy.
	 */
	private int type;
	/**
	 * Progress dialog created by showProgress and dismissed and nulled in onPostExecute.
	 */
	private ProgressDialog m_pDialog;
	private SendMessageViewHelp help;

	public SendMessageSyncModel(Context context,SendMessageViewHelp help , PPUser currentUser) {
		this.context = context;
		this.currentUser = currentUser;
		this.help = help;
	}
	
	public void sendMessage(){
		// isSending is set by setButtonEnable(false) until onPostExecute, so taps made while a
		// task runs start nothing.
		if(help.getElem().isSending){
			return;
		}
		
		if(!check()){
			return;
		}
		
		start();
	}
	
	/**
	 * Returns true only when the text is non-blank and OperateUtil reports no overflow; otherwise
	 * it shows a toast and returns false.
	 */
	private boolean check(){

		boolean result = false;
		
		String msg = help.getView().send_et.getText().toString();
		
		if(msg.trim().equals("")){
			Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
		}else{
			int overflowCount = OperateUtil.getOverFlowSize(help.getView().send_et);
			if(overflowCount > 0){
				Toast.makeText(context, context.getResources().getString(R.string.text_size_overflow), Toast.LENGTH_SHORT).show();
			}else{
				result = true;
			}
		}
		
		return result;
		
	}

	private void start() {
		// Controls are locked and isSending is set before the task starts; onPostExecute is what
		// unlocks them.
		setButtonEnable(false);
		help.getView().dismissSoftKeyboard();
		
		AsyncSendTask task = new AsyncSendTask();
		task.execute();
	}

	private void setButtonEnable(Boolean enable) {
		
		// isSending is always the inverse of enable.
		help.getElem().isSending = !enable;
		
		help.getView().btn_menu.setClickable(enable);
		help.getView().btn_function.setClickable(enable);
		help.getView().ll_showfrom_layout.setClickable(enable);
		help.getView().addonPicFrame.setClickable(enable);
		help.getView().addonPic.setClickable(enable);
		help.getView().smallpic.setClickable(enable);
		help.getView().icon_picdel.setClickable(enable);
		help.getView().text_size.setClickable(enable);
		help.getView().accountsView.setShowEnable(enable);
		help.getView().send_et.setClickable(enable);
		help.getView().camera.setClickable(enable);
		help.getView().face_bt.setClickable(enable);
		help.getView().add_friend.setClickable(enable);
		help.getView().topic_bt.setClickable(enable);
		help.getView().timer_bt.setClickable(enable);
		help.getView().timer_bt_text.setClickable(enable);
		help.getView().more_weibo_sync.setClickable(enable);
		help.getView().photo.setClickable(enable);
	}
	
	//for test
	private void forTest(){
		List<PPUser> syncUsers = help.getElem().syncUsers;
	}
	
	/**
	 * Makes a new dialog only when none is showing, with its maximum set to the number of accounts
	 * and cancelling turned off.
	 */
	private void showProgress(int size){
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
	 * A new task is made for every send, so its fields start fresh. doInBackground runs on a
	 * worker thread, while the other overrides run on the UI thread, as AsyncTask does.
	 */
	class AsyncSendTask extends AsyncTask<Object, String, Void> {

		/**
		 * Gathers one result line per account for the summary dialog.
		 */
		private StringBuilder sb = new StringBuilder();
		/**
		 * Turned false by any failed account; the OK button then only closes the dialog, leaving
		 * the text and the draft in place.
		 */
		private Boolean allSuccess = true;
		private String Imageurl = "";
		/**
		 * Starts at 1 for the current account; onPreExecute adds the sync users, so 2 sync users
		 * make a maximum of 3.
		 */
		private int size = 1;
		/**
		 * 1-based number of the next account to be reported.
		 */
		private int currentSize = 1;
				
		@Override
		protected Void doInBackground(Object... arg0) {
			// The current account goes first, then the sync users in list order. Each sendMessage
			// call publishes exactly one progress update, so the count reaches size.
			sendMessage(currentUser);
			
			SendMessageSyncModel.this.forTest();
			
			if (help.getElem().syncUsers != null) {
				for (PPUser user : help.getElem().syncUsers) {
					sendMessage(user);
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			setButtonEnable(true);
			
			if (m_pDialog != null && m_pDialog.isShowing()) {
				m_pDialog.dismiss();
				m_pDialog = null;
			}
			// Deletes the resized copy only when both files exist and the copy is not the picture
			// itself.
			if (help.getElem().localPic 
					&& localFilePath != null
					&& help.getElem().picTmpPath != null) {
				File fileTemp = new File(localFilePath);
				File fileOrg = new File(help.getElem().picTmpPath);

				if (fileTemp != null && fileOrg != null && fileTemp.exists()
						&& fileOrg.exists()) {
					// Same path means the file is the user's own picture, so it is kept.
					if (fileTemp.getAbsolutePath().equals(fileOrg.getAbsolutePath())) {
					} else {
						fileTemp.delete();
					}
				}
			}

			help.getView().dismissSoftKeyboard();

			// Runs before clear() in the OK handler, so the sent text is still in the box.
			TopticUtil.saveToptic(help.getView().send_et.getText().toString(), context);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setIcon(R.drawable.ic_dialog_alert);
            builder.setTitle("提示");
	    	final Activity activity = (Activity) context;
	    	
	    	// If the activity is finishing, no dialog is shown, so neither the clearing nor the
	    	// draft removal in the OK handler happens.
	    	if(activity == null || activity.isFinishing()){
	    		return;
	    	}
	    	builder.setMessage(sb.toString());
	    	
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	
	            	dialog.dismiss();
	            	// Only when every account succeeded: MainMenuActivity is cleared for a new
	            	// message, any other activity returns RESULT_OK and finishes, and the draft
	            	// with driftsId is removed.
	            	if (allSuccess) {
	            		if(activity instanceof MainMenuActivity){
	            			clear();
	            		}else{
	            			activity.setResult(Activity.RESULT_OK);
		            		activity.finish();
	            		}
	            		
	            		PPMessage messageDrafts = new PPMessage();
	            		messageDrafts.setDriftsId(help.getElem().driftsId);
	            		//从草稿箱删除消息
	            		DraftsCache.removeDrafts(messageDrafts);
	            	}
	            }
	        });
	    	
	    	AlertDialog dialog = builder.create();
	    	dialog.setCancelable(false);
	    	dialog.show();
			
		}

		/**
		 * Resets the form for the next message: text, picture, timer (back to immediate with
		 * isRegularySend 0) and the GPS data.
		 */
		private void clear(){
			help.getView().send_et.setText("");
			
			help.getElem().picTmpPath = "";
			help.getView().addonPic.setImageBitmap(null);
			help.getView().addonPic.setVisibility(View.INVISIBLE);
			
			help.getView().smallpic.setImageBitmap(null);
			help.getView().smallpic.setVisibility(View.INVISIBLE);
			help.getView().addonPicFrame.setVisibility(View.INVISIBLE);
			help.getElem().isRegularySend = 0;
			help.getView().timer_bt_text.setTextSize(15);
			help.getView().timer_bt_text.setText("");
			help.getView().timer_bt_text.setBackgroundResource(R.drawable.pp_btn_sendmessage_time);
			
			ListenerHandler_LBS.setGPSNull(help);
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			
			// The message and the bar show the number just finished before the counter moves on;
			// for example, the second report shows 2 of 3.
			m_pDialog.setMessage("第" + currentSize + "条微博发送完成...");
			m_pDialog.setProgress(currentSize);
			currentSize++;
			String nick = values[1];
			String success = values[2];
			String reson = values[3];
			
			// A failure is written the same way in both modes; only the success text differs for
			// scheduled sends.
			if (help.getElem().isRegularySend == 1) {// 定时发送提示
				if (success.equals("false")) {// 发送失败
					allSuccess = false;
					sb.append(nick + " " + reson);
				} else {// 发送成功
					sb.append(nick + " " + "定时发送成功!");
				}
			} else {// 普通发送提示
				if (success.equals("false")) {// 发送失败
					allSuccess = false;
					sb.append(nick + " " + reson);
				} else {// 发送成功
					sb.append(nick + " " + "发送成功!");
				}
			}
			sb.append("\n");
		}

		@Override
		protected void onPreExecute() {
			if(help.getElem().syncUsers != null){
				size += help.getElem().syncUsers.size();
			}
			showProgress(size);
		}

		/**
		 * Chooses credentials: stored app key info with a non-empty key supplies the key, secret
		 * and tokens. Otherwise the key pair comes from AppKeyManger by account type and the
		 * tokens come from the user, and types other than 1 to 4 leave the key and secret null.
		 */
		private void sendMessage(PPUser user) {
			UserTokenInfo innerappkeyInfo = ListenerHandler_From
					.getAppNameAppKeyData(context, user.getAccount());
			String appKey = null;
			String appSecret = null;
			String token = "";
			String token_secret = "";

			String msg = help.getView().send_et.getText().toString();
			
			if (innerappkeyInfo == null || innerappkeyInfo.getApp_key().equals("")) {// 普通登录
				switch (user.getType()) {
				case 1:
					appKey = AppKeyManger.SINA_APP_PP[0];
					appSecret = AppKeyManger.SINA_APP_PP[1];
					break;
				case 3:
					appKey = AppKeyManger.WANGYI_APP[0];
					appSecret = AppKeyManger.WANGYI_APP[1];
					break;
				case 2:
					appKey = AppKeyManger.TENCENT_APP[0];
					appSecret = AppKeyManger.TENCENT_APP[1];
					break;
				case 4:
					appKey = AppKeyManger.SOHU_APP[0];
					appSecret = AppKeyManger.SOHU_APP[1];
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

			// 如果不是定时发送
			if (help.getElem().isRegularySend == 0) {
				// isRegularySend 0 means send now through the account's service; any other value
				// schedules the message through ppSend.
				officeSend(appKey, appSecret, token, token_secret, msg,
						help.getElem().picTmpPath, user);
			} else {
				ppSend(user, msg);
			}
		}

		// 官方接口发送
		private void officeSend(String appKey, String appSecret, String token,
				String token_secret, String msg,
				String picTmpPath, PPUser user) {
			// A null or blank path means no picture is attached, and the path is passed on
			// unchanged.
			if (picTmpPath == null || picTmpPath.trim().equals("")) {

			} else {
				if (help.getElem().isPPServicePic) {
					// Builds a full attachment URL from the stored path with ".thumb.jpg" removed;
					// for example, "a/b.thumb.jpg" turns into the base URL followed by "a/b".
					picTmpPath = "http://attachments.example/data/attachment/weibo/"
							+ picTmpPath.replace(".thumb.jpg", "");
				} 
				if (help.getElem().localPic) {
					// When the account type changes, the earlier copy is deleted (unless it is the
					// original) and a new resized copy is made. With the same type, a copy is made
					// only if none exists yet.
					if (type != user.getType()) {
						if (localFilePath != null && !localFilePath.equals(
								new File(help.getElem().picTmpPath).getAbsolutePath())) {
							new File(localFilePath).delete();
						}
						File tempFile = new File(
								ImageUtil.resizeBitmapString(picTmpPath));
						localFilePath = tempFile.getAbsolutePath();
					} else {
						if (localFilePath == null) {
							File tempFile = new File(
									ImageUtil.resizeBitmapString(picTmpPath));
							localFilePath = tempFile.getAbsolutePath();
						}
					}
					picTmpPath = localFilePath;
				}
				// Updated only when a picture is sent, so accounts without one do not affect
				// whether the copy is reused.
				type = user.getType();
			}

			OfficeApi http = OfficeApiFactory.createOfficeApi(user, context);
			NetWorkBackMessage<Boolean> pCallbackValue = http.oAuthSendMessage(
					user, appKey, appSecret, token, token_secret, msg,help.getElem().gps, picTmpPath,
					help.getElem().localPic);
			// Reports the outcome and reason of the service call as "true" or "false" for
			// onProgressUpdate.
			if (pCallbackValue.getSuccess()) {// 发送成功
				publishProgress(user.getAccount(), user.getNick(), "true",
						pCallbackValue.getReason());
			} else {// 发送失败
				publishProgress(user.getAccount(), user.getNick(), "false",
						pCallbackValue.getReason());
			}
		}

		// pp接口发送
		private void ppSend(PPUser user, String msg) {
			// 网易 搜狐 人人 qq空间暂时不能发送定时
			if (user.getType() == 4
					|| user.getType() == 3
					|| user.getType() == 6
					|| user.getType() == 5) {
				String backname = "网易";
				switch (user.getType()) {
				case 4:
					backname = "搜狐";
					break;
				case 3:
					backname = "网易";
					break;
				case 6:
					backname = "QQ空间";
					break;
				case 5:
					backname = "人人";
					break;
				}
				NetWorkBackMessage<String> pCallbackValue = new NetWorkBackMessage<String>();
				pCallbackValue.setSuccess(false);
				pCallbackValue.setReason(backname + "账号暂时不支持定时功能");

				publishProgress(user.getAccount(), user.getNick(), "false",
						pCallbackValue.getReason());
			} else {
				PPHttpRequest httpRequest = new PPHttpRequest();
				// Imageurl persists across users in this task, so a local picture is uploaded
				// once. A "false" result is reported as a failure for this user, is not sent, and
				// is cleared so the next user uploads again.
				if (help.getElem().isPPServicePic) {
					// A server picture uses serviceUrl when it is set and picTmpPath otherwise,
					// and this is done again for every account.
					if (help.getElem().serviceUrl.equals("")) {
						Imageurl = help.getElem().picTmpPath;
					}else{
						Imageurl = help.getElem().serviceUrl;
					}
				} else if (Imageurl.equals("")
						&& help.getElem().picTmpPath != null
						&& !help.getElem().picTmpPath.equals("")) {
					Imageurl = httpRequest
							.sendImgAndGetUrl(ImageUtil.resizeBitmapString(help.getElem().picTmpPath), user.getType());
					if (Imageurl.equals("false")) {
						publishProgress(user.getAccount(), user.getNick(),
								"false", "");
						Imageurl = "";
						return;
					}
				}
				// Schedules the message for the chosen date, hour and minute, with Imageurl left
				// empty when there is no picture.
				NetWorkBackMessage<String> pCallbackValue = httpRequest.sendMessage(
						user, msg, help.getElem().send_date, help.getElem().send_hour,
						help.getElem().send_minute, "1", Imageurl);
				if (pCallbackValue.getSuccess()) {// 发送成功
					publishProgress(user.getAccount(), user.getNick(), "true",
							pCallbackValue.getReason());
				} else {// 发送失败
					publishProgress(user.getAccount(), user.getNick(), "false",
							pCallbackValue.getReason());
				}
			}
		}
	}
	
}
