/*
 * Drives Weibo OAuth for an Activity and delivers the signed-in user as a PPUser. startOauth saves
 * the caller's listener, configures the Weibo singleton with the key, secret and redirect URL, and
 * starts authorize with mOauth2WeiboDialogListener. When authorization completes, that listener
 * reads the token, expiry and uid, shows a progress dialog and looks the user up through
 * AsyncWeiboRunner. The reply is parsed and handed to the saved listener on the UI thread. The
 * context must be an Activity, because every step casts it.
 */
package com.galvatix.pp.net.office.sina;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bean.PPUser;
import com.galvatix.pp.activities.PPAccountManagerActivityNew;
import com.galvatix.pp.net.office.json.S_MessageParser;
import com.galvatix.pp.utils.DialogUtil;

import java.io.IOException;

import org.json.JSONObject;

public class SinaOauthUtil {

	private Context mContext;
	private String key;
	private String secret;
	private String redirect_url;
	private PPAccountManagerActivityNew.OnGetUserInfoListener mGetUserInfoListener;

	public SinaOauthUtil(Context context, String key, String secret,
			String redirect_url) {
		this.mContext = context;
		this.key = key;
		this.secret = secret;
		this.redirect_url = redirect_url;
	}

	public void startOauth(PPAccountManagerActivityNew.OnGetUserInfoListener mGetUserInfoListener) {
		// Kept in a field because the callback that uses it runs later, after authorize has
		// returned.
		this.mGetUserInfoListener = mGetUserInfoListener;
		Weibo mWeibo = Weibo.getInstance();
		mWeibo.setupConsumerConfig(key, secret);
		mWeibo.setRedirectUrl(redirect_url);
		mWeibo.authorize((Activity) mContext, mOauth2WeiboDialogListener);
	}

	/**
	 * Authorization failures and cancel are only logged here; the saved listener is called only
	 * after a successful user lookup.
	 */
	private WeiboDialogListener mOauth2WeiboDialogListener = new WeiboDialogListener() {

		@Override
		public void onWeiboException(WeiboException e) {
			Log.e("PPAccountManagerView", "onWeiboException");
		}

		@Override
		public void onError(DialogError e) {
			Log.e("PPAccountManagerView", "onError");
		}

		@Override
		public void onComplete(Bundle values) {
			// All three values are read from the authorization bundle and captured as finals for
			// the nested callbacks.
			final String token = values.getString("access_token");
			final String expires_in = values.getString("expires_in");
			final String uid = values.getString("uid");
			System.out.println(">>>uid=" + uid);
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The dialog and the user lookup start on the UI thread. AsyncWeiboRunner runs
					// the users/show call on its own thread, so each answer returns to the UI thread.
					final Dialog dialog = DialogUtil.showCustomDialog(mContext,
							"获取用户信息...", false);
					AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(Weibo
							.getInstance());
					WeiboParameters p = new WeiboParameters();
					// The lookup sends the new access token and the uid as parameters of a GET
					// request.
					p.add("access_token", token);
					p.add("uid", uid);
					weiboRunner.request(mContext,
							"https://api.weibo.com/2/users/show.json", p,
							"GET", new AsyncWeiboRunner.RequestListener() {

								@Override
								public void onError(WeiboException e) {
									showError(dialog);
								}

								@Override
								public void onComplete(String response) {
									try {
										JSONObject json = new JSONObject(
												response);
										// On a parse failure the dialog is dismissed and a toast
										// is shown, as on the other error paths.
										final PPUser weiboUser = S_MessageParser
												.getUserFromJson(json);
										weiboUser.setToken(token);
										// The stored user gets an empty token secret and type 1;
										// only the access token and expiry from authorization are
										// kept with it.
										weiboUser.setToken_secret("");
										weiboUser.setExpires_in(expires_in);
										weiboUser.setType(1);
										((Activity) mContext)
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														dialog.dismiss();
														mGetUserInfoListener
																.onGetUserInfo(weiboUser);
													}
												});
									} catch (Exception e) {
										e.printStackTrace();
										showError(dialog);
									}
								}

								@Override
								public void onIOException(IOException e) {
									showError(dialog);
								}
							});
				}
			});

		}

		// Every failure path uses this helper: runner callbacks arrive on the runner's worker
		// thread, so the dismiss and toast are posted to the UI thread.
		private void showError(final Dialog dialog) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
					Toast.makeText(mContext, "获取用户信息发生异常,请重新授权",
							Toast.LENGTH_LONG).show();
				}
			});
		}

		@Override
		public void onCancel() {
			Log.e("PPAccountManagerView", "onCancel");
		}
	};

}
