/*
 * Activity that composes a post to be sent at once, built around one SendMessageViewHelp that
 * holds both the views and the shared Element state. onCreate runs initAll to create that helper
 * and wire it to the home account. On a fresh launch only, it fills the edit text and picture
 * preview from intent extras and may open the camera. Clicks go first to the helper's registered
 * handlers by view ID, then to the cases handled here. The send button builds a
 * SendMessageSyncModel for whichever account is selected at that moment.
 */
package com.galvatix.pp.activities.sendMessageGroup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.sendMessageModel.ListenerHandler_From;
import com.galvatix.pp.activities.sendMessageModel.ListenerHandler_MoreSync;
import com.galvatix.pp.activities.sendMessageModel.SendMessageSyncModel;
import com.galvatix.pp.activities.sendMessageModel.SendMessageViewHelp;
import com.galvatix.pp.activities.ui.model.faceModel.FaceUtil;
import com.galvatix.pp.activities.views.PPAccountsView;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.utils.ImageUtil;
import com.galvatix.pp.utils.MobileInfo;
import com.galvatix.pp.utils.OperateUtil;

import java.io.File;

public class PPMessageSendNowActivity extends PPMessageSend implements View.OnClickListener {

	/**
	 * Account the post is sent as. initAll sets it to the home account, and the account popup
	 * replaces it; the face panel and the sync and source display are rebuilt for the new value.
	 */
	private PPUser mWeiBoUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendmessage);
		// Must run before any extra is read, because it creates help, which every later step uses.
		this.initAll();
		// Extras are applied only on first creation; when the activity is recreated from saved
		// state, this seeding is skipped.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			if (intent.hasExtra("operate")) {
				help.getView().send_et
						.append("#" + intent.getStringExtra("operate") + "# ");
				// Removing the extra once it is used stops a later read of the same intent from
				// appending the topic again.
				intent.removeExtra("operate");
				help.getView().accountsView.setShowEnable(false);
			}
			if (intent.hasExtra("user")) {
				PPUser user = intent.getParcelableExtra("user");
				// Type 1 accounts are mentioned by nickname and all other types by account name,
				// matching the branch in the account-change listener below.
				if (user.getType() == 1) {
					help.getView().send_et.append("@" + user.getNick() + " ");
				} else {
					help.getView().send_et.append("@" + user.getAccount() + " ");
				}
				intent.removeExtra("user");
				help.getView().accountsView.setShowEnable(false);
			}
			// Both "pic" and the share-stream extra (when "pic" is also present) lead to
			// initMessage, which always takes the path from "pic".
			if (intent.hasExtra("pic")) {
				initMessage(intent);
			}
			if (intent.hasExtra("text")) {
				String text = intent.getStringExtra("text");
				help.getView().send_et.append(text);
			}
			if (intent.hasExtra("sendweibo")) {
				// "feedback" appends device info and any other value appends share text; both read
				// mWeiBoUser, which initAll has already set.
				if (intent.getStringExtra("sendweibo").equals("feedback")) {
					help.getView().send_et
							.append(MobileInfo.getMobileInfo(mWeiBoUser, this));
				} else {
					help.getView().send_et.append(MobileInfo.getSharePP(mWeiBoUser));
				}
			}
			if (intent.hasExtra("android.intent.extra.STREAM") && intent.hasExtra("pic")) {
				initMessage(intent);
			}
			// The extra is removed before the camera opens, so reading the same intent again does
			// not reopen it.
			if (intent.hasExtra("WIDGET_TAG")) {
				intent.removeExtra("WIDGET_TAG");
				help.camera();
			}
		}
		// Unlike the extras, this runs on every creation, including a restore.
		this.displayMenuLayout();
	}

	/**
	 * Accepts the "pic" path only when the file name has a dot and its last suffix, lowercased, is
	 * in the image list; then, if the file exists, shows one resized bitmap in both preview views.
	 * Example: "a.b.PNG" gives ".png" and is accepted, "notes.txt" and "image" show the
	 * not-an-image toast, and a valid name whose file is gone shows the missing-file toast.
	 */
	private void initMessage(Intent intent) {
		help.getElem().serviceUrl = intent.getStringExtra("servicepic");
		help.getElem().picTmpPath = intent.getStringExtra("pic");
		File tempFile = new File(help.getElem().picTmpPath);
		String tempFileName = tempFile.getName();
		// An empty name or a name with no dot has no suffix to check, so it falls to the rejection
		// toast in the else branch.
		if (!tempFileName.trim().equals("") && tempFileName.contains(".")) {
			// The suffix runs from the last dot, so only the final extension counts.
			String suffix = tempFileName.substring(tempFileName.lastIndexOf("."),
					tempFileName.length()).toLowerCase();
			if (!(suffix.equals(".jpg") || suffix.equals(".jpge")
					|| suffix.equals(".png") || suffix.equals(".bmp")
					|| suffix.equals(".gif") || suffix.equals(".jpeg"))) {
				Toast.makeText(this, "您选择的必须是图片文件！", Toast.LENGTH_LONG).show();
			} else {
				if (tempFile.exists()) {
					// Both previews are cleared before the new bitmap is set, so the old image
					// does not stay on screen while the new one is decoded.
					help.getView().addonPic.setImageBitmap(null);
					help.getView().smallpic.setImageBitmap(null);
					Bitmap bitmap = ImageUtil.resizeBitmap(
							help.getElem().picTmpPath, 100);
					help.getView().addonPic.setImageBitmap(bitmap);
					help.getView().smallpic.setImageBitmap(bitmap);
					help.getView().addonPicFrame.setVisibility(View.VISIBLE);
					help.getView().addonPic.setVisibility(View.VISIBLE);
					help.getView().smallpic.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(this,
							"图片" + tempFile.getName() + "不存在,或已被删除!",
							Toast.LENGTH_LONG).show();
				}
			}
		} else {
			Toast.makeText(this, "您选择的必须是图片文件！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 初始化UI
	 */
	private void initUi() {
		help.getView().btn_menu.setVisibility(View.VISIBLE);
		help.getView().sendmessage_menu_layout.setVisibility(View.VISIBLE);
		help.getView().btn_function.setText(getResources().getString(R.string.ok));
		setTheme();
		initFace();
	}

	/**
	 * Order matters: help must exist before anything else, and mWeiBoUser must be set before
	 * initUi, because initFace reads its type. localPic marks the picture as chosen on the device.
	 */
	private void initAll() {
		help = new SendMessageViewHelp(this);
		help.getElem().localPic = true;
		mWeiBoUser = ProjectAccountHelp.getHomeAccount(this);
		initUi();
		initAction();
		initAccountPopupWindow();
		initSyncAndFrom();
	}

	private void initFace() {
		FaceUtil.initFace(this, help.getView().faceView, mWeiBoUser.getType(),
				help.getView().send_et);
	}

	/**
	 * Anchors the account popup to the top bar. When another account is picked, the face set and
	 * the sync and source display are rebuilt for it.
	 */
	private void initAccountPopupWindow() {
		help.getView().accountsView
				.onNewInstance(help.getView().accountsView);
		help.getView().accountsView.setAnchor(help.getView().top);
		help.getView().accountsView
				.setOnUserChangeListener(new PPAccountsView.OnUserChangeListener() {
					@Override
					public void onUserChanged(PPUser user) {
						mWeiBoUser = user;
						initFace();
						initSyncAndFrom();
						// Only for text seeded from a "sendweibo" extra: swaps the app mention
						// between its two written forms, using one for type 1 accounts and the
						// other for all other types, then clears and re-fills the edit text.
						if (getIntent().hasExtra("sendweibo")) {
							String text = help.getView().send_et
									.getText().toString();
							if (mWeiBoUser.getType() == 1) {
								text = text.replace("@demo-app", "@示例应用");
							} else {
								text = text.replace("@示例应用", "@demo-app");
							}
							help.getView().send_et.setText("");
							help.getView().send_et.append(text);
						}
					}
				});
	}

	private void initSyncAndFrom() {
		ListenerHandler_From.setAppNameAppKeyStatus(this, help, mWeiBoUser);
		ListenerHandler_MoreSync.initSyncUser(this, help, mWeiBoUser);
	}

	private void initAction() {
		OperateUtil.handleClearAction(this, help.getView().text_size,
				help.getView().send_et);
		OperateUtil.handleOnTextChange(this, help.getView().send_et,
				help.getView().text_size);
	}

	@Override
	public void onClick(View v) {
		// Every click is first offered to the helper's ListenerHandlers, each of which acts only
		// when the view ID matches its own. The switch then covers the buttons handled here.
		help.excute(v);
		switch (v.getId()) {
		case R.id.face_bt:
			help.getView().clickFace();
			break;
		case R.id.btn_menu:
			help.getView().mSendingProgress.setVisibility(View.GONE);
			
			help.getView().dismissSoftKeyboard();
			// The screen finishes only when processExit agrees; otherwise it stays open with the
			// progress view and keyboard already hidden.
			if (processExit()) {
				finish();
			}
			break;
		case R.id.btn_function:
			// The isSending flag stops a second send from starting while one is in flight, and
			// clickSendBtn must also return true before a sync model is built.
			if (!help.getElem().isSending) {
				if (help.clickSendBtn()) {
					SendMessageSyncModel sendModel = new SendMessageSyncModel(this, help,
							mWeiBoUser);
					sendModel.sendMessage();
				}
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the helper, and each handler then filters by its own request code.
		help.callBack(requestCode, resultCode, data);
	}

	/**
	 * Returns true only when it actually hid the face panel, and false when the panel was already
	 * hidden.
	 */
	public boolean closeFace() {
		boolean flag = false;
		if (help.getView().face_layout.getVisibility() == View.VISIBLE) {
			help.getView().face_layout.setVisibility(View.GONE);
			flag = true;
		}
		return flag;
	}
}
