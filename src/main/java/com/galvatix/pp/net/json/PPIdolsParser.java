/*
 * Builds PPUser lists from three JSON shapes: a plain array whose mapping depends on the
 * requesting user's type, a "users" array, and a "data.info" array. Type 1 accounts use numeric
 * ids and type 2 accounts use usernames, and type 2 head URLs get a "/50" suffix. None of the
 * methods returns null.
 */
package com.galvatix.pp.net.json;

import com.bean.PPUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPIdolsParser {
	
	/**
	 * data => List<PPUser> 务必保证string非空
	 * 
	 * @param data
	 * @return List<PPUser> 不会返回null
	 */
	public static List<PPUser> parse(String data, PPUser user) {
		List<PPUser> userList = new ArrayList<PPUser>();
		try {
			// Any JSONException, such as a field missing from one entry, stops the loop and
			// returns the users collected so far.
			JSONArray jarry = new JSONArray(data);
			int len = jarry.length();
			for (int i = 0; i < len; i++) {
				JSONObject json = (JSONObject) jarry.get(i);
				PPUser u = new PPUser();
				// user must not be null; its type decides the mapping for every entry.
				if(user.getType() == 1){
					u.setAccount(String.valueOf(json.getLong("uid")));
					u.setType(1);
				}else{
					u.setAccount(json.getString("username"));
					u.setType(2);
				}
				String headUrl = json.getString("head");
				// An empty head leaves the URL unset; for type 2, a head of "abc" becomes
				// "abc/50".
				if(headUrl != null && !headUrl.equals("")){
					if(user.getType() == 1)
						u.setHeadUrl(headUrl);
					else
						u.setHeadUrl(headUrl + "/50");
				}
				u.setDomain(json.getString("domain"));
				u.setNick(json.getString("nickname"));
				u.setIdolNum(json.getInt("idolnum"));
				u.setFanNum(json.getInt("fansnum"));
				userList.add(u);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userList;
	}
	
	public static List<PPUser> parseSinaIdols(String data) throws JSONException{
	
		JSONObject json = new JSONObject(data);
		Object obj = json.get("users");
		List<PPUser> list = new ArrayList<PPUser>();
		// A JSON null for users gives an empty list; a missing users key throws from get instead.
		if (obj == null || obj.toString().equals("null")) {
			return list;
		}
		JSONArray jarray = json.getJSONArray("users");
		PPUser u;
		int len = jarray.length();
		for (int i = 0; i < len; i++) {
			json = jarray.getJSONObject(i);
			u = new PPUser();
			u.setAccount(String.valueOf(json.getLong("id")));
			u.setNick(json.getString("screen_name"));
			u.setHeadUrl(json.getString("profile_image_url"));
			u.setType(1);
			list.add(u);
		}
		return list;
	}
	
	public static List<PPUser> parseTencentIdols(String data) throws JSONException{
		JSONObject json = new JSONObject(data);
		JSONObject dataJson = null;
		PPUser u;
		List<PPUser> list = new ArrayList<PPUser>();
		if (json.has("data")) {
			try {
				// If data is not an object, for example an empty array, an empty list is returned.
				dataJson = json.getJSONObject("data");
			} catch (JSONException e) {
				return list;
			}
			// A null info means no users; a missing info key throws JSONException from get.
			if (dataJson.get("info") == null
					|| dataJson.get("info").toString().equals("null")) {
				return list;
			}
			JSONArray jarry = dataJson.getJSONArray("info");
			int len = jarry.length();
			if (len > 0) {
				JSONObject leaf;
				for (int i = 0; i < len; i++) {
					leaf = (JSONObject) jarry.get(i);
					u = new PPUser();
					u.setAccount(leaf.getString("name"));
					// Unlike parse, the suffix is added even when head is empty.
					u.setHeadUrl(leaf.getString("head") + "/50");
					u.setNick(leaf.getString("nick"));
					u.setType(2);
					list.add(u);
				}
			}
		}
		return list;
	}
	
}
