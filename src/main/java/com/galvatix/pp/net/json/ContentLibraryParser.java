/*
 * Parses a server response string into PPMessage objects. Null or empty input is rejected, an
 * optional "error" flag throws NetworkException with the "msg" text, then messages are read from a
 * "rowset" array and a "data" array. When both exist, rowset entries come first in the list.
 */
package com.galvatix.pp.net.json;

import com.bean.PPMessage;
import com.galvatix.pp.net.exception.NetworkException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentLibraryParser {
	/**
	 * String -> JSONObject -> ArrayList<PPMessage>
	 * 
	 *            应该保证此处传入的String不会是null或者""
	 * 
	 * @throws JSONException
	 *             ,NetworkException
	 */
	public static ArrayList<PPMessage> String2ArrayList(String backStr)
			throws JSONException, NetworkException {
		ArrayList<PPMessage> mMessages = new ArrayList<PPMessage>();
		if (backStr == null || backStr.equals(""))
			throw new JSONException("字符串为空");

		JSONObject json = new JSONObject(backStr);
		boolean error = false;
		// error counts as set unless its text is exactly "0" or "false"; e.g. "1" or "true"
		// throws, and an absent key means no error.
		if (json.has("error")) {
			String errorStr = json.getString("error");
			if (errorStr.equals("0") || errorStr.equals("false"))
				error = false;
			else
				error = true;
		}
		if (error) { // error为true时抛出NetworkException异常
			throw new NetworkException(json.getString("msg"));
		}
		// 第一种情况：数据在rowset数组中
		// 第二种情况：数据在data数组中
		if (json.has("rowset")) {
			JSONArray jarry = json.getJSONArray("rowset");
			int len = jarry.length();

			for (int i = 0; i < len; i++) {
				JSONObject leaf = jarry.getJSONObject(i);
				// Entries whose cid is the text "null" are skipped; any other cid must parse as a
				// long or Long.valueOf throws NumberFormatException.
				String cid = leaf.getString("cid");
				if (cid != null && !"null".equals(cid)) {
					PPMessage message = new PPMessage();
					message.setId(Long.valueOf(cid));
					message.setText(leaf.getString("content"));
					// The text false means no media; otherwise the key must hold an object, giving
					// the video thumbnail as the big image URL and the picture path as the image
					// URL.
					if (leaf.has("video") && !leaf.getString("video").equals("false"))
						message.setBigImageUrl(leaf.getJSONObject("video").getString(
								"pic"));
					if (leaf.has("picture") && !leaf.getString("picture").equals("false")) {
						message.setImageUrl(leaf.getJSONObject("picture").getString(
								"path"));
					}
					mMessages.add(message);
				}
			}
		}

		if (json.has("data")) {
			JSONArray jarry = json.getJSONArray("data");
			int len = jarry.length();

			for (int i = 0; i < len; i++) {
				// Unlike rowset, data entries are not filtered and cid is read as a number with
				// getLong.
				JSONObject leaf = jarry.getJSONObject(i);
				PPMessage message = new PPMessage();
				message.setId(leaf.getLong("cid"));
				message.setText(leaf.getString("content"));
				if (leaf.has("video") && !leaf.getString("video").equals("false"))
					message.setBigImageUrl(leaf.getJSONObject("video").getString(
							"pic"));
				if (leaf.has("picture") && !leaf.getString("picture").equals("false")) {
					message.setImageUrl(leaf.getJSONObject("picture").getString(
							"path"));
				}
				mMessages.add(message);
			}
		}
		return mMessages;
	}
}
