/*
 * Logs in with a username and password and then routes the user onward. The constructor clears
 * cookies and blanks cached send and sync settings; doInBackground sends the login; onPostExecute
 * stores the returned account and, on success, saves the credentials, then either binds a pending
 * weibo login or goes straight to navigation, and persists cookies. Navigation picks the guide
 * screen or the main menu by a stored version code, and fetches the token list first when bound
 * accounts exist. On failure the wait dialog is hidden, an error is shown, and a WelcomeActivity
 * caller is sent to LoginActivity.
 */
package com.galvatix.pp.tasks;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bean.NetWorkBackMessage;
import com.bean.OAuth;
import com.bean.PPUser;
import com.galvatix.pp.activities.FilpNewActivity;
import com.galvatix.pp.activities.LoginActivity;
import com.galvatix.pp.activities.MainMenuActivity;
import com.galvatix.pp.activities.WelcomeActivity;
import com.galvatix.pp.application.MyApplication;
import com.galvatix.pp.config.CacheOperate;
import com.galvatix.pp.config.LoginAccountSave;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.net.PPHttpRequest;
import com.galvatix.pp.utils.MobileInfo;
import com.galvatix.pp.views.WaitDialog;
import com.mobclick.android.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncLogin extends
		AsyncTask<String, Integer, NetWorkBackMessage<String>> {
	private Activity activity;
	/**
	 * Kept from doInBackground because savePPAccount and the second login in autoBind reuse them.
	 */
	private String PP_username;
	private String PP_password;

	public AsyncLogin(Activity activity) {
		this.activity = activity;
		// 清除cookies
		MyApplication.getInstance().clearCookies(activity);
		CacheOperate co = CacheOperate.getCacheOperate(activity);
		// The constructor runs on the caller's thread before execute, so these values are already
		// blank when the request is sent.
		co.set("send_date", "");
		co.set("send_hour", "");
		co.set("send_minute", "");
		co.set("isRegularySend", "");
		co.set("picTmpPath", "");
		co.set("syncUser", "");
		co.set("syncUserType", "");
	}

	@Override
	protected NetWorkBackMessage<String> doInBackground(String... params) {
		PP_username = params[0];
		PP_password = params[1];
		PPHttpRequest httpRequest = new PPHttpRequest();
		return httpRequest.login(PP_username, PP_password);
	}

	@Override
	protected void onPostExecute(NetWorkBackMessage<String> result) {
		boolean loginStatus = false;
		boolean saveAccount = false;
		// Success needs both the server reply and ProjectAccountHelp.addPPUser accepting the
		// returned account data.
		if (result.getSuccess()) {
			saveAccount = ProjectAccountHelp.addPPUser(
					result.getBackMessage(), activity);
			if (result.getSuccess() && saveAccount) {
				loginStatus = true;
			}
		} else {
			// The raw reply is toasted here; since saveAccount stays false, the parsed msg is
			// toasted again below.
			Toast.makeText(activity, result.getBackMessage(), Toast.LENGTH_SHORT)
					.show();
		}
		if (loginStatus) {// 登录成功 需要将cookie持久化 （登录）
			loginSuccess();
			// Runs after loginSuccess has started navigation or binding.
			MyApplication.getInstance().persistentCookie();
		} else {
			WaitDialog.hideDialog(activity);
			if (!saveAccount) {
				// The reply is read as JSON with a msg field; a null or non-JSON reply shows the
				// fixed network error text instead.
				String errorMessage = result.getBackMessage();
				try {
					if (errorMessage == null) {
						errorMessage = "网络异常";
					} else {
						JSONObject json = new JSONObject(errorMessage);
						errorMessage = json.getString("msg");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					errorMessage = "网络异常";
				}
				Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
				if (activity instanceof WelcomeActivity) {
					Intent intent = new Intent();
					intent.setClass(activity, LoginActivity.class);
					activity.startActivity(intent);
					activity.finish();
				}
			}
		}
	}

	private void loginSuccess() {
		savePPAccount();
		// 判断是否有微博登录信息
		PPUser weiboUser = LoginAccountSave
				.getWeiboLgoinTokenInfoWithOutPPAccount(activity);
		// A non-empty token means a weibo login was stored without a PP account; it is cleared
		// before binding so the bind is attempted once.
		if (!weiboUser.getToken().equals("")) {
			// 有登录信息发起异步请求绑定微薄
			LoginAccountSave.clearWeiboLgoinTokenInfoWithOutPPAccount(activity);
			autoBind(weiboUser);
		} else {
			goToHomeActivity();
		}
	}

	private void goToHomeActivity() {
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				"navigater", 0);
		Intent intent = new Intent();
		String flag = sharedPreferences.getString("navigaterFlag", "false");
		int vc = MobileInfo.getVersionCode(activity);
		// The flag holds the version code at which the guide was last shown; the default "false",
		// "true" and "" mean no version was recorded. Example: stored "12" with version code 13
		// shows the guide and stores "13"; the next login finds 13 not below 13 and opens
		// MainMenuActivity.
		if (flag.equals("false") || flag.equals("true") || flag.equals("")) {
			gotoFilpActivity(sharedPreferences, intent, vc);
		} else {
			if (Integer.parseInt(flag) < vc) {
				gotoFilpActivity(sharedPreferences, intent, vc);
			} else {
				intent.setClass(activity, MainMenuActivity.class);
				WelcomeActivity.transferSendInfo(activity, intent);
				WelcomeActivity.transferWidgetInfo(activity, intent);
			}
		}

		MobclickAgent.onEvent(activity, "login");

		// 判断是不是还需要获取token列表
		boolean hasAccount = ProjectAccountHelp.getBindAccountList(activity)
				.isEmpty();
		PPUser user = ProjectAccountHelp.getHomeAccount(activity);
		// hasAccount is true when the bind account list is empty, so the token list is fetched
		// only when bound accounts exist, and the screen in intent starts once keys and tokens are
		// saved.
		if (!hasAccount) {// 需要获取token列表
			AsyncGetUserTokenAndAppKey aysnc = new AsyncGetUserTokenAndAppKey(
					activity, user,
					new AsyncGetUserTokenAndAppKey.GetUserTokenAndAppKeyListener() {
						@Override
						public void onFail() {
							// On failure the user goes back to LoginActivity instead of the chosen
							// screen.
							Intent intent = new Intent();
							intent.setClass(activity, LoginActivity.class);
							activity.startActivity(intent);
							activity.finish();
							Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void callback() {
							WaitDialog.hideDialog(activity);
							activity.startActivity(intent);
							activity.finish();
						}
					});
			aysnc.execute();
		} else {// 不需要获取token列表 直接进入
			WaitDialog.hideDialog(activity);
			activity.startActivity(intent);
			activity.finish();
		}
	}

	private void savePPAccount() {
		LoginAccountSave.savePPAccount(activity, PP_username, PP_password);
	}

	/**
	 * 绑定微博 通过WeiboLgoinTokenInfo传过来
	 */
	private void autoBind(PPUser weiboUser) {
		// Builds OAuth from the stored weibo token and secret and uploads it; after a successful
		// upload it logs in again with the saved credentials and stores the refreshed account
		// before navigating. Any other callback code only hides the wait dialog.
		OAuth oauth = new OAuth();
		oauth.setAccount(weiboUser);
		oauth.setOauth_token(weiboUser.getToken());
		oauth.setOauth_token_secret(weiboUser.getToken_secret());
		AsyncAuthUpload mAsyncUploader = new AsyncAuthUpload();
		mAsyncUploader.upload(activity, oauth, new AsyncAuthUpload.AuthUploadCallback() {
			@Override
			public void onUpload(int what, String msg, String bid, int v) {
				switch (what) {
				case AsyncAuthUpload.MSG_ONUPLOAD:
					PPHttpRequest request = new PPHttpRequest();
					NetWorkBackMessage<String> result = request.login(
							PP_username, PP_password);
					if (result.getSuccess()) {
						ProjectAccountHelp.addPPUser(result.getBackMessage(),
								activity);
						goToHomeActivity();
					} else {
						WaitDialog.hideDialog(activity);
						Toast.makeText(activity, "服务器连接异常",
								Toast.LENGTH_SHORT).show();
						if (activity instanceof WelcomeActivity) {
							Intent intent = new Intent();
							intent.setClass(activity, LoginActivity.class);
							activity.startActivity(intent);
							activity.finish();
						}
					}
					break;
				default:
					WaitDialog.hideDialog(activity);
					break;
				}
			}
		});
	}

	private void gotoFilpActivity(SharedPreferences sharedPreferences,
			Intent intent, int vc) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		// commit writes synchronously, so the new version code is stored before the screen
		// changes; the intent only gets its target here and is started by the caller.
		edit.putString("navigaterFlag", vc + "");
		edit.commit();
		intent.setClass(activity, FilpNewActivity.class);
	}

}
