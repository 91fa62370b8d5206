/*
 * Turns JSON responses into PPUser objects: either a list of brief users from data.info, or one
 * full profile read straight from data. Both paths apply the same head-URL rule and mark each user
 * as type 2. The list parser catches JSON errors itself, while the single parser passes them to
 * its caller.
 */
package com.galvatix.pp.net.office.json;

import com.bean.PPUser;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class T_UserParser{
	
	/**
	 * If a key is missing or has the wrong type, this returns the users parsed so far, so a
	 * failure on the third entry still yields the first two. An empty info array gives an empty
	 * list.
	 */
	public static List<PPUser> parse(JSONObject jsonObj){
		List<PPUser> list = new LinkedList<PPUser>();
		try {
			JSONObject data = jsonObj.getJSONObject("data");
			JSONArray info = data.getJSONArray("info");
			for (int i = 0; i < info.length(); i++) {
				JSONObject jo = (JSONObject)info.get(i);
				PPUser ppUser = new PPUser();
				ppUser.setAccount(jo.getString("name"));
				ppUser.setNick(jo.getString("nick"));
				String headUrl = jo.getString("head");
				// Blank strings and the literal text "null" leave the head URL unset. Any other
				// value x becomes x followed by "/50".
				if(headUrl!=null&&!"".equals(headUrl.trim())&&!"null".equals(headUrl)){
					ppUser.setHeadUrl(headUrl+"/50");
				}
				ppUser.setType(2);
				list.add(ppUser);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Every key read here must exist with a usable type, or the JSONException propagates and no
	 * user is returned. Flags such as isvip count as true only when they equal 1.
	 */
	public static PPUser parseSingleUser(JSONObject jsonObj) throws JSONException{
		JSONObject data = jsonObj.getJSONObject("data");
		PPUser ppUser = new PPUser();
		ppUser.setAccount(data.getString("name"));
		String city_code = data.getString("city_code");
		String province_code = data.getString("province_code");
		ppUser.setCity_code(city_code);
		ppUser.setProvince_code(province_code);
		ppUser.setEmail(data.getString("email"));
		ppUser.setFanNum(data.getInt("fansnum"));
		String headUrl = data.getString("head");
		if(headUrl!=null&&!"".equals(headUrl.trim())&&!"null".equals(headUrl)){
			ppUser.setHeadUrl(headUrl+"/50");
		}
		ppUser.setIdolNum(data.getInt("idolnum"));
		ppUser.setIntroduction(data.getString("introduction"));
		ppUser.setIsent(data.getInt("isent")==1);
		ppUser.setLocation(data.getString("location"));
		ppUser.setMyBlack(data.getInt("ismyblack")==1);
		ppUser.setMyfans(data.getInt("ismyfans")==1);
		ppUser.setMyidol(data.getInt("ismyidol")==1);
		ppUser.setNick(data.getString("nick"));
		ppUser.setFavouritesNum(data.getInt("favnum"));
		int sex = data.getInt("sex");
		// Codes 0, 1 and 2 map to the unknown, male and female labels. Any other code leaves sex
		// unset.
		switch (sex) {
		case 0:
			ppUser.setSex("未知");
			break;
		case 1:
			ppUser.setSex("男");
			break;
		case 2:
			ppUser.setSex("女");
			break;
		default:
			break;
		}
		ppUser.setTweetNum(data.getInt("tweetnum"));
		ppUser.setType(2);
		ppUser.setVerifyInfo(data.getString("verifyinfo"));
		ppUser.setVip(data.getInt("isvip")==1);
		return ppUser;
	}
}
