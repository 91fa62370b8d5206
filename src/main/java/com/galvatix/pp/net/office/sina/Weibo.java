package com.galvatix.pp.net.office.sina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sina Weibo OAuth2 entry: app key and redirect URL, the authorize page, and the blocking HTTP
 * request every Sina call goes through. https is reached with HttpURLConnection.
 */
public class Weibo {

	private static final String URL_OAUTH2_AUTHORIZE = "https://api.weibo.com/oauth2/authorize";

	private static final int TIMEOUT = 20000;

	private static Weibo mWeiboInstance;

	private static String APP_KEY = "";

	private static String mRedirectUrl;

	/** Nothing sets it, so callers pass null to request (the token travels as access_token). */
	private Token mAccessToken = null;

	private Weibo() {
	}

	public synchronized static Weibo getInstance() {
		if (mWeiboInstance == null) {
			mWeiboInstance = new Weibo();
		}
		return mWeiboInstance;
	}

	/** The implicit grant (response_type=token) needs only the key, not the secret. */
	public void setupConsumerConfig(String appKey, String appSecret) {
		APP_KEY = appKey;
	}

	public static String getAppKey() {
		return APP_KEY;
	}

	public static String getRedirectUrl() {
		return mRedirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		mRedirectUrl = redirectUrl;
	}

	public Token getAccessToken() {
		return mAccessToken;
	}

	/**
	 * Opens the authorize page (implicit grant, response_type=token). The activity hands the
	 * redirect's parameters to listener.
	 */
	public void authorize(Activity activity, WeiboDialogListener listener) {
		SinaOauthWebViewActivity.registWeiboDialogListener(listener);
		String url = URL_OAUTH2_AUTHORIZE + "?client_id=" + encode(APP_KEY)
				+ "&response_type=token&redirect_uri=" + encode(mRedirectUrl)
				+ "&display=mobile";
		Intent intent = new Intent(activity, SinaOauthWebViewActivity.class);
		intent.putExtra("URL", url);
		activity.startActivity(intent);
	}

	/**
	 * Blocking request. GET sends the parameters in the query, POST form-encoded, or multipart when
	 * a "pic" parameter holds a local file path. A reply other than 200 throws WeiboException with
	 * the raw body as message and error_code (or the HTTP status) as status code.
	 */
	public String request(Context context, String url, WeiboParameters params,
			String httpMethod, Token token) throws WeiboException {
		HttpURLConnection conn = null;
		try {
			if ("GET".equals(httpMethod)) {
				String query = encodeParameters(params);
				conn = openConnection(url + (url.contains("?") ? "&" : "?")
						+ query, token);
				conn.setRequestMethod("GET");
			} else {
				conn = openConnection(url, token);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				String pic = params.mParams.get("pic");
				if (pic == null) {
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(encodeParameters(params).getBytes(
							StandardCharsets.UTF_8));
					out.close();
				} else {
					writeMultipart(conn, params, new File(pic));
				}
			}
			int status = conn.getResponseCode();
			String body = readStream(status >= 400 ? conn.getErrorStream()
					: conn.getInputStream());
			if (status != 200) {
				int code = status;
				try {
					code = new JSONObject(body).getInt("error_code");
				} catch (JSONException e) {
					// not a JSON error body: keep the HTTP status
				}
				throw new WeiboException(body, code);
			}
			return body;
		} catch (IOException e) {
			throw new WeiboException(e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection openConnection(String url, Token token)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (token != null) {
			conn.setRequestProperty("Authorization", "OAuth2 " + token.getToken());
		}
		return conn;
	}

	private static String encodeParameters(WeiboParameters params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.mParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		return sb.toString();
	}

	/** Text parameters as form fields, "pic" as the file part. */
	private static void writeMultipart(HttpURLConnection conn,
			WeiboParameters params, File pic) throws IOException {
		String boundary = "----WeiboBoundary" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="
				+ boundary);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String> e : params.mParams.entrySet()) {
			if ("pic".equals(e.getKey())) {
				continue;
			}
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary
				+ "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
				+ pic.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
				.getBytes(StandardCharsets.UTF_8));
		Files.copy(pic.toPath(), out);
		out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	private static String readStream(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			baos.write(buf, 0, n);
		}
		in.close();
		return baos.toString("UTF-8");
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
