// Stand-in for the Tencent Weibo SDK's OAuthV1Client: the request-token and access-token exchanges
// with open.t.qq.com, handed on to signpost's DefaultOAuthProvider (signed POST, token pair in the
// form-encoded answer).
package com.tencent.weibo.oauthv1;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.exception.OAuthException;

public class OAuthV1Client {

	private static final String REQUEST_TOKEN_URL = "https://open.t.qq.com/cgi-bin/request_token";
	private static final String ACCESS_TOKEN_URL = "https://open.t.qq.com/cgi-bin/access_token";
	private static final String AUTHORIZE_URL = "https://open.t.qq.com/cgi-bin/authorize";

	/**
	 * Signs with the consumer pair and sends oauth_callback; on success the temporary token pair is
	 * put into oAuth. A refused exchange sets status 2, I/O failures are thrown.
	 */
	public static OAuthV1 requestToken(OAuthV1 oAuth) throws Exception {
		OAuthConsumer consumer = new DefaultOAuthConsumer(
				oAuth.oauthConsumerKey, oAuth.oauthConsumerSecret);
		OAuthProvider provider = new DefaultOAuthProvider(REQUEST_TOKEN_URL,
				ACCESS_TOKEN_URL, AUTHORIZE_URL);
		try {
			provider.retrieveRequestToken(consumer, oAuth.oauthCallback);
		} catch (OAuthException e) {
			e.printStackTrace();
			oAuth.status = 2;
			return oAuth;
		}
		oAuth.oauthToken = consumer.getToken();
		oAuth.oauthTokenSecret = consumer.getTokenSecret();
		oAuth.status = 1;
		return oAuth;
	}

	/**
	 * Trades the temporary token and the verifier for the access token pair.
	 */
	public static OAuthV1 accessToken(OAuthV1 oAuth) throws Exception {
		OAuthConsumer consumer = new DefaultOAuthConsumer(
				oAuth.oauthConsumerKey, oAuth.oauthConsumerSecret);
		consumer.setTokenWithSecret(oAuth.oauthToken, oAuth.oauthTokenSecret);
		OAuthProvider provider = new DefaultOAuthProvider(REQUEST_TOKEN_URL,
				ACCESS_TOKEN_URL, AUTHORIZE_URL);
		// 1.0a: the verifier is sent with the exchange
		provider.setOAuth10a(true);
		try {
			provider.retrieveAccessToken(consumer, oAuth.oauthVerifier);
		} catch (OAuthException e) {
			e.printStackTrace();
			oAuth.status = 2;
			return oAuth;
		}
		oAuth.oauthToken = consumer.getToken();
		oAuth.oauthTokenSecret = consumer.getTokenSecret();
		oAuth.status = 1;
		return oAuth;
	}
}
