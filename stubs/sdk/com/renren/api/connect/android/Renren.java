// Stand-in for the Renren Connect SDK's Renren: sign-in and the REST calls the app makes
// (users.getInfo, feed.publishFeed, photos.upload on http://api.renren.com/restserver.do, signed
// with the session secret). The sign-in page is replaced by a plain dialog where the account is
// typed; the token for it comes from graph.renren.com (implicit grant), then the session from
// graph.renren.com/renren_api/session_key.
package com.renren.api.connect.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.exception.RenrenException;
import com.renren.api.connect.android.feed.FeedPublishRequestParam;
import com.renren.api.connect.android.photos.PhotoUploadRequestParam;
import com.renren.api.connect.android.photos.PhotoUploadResponseBean;
import com.renren.api.connect.android.users.UsersGetInfoRequestParam;
import com.renren.api.connect.android.users.UsersGetInfoResponseBean;
import com.renren.api.connect.android.view.RenrenAuthListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Renren {

	private static final String RESTSERVER_URL = "http://api.renren.com/restserver.do";
	private static final String AUTHORIZE_URL = "https://graph.renren.com/oauth/authorize";
	private static final String SESSION_KEY_URL = "https://graph.renren.com/renren_api/session_key";
	private static final String REDIRECT_URL = "http://graph.renren.com/oauth/login_success.html";

	private String apiKey;
	private String sessionKey;
	private String sessionSecret;
	private long expires_in;
	private long uid;

	/**
	 * Arguments in the order of AppKeyManger.RENREN_APP {appId, apiKey, secret}. Only the API key is
	 * needed: REST calls are signed with the session secret.
	 */
	public Renren(String appId, String apiKey, String secret, Context context) {
		this.apiKey = apiKey;
	}

	/** The stand-in keeps the session in memory only, so this just forgets it. */
	public void clearPersistSession() {
		sessionKey = null;
		sessionSecret = null;
		expires_in = 0;
		uid = 0;
	}

	/**
	 * Asks for the account in a dialog, then signs in on a worker thread; the listener is called on
	 * the UI thread: onComplete with the redirect's values (access_token, expires_in), or
	 * onRenrenAuthError, or onCancelLogin when the dialog is left.
	 */
	public void authorize(final Activity activity, final RenrenAuthListener listener) {
		final EditText account = new EditText(activity);
		account.setSingleLine();
		new AlertDialog.Builder(activity).setTitle("人人网帐号").setView(account)
				.setPositiveButton("登录并授权", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						login(activity, account.getText().toString().trim(), listener);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancelLogin();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onCancelLogin();
					}
				}).show();
	}

	private void login(final Activity activity, final String account,
			final RenrenAuthListener listener) {
		new Thread() {
			@Override
			public void run() {
				final Bundle values = new Bundle();
				JSONObject session = null;
				String error = null;
				try {
					// 1. token: 302 to REDIRECT_URL#access_token=..&expires_in=..
					HttpURLConnection conn = (HttpURLConnection) new URL(AUTHORIZE_URL
							+ "?response_type=token&client_id=" + enc(apiKey)
							+ "&redirect_uri=" + enc(REDIRECT_URL) + "&account=" + enc(account))
							.openConnection();
					conn.setInstanceFollowRedirects(false);
					String location = conn.getHeaderField("Location");
					conn.disconnect();
					for (String pair : location.substring(location.indexOf('#') + 1).split("&")) {
						int eq = pair.indexOf('=');
						values.putString(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
								URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
					// 2. session of that token
					session = new JSONObject(send("GET", SESSION_KEY_URL + "?oauth_token="
							+ enc(values.getString("access_token")), null, null));
				} catch (Exception e) {
					e.printStackTrace();
					error = String.valueOf(e);
				}
				final JSONObject result = session;
				final String message = error;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (result != null) {
								JSONObject token = result.getJSONObject("renren_token");
								setOuathInfo(token.getString("session_key"),
										token.getString("session_secret"),
										result.getJSONObject("user").getLong("id"));
								expires_in = token.getLong("expires_in");
								listener.onComplete(values);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						listener.onRenrenAuthError(new RenrenAuthError(message == null ? "no session"
								: message));
					}
				});
			}
		}.start();
	}

	public long getCurrentUid() {
		return uid;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public String getSessionSecret() {
		return sessionSecret;
	}

	public long getExpires_in() {
		return expires_in;
	}

	/** 设置已保存的session */
	public void setOuathInfo(String sessionKey, String sessionSecret, long uid) {
		this.sessionKey = sessionKey;
		this.sessionSecret = sessionSecret;
		this.uid = uid;
	}

	public UsersGetInfoResponseBean getUsersInfo(UsersGetInfoRequestParam param)
			throws RenrenException {
		try {
			return new UsersGetInfoResponseBean(call(param.getParams(), null));
		} catch (JSONException e) {
			throw new RenrenException(-1, e.toString());
		}
	}

	public void publishFeed(FeedPublishRequestParam param) throws RenrenException {
		call(param.getParams(), null);
	}

	public PhotoUploadResponseBean publishPhoto(PhotoUploadRequestParam param)
			throws RenrenException {
		try {
			return new PhotoUploadResponseBean(new JSONObject(call(param.getParams(),
					param.getFile())).getString("src"));
		} catch (JSONException e) {
			throw new RenrenException(-1, e.toString());
		}
	}

	/**
	 * One REST call: the common parameters are added, sig = md5 of the "k=v" pairs sorted by name,
	 * followed by the session secret. An answer with error_code is thrown as RenrenException.
	 */
	private String call(Bundle params, File upload) throws RenrenException {
		params.putString("api_key", apiKey);
		params.putString("v", "1.0");
		params.putString("call_id", String.valueOf(System.currentTimeMillis()));
		params.putString("format", "JSON");
		params.putString("session_key", sessionKey);
		for (String key : new ArrayList<String>(params.keySet())) {
			if (params.getString(key) == null) {
				params.putString(key, "");
			}
		}
		try {
			List<String> keys = new ArrayList<String>(params.keySet());
			Collections.sort(keys);
			StringBuilder base = new StringBuilder();
			for (String key : keys) {
				base.append(key).append('=').append(params.getString(key));
			}
			base.append(sessionSecret);
			params.putString("sig", md5(base.toString()));

			String body;
			if (upload == null) {
				StringBuilder form = new StringBuilder();
				for (String key : params.keySet()) {
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(enc(key)).append('=').append(enc(params.getString(key)));
				}
				body = send("POST", RESTSERVER_URL, form.toString().getBytes("UTF-8"),
						"application/x-www-form-urlencoded");
			} else {
				String boundary = "----renren" + System.currentTimeMillis();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (String key : params.keySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ key + "\"\r\n\r\n" + params.getString(key) + "\r\n").getBytes("UTF-8"));
				}
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"upload\"; filename=\""
						+ upload.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes("UTF-8"));
				InputStream in = new FileInputStream(upload);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				in.close();
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
				body = send("POST", RESTSERVER_URL, out.toByteArray(),
						"multipart/form-data; boundary=" + boundary);
			}
			if (body.trim().startsWith("{")) {
				JSONObject json = new JSONObject(body);
				if (json.has("error_code")) {
					throw new RenrenException(json.getInt("error_code"),
							json.optString("error_msg"));
				}
			}
			return body;
		} catch (IOException e) {
			throw new RenrenException(-1, e.toString());
		} catch (JSONException e) {
			throw new RenrenException(-1, e.toString());
		}
	}

	private static String md5(String s) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static String enc(String s) throws IOException {
		return s == null ? "" : URLEncoder.encode(s, "UTF-8");
	}

	private static String send(String method, String url, byte[] body, String contentType)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + code);
			}
			ByteArrayOutputStream res = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				res.write(buf, 0, n);
			}
			in.close();
			return res.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
