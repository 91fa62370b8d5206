// Stand-in for the QQ Connect SDK's TencentOpenAPI: the graph.qq.com calls the app makes
// (oauth2.0/me, user/get_user_info, shuoshuo/add_topic, photo/upload_pic). Each runs on its own
// thread; the Callback is called on the main thread when the call was made from it, otherwise on
// that thread (the app's senders wait for the result in a loop on a worker thread).
package com.tencent.tauth;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.bean.UserInfo;
import com.tencent.tauth.http.Callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class TencentOpenAPI {

	private static final String GRAPH = "https://graph.qq.com";

	/** access_token -> openid */
	public static void openid(final String accessToken, Callback callback) {
		start(callback, new Task() {
			@Override
			Object call() throws Exception {
				String body = request("GET", GRAPH + "/oauth2.0/me?access_token="
						+ enc(accessToken), null, null);
				// the answer may come wrapped as callback( {...} );
				JSONObject json = new JSONObject(body.substring(body.indexOf('{'),
						body.lastIndexOf('}') + 1));
				if (!json.has("openid")) {
					throw new ApiError(json.optInt("error", -1),
							json.optString("error_description"));
				}
				return new OpenId(json.getString("openid"));
			}
		});
	}

	/** 获取登录用户的信息 */
	public static void userInfo(final String accessToken, final String appId,
			final String openId, Callback callback) {
		start(callback, new Task() {
			@Override
			Object call() throws Exception {
				JSONObject json = result(request("GET", GRAPH
						+ "/user/get_user_info?" + common(accessToken, appId, openId)
						+ "&format=json", null, null));
				return new UserInfo(json.getString("nickname"),
						json.getString("figureurl_2"));
			}
		});
	}

	/** 发表说说; onSuccess gets the answer as a JSONObject */
	public static void addTopic(final String accessToken, final String appId,
			final String openId, final Bundle params, Callback callback) {
		start(callback, new Task() {
			@Override
			Object call() throws Exception {
				StringBuilder form = new StringBuilder(common(accessToken, appId, openId));
				for (String key : params.keySet()) {
					form.append('&').append(enc(key)).append('=')
							.append(enc(params.getString(key)));
				}
				return result(request("POST", GRAPH + "/shuoshuo/add_topic",
						form.toString().getBytes("UTF-8"),
						"application/x-www-form-urlencoded"));
			}
		});
	}

	/**
	 * 上传照片: params holds the picture bytes under "picture" and text fields; sent as
	 * multipart/form-data. onSuccess gets the answer as a JSONObject.
	 */
	public static void uploadPic(final String accessToken, final String appId,
			final String openId, final Bundle params, Callback callback) {
		start(callback, new Task() {
			@Override
			Object call() throws Exception {
				String boundary = "----tauth" + System.currentTimeMillis();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				Bundle fields = new Bundle(params);
				fields.remove("picture");
				fields.putString("access_token", accessToken);
				fields.putString("oauth_consumer_key", appId);
				fields.putString("openid", openId);
				for (String key : fields.keySet()) {
					body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ key + "\"\r\n\r\n" + fields.getString(key) + "\r\n").getBytes("UTF-8"));
				}
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"picture\"; filename=\""
						+ params.getString("title") + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes("UTF-8"));
				body.write(params.getByteArray("picture"));
				body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
				return result(request("POST", GRAPH + "/photo/upload_pic",
						body.toByteArray(), "multipart/form-data; boundary=" + boundary));
			}
		});
	}

	private static abstract class Task {
		abstract Object call() throws Exception;
	}

	private static class ApiError extends Exception {
		int ret;

		ApiError(int ret, String msg) {
			super(msg);
			this.ret = ret;
		}
	}

	private static void start(final Callback callback, final Task task) {
		final Handler main = Looper.myLooper() == Looper.getMainLooper() ? new Handler(
				Looper.getMainLooper()) : null;
		new Thread() {
			@Override
			public void run() {
				Runnable done;
				try {
					final Object result = task.call();
					done = new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(result);
						}
					};
				} catch (Exception e) {
					e.printStackTrace();
					final int ret = e instanceof ApiError ? ((ApiError) e).ret : -1;
					final String msg = e.getMessage();
					done = new Runnable() {
						@Override
						public void run() {
							callback.onFail(ret, msg);
						}
					};
				}
				if (main != null) {
					main.post(done);
				} else {
					done.run();
				}
			}
		}.start();
	}

	/** ret 0 = ok, otherwise onFail(ret, msg) */
	private static JSONObject result(String body) throws Exception {
		JSONObject json = new JSONObject(body);
		int ret = json.getInt("ret");
		if (ret != 0) {
			throw new ApiError(ret, json.optString("msg"));
		}
		return json;
	}

	private static String common(String accessToken, String appId, String openId)
			throws IOException {
		return "access_token=" + enc(accessToken) + "&oauth_consumer_key="
				+ enc(appId) + "&openid=" + enc(openId);
	}

	private static String enc(String s) throws IOException {
		return s == null ? "" : URLEncoder.encode(s, "UTF-8");
	}

	private static String request(String method, String url, byte[] body,
			String contentType) throws IOException {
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
