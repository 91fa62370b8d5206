/*
 * Parses timeline-style JSON responses into PPMessage or WeiboMessage objects. Each entry of
 * "data.info" goes through getPPMessageByString or getWeiboMessageByString. The PPMessage paths
 * also build a string map from "data.user" through getUserNickList. They then pass every message
 * through repalceContant, which swaps each map key found in its text for the matching value. The
 * paged variants return Object arrays holding the list plus has-next and cursor values. Most
 * methods catch JSONException, print it and return whatever was parsed. The meaning of "hasnext"
 * is not the same in every method.
 */
package com.galvatix.pp.net.office.json;

import android.util.Log;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.bean.WeiboMessage;
import com.galvatix.pp.config.TencentAccountNickMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class T_MessageParser {

	/**
	 * Returns false when "msg" is "have no tweet" or on any parse error. Otherwise it returns true
	 * only when "data.hasnext" is 0, so a value of 1 marks the last page.
	 */
	public static boolean hasNext(String jsonString){
		boolean hasNext = false;
		try {
			JSONObject js = new JSONObject(jsonString);
			String msg = js.getString("msg");
			if(!"have no tweet".equals(msg)){
				JSONObject dataObj = js.getJSONObject("data");
				int hasnext_msg = dataObj.getInt("hasnext");
				if(0 == hasnext_msg){
					hasNext = true;
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return hasNext;
	}
	
	public static List<PPMessage> parse(JSONObject js) {
		List<PPMessage> list = new LinkedList<PPMessage>();
		try {
			String data = js.getString("data");
			// The raw "data" text is checked first because an empty or "null" value cannot be read
			// as an object. In that case the list is returned empty.
			if(data==null||"".equals(data)||"null".equals(data))
				return list;
			JSONObject dataObj = js.getJSONObject("data");
			HashMap<String, String> map = getUserNickList(dataObj);
			// Without an "info" array, the data object itself is parsed as a single message.
			if(dataObj.has("info")){
				JSONArray arr = dataObj.getJSONArray("info");
				for (int i = 0; i < arr.length(); i++) {
					String str = arr.getString(i);
					PPMessage message = getPPMessageByString(str);
					repalceContant(map,message);
					list.add(message);
				}
			}else{
				String str = dataObj.toString();
				PPMessage message = getPPMessageByString(str);
				repalceContant(map,message);
				list.add(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static Object[] parseCommentsOfMessage(JSONObject js) {
		List<PPMessage> list = new ArrayList<PPMessage>();
		Boolean hasnext = false;
		try {
			if(!js.has("data"))
				return new Object[]{list,false};
			String data = js.getString("data");
			if(data==null||"".equals(data)||"null".equals(data))
				return new Object[]{list,false};
			JSONObject dataObj = js.getJSONObject("data");
			// When "hasnext" is absent the flag stays false.
			if(dataObj.has("hasnext")){
				int hasnext_msg = dataObj.getInt("hasnext");
				hasnext = 0 == hasnext_msg ;
			}
			HashMap<String, String> map = getUserNickList(dataObj);
			if(dataObj.has("info")){
				JSONArray arr = dataObj.getJSONArray("info");
				for (int i = 0; i < arr.length(); i++) {
					String str = arr.getString(i);
					PPMessage message = getPPMessageByString(str);
					repalceContant(map,message);
					list.add(message);
				}
			}else{
				String str = dataObj.toString();
				PPMessage message = getPPMessageByString(str);
				repalceContant(map,message);
				list.add(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Every path returns a two-element array: the comment list and whether more pages exist.
		return new Object[]{list,hasnext};
	}
	
	/**
	 * @param js
	 * @param filterflag  过滤标志（消息类型）
	 * @param isEqualFlag (true 只保留与filterflag相等的) (false 只保留与filterflag不相等的)
	 * @return
	 */
	public static List<PPMessage> parse(JSONObject js,int filterflag,boolean isEqualFlag) {
		// Unlike parse(JSONObject), this method requires "info", and a missing one leaves the list
		// empty. Nickname replacement happens before the type filter, so filtered-out messages are
		// still processed.
		List<PPMessage> list = new ArrayList<PPMessage>();
		try {
			String data = js.getString("data");
			if(data==null||"".equals(data)||"null".equals(data))
				return list;
			JSONObject dataObj = js.getJSONObject("data");
			JSONArray arr = dataObj.getJSONArray("info");
			HashMap<String, String> map = getUserNickList(dataObj);
			for (int i = 0; i < arr.length(); i++) {
				PPMessage PPMessage = getPPMessageByString(arr.getString(i));
				repalceContant(map,PPMessage);
				if(isEqualFlag){
					if (PPMessage.getType()==filterflag) 
						list.add(PPMessage);
				}
				else{
					if(PPMessage.getType()!=filterflag)
						list.add(PPMessage);
				}
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Passes the "user" field text to TencentAccountNickMap.saveMap and returns its map. With no
	 * "user" field, or on an error, it returns an empty map, so later replacement changes nothing.
	 */
	private static HashMap<String, String> getUserNickList(JSONObject dataObj) {
		try {
			if(dataObj.has("user")){
				String userInfoStr = dataObj.getString("user");
				return TencentAccountNickMap.saveMap(userInfoStr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new HashMap<String, String>();
	}
	private static void repalceContant(HashMap<String, String> map, PPMessage ppMessage) {
		// The entry keyed "t" is dropped from the caller's map, in place, before any replacement,
		// so it is never substituted.
		map.remove("t");
		Set<String> set = map.keySet();
		Iterator<String> iter = set.iterator();
		// Nothing is replaced when the message text is empty.
		if(!ppMessage.getText().equals("")){
			while(iter.hasNext()){
				String key = iter.next();
				String value = map.get(key);
				// Each key is replaced by its value everywhere in the text, so with
				// {"acct1":"Nick1"} the text "@acct1 hi" becomes "@Nick1 hi". A non-empty
				// forwarded source text gets the same change.
				ppMessage.setText(ppMessage.getText().replace(key, value));
				if(ppMessage.getSource()!=null&&ppMessage.getSource().getText()!=null&&!ppMessage.getSource().getText().equals(""))
					ppMessage.getSource().setText(ppMessage.getSource().getText().replace(key, value));
			}
		}
	}
	/**
	 * Builds one PPMessage and its PPUser from the JSON text of one entry. The optional "mcount"
	 * and "source" fields are read only when present. A missing required field stops parsing at
	 * that point, and the partly filled message is returned.
	 */
	public static PPMessage getPPMessageByString(String PPMessageStr) {
		PPMessage message = new PPMessage();
		try {
			JSONObject element = new JSONObject(PPMessageStr);
			PPUser user = new PPUser();
			user.setAccount(element.getString("name"));

			String headUrl = element.getString("head");
			// A blank avatar URL, or one that is the text "null", is skipped and the head URL
			// stays unset. Any other gets "/50" appended.
			if(headUrl!=null&&!"".equals(headUrl.trim())&&!"null".equals(headUrl)){
				headUrl = headUrl+"/50";
				user.setHeadUrl(headUrl);
			}

			user.setNick(element.getString("nick"));
			user.setVip(element.getInt("isvip") == 1);
			user.setType(2);
			user.setLocation(element.getString("location"));
			message.setUser(user);

			// The raw "image" value is stored first and overwritten below when it is a non-empty
			// array. The first image then gets "/160" for the thumbnail and "/2000" for the large
			// version.
			message.setImageUrl(element.getString("image"));
			Object img = element.get("image");
			if (img != null && !img.toString().equals("") && !img.toString().equals("null")) {
				JSONArray images = element.getJSONArray("image");
				String image = images.getString(0);
				message.setImageUrl(image + "/160");
				message.setBigImageUrl(image + "/2000");
			}

			message.setCount(element.getInt("count"));
			message.setFrom(element.getString("from"));
			message.setId(element.getLong("id"));
			if (element.has("mcount")) {
				message.setMcount(element.getInt("mcount"));
			}
			// Timestamps arrive in seconds and are stored in milliseconds, so 1300000000 becomes
			// 1300000000000.
			message.setTimestamp(element.getLong("timestamp") * 1000);
			message.setText(element.getString("text"));
			message.setType(element.getInt("type"));

			if (element.has("source")) {
				Object s = element.get("source");
				// A JSON null source leaves the message without one.
				if (s == null || s.toString().equals("null")) {
				} else {
					PPMessage source = new PPMessage();
					PPUser suser = new PPUser();
					suser.setAccount(((JSONObject) s).getString("name"));
					suser.setNick(((JSONObject) s).getString("nick"));
					suser.setType(2);
					suser.setLocation(((JSONObject) s).getString("location"));

					source.setUser(suser);
					source.setId(((JSONObject) s).getLong("id"));
					// The forwarded message's text is taken from its "origtext" field.
					source.setText(((JSONObject) s).getString("origtext"));
					source.setCount(((JSONObject) s).getInt("count"));
					source.setMcount(((JSONObject) s).getInt("mcount"));

					source.setFrom(((JSONObject) s).getString("from"));
					source.setTimestamp(((JSONObject) s)
							.getLong("timestamp") * 1000);
					source.setType(((JSONObject) s).getInt("type"));

					Object sourceImg = ((JSONObject) s).get("image");
					if (sourceImg == null || sourceImg.equals("")
							|| sourceImg.toString().equals("null")) {
					} else {
						JSONArray sourceImgs = ((JSONObject) s)
								.getJSONArray("image");
						String sourceImgURL = sourceImgs.getString(0);
						source.setImageUrl(sourceImgURL + "/160");
						source.setBigImageUrl(sourceImgURL + "/2000");
					}

					message.setSource(source);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}
	
	/**
	 * Appends the messages parsed from data to the caller's list and returns that same list. Data
	 * that cannot be parsed leaves the list unchanged.
	 */
	public static List<PPMessage> parse(List<PPMessage> list,String data){
		try {
			JSONObject js = new JSONObject(data);
			List<PPMessage> _list = parse(js);
			for(int i = 0 ;i <_list.size();++i)
			{
				list.add(_list.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	 /**
	  * Appends the result of parse2(data) to the given list and returns that list.
	  */
	 public static List<WeiboMessage> parse2(List<WeiboMessage> list,String data){
		List<WeiboMessage> _list = parse2(data);
		for(int i = 0 ;i <_list.size();++i)
		{
			list.add(_list.get(i));
		}
		return list;
	}
	 
	 
	/**
	 * Builds a WeiboMessage tagged "tencent" from the JSON text of one entry, logging the raw text
	 * first. Send times are formatted as "yyyy-MM-dd HH:mm:ss" in the default time zone, and the
	 * raw seconds are also kept as a string. As in getPPMessageByString, a JSON error returns the
	 * partly filled message.
	 */
	public static WeiboMessage getWeiboMessageByString(String weiboMessageStr) {
		Log.i("************", "T_MessageParser" + "  " + weiboMessageStr);
		WeiboMessage message = new WeiboMessage();
		try {
			JSONObject element = new JSONObject(weiboMessageStr);
			message.setAccount(element.getString("name"));
			message.setBigImageUrl(element.getString("image"));
			Object img = element.get("image");
			if (img != null && !img.toString().equals("") && !img.toString().equals("null")) {
				JSONArray images = element.getJSONArray("image");
				String image = images.getString(0);
				message.setBigImageUrl(image + "/2000");
				message.setSmallImageUrl(image + "/160");
			}
			message.setCount(element.getInt("count"));
			message.setFrom(element.getString("from"));
			if (element.has("fromurl")) {
				message.setFromUrl(element.getString("fromurl"));
			}
			message.setGeo(element.getString("geo"));
			message.setHead(element.getString("head"));
			message.setId(element.getString("id"));
			message.setIsvip(element.getInt("isvip") + "");
			if (element.has("mcount")) {
				message.setMcount(element.getInt("mcount"));
			}
			message.setNickName(element.getString("nick"));
			message.setOrigtext(element.getString("origtext"));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = sdf.format(new Date(element.getLong("timestamp") * 1000));
			message.setSendtime(time);
			message.setText(element.getString("text"));
			message.setTimeStamp(element.getLong("timestamp") + "");
			message.setType(element.getInt("type") + "");
			if (element.has("video")) {
				message.setVideoimg(element.getString("video"));
			}
			message.setWhere("tencent");

			if (element.has("source")) {
				Object s = element.get("source");
				if (s == null || s.toString().equals("null")) {

				} else {
					WeiboMessage source = new WeiboMessage();
					message.setSourceNickName((((JSONObject) s).getString("nick")));
					source.setId((((JSONObject) s).getString("id")));
					source.setNickName((((JSONObject) s).getString("nick")));
					source.setText((((JSONObject) s).getString("text")));
					source.setOrigtext((((JSONObject) s).getString("origtext")));
					// When a source exists, the message's own "origtext" is overwritten with the
					// source's. The source's nick, counts, origin and timestamp are also copied
					// into the message's source fields.
					message.setOrigtext((((JSONObject) s).getString("origtext")));

					source.setCount((((JSONObject) s).getInt("count")));
					message.setSourceCount((((JSONObject) s).getInt("count")));

					source.setMcount((((JSONObject) s).getInt("mcount")));
					message.setSourceMcount((((JSONObject) s).getInt("mcount")));

					source.setFrom((((JSONObject) s).getString("from")));
					message.setSourceFrom((((JSONObject) s).getString("from")));
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String sendTime = sdf1.format(new Date((((JSONObject) s) .getLong("timestamp")) * 1000));
					source.setSendtime(sendTime);
					source.setTimeStamp((((JSONObject) s).getInt("timestamp")) + "");
					message.setSourceTimeStamp((((JSONObject) s).getInt("timestamp")) + "");
					source.setType((((JSONObject) s).getInt("type")) + "");
					source.setWhere("tencent");

					Object sourceImg = ((JSONObject) s).get("image");
					if (sourceImg == null || sourceImg.toString().equals("") || sourceImg.toString().equals("null")) {

					} else {
						JSONArray sourceImgs = ((JSONObject) s)
								.getJSONArray("image");
						String sourceImgURL = sourceImgs.getString(0);
						source.setBigImageUrl(sourceImgURL + "/2000");
						source.setSmallImageUrl(sourceImgURL + "/160");
						// The source image fills in the message's image only when the message had
						// no thumbnail of its own, so the message's own image wins.
						if (message.getSmallImageUrl() == null) {
							message.setBigImageUrl(sourceImgURL + "/2000");
							message.setSmallImageUrl(sourceImgURL + "/160");
						}
					}

					message.setSource(source);
				}
			}

			if (element.has("toname")) {
				message.setToAccount(element.getString("toname"));
			}
			if (element.has("tonick")) {
				message.setToNick(element.getString("tonick"));
			}
			if (element.has("tohead")) {
				message.setToHead(element.getString("tohead"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * Parses "data.info" entries into WeiboMessages without nickname replacement. Empty or "null"
	 * data, or a missing "info", gives an empty list.
	 */
	public static List<WeiboMessage> parse2(String jsonStr) {
		List<WeiboMessage> list = new ArrayList<WeiboMessage>();
		try {
			JSONObject js = new JSONObject(jsonStr);
			String data = js.getString("data");
			if (data == null || "".equals(data) || "null".equals(data))
				return list;

			JSONObject dataObj = js.getJSONObject("data");
			JSONArray arr = dataObj.getJSONArray("info");

			for (int i = 0; i < arr.length(); i++) {
				WeiboMessage weiboMessage = getWeiboMessageByString(arr.getString(i));
				list.add(weiboMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析收藏接口响应的字符串
	 * @param js 解析出来的json对象
	 * @return 一个Object数组，Object[0]为消息的集合 List<PPMessage> ;Object[1]是否还有下一版 boolean；Object[2]下一版时间 long ;Object[3]下一版id String
	 * @throws JSONException 
	 */
	public static Object[] parseFavoritesListData(JSONObject js) throws JSONException {
		List<PPMessage> list = new ArrayList<PPMessage>();
		JSONObject obj = js.getJSONObject("data");
		// Here a "hasnext" of 1 means no more pages, as it does in hasNext.
		boolean hasnext = obj.getInt("hasnext") == 1 ? false : true;
		long nexttime = obj.getLong("nexttime");
		String nextid = "0";
		if (obj.has("info")) {
			JSONArray arr = obj.getJSONArray("info");
			HashMap<String, String> map = getUserNickList(obj);
			for (int i = 0; i < arr.length(); i++) {
				PPMessage message = getPPMessageByString(arr.getString(i));
				repalceContant(map,message);
				list.add(message);
				// nextid becomes the id of the last entry, and it stays "0" when "info" is missing
				// or empty. Together with nexttime it forms the next-page cursor.
				if (i==arr.length()-1) {
					nextid = String.valueOf(message.getId());
				}
			}
		}
		return new Object[] { list, hasnext, nexttime , nextid};
	}
	public static Object[] parseNearWeibo(JSONObject js) {
		List<PPMessage> list = new ArrayList<PPMessage>();
		// These defaults are returned for any field that could not be read before an error.
		boolean hasnext = true;String pageinfo="0";
		try {
			JSONObject obj = js.getJSONObject("data");
			// In this method and in parseHotForwardWeibo, a "hasnext" of 1 means more pages exist.
			// This is the opposite reading from hasNext and parseFavoritesListData.
			hasnext = obj.getInt("hasnext") == 1 ? true : false;
			pageinfo = obj.getString("pageinfo");
			if (obj.has("info")) {
				JSONArray arr = obj.getJSONArray("info");
				for (int i = 0; i < arr.length(); i++) {
					// Entries are added without nickname replacement, unlike the parse methods.
					PPMessage message = getPPMessageByString ( arr.getString(i));
					list.add(message);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new Object[] { list, hasnext , pageinfo };
	}

	/**
	 * 解析热点转发的Json数据
	 * @param js Json的数据内容
	 * @return 数据对象  Object[0]为List<PPMessage>对象 Object[1]为boolean 是否还有下一页 Object[2]为int 下一页标示
	 */
	public static Object[] parseHotForwardWeibo(JSONObject js) {
		List<PPMessage> list = new ArrayList<PPMessage>();
		// If reading fails, pos stays 0 and hasnext stays true. "info" is required, so a missing
		// one yields an empty list along with whatever cursor values were already read.
		boolean hasnext = true;int pos = 0;
		try {
			JSONObject obj = js.getJSONObject("data");
			hasnext = obj.getInt("hasnext") == 1 ? true : false;
			pos = obj.getInt("pos");
			JSONArray arr = obj.getJSONArray("info");
			for (int i = 0; i < arr.length(); i++) {
				PPMessage message = getPPMessageByString ( arr.getString(i));
				list.add(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new Object[] { list, hasnext , pos };
	}
}
