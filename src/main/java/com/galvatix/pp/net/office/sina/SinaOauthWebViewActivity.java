/*
 * Shows a WebView for Weibo authorization and turns the pages it reaches into results. The URL
 * comes from the intent's URL extra and loads only if it is http or https. A page under Weibo's
 * redirect URL finishes the activity and is parsed into a Bundle for the static
 * WeiboDialogListener. A stats page carrying a code instead starts AsyncBindWeiboToCountAppTask,
 * whose result either returns RESULT_OK or opens PPMicroAnalysisActivity, depending on the FROM
 * extra. Cookies are cleared on create; the cache folder and WebView databases are deleted on
 * destroy.
 */
package com.galvatix.pp.net.office.sina;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galvatix.pp.R;
import com.galvatix.pp.activities.BaseActivity;
import com.galvatix.pp.activities.PPMicroAnalysisActivity;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.tasks.AsyncBindWeiboToCountAppTask;
import com.galvatix.pp.utils.DialogUtil;
import com.galvatix.pp.utils.Logger;
import com.galvatix.pp.utils.ssl.SslWebViewClient;

import java.io.File;
import java.util.Date;

public class SinaOauthWebViewActivity extends BaseActivity {

	private WebView mWebView;
	private String mFrom;
	private ProgressBar mProgressBar;
	/**
	 * Static, so it is shared by every instance and outlives each one; the last registration wins,
	 * and it must be set before a redirect URL loads, because handleRedirectUrl calls it directly.
	 */
	private static WeiboDialogListener mWeiboDialogListener;

