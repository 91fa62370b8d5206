/*
 * Runs Renren authorization from an Activity and turns the result into a PPUser. The constructor
 * clears cookies and the persisted session before any authorize call. authorize hands the SDK a
 * listener. On success it fetches the current uid's profile on an AsyncTask and gives the filled
 * PPUser to the caller's listener on the UI thread; on an auth error it shows a toast through the
 * Handler.
 */
package com.galvatix.pp.net.office.renren;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.bean.PPUser;
import com.galvatix.pp.activities.PPAccountManagerActivityNew;
import com.galvatix.pp.config.AppKeyManger;
import com.galvatix.pp.views.WaitDialog;
import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.Util;
import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.exception.RenrenException;
import com.renren.api.connect.android.users.UserInfo;
import com.renren.api.connect.android.users.UsersGetInfoRequestParam;
import com.renren.api.connect.android.users.UsersGetInfoResponseBean;
import com.renren.api.connect.android.view.RenrenAuthListener;

public class RenrenOauthUtil {
	private Renren renren;
	private Handler handler;
	private Activity activity;

	public RenrenOauthUtil(Activity activity) {
		this.activity = activity;
		renren = new Renren(AppKeyManger.RENREN_APP[0],
				AppKeyManger.RENREN_APP[1], AppKeyManger.RENREN_APP[2], activity);
		Util.clearCookies(activity);
		renren.clearPersistSession();
		// The Handler is bound to the thread that runs the constructor, and onRenrenAuthError
		// posts its toast there.
		handler = new Handler();
	}

	public void authorize(final PPAccountManagerActivityNew.OnGetUserInfoListener getUserInfoListener) {
		RenrenAuthListener listener = new RenrenAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				String[] uid = { String.valueOf(renren.getCurrentUid()) };// 人人帐号
				final UsersGetInfoRequestParam param = new UsersGetInfoRequestParam(
						uid);
				// The wait dialog is shown before the task starts and is hidden in onPostExecute
				// on every outcome.
				WaitDialog.showDialog(activity, "获取用户信息", false);
				class InnerAsyncTask extends
						AsyncTask<Object, String, PPUser> {
					@Override
					protected PPUser doInBackground(Object... params) {
						try {
							UsersGetInfoResponseBean result = renren
									.getUsersInfo(param);
							// An empty result list makes get(0) throw; the catch below turns that,
							// like any API error, into a null user.
							UserInfo info = (UserInfo) result.getUsersInfo()
									.get(0);
							PPUser user = new PPUser();
							user.setAccount(info.getUid() + "");
							user.setNick(info.getName());
							user.setHeadUrl(info.getHeadurl());
							// The token fields come from the authorized Renren session, not from
							// the profile; type is 5 here, while SinaOauthUtil uses 1.
							user.setToken(renren.getSessionKey());
							user.setToken_secret(renren.getSessionSecret());
							user.setExpires_in(renren.getExpires_in() + "");
							user.setType(5);
							return user;
						} catch (RenrenException e) {
							e.printStackTrace();
						} catch (Throwable e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(PPUser user) {
						WaitDialog.hideDialog(activity);
						// Null means the lookup failed, so the caller's listener is not called for
						// it.
						if (user == null)
							Toast.makeText(activity, "网络发生异常,请重新授权!",
									Toast.LENGTH_LONG).show();
						else
							getUserInfoListener.onGetUserInfo(user);
					}
				}
				new InnerAsyncTask().execute();
			}

			@Override
			public void onRenrenAuthError(RenrenAuthError renrenAuthError) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
					}
				});
			}

			// Cancelling login or authorization shows nothing and never reaches the caller.
			@Override
			public void onCancelLogin() {
			}

			@Override
			public void onCancelAuth(Bundle values) {
			}
		};
		renren.authorize(activity, listener);
	}
}
