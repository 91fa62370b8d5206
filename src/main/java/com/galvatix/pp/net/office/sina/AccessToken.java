package com.galvatix.pp.net.office.sina;

/**
 * OAuth2 access token; the second value is kept as the token's secret.
 */
public class AccessToken extends Token {

	public AccessToken(String token, String secret) {
		super(token, secret);
	}
}
