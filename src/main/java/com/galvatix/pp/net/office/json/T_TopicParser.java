package com.galvatix.pp.net.office.json;

import com.galvatix.pp.activities.PPRecentTopicsActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class T_TopicParser {
	/**
	 * Tencent trends/ht reply: data{info:[{name,..}]}. Each name becomes a hot topic wrapped in #,
	 * as S_TopicParser does for Sina.
	 */
	public static List<PPRecentTopicsActivity.Topic> parse(JSONObject json)
			throws JSONException {
		List<PPRecentTopicsActivity.Topic> list = new ArrayList<PPRecentTopicsActivity.Topic>();
		JSONArray array = json.getJSONObject("data").getJSONArray("info");
		for (int i = 0; i < array.length(); ++i) {
			JSONObject obj = array.getJSONObject(i);
			list.add(new PPRecentTopicsActivity.Topic(
					PPRecentTopicsActivity.Topic.TYPE_HOT, "#" + obj.getString("name") + "#"));
		}
		return list;
	}
}
