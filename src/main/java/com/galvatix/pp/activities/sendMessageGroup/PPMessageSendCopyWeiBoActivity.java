/*
 * Opens the send-message screen prefilled with an existing message so its text and picture can be
 * posted again from the home account or from an account picked in the accounts popup. initAll
 * creates the SendMessageViewHelp that every other method reads through help, so it must run
 * before anything else. It then fills the screen from the "message" or "contextStore" intent
 * extra, and with a "drafts" extra it also restores a scheduled time. A picture address containing
 * http is fetched by the AsyncTask kept in imageTask, and any other path is decoded at once on the
 * UI thread. Clicks go through help, and sending is done by SendMessageSyncModel.
 */
package com.galvatix.pp.activities.sendMessageGroup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.sendMessageModel.ListenerHandler_From;
import com.galvatix.pp.activities.sendMessageModel.ListenerHandler_Photo;
import com.galvatix.pp.activities.sendMessageModel.ListenerHandler_MoreSync;
import com.galvatix.pp.activities.sendMessageModel.ListenerHandler_Time;
import com.galvatix.pp.activities.sendMessageModel.SendMessageSyncModel;
import com.galvatix.pp.activities.sendMessageModel.SendMessageViewHelp;
import com.galvatix.pp.activities.ui.model.faceModel.FaceUtil;
import com.galvatix.pp.activities.views.PPAccountsView;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.utils.ImageUtil;
import com.galvatix.pp.utils.OperateUtil;

import java.util.Calendar;

