/*
 * Decides whether traffic should go through a WAP proxy by checking the active connection and,
 * when it is not Wi-Fi, the preferred APN row from the telephony carriers provider. Call
 * checkNetworkType before the getters, which otherwise report false and nulls. The getters return
 * whatever the last check left behind.
 */
package com.galvatix.pp.net;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

public class APNManager {

	public static final Uri APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	private Context mContext;
	private boolean mUseWap;
	private String mApn;
	private String mProxy;
	private String mPort;

	public APNManager(Context context) {
		mContext = context;
	}

	public void checkNetworkType() {
		ConnectivityManager conn = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetWorkInfo = conn.getActiveNetworkInfo();
		// With no active network nothing is updated, so values from an earlier check remain.
		if (mNetWorkInfo != null) {
			String netWorkName = mNetWorkInfo.getTypeName().toLowerCase();
			if (!"wifi".equals(netWorkName)) {
				checkApn();
			} else {
				mUseWap = false;
				Log.d(APNManager.class.getSimpleName(),
						"========使用Wifi网络==========");
			}
		}
	}

	private void checkApn() {
		ContentResolver mResolver = mContext.getContentResolver();
		String[] projection = new String[] { "apn", "proxy", "port" };
		// Only the first row is read; a null cursor or an empty result both end with mUseWap
		// false.
		Cursor c = mResolver.query(APN_URI, projection, null, null, null);
		try {
		if (c != null) {
			if (c.moveToFirst()) {
				mApn = c.getString(c.getColumnIndex("apn"));
				mProxy = c.getString(c.getColumnIndex("proxy"));
				mPort = c.getString(c.getColumnIndex("port"));
				Log.d(APNManager.class.getSimpleName(),
						"=====接入点信息 apn = " + mApn + ", proxy = " + mProxy
								+ ", port = " + mPort + "=======");
				// A null APN becomes "" so that every comparison below fails and the no-proxy
				// branch runs; upper-casing makes the match case-insensitive.
				String tempApn = mApn == null ? "" : mApn.toUpperCase();
				if ("CMWAP".equals(tempApn) || "UNIWAP".equals(tempApn)
						|| "3GWAP".equals(tempApn)) {
					// For these APNs the proxy and port read from the row are replaced with fixed
					// values.
					mUseWap = true;
					mProxy = "10.0.0.172";
					mPort = "80";
				} else if ("CTWAP".equals(tempApn)) { 
					mUseWap = true;
					mProxy = "10.0.0.200";
					mPort = "80";
				} else {
					// Proxy and port keep the row's values here, but mUseWap false tells callers
					// not to use them.
					mUseWap = false;
				}
			} else {
				mUseWap = false;
			}
		} else {
			mUseWap = false;
		}
		} finally {
			// Closing in finally releases the cursor even if reading a column throws.
			if (c != null) {
				c.close();
			}
		}
	}

	public String getApn() {
		return mApn;
	}

	public String getPort() {
		return mPort;
	}

	public String getProxy() {
		return mProxy;
	}

	public boolean isUseWap() {
		return mUseWap;
	}

}
