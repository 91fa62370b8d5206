/*
 * Holds one token pair together with the PPUser it belongs to, as a plain bean whose setters store
 * the given values as they are, without any checks.
 */
package com.bean;

/**
 * 一个微博账号的授权信息，上传到PP服务器绑定用
 */
public class OAuth {
	private PPUser account;
	private String oauth_token;
	private String oauth_token_secret;

	public PPUser getAccount() {
		return account;
	}

	public void setAccount(PPUser account) {
		this.account = account;
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}

	public String getOauth_token_secret() {
		return oauth_token_secret;
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		this.oauth_token_secret = oauth_token_secret;
	}
}
