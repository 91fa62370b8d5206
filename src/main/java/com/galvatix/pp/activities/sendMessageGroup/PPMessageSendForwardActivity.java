/*
 * Forwards an existing message, taken from saved state or the "message" intent extra, with
 * optional comment text. The send button leads to start_forward, which chooses credentials and
 * either schedules a delayed forward through AsyncMessageForwarder or reposts at once through
 * officeSendWeibo. When syncForward is set, a successful immediate repost or a finished scheduled
 * forward calls mention to post the same text as a comment, and the activity finishes when that
 * succeeds. Without syncForward, a successful immediate repost finishes the activity at once, but
 * a scheduled forward leaves it open.
 */
package com.galvatix.pp.activities.sendMessageGroup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.NetWorkBackMessage;
import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.sendMessageModel.ListenerHandler_From;
import com.galvatix.pp.activities.sendMessageModel.SendMessageViewHelp;
import com.galvatix.pp.activities.ui.model.faceModel.FaceUtil;
import com.galvatix.pp.config.AppKeyManger;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;
import com.galvatix.pp.tasks.AsyncMessageForwarder;
import com.galvatix.pp.tasks.util.AsyncCallBack;
import com.galvatix.pp.tasks.util.AsyncTaskUtils;
import com.galvatix.pp.tasks.util.MyCallable;
import com.galvatix.pp.utils.OperateUtil;
import com.galvatix.pp.utils.TopticUtil;
import com.galvatix.pp.views.WaitDialog;
import com.galvatix.pp.views.theme.ThemeManager;

