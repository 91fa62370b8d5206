// Stand-in for the Tencent Weibo SDK's BasicAPI: what the stand-in API classes share (the
// https://open.t.qq.com/api base, one OAuthV1Request per API object, shutdownConnection).
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1Request;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class BasicAPI {

	static final String API_SERVER = "https://open.t.qq.com/api";

	OAuthV1Request requestAPI = new OAuthV1Request();

	/** Only OAuth "1.0" is used by the app, so the version is not kept. */
	public BasicAPI(String oauthVersion) {
	}

	public void shutdownConnection() {
		requestAPI.shutdownConnection();
	}

	/** name, value, name, value ... */
	static List<NameValuePair> params(String... nameValues) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < nameValues.length; i += 2) {
			list.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
		}
		return list;
	}
}
