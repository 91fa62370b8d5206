/*
 * Turns a trending-topics JSON response into a list of hot topics. It formats the top-level
 * "as_of" time, in the default time zone, as a minute-precision date string and uses that string
 * as the key into the "trends" object. Each entry's "name" is wrapped in '#' marks. On a JSON
 * error it prints the error and returns the topics collected so far.
 */
package com.galvatix.pp.net.office.json;

import com.galvatix.pp.activities.PPRecentTopicsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class S_TopicParser {
	public static List<PPRecentTopicsActivity.Topic> parse(String data)
	{
		List<PPRecentTopicsActivity.Topic> list = new ArrayList<PPRecentTopicsActivity.Topic>();
		try {
			JSONObject js = new JSONObject(data);
			JSONObject js_trends = js.getJSONObject("trends");
			long as_of = js.getLong("as_of");
			// "as_of" arrives in seconds, and multiplying by 1000 gives the milliseconds that Date
			// expects.
			Date date = new Date(as_of*1000);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// the trends are keyed by the formatted "as_of" time
			String key = sdf.format(date);
			JSONArray array = js_trends.getJSONArray(key);
			for(int i = 0;i< array.length();++i)
			{
				JSONObject obj = array.getJSONObject(i);
				list.add(new PPRecentTopicsActivity.Topic(PPRecentTopicsActivity.Topic.TYPE_HOT, "#"+obj.getString("name")+"#"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
