// Stand-in for the QQ Connect SDK's bean.OpenId: the openid that graph.qq.com/oauth2.0/me gives
// for an access token.
package com.tencent.tauth.bean;

public class OpenId {

	private String openId;

	public OpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
