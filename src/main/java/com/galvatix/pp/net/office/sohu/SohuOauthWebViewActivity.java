/*
 * Shows the authorize page in a WebView and turns the service's out-of-band verifier page into an
 * activity result. onCreate clears cookies, turns off caching and saved form data, and loads the
 * URL from the "webViewUrl" extra or from saved state, while a chrome client drives a progress
 * bar. The WebViewC client keeps every navigation inside the view and, in onPageStarted, watches
 * for the verifier-page prefix, pulls the verifier out of the query and returns it as "verifyCode"
 * with RESULT_OK, which SohuOauthUtil.handleOnActivityResult reads. The back key finishes without
 * setting a result, and onDestroy deletes cached files and WebView databases.
 */
package com.galvatix.pp.net.office.sohu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.galvatix.pp.R;
import com.galvatix.pp.activities.BaseActivity;
import com.galvatix.pp.utils.Logger;
import android.net.http.SslError;
import com.galvatix.pp.utils.ssl.SslWebViewClient;

import java.io.File;
import java.util.Date;

public class SohuOauthWebViewActivity extends BaseActivity {
    /**
     * Prefixes matched in onPageStarted; the first ends the activity with RESULT_OK and no data.
     */
    public static final String WANGYI_GET_TOKEN = "http://api.t.163.com/oauth/authenticate?username=";
    public static final String INVALID_USERNAME_OR_PWD = "https://reg.163.com/logins.jsp";
    /**
     * The verifier page URL carries oauth_token as its first query parameter, so the verifier is
     * expected second.
     */
    public static final String SOHU_GET_VERIFIER = "http://api.t.sohu.com/client/oob.jsp?oauth_token=";

    private WebView webView;

    private String mUrl;
    private ProgressBar mProgressBar;

    /**
     * Hiding the bar when the fade ends keeps it gone until a later load reports progress below
     * 100.
     */
    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The custom title feature must be requested before setContentView, and its layout set
        // afterwards.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.activity_oauth);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.custom_title);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBar.setMax(100);

        // Clearing cookies before the first load keeps an earlier login session from being reused,
        // so the user signs in afresh.
        clearCookie();

        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setAppCacheEnabled(false);
        webSettings.setAppCacheMaxSize(1);

        // Requesting focus on touch lets the page's input fields take key input; returning false
        // leaves the touch for the WebView to handle.
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                webView.requestFocus();
                return false;
            }

        });

        webView.setWebViewClient(new WebViewC());
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // Below 100 the bar is shown and updated; at 100 it is filled and faded out.
                if (newProgress < 100) {
                    if (mProgressBar.getVisibility() == View.GONE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                } else {
                    mProgressBar.setProgress(100);
                    Animation anim = AnimationUtils.loadAnimation(
                            SohuOauthWebViewActivity.this,
                            R.anim.progressbar_fading_out);
                    anim.setAnimationListener(mAnimationListener);
                    mProgressBar.startAnimation(anim);
                }
                Logger.d(getClass().getName(), ">>>load progress="
                        + newProgress);
            }
        });

        // After recreation the saved URL wins over the intent extra.
        if (savedInstanceState != null) {
            mUrl = savedInstanceState.getString("url");
        } else {
            mUrl = getIntent().getStringExtra("webViewUrl");
        }

        webView.loadUrl(mUrl);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", mUrl);
    }

    private void clearCookie() {
        // 清除cookie
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Finishing without setResult hands the caller RESULT_CANCELED and no data.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        File dir = getCacheDir();
        // With numDays 0 the cutoff is the current time, so nearly every cache file is deleted.
        clearCacheFolder(dir, 0);
        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");
    }

    /**
     * Recurses into subdirectories before testing the directory itself, so its contents are
     * removed first. With numDays 2 the cutoff is now minus 172,800,000 ms. Only deletions that
     * succeed are counted.
     */
    private int clearCacheFolder(File dir, int numDays) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                // listFiles returns null for an unreadable directory; the resulting exception is
                // caught and logged.
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    if (child.lastModified() < new Date().getTime() - numDays
                            * DateUtils.DAY_IN_MILLIS) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(
                        getClass().getName(),
                        String.format("Failed to clean the cache, error %s",
                                e.getMessage()));
            }
        }
        return deletedFiles;
    }

    class WebViewC extends SslWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading in the same view and returning true keeps the flow out of an external
            // browser; cookies are cleared after each navigation.
            view.loadUrl(url);
            clearCookie();
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            // Any SSL error aborts that load instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("****WangyiOauthWebViewActivity****", "load url: " + url);
            if (url.startsWith(WANGYI_GET_TOKEN)) {
                view.loadUrl(url);
                setResult(RESULT_OK);
                finish();
            } else if (url.startsWith(SOHU_GET_VERIFIER)) {
                // Stopping the load keeps the verifier page from being shown.
                view.stopLoading();
                // For a query like "oauth_token=abc&oauth_verifier=123", array[1] is
                // "oauth_verifier=123" and the value taken is "123".
                String[] array = url.split("&");
                String verifier = array[1].split("=")[1];
                Intent data = new Intent();
                data.putExtra("verifyCode", verifier);
                setResult(RESULT_OK, data);
                finish();
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

}
