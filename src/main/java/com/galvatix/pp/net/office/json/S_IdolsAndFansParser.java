/*
 * Converts a paged list of user records into PPMessage entries. Each entry wraps one type-1 PPUser
 * and, when the record has "status", that status's id and text. The result is a three-element
 * Object array: the list, a Boolean that is true when "next_cursor" is above 0, and that cursor as
 * an Integer. On a JSON failure the array holds the entries made so far. A failure before
 * "next_cursor" is read leaves the flag true and the cursor 0.
 */
package com.galvatix.pp.net.office.json;

import com.bean.PPMessage;
import com.bean.PPUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class S_IdolsAndFansParser {
	public static Object[] parse(String json) {
		List<PPMessage> vbs = new ArrayList<PPMessage>();
		boolean hasNext = true;
		int cursor = 0;
		try {
			JSONObject jObj = new JSONObject(json);
			cursor = jObj.getInt("next_cursor");
			hasNext = cursor > 0 ? true : false;
			JSONArray ja = jObj.getJSONArray("users");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject o = ja.getJSONObject(i);
				PPUser vb = new PPUser();
				vb.setType(1);
				vb.setAccount(o.getString("idstr"));
				vb.setNick(o.getString("screen_name"));
				vb.setProvince_code(o.getString("province"));
				vb.setCity_code(o.getString("city"));
				vb.setLocation(o.getString("location"));
				vb.setIntroduction(o.getString("description"));
				vb.setHeadUrl(o.getString("profile_image_url"));
				vb.setDomain(o.getString("domain"));
				String sex = o.getString("gender");
				if (sex.equals("m")) {
					vb.setSex("男");
				} else if (sex.equals("f")) {
					vb.setSex("女");
				} else {
					vb.setSex("未知");
				}
				vb.setFanNum(o.getInt("followers_count"));
				vb.setIdolNum(o.getInt("friends_count"));
				vb.setTweetNum(o.getInt("statuses_count"));
				vb.setFavouritesNum(o.getInt("favourites_count"));
				vb.setMyidol(o.getBoolean("following"));
				vb.setVip(o.getBoolean("verified"));
				vb.setVerifyInfo(o.getString("verified_reason"));
				vb.setMyfans(o.getBoolean("follow_me"));
				// The message is created even without "status", so each user record yields exactly
				// one entry.
				PPMessage sb = new PPMessage();
				if (o.has("status")) {
					JSONObject temp = o.getJSONObject("status");
					sb.setId(temp.getLong("id"));
					sb.setText(temp.getString("text"));
				}
				sb.setUser(vb);
				vbs.add(sb);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new Object[] { vbs, hasNext, cursor };
	}
}
