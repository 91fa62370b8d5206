/*
 * Keeps the process-wide Application instance and one session CookieStore. loadCookiesFromLocal
 * lazily fills the store from a JSON array in private SharedPreferences, the persistentCookie
 * methods write it back as that array, and clearCookies empties both. The cookie methods are
 * synchronized on the instance, so loading, saving and clearing do not interleave. Cookies go to
 * JSON and back through cookie2Json and json2Cookie, which keep name, value, domain, path,
 * version, secure flag, expiry and the explicit domain and path attributes.
 */
package com.galvatix.pp.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用入口：单例，保存PP服务器的会话cookie（每次请求都新建DefaultHttpClient，所以cookie放在这里并持久化），
 * 以及百度定位用的BMapManager
 */
public class MyApplication extends Application {
	private static final String TAG = "MyApplication";
	private static final String cookieTag = "cookieTag";

	private static MyApplication mInstance;

	/** 百度地图 */
	public BMapManager mBMapMan = null;
	public String mStrKey = "YOUR_BAIDU_MAP_KEY";

	private CookieStore mCookieStore;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this has run, and AppKeyManger reads its preferences
		// through that instance.
		mInstance = this;
	}

	public static MyApplication getInstance() {
		return mInstance;
	}

	/**
	 * 取得cookie，内存里没有时从本地读取
	 */
	public synchronized CookieStore loadCookiesFromLocal() {
		if (mCookieStore == null) {
			mCookieStore = new BasicCookieStore();
			SharedPreferences sp = getSharedPreferences(cookieTag, Context.MODE_PRIVATE);
			String str = sp.getString(cookieTag, "");
			// A missing entry gives an empty store. If the JSON is malformed, the error is only
			// printed, and the store keeps whatever cookies were added before the failure.
			if (!str.equals("")) {
				try {
					JSONArray jarry = new JSONArray(str);
					for (int i = 0; i < jarry.length(); i++) {
						mCookieStore.addCookie(json2Cookie(jarry.getJSONObject(i)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return mCookieStore;
	}

	/**
	 * 把当前的cookie保存到本地
	 */
	public synchronized void persistentCookie() {
		// Before any load or hand-off there is nothing to write, so previously saved cookies stay
		// as they are.
		if (mCookieStore == null) {
			return;
		}
		JSONArray jarry = new JSONArray();
		// If a cookie fails to convert, the array built so far is still saved and replaces the
		// whole stored list.
		try {
			List<Cookie> cookies = mCookieStore.getCookies();
			for (Cookie cookie : cookies) {
				jarry.put(cookie2Json(cookie));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SharedPreferences sp = getSharedPreferences(cookieTag, Context.MODE_PRIVATE);
		sp.edit().putString(cookieTag, jarry.toString()).commit();
	}

	/**
	 * 请求结束后保存这次请求的cookie
	 */
	public synchronized void persistentCookie(CookieStore cookieStore) {
		// The passed store replaces the in-memory one, so later loadCookiesFromLocal calls return
		// it instead of rereading preferences.
		mCookieStore = cookieStore;
		persistentCookie();
	}

	/**
	 * 清除内存和本地的cookie
	 */
	public synchronized void clearCookies(Context context) {
		if (mCookieStore != null) {
			mCookieStore.clear();
		}
		// Clears every entry of the cookie preferences file, opened through the given context
		// under the same name.
		SharedPreferences sp = context.getSharedPreferences(cookieTag, Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	private static JSONObject cookie2Json(Cookie cookie) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("name", cookie.getName());
		json.put("value", cookie.getValue());
		json.put("domain", cookie.getDomain());
		json.put("path", cookie.getPath());
		json.put("version", cookie.getVersion());
		json.put("secure", cookie.isSecure());
		if (cookie.getExpiryDate() != null) {
			// Expiry is stored as epoch milliseconds; a cookie without one is written without the
			// key and comes back with no expiry date.
			json.put("expiry", cookie.getExpiryDate().getTime());
		}
		// 服务器明确给出的domain/path，匹配时要用到
		if (cookie instanceof ClientCookie) {
			ClientCookie c = (ClientCookie) cookie;
			if (c.containsAttribute(ClientCookie.DOMAIN_ATTR)) {
				json.put("domainAttr", c.getAttribute(ClientCookie.DOMAIN_ATTR));
			}
			if (c.containsAttribute(ClientCookie.PATH_ATTR)) {
				json.put("pathAttr", c.getAttribute(ClientCookie.PATH_ATTR));
			}
		}
		return json;
	}

	private static Cookie json2Cookie(JSONObject json) throws JSONException {
		BasicClientCookie cookie = new BasicClientCookie(json.getString("name"),
				json.optString("value", null));
		cookie.setDomain(json.optString("domain", null));
		cookie.setPath(json.optString("path", null));
		cookie.setVersion(json.optInt("version"));
		cookie.setSecure(json.optBoolean("secure"));
		if (json.has("expiry")) {
			cookie.setExpiryDate(new Date(json.getLong("expiry")));
		}
		if (json.has("domainAttr")) {
			cookie.setAttribute(ClientCookie.DOMAIN_ATTR, json.getString("domainAttr"));
		}
		if (json.has("pathAttr")) {
			cookie.setAttribute(ClientCookie.PATH_ATTR, json.getString("pathAttr"));
		}
		return cookie;
	}

	/**
	 * 百度地图初始化时的网络、授权回调
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		public void onGetNetworkState(int iError) {
			Log.e(TAG, "BMapManager network error: " + iError);
		}

		public void onGetPermissionState(int iError) {
			Log.e(TAG, "BMapManager key error: " + iError);
		}
	}
}
