// Stand-in for the Renren Connect SDK's users.UsersGetInfoResponseBean: the users of a
// users.getInfo answer (a JSON array of {uid, name, headurl}).
package com.renren.api.connect.android.users;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersGetInfoResponseBean {

	private List<UserInfo> usersInfo = new ArrayList<UserInfo>();

	public UsersGetInfoResponseBean(String response) throws JSONException {
		JSONArray array = new JSONArray(response);
		for (int i = 0; i < array.length(); i++) {
			JSONObject user = array.getJSONObject(i);
			usersInfo.add(new UserInfo(user.getLong("uid"), user.getString("name"),
					user.getString("headurl")));
		}
	}

	public List<UserInfo> getUsersInfo() {
		return usersInfo;
	}
}
