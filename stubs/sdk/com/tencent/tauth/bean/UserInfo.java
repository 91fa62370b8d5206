// Stand-in for the QQ Connect SDK's bean.UserInfo: nickname and 100x100 head picture from
// graph.qq.com/user/get_user_info.
package com.tencent.tauth.bean;

public class UserInfo {

	private String nickName;
	private String icon_100;

	public UserInfo(String nickName, String icon_100) {
		this.nickName = nickName;
		this.icon_100 = icon_100;
	}

	public String getNickName() {
		return nickName;
	}

	public String getIcon_100() {
		return icon_100;
	}
}
