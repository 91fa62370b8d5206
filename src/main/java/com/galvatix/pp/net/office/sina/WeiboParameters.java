package com.galvatix.pp.net.office.sina;

import java.util.LinkedHashMap;

/**
 * Request parameters for Weibo.request, kept in the order they were added. A removed key that is
 * added again goes to the end.
 */
public class WeiboParameters {

	LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

	public WeiboParameters() {
	}

	public void add(String key, String value) {
		mParams.put(key, value);
	}

	public void remove(String key) {
		mParams.remove(key);
	}
}
