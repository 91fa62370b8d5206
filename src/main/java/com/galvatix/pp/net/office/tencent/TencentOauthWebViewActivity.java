package com.galvatix.pp.net.office.tencent;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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

import com.galvatix.pp.R;
import com.galvatix.pp.activities.BaseActivity;
import com.galvatix.pp.utils.Logger;
import com.galvatix.pp.utils.ssl.SslWebViewClient;

/**
 * Shows the Tencent authorize page (extra "url"). When the page moves to a URL carrying
 * oauth_verifier, the verifier goes back to TencentOauthUtil as extra "verifier" with RESULT_OK.
 */
public class TencentOauthWebViewActivity extends BaseActivity {
    private static final String OAUTH_VERIFIER = "oauth_verifier=";

    private WebView webView;

    private ProgressBar mProgressBar;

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

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.activity_oauth);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.custom_title);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBar.setMax(100);

        clearCookie();

        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);

        webView.setWebViewClient(new WebViewC());
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress < 100) {
                    if (mProgressBar.getVisibility() == View.GONE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                } else {
                    mProgressBar.setProgress(100);
                    Animation anim = AnimationUtils.loadAnimation(
                            TencentOauthWebViewActivity.this,
                            R.anim.progressbar_fading_out);
                    anim.setAnimationListener(mAnimationListener);
                    mProgressBar.startAnimation(anim);
                }
            }
        });

        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    private void clearCookie() {
        // 清除cookie, 每次授权都重新登录
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    class WebViewC extends SslWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.d("TencentOauthWebViewActivity", "load url: " + url);
            if (url.contains(OAUTH_VERIFIER)) {
                // 授权完成: 取出 oauth_verifier 交给 TencentOauthUtil
                view.stopLoading();
                Intent data = new Intent();
                data.putExtra("verifier",
                        Uri.parse(url).getQueryParameter("oauth_verifier"));
                setResult(RESULT_OK, data);
                finish();
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }
    }

}
