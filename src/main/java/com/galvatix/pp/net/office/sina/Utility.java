package com.galvatix.pp.net.office.sina;

import android.os.Bundle;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class Utility {

	/**
	 * The URL-decoded parameters of both the query and the #fragment of url. A key in both takes
	 * the fragment's value.
	 */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		int hash = url.indexOf('#');
		String beforeHash = hash < 0 ? url : url.substring(0, hash);
		int question = beforeHash.indexOf('?');
		if (question >= 0) {
			values.putAll(decodeUrl(beforeHash.substring(question + 1)));
		}
		if (hash >= 0) {
			values.putAll(decodeUrl(url.substring(hash + 1)));
		}
		return values;
	}

	/**
	 * "a=1&b=2" -> Bundle {a:"1", b:"2"}; pieces without a name are skipped.
	 */
	static Bundle decodeUrl(String s) {
		Bundle params = new Bundle();
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.putString(
						URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}
}
