/*
 * Holds built-in app credentials per platform type, plus a stored list of user-added sources kept
 * as a JSON array in private SharedPreferences. Each change reads the whole list with getList,
 * edits it in memory and rewrites it with saveList. The public methods are synchronized on the
 * class, so these read-modify-write steps do not interleave. getAppKeyBeanByType merges the two
 * sources: a built-in entry for types 1 and 2, then the stored entries of that type.
 */
package com.galvatix.pp.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.bean.AppKeyBean;
import com.galvatix.pp.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各微博平台内置的app key，以及用户自定义来源（自己的app key）的列表。
 * 自定义来源在登录后从服务器同步(save)，保存在本地
 */
public class AppKeyManger {
	/** {key, secret} */
	public static final String[] SINA_APP_PP = { "YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET" };
	/** {key, secret} */
	public static final String[] TENCENT_APP = { "YOUR_TENCENT_APP_KEY", "YOUR_TENCENT_APP_SECRET" };
	/** {key, secret} */
	public static final String[] WANGYI_APP = { "YOUR_WANGYI_APP_KEY", "YOUR_WANGYI_APP_SECRET" };
	/** {key, secret} */
	public static final String[] SOHU_APP = { "YOUR_SOHU_APP_KEY", "YOUR_SOHU_APP_SECRET" };
	/** {appid} */
	public static final String[] QQ_APP = { "YOUR_QQ_APP_ID" };
	/** {appId, apiKey, secret} */
	public static final String[] RENREN_APP = { "YOUR_RENREN_APP_ID", "YOUR_RENREN_API_KEY",
			"YOUR_RENREN_SECRET" };

	/** 内置来源的appid：新浪-1，腾讯-3 */
	private static final int SINA_DEFAULT_APPID = -1;
	private static final int TENCENT_DEFAULT_APPID = -3;
	private static final String DEFAULT_APPNAME = "PP（默认）";

	private static final String appKeyMangerTag = "appKeyMangerTag";

	/**
	 * 保存从服务器取得的自定义来源（替换原来的）
	 */
	public static synchronized void save(List<AppKeyBean> list) {
		saveList(list);
	}

	public static synchronized void addgetAppKeyBean(AppKeyBean bean) {
		List<AppKeyBean> list = getList();
		// list.remove drops the first entry equal to bean by AppKeyBean.equals, and the bean is
		// then appended, so a matching source is replaced and moved to the end.
		list.remove(bean);
		list.add(bean);
		saveList(list);
	}

	public static synchronized void delgetAppKeyBean(AppKeyBean bean) {
		List<AppKeyBean> list = getList();
		list.remove(bean);
		saveList(list);
	}

	/**
	 * 某一平台的来源：内置的在前，自定义的在后
	 */
	public static synchronized List<AppKeyBean> getAppKeyBeanByType(int type) {
		List<AppKeyBean> result = new ArrayList<AppKeyBean>();
		if (type == 1) {
			result.add(new AppKeyBean(1, SINA_DEFAULT_APPID, DEFAULT_APPNAME, SINA_APP_PP[0],
					SINA_APP_PP[1], ""));
		} else if (type == 2) {
			result.add(new AppKeyBean(2, TENCENT_DEFAULT_APPID, DEFAULT_APPNAME, TENCENT_APP[0],
					TENCENT_APP[1], ""));
		}
		// Types other than 1 and 2 get only stored sources, or an empty list when none match.
		for (AppKeyBean bean : getList()) {
			if (bean.getType() == type) {
				result.add(bean);
			}
		}
		return result;
	}

	/**
	 * 注销时清除保存的自定义来源
	 */
	public static synchronized void clearTagUploadKey() {
		// Clears the whole preferences file, which holds only the stored source list.
		getSp().edit().clear().commit();
	}

	private static List<AppKeyBean> getList() {
		List<AppKeyBean> list = new ArrayList<AppKeyBean>();
		String str = getSp().getString(appKeyMangerTag, "");
		if (str.equals("")) {
			return list;
		}
		try {
			JSONArray jarry = new JSONArray(str);
			for (int i = 0; i < jarry.length(); i++) {
				JSONObject json = jarry.getJSONObject(i);
				list.add(new AppKeyBean(json.getInt("type"), json.getInt("appid"),
						json.optString("appname"), json.optString("appkey"),
						json.optString("appsecret"), json.optString("bindurl")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private static void saveList(List<AppKeyBean> list) {
		JSONArray jarry = new JSONArray();
		try {
			for (AppKeyBean bean : list) {
				JSONObject json = new JSONObject();
				json.put("type", bean.getType());
				json.put("appid", bean.getAppid());
				json.put("appname", bean.getAppName());
				json.put("appkey", bean.getAppkey());
				json.put("appsecret", bean.getAppsecret());
				json.put("bindurl", bean.getBindurl());
				jarry.put(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getSp().edit().putString(appKeyMangerTag, jarry.toString()).commit();
	}

	private static SharedPreferences getSp() {
		// Goes through the Application instance, so these methods need MyApplication.onCreate to
		// have run.
		Context context = MyApplication.getInstance().getApplicationContext();
		return context.getSharedPreferences(appKeyMangerTag, Context.MODE_PRIVATE);
	}
}
