// Stand-in for the Renren Connect SDK's users.UserInfo: one user of the users.getInfo answer.
package com.renren.api.connect.android.users;

public class UserInfo {

	private long uid;
	private String name;
	private String headurl;

	public UserInfo(long uid, String name, String headurl) {
		this.uid = uid;
		this.name = name;
		this.headurl = headurl;
	}

	public long getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getHeadurl() {
		return headurl;
	}
}
