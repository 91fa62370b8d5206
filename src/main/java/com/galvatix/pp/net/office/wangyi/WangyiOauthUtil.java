/*
 * Signs a user in to NetEase weibo over OAuth through the t4j TBlog client and turns the account
 * into a PPUser. startOauth shows a cancelable dialog while a worker thread gets a request token
 * and its authentication URL. The handler, on the thread that created this object, then opens
 * SohuOauthWebViewActivity for a result or shows a failure toast. handleOnActivityResult later
 * trades the stored requestToken for an access token, reads the user's credentials and passes a
 * filled PPUser to the listener. The activity, requestToken and tblog fields link the two steps,
 * so they must run in that order on one instance.
 */
package com.galvatix.pp.net.office.wangyi;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.PPAccountManagerActivityNew;
import com.galvatix.pp.config.AppKeyManger;
import com.galvatix.pp.net.office.sohu.SohuOauthWebViewActivity;
import com.galvatix.pp.utils.DialogUtil;
import com.galvatix.pp.views.WaitDialog;

import t4j.TBlog;
import t4j.TBlogException;
import t4j.data.User;
import t4j.http.AccessToken;
import t4j.http.RequestToken;

/**   
 * @Description: 网易微博的授权认证的类
 *
 */
public class WangyiOauthUtil {
	private static final int WHAT_FAILED = 0;
	private static final int WHAT_SUCCESS = 1;

	private RequestToken requestToken;
	private Activity activity;
	private TBlog tblog;
	private String verifyURL;
	private Dialog dialog;
	/**
	 * Set when the dialog is cancelled, and read by the worker thread before it delivers its
	 * message.
	 */
	private boolean isCancel = false;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * handleMessage and its dialog and UI calls run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if (msg.what == WHAT_SUCCESS) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("webViewUrl", verifyURL);
				intent.putExtras(bundle);
				intent.setClass(activity, SohuOauthWebViewActivity.class);
				activity.startActivityForResult(intent, PPAccountManagerActivityNew.REQUEST_CODE_OAUTH_WANGYI);
			} else {
				// A failure with status 500 or above shows "服务器出错," followed by the retry text,
				// while other failures show only the retry text.
				String message = msg.obj == null ? "" : msg.obj + ",";
				Toast.makeText(
						activity,
						message
								+ activity.getResources().getString(
										R.string.request_failed_retry),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * The consumer key and secret are passed to t4j as process-wide system properties, set before
	 * the TBlog is created.
	 */
	public WangyiOauthUtil() {
		System.setProperty("tblog4j.oauth.consumerKey",
				AppKeyManger.WANGYI_APP[0]);
		System.setProperty("tblog4j.oauth.consumerSecret",
				AppKeyManger.WANGYI_APP[1]);
		System.setProperty("tblog4j.debug", "false");
		tblog = new TBlog();
	}

	public void startOauth(Activity activity) {

		this.activity = activity;

		dialog = DialogUtil.showCustomDialog(activity, activity.getResources()
				.getString(R.string.requesting), true,
				new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				isCancel = true;
			}
		});

		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					requestToken = tblog.getOAuthRequestToken();
					verifyURL = requestToken.getAuthenticationURL();
					Uri localUri = Uri.parse(verifyURL);
					verifyURL = localUri.toString();
					msg.what = WHAT_SUCCESS;
				} catch (TBlogException e) {
					e.printStackTrace();
					// Only server errors fill msg.obj; other failures leave it null for the
					// handler.
					if (e.getStatusCode() >= 500) {
						msg.obj = "服务器出错";
					}
					msg.what = WHAT_FAILED;
				}
				// The cancel check comes after the network call, so a cancelled request still runs
				// and only its result is dropped.
				if (!isCancel) {
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * requestCode, resultCode and data are not read; the exchange uses only the requestToken
	 * stored by startOauth.
	 */
	public void handleOnActivityResult(int requestCode, int resultCode,
			Intent data,
			final PPAccountManagerActivityNew.OnGetUserInfoListener mGetUserInfoListener) {
		WaitDialog.showDialog(activity, "获取用户信息", false);
		class InnerAsyncTask extends AsyncTask<Object, String, PPUser> {

			@Override
			protected PPUser doInBackground(Object... params) {
				try {
					AccessToken accessTocken = tblog
							.getOAuthAccessToken(requestToken);
					// A null access token falls through to return null, which shows the retry
					// toast.
					if (accessTocken != null) {
						tblog.setToken(accessTocken.getToken(),
								accessTocken.getTokenSecret());
						// The access token has to be set on tblog first because verifyCredentials
						// runs with it.
						User user = tblog.verifyCredentials(); 
						PPUser weibo = new PPUser();
						weibo.setAccount(String.valueOf(user.getId()));
						weibo.setType(3);
						weibo.setIntroduction(user.getDescription());
						weibo.setFavouritesNum(user.getFavouritesCount());
						weibo.setFanNum(user.getFollowersCount());
						weibo.setIdolNum(user.getFriendsCount());
						weibo.setLocation(user.getLocation());
						weibo.setNick(user.getName());
						weibo.setVerifyInfo(user.getReason());
						weibo.setTweetNum(user.getStatusesCount());
						weibo.setHeadUrl(user.getProfileImageURL());
						weibo.setToken(accessTocken.getToken());
						weibo.setToken_secret(accessTocken.getTokenSecret());
						return weibo;
					}
				} catch (TBlogException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(PPUser weiboUser) {
				WaitDialog.hideDialog(activity);
				if (weiboUser == null) {
					Toast.makeText(activity, "网络发生异常,请重新授权!", Toast.LENGTH_LONG).show();
				} else {
					mGetUserInfoListener.onGetUserInfo(weiboUser);
				}
			}

		}
		InnerAsyncTask task = new InnerAsyncTask();
		task.execute();
	}
}
