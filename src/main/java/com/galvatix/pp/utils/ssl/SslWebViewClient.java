package com.galvatix.pp.utils.ssl;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Logs each WebView callback and declines whatever the page asks for. SSL errors, HTTP auth,
 * redirect loops and form resubmission are all cancelled, and navigation stays inside the WebView.
 */
public class SslWebViewClient extends WebViewClient {

	/**
	 * Parameter {@link WebViewClient#onReceivedError(WebView, int, String, String)} error
	 * contains a generic error.
	 */
	public static final int ERROR_UNKNOWN = -1;
	/**
	 * Parameter {@link WebViewClient#onReceivedError(WebView, int, String, String)} error
	 * the server or proxy hostname lookup failed.
	 */
	public static final int ERROR_HOST_LOOKUP = -2;
	
	/**
	 * Parameter {@link WebViewClient#onReceivedError(WebView, int, String, String)} error
	 * the URL or authentication realm requires an unsupported authentication scheme.
	 */
	public static final int ERROR_UNSUPPORTED_AUTH_SCHEME = -3;
	
	/**
	 * Parameter {@link WebViewClient#onReceivedError(WebView, int, String, String)} error
	 * the websites authentication credentials were invalid.
	 */
	public static final int ERROR_AUTHENTICATION = -4;
	
	/**
	 * Parameter {@link WebViewClient#onReceivedError(WebView, int, String, String)} error
	 * the proxy requires authentication (a username and password).
	 */
	public static final int ERROR_PROXY_AUTHENTICATION = -5;
	
	/**
	 * Parameter {@link WebViewClient#onReceivedError(WebView, int, String, String)} error
	 * unable to connect to the server.
	 */
	public static final int ERROR_CONNECT = -6;
	
	/**
	 * Parameter {@link WebViewClient#onReceivedError(WebView, int, String, String)} error
	 * failed to read or write to the server.
	 */
	public static final int ERROR_IO = -7;
	
	/**
	 * Parameter {@link WebViewClient#onReceivedError(WebView, int, String, String)} error
	 * the connection timed out.
	 */
	public static final int ERROR_TIMEOUT = -8;
	
	/**
	 * Parameter {@link WebViewClient#onReceivedError(WebView, int, String, String)} error
	 * too many redirects.
	 */
	public static final int ERROR_REDIRECT_LOOP = -9;
	
	/**
	 * Parameter {@link WebViewClient#onReceivedError(WebView, int, String, String)} error
	 * unsupported URI scheme.
	 */
	public static final int ERROR_UNSUPPORTED_SCHEME = -10;
	
	/**
	 * Parameter {@link WebViewClient#onReceivedError(WebView, int, String, String)} error
	 * failed to perform SSL handshake.
	 */
	public static final int ERROR_FAILED_SSL_HANDSHAKE = -11;
	
	/**
	 * Parameter {@link WebViewClient#onReceivedError(WebView, int, String, String)} error
	 * malformed URL.
	 */
	public static final int ERROR_BAD_URL = -12;
	
	/**
	 * Parameter {@link WebViewClient#onReceivedError(WebView, int, String, String)} error
	 * generic file error.
	 */
	public static final int ERROR_FILE = -13;
	
	/**
	 * Parameter {@link WebViewClient#onReceivedError(WebView, int, String, String)} error
	 * file not found.
	 */
	public static final int ERROR_FILE_NOT_FOUND = -14;
	
	/**
	 * Parameter {@link WebViewClient#onReceivedError(WebView, int, String, String)} error
	 * too many requests during this load.
	 */
	public static final int ERROR_TOO_MANY_REQUESTS = -15;
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.e("SslWebViewClient", "shouldOverrideUrlLoading");
		// Returning false lets the WebView load every URL itself instead of handing it to the app.
		return false;
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.e("SslWebViewClient", "onPageStarted");
	};

	@Override
	public void onPageFinished(WebView view, String url) {
		Log.e("SslWebViewClient", "onPageFinished");
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		Log.e("SslWebViewClient", "onLoadResource " + url);
	}
	
	@Override
	public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
		Log.e("SslWebViewClient", "onTooManyRedirects");
		// Sending cancelMsg stops the load once the redirect limit is hit. continueMsg is never
		// sent.
		cancelMsg.sendToTarget();
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Log.e("SslWebViewClient", "onReceivedError");
	}
	
	@Override
	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
		Log.e("SslWebViewClient", "onFormResubmission");
		// Sending dontResend means POST data is never submitted again on reload or back
		// navigation.
		dontResend.sendToTarget();
	}
	
	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		Log.e("SslWebViewClient", "doUpdateVisitedHistory url" + url + "isReload "
				+ isReload);
	}
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		Log.e("SslWebViewClient", "onReceivedSslError");
		// cancel() aborts the load on any certificate error. The handler is never told to proceed,
		// so pages with an invalid certificate do not display.
		handler.cancel();
	}
	
	@Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		Log.e("SslWebViewClient", "onReceivedHttpAuthRequest");
		// Cancelling means pages that require HTTP authentication fail without prompting for
		// credentials.
		handler.cancel();
	}
	
	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		Log.e("SslWebViewClient", "shouldOverrideKeyEvent");
		// False leaves every key event to the WebView.
		return false;
	}
	
	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		Log.e("SslWebViewClient", "onUnhandledKeyEvent");
	}
	
	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		Log.e("SslWebViewClient", "onScaleChanged");
	}
}
