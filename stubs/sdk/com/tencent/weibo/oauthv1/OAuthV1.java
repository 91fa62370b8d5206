// Stand-in for the Tencent Weibo SDK's OAuthV1: the consumer pair, token pair, verifier and callback
// of one OAuth 1.0a authorisation, and the status of the last token exchange (2 = failed).
package com.tencent.weibo.oauthv1;

public class OAuthV1 {

	String oauthConsumerKey;
	String oauthConsumerSecret;
	String oauthToken;
	String oauthTokenSecret;
	String oauthVerifier;
	String oauthCallback;
	/** 0 = no exchange yet, 1 = last exchange gave a token, 2 = last exchange failed. */
	int status = 0;

	public OAuthV1() {
	}

	public OAuthV1(String oauthCallback) {
		this.oauthCallback = oauthCallback;
	}

	public void setOauthConsumerKey(String oauthConsumerKey) {
		this.oauthConsumerKey = oauthConsumerKey;
	}

	public void setOauthConsumerSecret(String oauthConsumerSecret) {
		this.oauthConsumerSecret = oauthConsumerSecret;
	}

	public void setOauthToken(String oauthToken) {
		this.oauthToken = oauthToken;
	}

	public void setOauthTokenSecret(String oauthTokenSecret) {
		this.oauthTokenSecret = oauthTokenSecret;
	}

	public void setOauthVerifier(String oauthVerifier) {
		this.oauthVerifier = oauthVerifier;
	}

	public String getOauthToken() {
		return oauthToken;
	}

	public String getOauthTokenSecret() {
		return oauthTokenSecret;
	}

	public int getStatus() {
		return status;
	}
}
