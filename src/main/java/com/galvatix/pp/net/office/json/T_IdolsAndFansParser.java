/*
 * Turns a follower or following list response into messages, one per user. Each message carries
 * that user's profile and, if the user has any, their first tweet. JSONException is not caught
 * here and passes to the caller. The result is an Object array of the message list, a has-next
 * flag and a trailing 0. When "info" is the text "null", only the list and the flag are returned.
 */
package com.galvatix.pp.net.office.json;

import com.bean.PPMessage;
import com.bean.PPUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class T_IdolsAndFansParser {
	public static Object[] parse(JSONObject js) throws JSONException
	{
		List<PPMessage> list = new ArrayList<PPMessage>();
		JSONObject obj = js.getJSONObject("data");
		// A "hasnext" of 1 means there is no further page, and any other value, such as 0, yields
		// true.
		boolean hasnext = obj.getInt("hasnext")==1?false:true;
		if("null".equals(obj.getString("info"))){
			return new Object[] {list,hasnext};
		}
		JSONArray arr = obj.getJSONArray("info");
		for(int i = 0 ;i < arr.length();++i)
		{
			JSONObject ob = arr.getJSONObject(i);
			PPUser user = new PPUser();
			user.setAccount(ob.getString("name"));
			user.setCity_code(ob.getString("city_code"));
			user.setFanNum(ob.getInt("fansnum"));
			String head_url = ob.getString("head");
			if(head_url!=null&&!"".equals(head_url))
				head_url = head_url+"/50";
			else
				head_url = null;
			user.setHeadUrl(head_url);
			user.setIdolNum(ob.getInt("idolnum"));
			user.setMyfans(ob.getBoolean("isfans"));
			user.setMyidol(ob.getBoolean("isidol"));
			user.setVip(ob.getInt("isvip")==0?false:true);
			user.setLocation(ob.getString("location"));
			user.setNick(ob.getString("nick"));
			user.setProvince_code(ob.getString("province_code"));
			user.setType(2);
			switch(ob.getInt("sex"))
			{
			case 0:user.setSex("未知");break;
			case 1:user.setSex("男");break;
			case 2:user.setSex("女");break;
			}
			PPMessage message = new PPMessage();
			
			JSONArray tarr = ob.getJSONArray("tweet");
			// An empty tweet array leaves the message holding only its user.
			if(tarr!=null&&tarr.length()>0)
			{
				JSONObject tobj = tarr.getJSONObject(0);
				message.setFrom(tobj.getString("from"));
				message.setId(Long.valueOf(tobj.getString("id")));
				message.setText(tobj.getString("text"));
				message.setTimestamp(tobj.getLong("timestamp")*1000);
				
			}
			message.setUser(user);
			list.add(message);
		}
		return new Object[] {list,hasnext,0};
	}
}
