// Stand-in for the Tencent Weibo SDK's OAuthV1Request: OAuth 1.0a signed GET and POST requests
// (signed by signpost's DefaultOAuthConsumer) over HttpURLConnection; each call returns the body.
package com.tencent.weibo.oauthv1;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.http.HttpParameters;

import org.apache.http.NameValuePair;

public class OAuthV1Request {

	private HttpURLConnection connection;

	/** 参数放在URL里签名的GET请求 */
	public String getResource(String url, List<NameValuePair> parameters,
			OAuthV1 oAuth) throws Exception {
		String query = encode(parameters);
		connection = (HttpURLConnection) new URL(query.length() == 0 ? url
				: url + "?" + query).openConnection();
		consumer(oAuth).sign(connection);
		return read(connection);
	}

	/** 表单POST请求, 表单参数参与签名 */
	public String postContent(String url, List<NameValuePair> parameters,
			OAuthV1 oAuth) throws Exception {
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		// signpost cannot read the body of an HttpURLConnection, so the form fields are handed
		// to it as additional parameters; the Content-Type is set after signing for that reason.
		HttpParameters form = new HttpParameters();
		for (NameValuePair p : parameters) {
			form.put(p.getName(), p.getValue(), true);
		}
		OAuthConsumer consumer = consumer(oAuth);
		consumer.setAdditionalParameters(form);
		consumer.sign(connection);
		connection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(encode(parameters).getBytes("UTF-8"));
		out.close();
		return read(connection);
	}

	/**
	 * multipart/form-data POST with one file part (used by TAPI.addPic). As OAuth 1.0a says, only
	 * the oauth parameters are signed here.
	 */
	public String postFile(String url, List<NameValuePair> parameters,
			String fileField, File file, OAuthV1 oAuth) throws Exception {
		String boundary = "----tweibo" + System.currentTimeMillis();
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		consumer(oAuth).sign(connection);
		connection.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + boundary);
		OutputStream out = connection.getOutputStream();
		for (NameValuePair p : parameters) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ p.getName() + "\"\r\n\r\n").getBytes("UTF-8"));
			if (p.getValue() != null) {
				out.write(p.getValue().getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
				+ fileField + "\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		InputStream in = new FileInputStream(file);
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		return read(connection);
	}

	public void shutdownConnection() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	private static OAuthConsumer consumer(OAuthV1 oAuth) {
		OAuthConsumer consumer = new DefaultOAuthConsumer(
				oAuth.oauthConsumerKey, oAuth.oauthConsumerSecret);
		consumer.setTokenWithSecret(oAuth.oauthToken, oAuth.oauthTokenSecret);
		return consumer;
	}

	private static String encode(List<NameValuePair> parameters) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : parameters) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(OAuth.percentEncode(p.getName())).append('=')
					.append(OAuth.percentEncode(p.getValue()));
		}
		return sb.toString();
	}

	/** 返回内容; 出错的状态码也返回服务器的内容(ret/errcode由调用者判断) */
	private static String read(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		if (in == null) {
			throw new IOException("HTTP " + code);
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			body.write(buf, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
