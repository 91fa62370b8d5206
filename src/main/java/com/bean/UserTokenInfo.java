package com.bean;

public class UserTokenInfo {
	private int bid;
	private int appId;
	private String user_account;
	private String user_token;
	private String user_token_secret;
	private String app_name;
	private String app_key;
	private String app_secret;
	private String expires_in;
	private int used;
	
	public UserTokenInfo(int bid, int appId, String user_account,
			String user_token, String user_token_secret, String app_name,
			String app_key, String app_secret, String expires_in, int used) {
		this.bid = bid;
		this.appId = appId;
		this.user_account = user_account;
		this.user_token = user_token;
		this.user_token_secret = user_token_secret;
		this.app_name = app_name;
		this.app_key = app_key;
		this.app_secret = app_secret;
		this.expires_in = expires_in;
		this.used = used;
	}
	
	public UserTokenInfo() {
		super();
	}
	
	
	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}

	public int getBid() {
		return bid;
	}
	public void setBid(int bid) {
		this.bid = bid;
	}
	public int getAppId() {
		return appId;
	}
	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public String getUser_account() {
		return user_account;
	}
	public void setUser_account(String user_account) {
		this.user_account = user_account;
	}
	public String getUser_token() {
		return user_token;
	}
	public void setUser_token(String user_token) {
		this.user_token = user_token;
	}
	public String getUser_token_secret() {
		return user_token_secret;
	}
	public void setUser_token_secret(String user_token_secret) {
		this.user_token_secret = user_token_secret;
	}
	public String getApp_key() {
		return app_key;
	}
	public void setApp_key(String app_key) {
		this.app_key = app_key;
	}
	public String getApp_secret() {
		return app_secret;
	}
	public void setApp_secret(String app_secret) {
		this.app_secret = app_secret;
	}
	public int getUsed() {
		return used;
	}
	public void setUsed(int used) {
		this.used = used;
	}
	
	
	
	
}
