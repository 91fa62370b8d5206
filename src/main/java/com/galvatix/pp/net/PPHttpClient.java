/*
 * Runs blocking HTTP GET and multipart POST requests, each on a new DefaultHttpClient seeded with
 * the cookies MyApplication loaded from local storage. Cookies are saved back after a 200
 * response. A 400 clears them and logs in again from the saved account before the call throws, so
 * the failing request itself is not retried. POST builds a multipart body from PPHttpParameter
 * entries and uploads resized copies of image parameters. PPHttpUtil turns query strings and
 * parameter lists into each other.
 */
package com.galvatix.pp.net;

import android.util.Log;

import com.bean.PPHttpParameter;
import com.bean.PPUser;
import com.galvatix.pp.application.MyApplication;
import com.galvatix.pp.config.LoginAccountSave;
import com.galvatix.pp.net.exception.ErrorCode;
import com.galvatix.pp.net.exception.PPException;
import com.galvatix.pp.net.exception.PPHttpException;
import com.galvatix.pp.utils.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class PPHttpClient {

	/**
	 * 20 000 ms, applied both to the connect timeout and to each socket read.
	 */
	private static final int CONNECTION_TIMEOUT = 20 * 1000;
	public static final String CHARSET_ENCODING = "UTF-8";

	public String httpGet(String url, String queryString) throws PPException {
		String responseData = null;
		// A null or empty queryString leaves url unchanged; e.g. url "a/b" with "y=2" becomes
		// "a/b?y=2".
		if (queryString != null && !queryString.equals("")) {
			// 修改URL函数为完整的路径
			if (url.contains("?"))	//如果url中，已经包含了querystring，则用&拼接
				url = url + "&" + queryString;
			else
				url = url + "?" + queryString;
		}
		DefaultHttpClient httpClient = new DefaultHttpClient();

		// 设置http参数
		setConnectionParams(httpClient.getParams());

		HttpGet httpGet = new HttpGet(url);

		MyApplication application = MyApplication.getInstance();
		// Cookies are shared between requests only through this load and the persist calls,
		// because each client is new.
		httpClient.setCookieStore(application.loadCookiesFromLocal());

		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				// This runs before the throw, so after a 400 the session is refreshed but the
				// caller still gets a PPHttpException carrying the status code.
				againGetCookie(statusCode);
				throw new PPHttpException(statusCode);
			} else {
				HttpEntity entity = httpResponse.getEntity();

				// 读取Stream数据
				responseData = readStream(entity.getContent());
				// Cookies are saved only after the body has been read in full; if the read fails
				// they are not stored.
				application.persistentCookie(httpClient.getCookieStore());
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			throw new PPHttpException(ErrorCode.HTTP.ERROR_CONNECT_TIMEOUT);
		} catch (IOException e) {
			e.printStackTrace();
			throw new PPHttpException(ErrorCode.HTTP.ERROR_CONNECT_TIMEOUT);
		} finally {
			// Shutting down in finally frees the connection on both success and exception.
			httpClient.getConnectionManager().shutdown();
		}
		return responseData;

	}

	// 400时清除Cookie并用保存的账号重新登录
	private void againGetCookie(int statusCode) {

		// Other non-200 codes leave the cookies untouched.
		if (statusCode == 400) {
			PPHttpRequest ppr = new PPHttpRequest();
			MyApplication.getInstance().clearCookies(
					MyApplication.getInstance().getApplicationContext());
			String[] pp_accountInfo = LoginAccountSave
					.getPPAccount(MyApplication.getInstance()
							.getApplicationContext());
			// getPPAccount must return at least two entries, and a null username would throw at
			// the equals check below.
			String pp_username = pp_accountInfo[0];
			String pp_password = pp_accountInfo[1];
			PPUser weibouser = LoginAccountSave
					.getWeiBoAccount(MyApplication.getInstance()
							.getApplicationContext());
			// A saved username takes priority over the Weibo token. If both are empty, the cookies
			// stay cleared and no login happens.
			if (!pp_username.equals("")) {
				ppr.login(pp_username, pp_password);
				MyApplication.getInstance().persistentCookie();
			} else {
				if (!weibouser.getToken().equals("")) {

					ppr.loginByWeiboAccount(weibouser);

					MyApplication.getInstance().persistentCookie();

				}
			}

		}

	}

	public String httpGet(String url, List<PPHttpParameter> ppHttpParameters)
			throws PPException {
		// getQueryString returns null for a null list, which httpGet treats as having no query.
		String queryString = PPHttpUtil.getQueryString(ppHttpParameters);

		String response = httpGet(url, queryString);

		return response;
	}

	public String httpPost(String url, String queryString) throws PPException {
		// The string is split into name/value pairs: a leading "?" is dropped and pieces without
		// "=" are skipped. The pairs are then sent as multipart fields, not as a form-encoded
		// body.
		List<PPHttpParameter> ppHttpParameters = PPHttpUtil
				.getQueryParameters(queryString);
		String response = httpPost(url, ppHttpParameters);

		return response;
	}

	public String httpPost(String url, List<PPHttpParameter> ppHttpParameters)
			throws PPException {

		Charset charSet = Charset.forName(CHARSET_ENCODING);
		File tempFile = null;
		// Records every resized upload so the finally block can delete it.
		List<File> tempFiles = new ArrayList<File>();

		String responseData = null;

		DefaultHttpClient httpClient = new DefaultHttpClient();

		setConnectionParams(httpClient.getParams());

		MyApplication application = MyApplication.getInstance();
		httpClient.setCookieStore(application.loadCookiesFromLocal());

		HttpPost httpPost = new HttpPost(url);
		MultipartEntity reqEntity = new MultipartEntity();
		StringBody sb;

		// The entity is attached before the parts are added, and the parts added later still go
		// out because it is the same object.
		httpPost.setEntity(reqEntity);
		for (PPHttpParameter p : ppHttpParameters) {

			String fileName = p.getName();
			// Only the exact names "picture" and "Filedata" are sent as files. Their value is a
			// local path, and whatever file sits at the path ImageUtil returns is deleted in the
			// finally block.
			if ("picture".equals(fileName) || "Filedata".equals(fileName)) {
				// 要上传的文件，按照屏幕大小压缩图片
				String imgPath = ImageUtil.resizeBitmapString(p.getValue());
				tempFile = new File(imgPath);
				tempFiles.add(tempFile);
				FileBody file = new FileBody(tempFile);
				reqEntity.addPart(fileName, file);
			} else {
				// A null value is replaced with "" so that getBytes below cannot throw.
				if (p.getValue()==null) {
					p.setValue("");
				}
				 
				sb = null;
				try {
					// getBytes() encodes with the platform default charset and the bytes are read
					// back as UTF-8, which round-trips when the default is UTF-8, as on Android.
					sb = new StringBody(
							new String(p.getValue().getBytes(), CHARSET_ENCODING),
							charSet);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				reqEntity.addPart(p.getName(), sb);

			}

		}

		try {
			HttpResponse response = httpClient.execute(httpPost);
			int responseId = response.getStatusLine().getStatusCode();
			if (responseId != 200) {
				// Same 400 re-login path as GET, then the status code is logged and thrown.
				againGetCookie(responseId);
				Log.e("xxxxxxxxxx", "responseId "+responseId);
				throw new PPHttpException(responseId);
			} else {

				HttpEntity resEntity = response.getEntity();
				// Unlike GET, cookies are saved before the body is read, so a failed read still
				// leaves them stored.
				application.persistentCookie(httpClient.getCookieStore());

				responseData = readStream(resEntity.getContent());

			}
		} catch (ConnectTimeoutException e) {
			throw new PPHttpException(ErrorCode.HTTP.ERROR_CONNECT_TIMEOUT);
		} catch (IOException e) {
			e.printStackTrace();
			throw new PPHttpException(ErrorCode.HTTP.ERROR_CONNECT_TIMEOUT);
		} finally {
			// Temporary files are removed whether the request succeeded or threw.
			httpClient.getConnectionManager().shutdown();
			// 删除临时文件
			for (File f : tempFiles) {
				if (f != null && f.exists()) {
					f.delete();
				}
			}
		}
		return responseData;
	}

	private void setConnectionParams(HttpParams params) {
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT);
		// set charset.UTF-8
		params.setParameter("http.protocol.content-charset", CHARSET_ENCODING);
		// handle http 100, here must set this.
		params.setParameter("http.protocol.expect-continue", false);
		// set cookie compatibility
		params.setParameter("http.protocol.cookie-policy", "compatibility");
	}

	/**
	 * Copies the stream into memory one byte per read() call until -1. toString() then decodes
	 * with the platform default charset, not CHARSET_ENCODING.
	 */
	private String readStream(InputStream input) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		while (true) {
			int data = input.read();
			if (data == -1)
				break;
			os.write(data);
		}
		input.close();
		os.close();

		return os.toString();
	}

}
