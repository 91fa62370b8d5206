/*
 * Builds PPUser objects from user JSON. parse reads an array of brief entries, each with an id and
 * a screen name, while parseSingleUser fills a full profile from one object. Both methods set the
 * user type to 1. On a JSON error each prints it and returns what was built so far, so a missing
 * field leaves every later setter unapplied.
 */
package com.galvatix.pp.net.office.json;

import com.bean.PPUser;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class S_UserParser {
	public static List<PPUser> parse(String data){
		List<PPUser> list = new LinkedList<PPUser>();
		try {
			JSONArray arr = new JSONArray(data);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject ob = arr.getJSONObject(i);
				PPUser user = new PPUser();
				// The numeric "uid" is read as a long and stored as its decimal string, so 12345
				// becomes "12345".
				user.setAccount(String.valueOf(ob.getLong("uid")));
				user.setNick(ob.getString("screen_name"));
				user.setType(1);
				list.add(user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static PPUser parseSingleUser(String data)
	{
		PPUser u = new PPUser();
		try {
			JSONObject jo = new JSONObject(data);
			u.setAccount(jo.getString("id"));
			u.setCity_code(jo.getString("city"));
			u.setProvince_code(jo.getString("province"));
			u.setDomain(jo.getString("domain"));
			u.setFanNum(jo.getInt("followers_count"));
			u.setHeadUrl(jo.getString("profile_image_url"));
			u.setIdolNum(jo.getInt("friends_count"));
			u.setIntroduction(jo.getString("description"));
			u.setLocation(jo.getString("location"));
			u.setMyfans(jo.getBoolean("follow_me"));
			u.setMyidol(jo.getBoolean("following"));
			u.setNick(jo.getString("screen_name"));
			u.setFavouritesNum(jo.getInt("favourites_count"));
			String sex = jo.getString("gender");
			// "m" maps to the male label and "f" to the female label. Any other gender code,
			// including an empty one, gets the unknown label.
			if(sex.equals("m"))
				u.setSex("男");
			else if(sex.equals("f"))
				u.setSex("女");
			else
				u.setSex("未知");
			u.setTweetNum(jo.getInt("statuses_count"));
			u.setType(1);
			u.setVerifyInfo(jo.getString("verified_reason"));
			u.setVip(jo.getBoolean("verified"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return u;
	}
}