public class PPMessageSendCopyWeiBoActivity extends PPMessageSend implements
		View.OnClickListener {

	/**
	 * Account used for the face set, the sync users and the source settings; the accounts popup
	 * replaces it when the user switches.
	 */
	private PPUser mWeiBoUser;
	/**
	 * Kept so onActivityResult can cancel the fetch; it stays null when the prefilled picture is
	 * not remote.
	 */
	private AsyncTask<String, Integer, Bitmap> imageTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendmessage);
		initAll();
		displayMenuLayout();
	}

	private void initUi() {
		help.getView().sendmessage_menu_layout.setVisibility(View.VISIBLE);
		help.getView().btn_function.setVisibility(View.VISIBLE);
		help.getView().btn_menu.setVisibility(View.VISIBLE);
		help.getView().btn_function.setText(getResources().getString(R.string.ok));
		help.getView().btn_menu.setOnClickListener(this);
		initFace();
		setTheme();

	}

	private void initAll() {
		// help is created first because initUi, the listeners and initData all go through it;
		// localPic stays false until a local picture decodes.
		help = new SendMessageViewHelp(this);
		mWeiBoUser = ProjectAccountHelp.getHomeAccount(this);
		help.getElem().localPic = false;
		initUi();
		initAction();
		initAccountPopupWindow();
		initSyncAndFrom();
		initMessage();
	}

	private void initMessage() {
		Intent intent = getIntent();
		// "message" wins over "contextStore"; null text or image becomes "" so the equals checks
		// below see no null, and the extra is removed so later reads of this intent skip it.
		if (intent.hasExtra("message")) {
			PPMessage message = intent.getParcelableExtra("message");
			driftsId = message.getDriftsId();
			driftsText = message.getText();
			driftsImage = message.getBigImageUrl();
			if (driftsText == null) {
				driftsText = "";
			}
			if (driftsImage == null) {
				driftsImage = "";
			}
			driftsTimestamp = message.getTimestamp();
			help.getElem().driftsId = driftsId;
			intent.removeExtra("message");
			// For a repost, the source message's text and picture are copied rather than the
			// wrapper's.
			if (message.getSource() != null) {
				initData(message.getSource());
			} else {
				initData(message);
			}
		} else if (intent.hasExtra("contextStore")) {
			PPMessage message = intent.getParcelableExtra("contextStore");
			intent.removeExtra("contextStore");
			String image = message.getImageUrl();
			// imageUrl is preferred and bigImageUrl is the fallback; the choice is written back to
			// bigImageUrl because initData reads only that field, and a non-empty path without
			// "http" is flagged as a service-side file name.
			if (image == null || "".equals(image)) {
				image = message.getBigImageUrl();
			}
			message.setBigImageUrl(image);
			if (image != null && !"".equals(image) && !image.contains("http")) {
				help.getElem().isPPServicePic = true;
			}
			initData(message);
		}
	}

	private void initData(PPMessage copyMessage) {
		help.getView().send_et.append(copyMessage.getText().toString());
		help.getElem().picTmpPath = copyMessage.getBigImageUrl();
		// Only drafts restore a schedule, and only when the timestamp is non-zero.
		if (getIntent().hasExtra("drafts")) {
			if (copyMessage.getIslocalImage() == 0
					&& help.getElem().picTmpPath != null
					&& !help.getElem().picTmpPath.equals("")
					&& !help.getElem().picTmpPath.contains("http")) {
				help.getElem().isPPServicePic = true;
			}
			long time = copyMessage.getTimestamp();
			if (time != 0) {
				Calendar selectedDate = Calendar.getInstance();
				selectedDate.setTimeInMillis(time);

				// Example: month 3, day 5, hour 9, minute 7 give send_hour "09", send_minute "07"
				// and timer text "03-5" newline "09:07"; %te leaves the day unpadded.
				int minute = selectedDate.get(Calendar.MINUTE);
				help.getElem().send_date = String.format("%tY", selectedDate)
						+ "-" + String.format("%tm", selectedDate) + "-"
						+ String.format("%te", selectedDate);
				String mon_date = String.format("%tm", selectedDate) + "-"
						+ String.format("%te", selectedDate);
				help.getElem().send_hour = String.format("%tH", selectedDate);
				help.getElem().send_minute = String.format("%02d", minute);
				help.getView().timer_bt_text.setTextSize(10f);
				help.getView().timer_bt_text.setBackgroundDrawable(null);
				String timerText = mon_date + "\n" + help.getElem().send_hour + ":"
						+ help.getElem().send_minute;
				help.getView().timer_bt_text.setText(timerText);
				// 1 marks a scheduled send
				help.getElem().isRegularySend = 1;
				ListenerHandler_Time.setLBSenable(help, false);
			}
		}
		String image = help.getElem().picTmpPath;
		// A service-side file name is prefixed with a fixed http base so it takes the download
		// branch below.
		if (help.getElem().isPPServicePic) {
			image = "http://images.example/data/attachment/weibo/"
					+ help.getElem().picTmpPath;
		}
		if (image != null && !image.equals("") && image.contains("http")) {
			// The frame and progress bar show while both picture views stay hidden until the fetch
			// ends.
			help.getView().addonPicFrame.setVisibility(View.VISIBLE);
			help.getView().addonPic.setVisibility(View.GONE);
			help.getView().smallpic.setVisibility(View.GONE);
			help.getView().progressBar.setVisibility(View.VISIBLE);
			imageTask = new AsyncTask<String, Integer, Bitmap>() {

				@Override
				protected Bitmap doInBackground(String... params) {// 正在下载......
					String path = params[0];
					return ImageUtil.getCompressBitmapByUrl(4, path);
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					// help is rebuilt if it was lost before the download finished.
					if (help == null || help.getView() == null || help.getView().addonPic == null) {
						help = new SendMessageViewHelp(PPMessageSendCopyWeiBoActivity.this);	
					}
					if (result != null) {
						help.getView().addonPic.setImageBitmap(result);
						help.getView().addonPic.setVisibility(View.VISIBLE);
						help.getView().smallpic.setImageBitmap(result);
						help.getView().smallpic.setVisibility(View.VISIBLE);
						help.getView().progressBar.setVisibility(View.GONE);
					} else {
						help.getView().addonPic.setVisibility(View.VISIBLE);
						help.getView().smallpic.setVisibility(View.VISIBLE);
						help.getView().progressBar.setVisibility(View.GONE);
					}
				}

				// Runs after the cancel in onActivityResult; it restores visibility without
				// touching the bitmaps, leaving the picture that help.callBack applied.
				@Override
				protected void onCancelled() {
					help.getView().addonPic.setVisibility(View.VISIBLE);
					help.getView().smallpic.setVisibility(View.VISIBLE);
					help.getView().progressBar.setVisibility(View.GONE);
					super.onCancelled();
				}
			};
			imageTask.execute(image);
		} else {
			if(help == null || help.getView() == null || help.getView().addonPic == null) {
				help = new SendMessageViewHelp(this);
			}
			// A local path is decoded synchronously; on failure picTmpPath and localPic are
			// cleared so nothing is attached, and on success the path is kept and localPic set.
			if (help.getElem().picTmpPath != null && !help.getElem().picTmpPath.equals("")) {
				help.getView().addonPic.setImageBitmap(null);
				help.getView().smallpic.setImageBitmap(null);
				Bitmap bitmap = ImageUtil.resizeBitmap(image, 100);
				if (bitmap == null) {
					help.getElem().localPic = false;
					help.getElem().picTmpPath = "";
				} else {
					help.getView().addonPic.setImageBitmap(bitmap);
					help.getView().smallpic.setImageBitmap(bitmap);
					help.getView().addonPicFrame.setVisibility(View.VISIBLE);
					help.getView().addonPic.setVisibility(View.VISIBLE);
					help.getView().smallpic.setVisibility(View.VISIBLE);
					help.getElem().localPic = true;
					help.getElem().picTmpPath = image;
				}
				help.getElem().isPPServicePic = false;
			} else {
				help.getView().addonPicFrame.setVisibility(View.GONE);
				help.getView().addonPic.setVisibility(View.GONE);
				help.getView().smallpic.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Uses the current account's type, so it is re-run after an account switch.
	 */
	private void initFace() {
		FaceUtil.initFace(this, help.getView().faceView, mWeiBoUser.getType(), help.getView().send_et);
	}

	private void initAccountPopupWindow() {
		help.getView().accountsView.onNewInstance(help.getView().accountsView);
		help.getView().accountsView.setAnchor(help.getView().top);
		help.getView().accountsView
				.setOnUserChangeListener(new PPAccountsView.OnUserChangeListener() {
					@Override
					public void onUserChanged(PPUser user) {
						// Switching account reloads faces and the sync and source settings for the
						// new user.
						mWeiBoUser = user;
						initFace();
						initSyncAndFrom();

					}
				});
	}

	private void initSyncAndFrom() {
		ListenerHandler_From.setAppNameAppKeyStatus(this, help, mWeiBoUser);
		ListenerHandler_MoreSync.initSyncUser(this, help, mWeiBoUser);
	}

	private void initAction() {
		OperateUtil.handleClearAction(this, help.getView().text_size, help.getView().send_et);
		OperateUtil.handleOnTextChange(this, help.getView().send_et, help.getView().text_size);

	}

	@Override
	public void onClick(View v) {
		// help.excute sees every click before the switch below.
		help.excute(v);
		switch (v.getId()) {
		case R.id.btn_function:
			// isSending and clickSendBtn must both allow it, so a send already running is not
			// started again.
			if (!help.getElem().isSending && help.clickSendBtn()) {
				SendMessageSyncModel sendModel = new SendMessageSyncModel(this,
						help, mWeiBoUser);
				sendModel.sendMessage();
			}

			break;
		case R.id.btn_menu:
			help.getView().mSendingProgress.setVisibility(View.GONE);
			help.getView().dismissSoftKeyboard();
			// processExit decides whether the screen may close.
			if (processExit()) {
				finish();
			}
			break;
		case R.id.face_bt:
			help.getView().clickFace();
			break;
		default:
			break;
		}
	}
	/**
	 * 结束掉读取图片的线程
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For the camera and the album with RESULT_OK, the download is cancelled so its
		// onPostExecute never runs after the returned picture is applied.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ListenerHandler_Photo.REQUEST_TAKE_PICTURE:
			case ListenerHandler_Photo.PHOTOBOX:
				if(imageTask!=null){
					imageTask.cancel(true);	
				}
			}
		}
		// help.callBack receives every result, whatever the result code.
		help.callBack(requestCode, resultCode, data);

	}

}
