// Stand-in for the Renren Connect SDK's Util: clearCookies (the WebView cookies of earlier
// sign-ins).
package com.renren.api.connect.android;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class Util {

	public static void clearCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeAllCookie();
	}
}
