/*
 * Reads a root JSON object with a "rowset" array of sent records and a "pages" entry. parser turns
 * each record into a PPMessage tied to the given user, and getPage reads paging state, each method
 * parsing the string on its own.
 */
package com.galvatix.pp.net.json;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.bean.Page;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPSendRecordsParser {
	
	/**
	 * 解析出发送记录,默认都当做根节点分析
	 * @param data
	 * @return  List<PPMessage> 
	 * @throws JSONException 
	 */
	public static List<PPMessage> parser(String data, PPUser mUser) throws JSONException {
		List<PPMessage> messages = new ArrayList<PPMessage>();
		JSONObject json = new JSONObject(data);
		JSONObject leaf;
		PPMessage message;
		JSONArray rowSet = json.getJSONArray("rowset");
		Object picture = null;
		int len = rowSet.length();
		for (int i = 0; i < len; i++) {
			leaf = rowSet.getJSONObject(i);
			// Reset for each entry so a picture from an earlier record never carries over.
			picture = null;
			if (leaf.has("picture")) { // 此处声明为Object是因为有些认证为[],json解析会报错
				picture = leaf.get("picture");
			}
			message = new PPMessage();
			if(leaf.has("cid")){
				message.setId(Long.valueOf(leaf.getString("cid")));
			}
			// When both cid and rid exist, rid wins because it is set second.
			if(leaf.has("rid")){
				message.setId(Long.valueOf(leaf.getString("rid")));
			}
			
			message.setText(leaf.getString("content"));
			// sendtime is in seconds and stored in milliseconds; e.g. "1000" becomes 1000000.
			message.setTimestamp(Long.valueOf(leaf.getString("sendtime"))*1000);
			if(leaf.has("relay_url")){
				// Keeps the last path segment as the relayed id; e.g. "a/b/123" gives "123", while
				// text with no slash is ignored.
				String[] arr = leaf.getString("relay_url").split("/");
				if(arr.length > 1){
					message.setRelay_wid(arr[arr.length - 1]);
				}
			}
			if(leaf.has("relay_username")){
				message.setRelay_username(leaf.getString("relay_username"));
			}
			if(leaf.has("relay_nickname")){
				message.setRelay_nickname(leaf.getString("relay_nickname"));
			}
			message.setStauts(Integer.valueOf(leaf.getString("status")));
			// Any value other than an empty array is cast to JSONObject, so another type throws
			// ClassCastException.
			if (picture != null && !picture.toString().equals("[]") ) {
				message.setImageUrl(((JSONObject)picture).getString("path"));
			}
			message.setUser(mUser);
			messages.add(message);
		}
		return messages;
	}

	/**
	 * 从data中获取分页信息
	 * @param data为根节点
	 * @return  Page
	 * @throws JSONException
	 */
	public static Page getPage(String data) throws JSONException {
		Page page = null;
		JSONObject json = new JSONObject(data);
		// pages is an empty array when there is no paging, and null is then returned.
		Object pageObj = json.get("pages");
		if (!pageObj.toString().equals("[]")) {
			page = new Page();
			JSONObject pageJson = (JSONObject) pageObj;
			page.setCurPage(pageJson.getInt("curpage"));
			String prevPage = pageJson.getString("prevpage");
			String nextPage = pageJson.getString("nextpage");
			// An empty prevpage or nextpage string means no page on that side; lastpage is used as
			// the total page count.
			page.setHasPrePage(!prevPage.equals(""));
			page.setHasNextPage(!nextPage.equals(""));
			page.setTotalPage(pageJson.getInt("lastpage"));
		}
		return page;
	}
}
