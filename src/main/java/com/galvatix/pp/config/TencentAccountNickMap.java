/*
 * Keeps an account-to-nick map in memory, loaded lazily from a SharedPreferences file and written
 * back whole on each save. saveMap parses a JSON object whose keys are accounts and whose values
 * are nicks, merges it into the shared map and persists the result. getAccountFromNick scans that
 * map by value. Both public methods are synchronized, and the map is reached only through getMap.
 */
package com.galvatix.pp.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvatix.pp.application.MyApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯微博 帐号(account)与昵称(nick)的对照表。腾讯接口返回的data.user就是{account:nick}，
 * 发微博@人时要把昵称换回帐号
 */
public class TencentAccountNickMap {
	private static final String tencentAccountNickMapTag = "tencentAccountNickMapTag";
	private static HashMap<String, String> mMap;

	/**
	 * 解析{account:nick}，合并进对照表并保存；返回这次解析出的对照表（新的HashMap）
	 */
	public static synchronized HashMap<String, String> saveMap(String userJson) {
		// Entries parsed before a JSONException are kept and still merged; invalid JSON gives an
		// empty map, and the stored map is simply rewritten unchanged.
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(userJson);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String account = keys.next();
				map.put(account, json.getString(account));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> all = getMap();
		// A new nick for an existing account overwrites the old one.
		all.putAll(map);
		getSp().edit().putString(tencentAccountNickMapTag, new JSONObject(all).toString())
				.commit();
		return map;
	}

	/**
	 * 按昵称找帐号，找不到返回null
	 */
	public static synchronized String getAccountFromNick(String nick) {
		// This is a linear scan. If several accounts share a nick, which one is returned depends
		// on HashMap iteration order.
		for (Map.Entry<String, String> entry : getMap().entrySet()) {
			if (entry.getValue().equals(nick)) {
				return entry.getKey();
			}
		}
		return null;
	}

	private static HashMap<String, String> getMap() {
		// The map is read from storage once per process; later saves go through mMap, so it stays
		// in step with what is stored.
		if (mMap == null) {
			mMap = new HashMap<String, String>();
			String str = getSp().getString(tencentAccountNickMapTag, "");
			if (!str.equals("")) {
				try {
					JSONObject json = new JSONObject(str);
					Iterator<String> keys = json.keys();
					while (keys.hasNext()) {
						String account = keys.next();
						mMap.put(account, json.getString(account));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return mMap;
	}

	private static SharedPreferences getSp() {
		Context context = MyApplication.getInstance().getApplicationContext();
		return context.getSharedPreferences(tencentAccountNickMapTag, Context.MODE_PRIVATE);
	}
}
