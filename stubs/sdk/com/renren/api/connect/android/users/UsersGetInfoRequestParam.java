// Stand-in for the Renren Connect SDK's users.UsersGetInfoRequestParam: the uids asked for by
// users.getInfo.
package com.renren.api.connect.android.users;

import android.os.Bundle;

public class UsersGetInfoRequestParam {

	private String[] uids;

	public UsersGetInfoRequestParam(String[] uids) {
		this.uids = uids;
	}

	/** REST parameters of the call */
	public Bundle getParams() {
		StringBuilder sb = new StringBuilder();
		for (String uid : uids) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(uid);
		}
		Bundle params = new Bundle();
		params.putString("method", "users.getInfo");
		params.putString("uids", sb.toString());
		params.putString("fields", "uid,name,headurl");
		return params;
	}
}
