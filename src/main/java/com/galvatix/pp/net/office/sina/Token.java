package com.galvatix.pp.net.office.sina;

import android.os.Bundle;

/**
 * A token and its secret. Built from a reply such as
 * "oauth_token=..&oauth_token_secret=..", or directly (AccessToken).
 */
public class Token {

	private String mToken;

	private String mSecret;

	public Token(String response) {
		Bundle values = Utility.decodeUrl(response);
		mToken = values.getString("oauth_token");
		mSecret = values.getString("oauth_token_secret");
	}

	protected Token(String token, String secret) {
		mToken = token;
		mSecret = secret;
	}

	public String getToken() {
		return mToken;
	}
}
