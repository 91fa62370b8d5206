/*
 * Runs the OAuth 1.0 login for a Tencent weibo account in two steps that share the oAuth and
 * mContext fields. addTencentWeibo fetches a request token in the background and opens
 * TencentOauthWebViewActivity on the authorize page for a result. handleOnActivityResult then
 * takes the verifier that came back, swaps it for an access token, loads the user's profile as
 * JSON, and passes the parsed PPUser with its token pair to the listener. The second step must run
 * on the same instance after the first, and the context must be an Activity because both steps
 * cast it.
 */
package com.galvatix.pp.net.office.tencent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.PPAccountManagerActivityNew;
import com.galvatix.pp.net.json.WeiUserParser;
import com.galvatix.pp.views.CustomDialog;
import com.galvatix.pp.views.WaitDialog;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;

public class TencentOauthUtil {

	private String key;

	private String key_secret;

	private OAuthV1 oAuth;

	private Context mContext;

	/**
	 * The literal text "null", not a null reference, is passed to the OAuthV1 constructor as the
	 * callback.
	 */
	private String oauthCallback = "null";

	public TencentOauthUtil(String key, String key_secret) {
		this.key = key;
		this.key_secret = key_secret;
	}

	public void addTencentWeibo(Context context) {
		this.mContext = context;
		beginQQAuth();
	}

	/**
	 * Needs oAuth and mContext set by addTencentWeibo on this instance, and a non-null data intent
	 * carrying the "verifier" extra.
	 */
	public void handleOnActivityResult(int requestCode, int resultCode,
			Intent data,
			final PPAccountManagerActivityNew.OnGetUserInfoListener mGetUserInfoListener) {
		String oauth_verifier = data.getStringExtra("verifier");
		oAuth.setOauthVerifier(oauth_verifier);
		try {
				WaitDialog.showDialog((Activity) mContext, "获取用户信息", false);
				class InnerAsyncTask extends AsyncTask<Object, String, PPUser> {

					@Override
					protected PPUser doInBackground(Object... params) {
						UserAPI userAPI = new UserAPI("1.0");
						String info = null;
						try {
							// accessToken returns an OAuthV1 that replaces the field, and
							// onPostExecute later reads the access token and secret from it.
							oAuth = OAuthV1Client.accessToken(oAuth);
							// A status of 2 ends with null, the same result as an exception, so
							// the user sees the retry toast.
							if (oAuth.getStatus() == 2) {
								return null;
							}
							info = userAPI.info(oAuth, "json");
						} catch (Exception e) {
							e.printStackTrace();
							return null;
						}
						PPUser weibo = new WeiUserParser()
								.getWeiUserFromTencent(info);
						return weibo;
					}

					@Override
					protected void onPostExecute(PPUser weiboUser) {
						WaitDialog.hideDialog((Activity) mContext);
						if (weiboUser == null) {
							Toast.makeText(mContext, "网络发生异常,请重新授权!", Toast.LENGTH_LONG).show();
						} else {
							// The token pair is set on the parsed user here on the UI thread,
							// after the background work has finished.
							weiboUser.setToken(oAuth.getOauthToken());
							weiboUser.setToken_secret(oAuth
									.getOauthTokenSecret());
							mGetUserInfoListener.onGetUserInfo(weiboUser);
						}
					}

				}
				InnerAsyncTask task = new InnerAsyncTask();
				task.execute();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, "网络发生异常,请重新授权!", Toast.LENGTH_LONG).show();
		}
	}

	private void beginQQAuth() {
		// A fresh OAuthV1 is built on each start, so token state from an earlier attempt is
		// dropped.
		oAuth = new OAuthV1(oauthCallback);
		oAuth.setOauthConsumerKey(key);
		oAuth.setOauthConsumerSecret(key_secret);
		final CustomDialog dialog = new CustomDialog(mContext,
				R.layout.common_dialog, R.style.Theme_dialog);
		TextView mMessage = (TextView) dialog.findViewById(R.id.message);
		mMessage.setText(mContext.getString(R.string.requesting));
		dialog.show();
		class InnerAsyncTask extends AsyncTask<Object, String, Boolean> {

			@Override
			protected Boolean doInBackground(Object... params) {
				try {
					// A failure is printed, and onPostExecute then reports it instead of opening
					// the authorize page.
					oAuth = OAuthV1Client.requestToken(oAuth);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				String token = oAuth.getOauthToken();
				// A null or empty request token counts as failure, the same as an exception.
				return token != null && token.length() > 0;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dialog.dismiss();
				if (!result) {
					Toast.makeText(mContext, "网络发生异常,请重新授权!", Toast.LENGTH_LONG).show();
					return;
				}
				// The request token goes in the authorize URL, and the activity receives the web
				// view's result under REQUEST_CODE_OAUTH_TENCENT.
				String urlStr = "https://open.t.qq.com/cgi-bin/authorize?oauth_token="
						+ oAuth.getOauthToken();
				Intent i = new Intent(mContext, TencentOauthWebViewActivity.class);
				i.putExtra("url", urlStr);
				((Activity) mContext).startActivityForResult(i, PPAccountManagerActivityNew.REQUEST_CODE_OAUTH_TENCENT);
			}

		}
		InnerAsyncTask task = new InnerAsyncTask();
		task.execute();
	}

}