	/**
	 * Hides the bar only once the fade-out animation ends, so the bar stays visible while it
	 * fades.
	 */
	private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	};

	public static void registWeiboDialogListener(WeiboDialogListener listener) {
		mWeiboDialogListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content; setFeatureInt for
		// the custom title comes after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_oauth);
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mProgressBar.setMax(100);
		mWebView = (WebView) findViewById(R.id.webview);

		// Cookies are cleared before the first page loads, so no earlier session's cookies are
		// sent.
		clearCookie();
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setBuiltInZoomControls(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		// Pages load without cache, and the WebView saves no passwords or form data and cannot
		// read local files.
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSetting.setSavePassword(false);
		webSetting.setSaveFormData(false);
		webSetting.setAppCacheEnabled(false);
		webSetting.setAllowFileAccess(false);
		webSetting.setAppCacheMaxSize(1L);

		mWebView.setWebViewClient(new OauthWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Below 100 the bar is shown and updated, so 40 sets it to 40. At 100 it is filled
				// and faded out, and mAnimationListener hides it afterwards.
				if (newProgress < 100) {
					if (mProgressBar.getVisibility() == View.GONE) {
						mProgressBar.setVisibility(View.VISIBLE);
					}
					mProgressBar.setProgress(newProgress);
				} else {
					mProgressBar.setProgress(100);
					Animation anim = AnimationUtils.loadAnimation(
							SinaOauthWebViewActivity.this,
							R.anim.progressbar_fading_out);
					anim.setAnimationListener(mAnimationListener);
					mProgressBar.startAnimation(anim);
				}
				Logger.d(getClass().getName(), ">>>load progress="
						+ newProgress);
			}
		});
		handleIntent();
	}

	private void handleIntent() {
		Intent intent = getIntent();
		mFrom = intent.getStringExtra("FROM");
		String mUrl = intent.getStringExtra("URL");
		if (isWebUrl(mUrl)) {
			mWebView.loadUrl(mUrl);
		}
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme)
				|| "https".equalsIgnoreCase(scheme);
	}

	private void clearCookie() {
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	private void bindWeiboToCountApp(String code) {
		final ProgressDialog dialog = DialogUtil.showProgressDialog(this,
				"正在请求服务器...", false);
		AsyncBindWeiboToCountAppTask mtask = new AsyncBindWeiboToCountAppTask(
				this, new AsyncBindWeiboToCountAppTask.OnBindListener() {

					@Override
					public void onBind(boolean result) {
						dialog.dismiss();
						// A true result finishes the activity: with FROM "view" the caller gets
						// RESULT_OK; otherwise PPMicroAnalysisActivity is opened. A false result
						// keeps this page open and shows a toast.
						if (result) {
							if (mFrom != null && "view".equals(mFrom)) {
								setResult(RESULT_OK);
								finish();
							} else {
								finish();
								startActivity(new Intent(
										SinaOauthWebViewActivity.this,
										PPMicroAnalysisActivity.class));
							}
						} else {
							Toast.makeText(SinaOauthWebViewActivity.this,
									"绑定失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError() {
						dialog.dismiss();
						Toast.makeText(SinaOauthWebViewActivity.this,
								"您授权的账号不是当前微博账号,请重新授权", Toast.LENGTH_LONG).show();
					}
				});
		// The task receives the code first and the home account second.
		mtask.execute(code, ProjectAccountHelp.getHomeAccount(this));
	}

	class OauthWebViewClient extends SslWebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.d("OauthWebViewClient", ">>>new url loading:" + url);
			// Returning true for every URL keeps navigation inside this WebView. A redirect-URL
			// match goes to handleRedirectUrl, a web URL loads here, and any other scheme is
			// dropped.
			if (url.startsWith(Weibo.getRedirectUrl())) {
				view.stopLoading();
				handleRedirectUrl(view, url);
			} else if (isWebUrl(url)) {
				view.loadUrl(url);
			}

			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Load errors reach the listener as a DialogError only when one is registered; the
			// page stays open.
			if (mWeiboDialogListener != null) {
				mWeiboDialogListener.onError(new DialogError(description,
						errorCode, failingUrl));
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// A null URL skips every check. Branches that return stop before super.onPageStarted;
			// the others fall through to it.
			if (url != null) {
				String redirectUrl = Weibo.getRedirectUrl();
				if (redirectUrl != null) {
					if (url.startsWith(redirectUrl)) {
						view.stopLoading();
						handleRedirectUrl(view, url);
						return;
					} else if (url
							.startsWith("http://stats.example/tongji/sina/authorize/token?code=")) {
						view.stopLoading();
						// The code is everything after the first '='. For "...token?code=abc",
						// array[1] is "abc".
						String[] array = url.split("=", 2);
						bindWeiboToCountApp(array[1]);
						return;
					} else if (url.startsWith("http://stats.example/tongji/sina/authorize/token?error_uri=")) {
						finish();
					} else if (url
							.startsWith("http://open.t.qq.com/cgi-bin/authorize?oauth_token=")
							&& url.endsWith("type=5&code=101&checkType=error&mobile=1&wap=2")) {
						finish();
					}
				} else {
					// Without a configured redirect URL no result can be recognized, so any page
					// start closes the activity.
					finish();
				}
			}
			super.onPageStarted(view, url, favicon);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// FROM is saved and restored so that the bind result still picks the right exit after the
		// activity is recreated.
		outState.putString("FROM", mFrom);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// numDays 0 removes every file in the folder; the WebView databases are deleted next.
		clearCacheFolder(new File("data/data/com.galvatix.pp/cache"), 0);
		deleteDatabase("webview.db");
		deleteDatabase("webviewCache.db");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("FROM")) {
			mFrom = savedInstanceState.getString("FROM");
		}
	}

	/**
	 * Clears a folder older than numDays (delete all if numDays is 0) on cache.
	 * 
	 * @param dir
	 *            The folder.
	 * @param numDays
	 *            The numbers of days to keep.
	 */
	private int clearCacheFolder(File dir, int numDays) {

		int deletedFiles = 0;
		// A child directory is emptied first, because File.delete removes only an empty directory.
		// With numDays 2 the cutoff is now minus 172800000 ms, so anything changed within that
		// window stays. The count covers both files and directories removed. An exception, such as
		// from a null listing, ends the scan at that level; it is logged and the count so far is
		// returned.
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {

					// First delete subdirectories recursively.
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, numDays);
					}

					// Then delete the files in the current directory.
					if (child.lastModified() < new Date().getTime() - numDays
							* DateUtils.DAY_IN_MILLIS) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				Logger.e(getClass().getName(), String.format(
						"Failed to clean the cache, error %s", e.getMessage()));
			}
		}
		return deletedFiles;
	}

	private void handleRedirectUrl(WebView view, String url) {
		// The activity finishes before the listener is told, whichever branch runs.
		finish();
		Bundle values = Utility.parseUrl(url);

		String error = values.getString("error");
		String error_code = values.getString("error_code");

		// No error and no error_code means success. access_denied is the user's refusal, reported
		// as onCancel. Any other error goes to onWeiboException, with error_code parsed as an int
		// (-1 when absent).
		if (error == null && error_code == null) {
			// The whole parsed bundle is passed on; SinaOauthUtil reads access_token, expires_in
			// and uid from it.
			mWeiboDialogListener.onComplete(values);
		} else if (error.equals("access_denied")) {
			// 用户或授权服务器拒绝授予数据访问权限
			mWeiboDialogListener.onCancel();
		} else {
			mWeiboDialogListener.onWeiboException(new WeiboException(error,
					error_code == null ? -1 : Integer.parseInt(error_code)));
		}
	}

}