public class PPMessageSendForwardActivity extends PPMessageSend implements
		View.OnClickListener {

	/**
	 * Message being forwarded; it is saved in onSaveInstanceState, and its user's type picks the
	 * quote prefix, the face set and the empty-text rule.
	 */
	private PPMessage mMessage;
	/**
	 * Home account read at creation; used for the source settings and the fallback tokens.
	 */
	private PPUser user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forward);
		// Saved state is preferred over the intent so a recreated activity keeps the same message.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("message")) {
			mMessage = savedInstanceState.getParcelable("message");
		} else {
			mMessage = getIntent().getParcelableExtra("message");
		}
		user = ProjectAccountHelp.getHomeAccount(this);
		// initUi creates help, which init, initFace, initeditText and initHeadAccount all need.
		initUi();
		init();
		initFace();
		initeditText();
		displayMenuLayout();
		initHeadAccount();
	}

	private void initHeadAccount() {
		help.getView().accountsView.setVisibility(View.VISIBLE);
		help.getView().accountsView.setAnchor(help.getView().top);
		help.getView().accountsView.setShowEnable(false);
		((TextView) findViewById(R.id.sync_text)).setText("作为评论发布");
	}

	private void initUi() {
		help = new SendMessageViewHelp(this);
		help.getView().sendmessage_menu_layout.setVisibility(View.VISIBLE);
		help.getView().btn_menu.setVisibility(View.VISIBLE);
		help.getView().btn_function.setText(getResources().getString(R.string.ok));
		ThemeManager.setBackgroundResource(help.getView().more_weibo_sync_img,
				ThemeManager.pp_btn_sendmessage_more_sync_unable);
		// More-sync is shown as unavailable and made unclickable.
		help.getView().more_weibo_sync.setClickable(false);
		setTheme();

	}

	private void initeditText() {
		// The original's text is quoted only when forwarding a repost; user type 2 gets "||@" with
		// the account, others "//@" with the nick, e.g. nick N and text T give "//@N:T".
		if (mMessage.getSource() != null) {
			if (mMessage.getUser().getType() == 2) {
				help.getView().send_et.append("||@" + mMessage.getUser().getAccount()
						+ ":" + mMessage.getText());
			} else {
				help.getView().send_et.append("//@" + mMessage.getUser().getNick()
						+ ":" + mMessage.getText());
			}
		}
		// Cursor goes to the start so new text lands before the quote.
		help.getView().send_et.setSelection(0);
	}

	private void initFace() {
		FaceUtil.initFace(this, help.getView().faceView, mMessage.getUser().getType(), help.getView().send_et);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("message", mMessage);
	}

	@Override
	protected void onDestroy() {
		help.getView().dismissSoftKeyboard();
		super.onDestroy();
	}

	private void init() {
		// Hint is cleared.
		help.getView().send_et.setHint(null);
		OperateUtil.handleClearAction(this, help.getView().text_size, help.getView().send_et);
		OperateUtil.handleOnTextChange(this, help.getView().send_et, help.getView().text_size);
		ListenerHandler_From.setAppNameAppKeyStatus(this, help, user);

	}

	@Override
	public void onClick(View v) {
		help.excute(v);
		switch (v.getId()) {
		case R.id.btn_function:
			// If syncForward is on with a scheduled send, the user must confirm first because the
			// comment cannot be scheduled; cancelling only closes the dialog.
			if (help.clickSendBtn()) {
				// 1 marks a scheduled send
				if (help.getElem().syncForward && help.getElem().isRegularySend == 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("评论无法定时   是否继续？");
					builder.setPositiveButton("继续",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									start_forward();
									dialog.dismiss();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				} else {
					start_forward();
				}
			}
			break;
		case R.id.btn_menu:
			help.getView().dismissSoftKeyboard();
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

	private void start_forward() {
		help.getView().dismissSoftKeyboard();
		// Three outcomes: text over the limit only shows a toast, type 2 with empty text is
		// refused, and anything else is sent.
		int overflowCount = OperateUtil.getOverFlowSize(help.getView().send_et);
		if (overflowCount > 0) {
			Toast.makeText(this, R.string.text_size_overflow,
					Toast.LENGTH_SHORT).show();

		} else if (mMessage.getUser().getType() == 2
				&& help.getView().send_et.getText().toString().equals("")) {

			Toast.makeText(this, "腾讯API不允许空转", Toast.LENGTH_LONG).show();

		} else {
			String app_key = "";
			String app_secret = "";
			String user_token = "";
			String user_token_secret = "";
			// appkeyInfo is used when present with a non-empty key; otherwise TENCENT_APP is the
			// default, replaced by SINA_APP_PP for user type 1, with tokens from user.
			if (help.getElem().appkeyInfo != null
					&& !help.getElem().appkeyInfo.getApp_key().equals("")) {
				app_key = help.getElem().appkeyInfo.getApp_key();
				app_secret = help.getElem().appkeyInfo.getApp_secret();
				user_token = help.getElem().appkeyInfo.getUser_token();
				user_token_secret = help.getElem().appkeyInfo
						.getUser_token_secret();
			} else {
				app_key = AppKeyManger.TENCENT_APP[0];
				app_secret = AppKeyManger.TENCENT_APP[1];
				if (user.getType() == 1) {
					app_key = AppKeyManger.SINA_APP_PP[0];
					app_secret = AppKeyManger.SINA_APP_PP[1];
				}
				user_token = user.getToken();
				user_token_secret = user.getToken_secret();
			}
			// Final copies so the scheduled-forward callback can pass them to mention.
			final String appKey = app_key;
			final String appSecret = app_secret;
			final String token = user_token;
			final String token_secret = user_token_secret;
			// The wait dialog opened here is closed in the forward or repost callback.
			WaitDialog.showDialog(this, "正在发送", true);
			if (help.getElem().isRegularySend == 1) {
				// 定时发送
				AsyncMessageForwarder forwarder = new AsyncMessageForwarder();
				forwarder.delayForward(this, mMessage, help.getView().send_et
						.getText().toString(), help.getElem().send_date,
						help.getElem().send_hour, help.getElem().send_minute,
						new AsyncMessageForwarder.ForwardCallback() {

							@Override
							public void forwarded(Context appContext,
									String result) {
								WaitDialog
										.hideDialog(PPMessageSendForwardActivity.this);
								Toast.makeText(appContext, result,
										Toast.LENGTH_LONG).show();
								// The home account is re-read and the comment uses the editor's
								// text at callback time.
								if (help.getElem().syncForward) {
									PPUser user = ProjectAccountHelp
											.getHomeAccount(PPMessageSendForwardActivity.this);
									mention(appKey, appSecret, token,
											token_secret, help.getView().send_et
													.getText().toString(),
											user, mMessage);
								}
							}

						});
			} else {
				officeSendWeibo(app_key, app_secret, user_token,
						user_token_secret, help.getView().send_et.getText().toString(),
						mMessage);
			}
			help.getView().dismissSoftKeyboard();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results reach help.callBack.
		if (resultCode == RESULT_OK) {
			help.callBack(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open face panel and is consumed; otherwise default handling
			// applies.
			if (help.getView().face_layout.getVisibility() == View.VISIBLE) {
				help.getView().face_layout.setVisibility(View.GONE);
				isHandled = true;
			}
		}

		if (!isHandled) {
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}

	@Override
	public void onPause() {
		// Face panel is hidden whenever the screen pauses.
		help.getView().face_layout.setVisibility(View.GONE);
		super.onPause();
	}

	private void officeSendWeibo(final String appKey, final String appSecret,
			final String token, final String token_secret, final String msg,
			final PPMessage wm) {
		// Repost runs in the background as the current home account; the callback closes the
		// dialog and shows either success or the returned reason.
		final PPUser wu = ProjectAccountHelp
				.getHomeAccount(PPMessageSendForwardActivity.this);
		AsyncTaskUtils.doAsync(
				new MyCallable<NetWorkBackMessage<String>>() {

					@Override
					public NetWorkBackMessage<String> call(
							AsyncTask<Void, Integer, NetWorkBackMessage<String>> asyncTask) {
						OfficeApi http = OfficeApiFactory
								.createOfficeApi(wu, PPMessageSendForwardActivity.this);
						return http.oAuthRepostMessage(wu, appKey, appSecret,
								token, token_secret, msg, wm);
					}
				}, new AsyncCallBack<NetWorkBackMessage<String>>() {

					@Override
					public void onCallback(
							NetWorkBackMessage<String> pCallbackValue) {
						WaitDialog.hideDialog(PPMessageSendForwardActivity.this);
						if (pCallbackValue.getSuccess()) {
							Toast.makeText(PPMessageSendForwardActivity.this,
									"转播成功", Toast.LENGTH_SHORT).show();
							// On success the text is saved as a topic and mention either comments
							// or finishes.
							TopticUtil.saveToptic(msg,
									PPMessageSendForwardActivity.this);
							if (help == null){
								help = new SendMessageViewHelp(PPMessageSendForwardActivity.this);
								help.getView().dismissSoftKeyboard();
							}
							mention(appKey, appSecret, token, token_secret, msg,
									wu, wm);
						} else {
							Toast.makeText(PPMessageSendForwardActivity.this,
									pCallbackValue.getReason(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

	}

	/**
	 * With syncForward, shows the dialog again and posts the comment, finishing only on success so
	 * a failure leaves the text for retry; without it, finishes at once.
	 */
	private void mention(final String appKey, final String appSecret,
			final String token, final String token_secret, final String msg,
			final PPUser wu, final PPMessage wm) {
		if (help.getElem().syncForward) {
			WaitDialog.showDialog(this, "正在发送", true);
			AsyncTaskUtils.doAsync(
					new MyCallable<NetWorkBackMessage<String>>() {

						@Override
						public NetWorkBackMessage<String> call(
								AsyncTask<Void, Integer, NetWorkBackMessage<String>> asyncTask) {
							OfficeApi http = OfficeApiFactory
									.createOfficeApi(wu, PPMessageSendForwardActivity.this);
							return http.mention(wu, wm, msg, appKey, appSecret, token,
									token_secret);
						}
					},
					new AsyncCallBack<NetWorkBackMessage<String>>() {

						@Override
						public void onCallback(
								NetWorkBackMessage<String> pCallbackValue) {
							WaitDialog
									.hideDialog(PPMessageSendForwardActivity.this);
							if (help == null) {
								help = new SendMessageViewHelp(PPMessageSendForwardActivity.this);
							}
							// Keyboard is shown again and the server's message is toasted whatever
							// the outcome.
							help.getView().showSoftKeyboard();
							Toast.makeText(PPMessageSendForwardActivity.this,
									pCallbackValue.getBackMessage(),
									Toast.LENGTH_SHORT).show();
							if (pCallbackValue.getSuccess()) {
								TopticUtil.saveToptic(help.getView().send_et.getText()
										.toString(), PPMessageSendForwardActivity.this);
								finish();
							}
						}
					});
		} else {
			finish();
		}
	}

}
