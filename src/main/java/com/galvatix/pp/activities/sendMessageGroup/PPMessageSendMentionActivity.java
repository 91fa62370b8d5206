/*
 * Screen for writing a reply that mentions another user's message and sending it, optionally
 * followed by a repost of the same text. onCreate builds the view helper, restores the target
 * message from saved state or the intent, loads the home account, then wires the counters, face
 * panel and prefilled text in that order. The send button runs start_mention, which checks the
 * text, picks credentials and calls mention on a background task. If that succeeds and syncForward
 * is set, officeSendWeibo reposts the text before the screen closes. The face panel and soft
 * keyboard are switched against each other through the shared help object.
 */
package com.galvatix.pp.activities.sendMessageGroup;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.bean.NetWorkBackMessage;
import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.sendMessageModel.ListenerHandler_From;
import com.galvatix.pp.activities.sendMessageModel.SendMessageViewHelp;
import com.galvatix.pp.activities.ui.model.faceModel.FaceUtil;
import com.galvatix.pp.application.MyApplication;
import com.galvatix.pp.config.AppKeyManger;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.config.TencentAccountNickMap;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;
import com.galvatix.pp.tasks.util.AsyncCallBack;
import com.galvatix.pp.tasks.util.AsyncTaskUtils;
import com.galvatix.pp.tasks.util.MyCallable;
import com.galvatix.pp.utils.OperateUtil;
import com.galvatix.pp.utils.TopticUtil;
import com.galvatix.pp.views.WaitDialog;
import com.galvatix.pp.views.theme.ThemeManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PPMessageSendMentionActivity extends PPMessageSend implements
		View.OnClickListener {
	/**
	 * Message being replied to, or null when neither source supplies one; it is written back in
	 * onSaveInstanceState so it survives recreation.
	 */
	private PPMessage mMessage;
	/**
	 * Home account read in onCreate; init and initFace use its account and type, so it must be set
	 * before they run.
	 */
	private PPUser user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mention);

		// Must come first because it creates help, which every later step dereferences.
		initUi();

		// A saved bundle takes priority over the intent so a recreated screen keeps the message it
		// already had.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("message")) {
			mMessage = savedInstanceState.getParcelable("message");
		} else {
			mMessage = getIntent().getParcelableExtra("message");
		}

		user = ProjectAccountHelp.getHomeAccount(PPMessageSendMentionActivity.this);

		init();

		initFace();

		initData();

		initHeadAccount();
		
		// Returning false leaves the touch to the EditText's normal handling; the listener only
		// closes the face panel so it does not stay open under the keyboard.
		help.getView().send_et.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (help.getView().face_layout.getVisibility() == View.VISIBLE) {
						help.getView().face_layout.setVisibility(View.GONE);
					}
				}
				return false;
			}
		});

	}

	private void initHeadAccount() {
		help.getView().accountsView.setVisibility(View.VISIBLE);
		help.getView().accountsView.setAnchor(help.getView().top);
		help.getView().accountsView.setShowEnable(false);
	}

	private void initUi() {
		help = new SendMessageViewHelp(this);
		help.getView().btn_menu.setVisibility(View.VISIBLE);
		help.getView().btn_function.setText(getResources().getString(R.string.send));
		setTheme();
 
	}

	private void initData() {
		// Prefill happens only for a "feedback" intent carrying a message that has a source; in
		// any other case the editor starts empty.
		if (!getIntent().hasExtra("feedback") || mMessage==null || null==mMessage.getSource()){
			return;
		}
		// Type 2 rewrites each mentioned nick into an account name and prefixes "|| @account:";
		// every other type just appends "回复@nick:".
		if(mMessage.getUser().getType() == 2){
			// Matches "@" followed by one or more CJK characters (U+4E00 to U+9FA5) or word
			// characters up to a word boundary; in "hi @abc there" the match is "@abc", giving
			// findNick "abc".
			String regex = "@([\\u4e00-\\u9fa5]|\\w)+\\b";
			Pattern pTencent = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
			String text = mMessage.getText();
			Matcher mTencent = pTencent.matcher(text);
			while (mTencent.find()) {
				String findNick = mTencent.group().replace("@", "");
				String account = TencentAccountNickMap.getAccountFromNick(findNick);
				Log.e("xxxxxxx", "findNick: " + findNick
						+ " account: " + account);
				// String.replace changes every occurrence of the nick in text; the matcher still
				// scans the original string, so these edits do not shift later matches.
				text = text.replace(findNick, account);
			}
			// setText replaces the whole editor content, whereas the other branch appends to it.
			help.getView().send_et.setText("||" + " @" + mMessage.getUser().getAccount() + ":" + text);
		}else{
			help.getView().send_et.append("回复@" + mMessage.getUser().getNick() + ":");
		}
		
	}

	private void initFace() {
		// Face selections are inserted into send_et, and the face set depends on the account type.
		FaceUtil.initFace(this, help.getView().faceView, user.getType(), help.getView().send_et);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The keyboard is reopened on every resume, not only the first.
		help.getView().showSoftKeyboard();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("message", mMessage);
	}

	@Override
	protected void onDestroy() {
		// Keyboard is dismissed before super.onDestroy so the view is still usable.
		help.getView().dismissSoftKeyboard();
		super.onDestroy();

	}

 
	private void init() {
		help.getView().send_et.setHint(null);
		OperateUtil.handleClearAction(this, help.getView().text_size, help.getView().send_et);
		OperateUtil.handleOnTextChange(this, help.getView().send_et, help.getView().text_size);

		// Per-account key data; start_mention prefers it over the built-in app keys.
		help.getElem().appkeyInfo = ListenerHandler_From.getAppNameAppKeyData(this, user.getAccount());
	}

	@Override
	public void onClick(View v) {
		// Shared clicks go through help.excute first; the switch then adds this screen's handling
		// for the same view.
		super.help.excute(v);
		switch (v.getId()) {
		case R.id.btn_menu:
			help.getView().dismissSoftKeyboard();
			finish();
			break;
		case R.id.btn_function:
			start_mention();
			break;
		case R.id.face_bt:
			// When the panel is hidden, the keyboard is closed and the UI thread pauses 10 ms
			// before the panel is shown; otherwise the panel is hidden and the keyboard reopened.
			if (help.getView().face_layout.getVisibility() == View.GONE) {
				help.getView().dismissSoftKeyboard();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				help.getView().face_layout.setVisibility(View.VISIBLE);
			} else {
				help.getView().face_layout.setVisibility(View.GONE);
				help.getView().showSoftKeyboard();
			}
			break;
		// The topic button resets the function button's label to "send" and restores its themed
		// background.
		case R.id.topic_bt:
			help.getView().btn_function.setText(MyApplication.getInstance().getResources()
					.getString(R.string.send));
			ThemeManager.setBackgroundResource(help.getView().btn_function,
					ThemeManager.selector_button_func);
			break;
		default:
			break;
		}
	}

	private void start_mention() {
		// Any characters beyond the length limit block sending; a count of 0 means the text fits.
		int overflowCount = OperateUtil.getOverFlowSize(help.getView().send_et);
		if (overflowCount > 0) {
			Toast.makeText(this, R.string.text_size_overflow, Toast.LENGTH_SHORT)
					.show();
		} else {
			final String send_message = help.getView().send_et.getText()
					.toString();
			// Text that is only whitespace is treated as empty.
			if (send_message.trim().equals("")) {
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				WaitDialog.showDialog(PPMessageSendMentionActivity.this, "正在发送中...", true);
				// Local user shadows the field and is re-read from the account helper at send
				// time.
				final PPUser user = ProjectAccountHelp.getHomeAccount(PPMessageSendMentionActivity.this);
				String app_key = "";
				String app_secret = "";
				String token = "";
				String token_secret = "";

				// Stored key data with a non-empty app key wins. Otherwise type 1 uses SINA_APP_PP
				// and any other type uses TENCENT_APP, with the user's own token pair.
				if (help.getElem().appkeyInfo != null
						&& !help.getElem().appkeyInfo.getApp_key().equals("")) {
					app_key = help.getElem().appkeyInfo.getApp_key();
					app_secret = help.getElem().appkeyInfo.getApp_secret();
					token = help.getElem().appkeyInfo.getUser_token();
					token_secret = help.getElem().appkeyInfo.getUser_token_secret();
				} else {
					if (user.getType() == 1) {
						app_key = AppKeyManger.SINA_APP_PP[0];
						app_secret = AppKeyManger.SINA_APP_PP[1];
					} else {
						app_key = AppKeyManger.TENCENT_APP[0];
						app_secret = AppKeyManger.TENCENT_APP[1];
					}
					token = user.getToken();
					token_secret = user.getToken_secret();
				}
				// Final copies let the anonymous callables capture the chosen credentials.
				final String finalAppKey = app_key;
				final String finalAppSecret = app_secret;
				final String finalToken = token;
				final String finalTokenSecret = token_secret;

				AsyncTaskUtils.doAsync(
						new MyCallable<NetWorkBackMessage<String>>() {

							@Override
							public NetWorkBackMessage<String> call(
									AsyncTask<Void, Integer, NetWorkBackMessage<String>> pAsyncTask) {
								// Runs off the UI thread; onCallback below receives its result
								// afterwards.
								OfficeApi http = OfficeApiFactory.createOfficeApi(user, PPMessageSendMentionActivity.this);
								return http.mention(user, mMessage,
										send_message,
										finalAppKey, finalAppSecret, finalToken,
										finalTokenSecret);
							}
						}, new AsyncCallBack<NetWorkBackMessage<String>>() {

							@Override
							public void onCallback(
									NetWorkBackMessage<String> pCallbackValue) {
								if (help == null) {
									help = new SendMessageViewHelp(PPMessageSendMentionActivity.this);
								}
								help.getView().showSoftKeyboard();
								// Success shows the server's message and stores topics from the
								// current text before closing or reposting.
								if (pCallbackValue.getSuccess()) {
									Toast.makeText(PPMessageSendMentionActivity.this,
													pCallbackValue.getBackMessage(),
													Toast.LENGTH_SHORT).show();
									TopticUtil.saveToptic(help.getView().send_et
											.getText().toString(),PPMessageSendMentionActivity.this);
									// With syncForward set, the wait dialog stays up until the
									// repost callback hides it.
									if (help.getElem().syncForward) {
										officeSendWeibo(finalAppKey,
												finalAppSecret, finalToken,
												finalTokenSecret,
												help.getView().send_et
														.getText().toString(),
												mMessage, user);
									} else {
										WaitDialog.hideDialog(PPMessageSendMentionActivity.this);
										finish();
									}
								} else {
									// On failure no toast is shown; the dialog closes and the
									// screen stays open with the text for another try.
									WaitDialog.hideDialog(PPMessageSendMentionActivity.this);
								}
							}
						});
				// Runs right after the task is started, before its callback, which reopens the
				// keyboard.
				help.getView().dismissSoftKeyboard();
			}
		}
	}

	private void officeSendWeibo(final String appKey,
			final String appSecret, final String token,
			final String token_secret, final String msg,
			final PPMessage wm, final PPUser user) {
		
	 
		AsyncTaskUtils.doAsync(
				new MyCallable<NetWorkBackMessage<String>>() {

					@Override
					public NetWorkBackMessage<String> call(
							AsyncTask<Void, Integer, NetWorkBackMessage<String>> pAsyncTask) {
						OfficeApi http = OfficeApiFactory.createOfficeApi(user, PPMessageSendMentionActivity.this);
						return http.oAuthRepostMessage(user,appKey,
								appSecret, token, token_secret, msg, wm);
					}
				}, new AsyncCallBack<NetWorkBackMessage<String>>() {

					@Override
					public void onCallback(
							NetWorkBackMessage<String> pCallbackValue) {
						// The dialog is hidden whether or not the repost succeeded.
						WaitDialog.hideDialog(PPMessageSendMentionActivity.this);
						if (pCallbackValue.getSuccess()) {
							Toast.makeText(PPMessageSendMentionActivity.this, "转播成功",
									Toast.LENGTH_SHORT).show();
							TopticUtil.saveToptic(msg,PPMessageSendMentionActivity.this);
							if (help == null) {
								help = new SendMessageViewHelp(PPMessageSendMentionActivity.this);
								help.getView().dismissSoftKeyboard();
							}
							// Only success closes the screen; failure shows the returned reason
							// and keeps the text.
							finish();
						} else {
							Toast.makeText(PPMessageSendMentionActivity.this,
									pCallbackValue.getReason(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are forwarded to the helper.
		if (resultCode == RESULT_OK) {
			// 访问上级Activity 的变量
			help.callBack(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// An open face panel takes the first Back press, which is consumed; later presses get
		// default handling.
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& help.getView().face_layout.getVisibility() == View.VISIBLE) {
			help.getView().face_layout.setVisibility(View.GONE);
			bRet = true;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
	
	@Override
	public void onPause() {
		// The panel is closed on pause so it is not left open when the screen returns.
		help.getView().face_layout.setVisibility(View.GONE);
		super.onPause();
	}

}
