/*
 * Logs in with a Weibo account: the constructor clears cookies and blanks cached send and sync
 * keys, doInBackground sends the Weibo user and returns the raw reply, and onPostExecute parses
 * that reply on the UI thread. An unbound Weibo account goes to saveBind, a null or unparseable
 * reply goes to connectError, and a successful reply stores the PP user, picks the next screen and
 * persists cookies. On WelcomeActivity every failure path sends the user to LoginActivity and
 * finishes the host.
 */
package com.galvatix.pp.tasks;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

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

public class AsyncLoginWeiboAccount extends AsyncTask<PPUser, Integer, String> {

	private Activity activity;
	private PPUser weiboUser;

	public AsyncLoginWeiboAccount(Activity activity) {
		// Runs on the thread that builds the task, so the previous account's cookies and cached
		// values are gone before the request starts.
		this.activity = activity;
		// 清除之前UserName用户的所以cookie信息
		MyApplication.getInstance().clearCookies(activity);

		CacheOperate co = CacheOperate.getCacheOperate(activity);
		co.set("send_date", "");
		co.set("send_hour", "");
		co.set("send_minute", "");
		co.set("isRegularySend", "");
		co.set("picTmpPath", "");
		co.set("syncUser", "");
		co.set("syncUserType", "");
	}

	@Override
	protected String doInBackground(PPUser... params) {
		weiboUser = params[0];
		PPHttpRequest request = new PPHttpRequest();
		return request.loginByWeiboAccount(weiboUser);
	}

	@Override
	protected void onPostExecute(String result) {
		Log.e("xxxxxxxxxxxxxxxx", "result " + result);
		boolean loginStatus = false;
		boolean saveAccount = false;
		JSONObject json = null;
		try {
			if (result == null) {
				connectError();
				return;
			} else {
				json = new JSONObject(result);
				// Success means an error key whose string value is anything but "1", e.g. "false";
				// a reply without that key counts as a failure.
				if (json.has("error") && !json.getString("error").equals("1")) {
					loginStatus = true;
				}
				// 微博账号未绑定PP账号的情况
				if (json != null) {
					if (json.has("bindinfo")) {
						String bindinfo = json.getString("bindinfo");
						// An empty bindinfo array means no PP account is bound, and this check
						// overrides the success flag set above.
						if (bindinfo.trim().equals("[]")) {
							saveBind(weiboUser);
							return;
						}
					}

					// 微博登陆失败
					if (json.has("error") && json.getString("error").equals("true")) {
						saveBind(weiboUser);
						return;
					}
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			connectError();
			return;
		}
		if (loginStatus) {
			ProjectAccountHelp.addPPUser(result, activity);
			goToHomeActivity();
			MyApplication.getInstance().persistentCookie();
		} else {
			WaitDialog.hideDialog(activity);
			if (!saveAccount) {
				String errorMessage;
				try {
					errorMessage = json.getString("msg");
				} catch (JSONException e1) {
					e1.printStackTrace();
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

	private void connectError() {
		WaitDialog.hideDialog(activity);
		Toast.makeText(activity, "服务器异常", Toast.LENGTH_SHORT).show();
		if (activity instanceof WelcomeActivity) {
			goToLoginActivity();
		}
	}

	private void goToLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(activity, LoginActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * On WelcomeActivity nothing is saved and LoginActivity opens; anywhere else the Weibo token
	 * is saved without a PP account and the host stays open.
	 */
	private void saveBind(PPUser user) {
		Toast.makeText(activity, "此微博账号未绑定PP账号", Toast.LENGTH_SHORT).show();
		WaitDialog.hideDialog(activity);
		if (activity instanceof WelcomeActivity) {
			goToLoginActivity();
		} else {
			LoginAccountSave.setWeiboLgoinTokenInfoWithOutPPAccount(activity, user);
		}
	}

	/*
	 * 用户登陆成功后，进入主导航页面
	 */
	private void goToHomeActivity() {
		LoginAccountSave.saveWeiBoAccount(activity, weiboUser);
		SharedPreferences sharedPreferences = activity.getSharedPreferences("navigater", 0);
		Intent intent = new Intent();

		// navigaterFlag holds the version code at which the flip screen was last shown, and
		// "false", "true" or an empty value mean it was never shown. Other values are parsed as
		// integers: stored "5" with version code 6 shows the flip screen and stores "6", while
		// stored "6" opens MainMenuActivity.
		String flag = sharedPreferences.getString("navigaterFlag", "false");
		int vc = MobileInfo.getVersionCode(activity);
		if (flag.equals("false") || flag.equals("true") || flag.equals(""))
			gotoFilpActivity(sharedPreferences, intent, vc);
		else {
			if (Integer.parseInt(flag) < vc)
				gotoFilpActivity(sharedPreferences, intent, vc);
			else {
				intent.setClass(activity, MainMenuActivity.class);
				WelcomeActivity.transferSendInfo(activity, intent);
				WelcomeActivity.transferWidgetInfo(activity, intent);
			}
		}

		MobclickAgent.onEvent(activity, "login");
		// hasAccount is true when the bind list is empty, so the token fetch runs only when some
		// bound account exists; otherwise the chosen screen opens at once.
		boolean hasAccount = ProjectAccountHelp.getBindAccountList(activity).isEmpty();
		PPUser user = ProjectAccountHelp.getHomeAccount(activity);
		if (!hasAccount) {
			AsyncGetUserTokenAndAppKey aysnc = new AsyncGetUserTokenAndAppKey(activity, user,
					new AsyncGetUserTokenAndAppKey.GetUserTokenAndAppKeyListener() {

						// The prepared intent starts only after the token fetch succeeds; on
						// failure LoginActivity opens instead.
						@Override
						public void callback() {
							WaitDialog.hideDialog(activity);
							activity.startActivity(intent);
							activity.finish();
						}

						@Override
						public void onFail() {
							Intent intent = new Intent();
							intent.setClass(activity, LoginActivity.class);
							activity.startActivity(intent);
							activity.finish();
							Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
						}
					});
			aysnc.execute();
		} else {
			WaitDialog.hideDialog(activity);
			activity.startActivity(intent);
			activity.finish();
		}
	}

	/**
	 * Stores the current version code first, so the flip screen appears once per version.
	 */
	private void gotoFilpActivity(SharedPreferences sharedPreferences, Intent intent, int vc) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString("navigaterFlag", vc + "");
		edit.commit();
		intent.setClass(activity, FilpNewActivity.class);
	}
}
