/*
 * Keeps the bound accounts and the home account as JSON strings in one SharedPreferences file.
 * Every public method first refreshes the static fields from storage with load, and methods that
 * change them write back with save. addPPUser replaces the whole list from a login reply's
 * bindinfo, while addPPWeiBoUserInCache and delUser edit it in place and then notify the
 * registered listener outside the lock. When the previous home account is gone, firstHome picks
 * the first type 1 or 2 account. Two accounts match only when equals holds and their types are
 * equal.
 */
package com.galvatix.pp.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.bean.PPUser;
import com.galvatix.pp.net.json.PPUserParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PP帐号下绑定的微博帐号，以及当前(主页)使用的帐号。
 * 登录时从服务器返回的bindinfo得到，保存在本地（含token），重启后仍可用
 */
public class ProjectAccountHelp {
	private static final String projectAccountHelpTag = "projectAccountHelpTag";
	private static final String usersTag = "users";
	private static final String homeTag = "home";

	/** bindinfo里的平台及对应的帐号类型 */
	private static final String[] platforms = { "tencent", "sina", "sohu", "163", "renren" };
	/**
	 * Indexed in step with platforms: "tencent" gets 2, "sina" 1, "sohu" 4, "163" 3 and "renren"
	 * 5, so both arrays must keep the same order.
	 */
	private static final int[] platformTypes = { 2, 1, 4, 3, 5 };

	/**
	 * These fields are refreshed by load at the start of each public call, so they hold no state
	 * that survives from one call to the next beyond what save wrote.
	 */
	private static List<PPUser> mUsers;
	private static PPUser mHomeUser;
	/**
	 * Only one listener is held, and setting a new one replaces the old. Only
	 * addPPWeiBoUserInCache and delUser notify it; addPPUser and clearCache do not.
	 */
	private static OnAccountListChangeListener mOnAccountListChangeListener;

	public interface OnAccountListChangeListener {
		public void accountListChange();
	}

	public static void setOnAccountListChangeListener(OnAccountListChangeListener listener) {
		mOnAccountListChangeListener = listener;
	}

	/**
	 * 解析登录(或微博帐号登录)返回的json，保存其中bindinfo里绑定的帐号。
	 * error为true或返回的不是json时返回false
	 */
	public static synchronized boolean addPPUser(String json, Context context) {
		// The new list is built apart from mUsers, so any early return leaves the stored accounts
		// unchanged.
		List<PPUser> users = new ArrayList<PPUser>();
		if (json == null) {
			return false;
		}
		try {
			JSONObject obj = new JSONObject(json);
			// Only "true" or "1" counts as an error; a missing key gives "" and parsing continues.
			String error = obj.optString("error", "");
			if (error.equals("true") || error.equals("1")) {
				return false;
			}
			JSONObject bindinfo = obj.optJSONObject("bindinfo");
			// Without bindinfo the list stays empty, and the stored accounts are replaced by an
			// empty list.
			if (bindinfo != null) {
				// 按平台逐个解析，bind_extra为false时parser不设type，这里补上
				for (int i = 0; i < platforms.length; i++) {
					JSONArray array = bindinfo.optJSONArray(platforms[i]);
					if (array == null) {
						continue;
					}
					// Each platform's array is wrapped alone as {platform: array}, so the parser
					// sees one platform at a time; platforms absent from bindinfo are skipped.
					JSONObject one = new JSONObject();
					one.put(platforms[i], array);
					List<PPUser> list = new PPUserParser(one.toString(), platforms[i]).parse(null);
					for (PPUser user : list) {
						if (user.getType() == 0) {
							user.setType(platformTypes[i]);
						}
						users.add(user);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		// load runs before mUsers is replaced so that mHomeUser holds the stored home account for
		// the match below.
		load(context);
		mUsers = users;
		// 原来的主页帐号还在就用新的数据，否则用第一个新浪或腾讯帐号
		PPUser home = null;
		if (mHomeUser != null) {
			for (PPUser user : users) {
				// The matching object from the new reply becomes home, so its fresh fields, such
				// as the token, replace the old copy.
				if (isSame(user, mHomeUser)) {
					home = user;
					break;
				}
			}
		}
		if (home == null) {
			home = firstHome(users);
		}
		mHomeUser = home;
		save(context);
		return true;
	}

	/**
	 * 当前帐号，没有绑定帐号时返回一个空的PPUser（不会返回null）
	 */
	public static synchronized PPUser getHomeAccount(Context context) {
		load(context);
		if (mHomeUser == null) {
			// A new empty PPUser is returned on every call, and changes to it are never stored.
			return new PPUser();
		}
		return mHomeUser;
	}

	public static synchronized void setHomeAccount(Context context, PPUser user) {
		load(context);
		// The user is not checked against the list or its type; passing null clears the home
		// account.
		mHomeUser = user;
		save(context);
	}

	/**
	 * 所有绑定的帐号（新的list，可以修改）
	 */
	public static synchronized List<PPUser> getBindAccountList(Context context) {
		load(context);
		// This is a copy: callers may change it, but their changes are not saved.
		return new ArrayList<PPUser>(mUsers);
	}

	/**
	 * 某一类型的绑定帐号（新的list，可以修改）：1新浪 2腾讯 3网易 4搜狐 5人人 6QQ
	 */
	public static synchronized List<PPUser> getUsersByType(Context context, int type) {
		load(context);
		List<PPUser> list = new ArrayList<PPUser>();
		for (PPUser user : mUsers) {
			if (user.getType() == type) {
				list.add(user);
			}
		}
		return list;
	}

	/**
	 * 是否绑定了新浪或腾讯帐号
	 */
	public static synchronized boolean haveSinaAndTencentAccount(Context context) {
		load(context);
		for (PPUser user : mUsers) {
			if (user.getType() == 1 || user.getType() == 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 新绑定的微博帐号加入列表（已有则替换）
	 */
	public static void addPPWeiBoUserInCache(Context context, PPUser user) {
		// An explicit block is used so that notifyChange runs after the lock is released.
		synchronized (ProjectAccountHelp.class) {
			load(context);
			int index = indexOf(user);
			if (index >= 0) {
				mUsers.set(index, user);
			} else {
				mUsers.add(user);
			}
			// Without a home account, the user becomes home only if it is the same object
			// firstHome returns. For example, adding a type 1 user to an empty list makes it home.
			// With a home account, the user replaces it only when isSame matches.
			if (mHomeUser == null ? firstHome(mUsers) == user : isSame(mHomeUser, user)) {
				mHomeUser = user;
			}
			save(context);
		}
		notifyChange();
	}

	/**
	 * 解除绑定后删除帐号；删除的是当前帐号时换成第一个新浪或腾讯帐号
	 */
	public static void delUser(Context context, PPUser user) {
		synchronized (ProjectAccountHelp.class) {
			load(context);
			int index = indexOf(user);
			if (index >= 0) {
				mUsers.remove(index);
			}
			// If the removed account was home, the first remaining type 1 or 2 account takes its
			// place, or null when there is none.
			if (mHomeUser != null && isSame(mHomeUser, user)) {
				mHomeUser = firstHome(mUsers);
			}
			save(context);
		}
		notifyChange();
	}

	/**
	 * 注销：清除绑定帐号和保存的登录信息
	 */
	public static synchronized void clearCache(Context context) {
		// Does not load first; it wipes both keys and also resets the saved PP login through
		// LoginAccountSave.
		mUsers = new ArrayList<PPUser>();
		mHomeUser = null;
		context.getSharedPreferences(projectAccountHelpTag, Context.MODE_PRIVATE).edit().clear()
				.commit();
		LoginAccountSave.savePPAccount(context, "", "");
	}

	private static void notifyChange() {
		if (mOnAccountListChangeListener != null) {
			mOnAccountListChangeListener.accountListChange();
		}
	}

	/** 主页帐号只在新浪、腾讯帐号中选（帐号头部只列这两种）：第一个，没有时为null */
	private static PPUser firstHome(List<PPUser> users) {
		for (PPUser user : users) {
			if (user.getType() == 1 || user.getType() == 2) {
				return user;
			}
		}
		return null;
	}

	private static boolean isSame(PPUser u1, PPUser u2) {
		// Accounts that are equal by equals but come from different platforms stay distinct.
		return u1.equals(u2) && u1.getType() == u2.getType();
	}

	private static int indexOf(PPUser user) {
		for (int i = 0; i < mUsers.size(); i++) {
			if (isSame(mUsers.get(i), user)) {
				return i;
			}
		}
		return -1;
	}

	/** 每次都从SharedPreferences读，不另外缓存 */
	private static void load(Context context) {
		// If a JSONException occurs, the entries read before it are kept and mHomeUser stays null.
		mHomeUser = null;
		mUsers = new ArrayList<PPUser>();
		SharedPreferences sp = context.getSharedPreferences(projectAccountHelpTag,
				Context.MODE_PRIVATE);
		try {
			JSONArray jarry = new JSONArray(sp.getString(usersTag, "[]"));
			for (int i = 0; i < jarry.length(); i++) {
				mUsers.add(json2User(jarry.getJSONObject(i)));
			}
			String home = sp.getString(homeTag, "");
			if (!home.equals("")) {
				mHomeUser = json2User(new JSONObject(home));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void save(Context context) {
		JSONArray jarry = new JSONArray();
		String home = "";
		try {
			for (PPUser user : mUsers) {
				jarry.put(user2Json(user));
			}
			if (mHomeUser != null) {
				home = user2Json(mHomeUser).toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Both keys are written in one commit; a null home is stored as "", which load reads back
		// as no home account.
		context.getSharedPreferences(projectAccountHelpTag, Context.MODE_PRIVATE).edit()
				.putString(usersTag, jarry.toString()).putString(homeTag, home).commit();
	}

	private static JSONObject user2Json(PPUser user) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("account", user.getAccount());
		json.put("nick", user.getNick());
		json.put("headUrl", user.getHeadUrl());
		json.put("type", user.getType());
		json.put("token", user.getToken());
		json.put("token_secret", user.getToken_secret());
		json.put("expires_in", user.getExpires_in());
		json.put("bid", user.getBid());
		json.put("sex", user.getSex());
		json.put("domain", user.getDomain());
		json.put("email", user.getEmail());
		json.put("location", user.getLocation());
		json.put("city_code", user.getCity_code());
		json.put("province_code", user.getProvince_code());
		json.put("introduction", user.getIntroduction());
		json.put("verifyInfo", user.getVerifyInfo());
		json.put("fanNum", user.getFanNum());
		json.put("idolNum", user.getIdolNum());
		json.put("tweetNum", user.getTweetNum());
		json.put("favouritesNum", user.getFavouritesNum());
		json.put("isent", user.isIsent());
		json.put("myBlack", user.isMyBlack());
		json.put("myfans", user.isMyfans());
		json.put("myidol", user.isMyidol());
		json.put("vip", user.isVip());
		json.put("is_bind_pp", user.isIs_bind_pp());
		return json;
	}

	private static PPUser json2User(JSONObject json) {
		PPUser user = new PPUser();
		user.setAccount(optString(json, "account"));
		user.setNick(optString(json, "nick"));
		user.setHeadUrl(optString(json, "headUrl"));
		// A missing key reads as 0 for ints and false for the booleans below.
		user.setType(json.optInt("type"));
		user.setToken(optString(json, "token"));
		user.setToken_secret(optString(json, "token_secret"));
		user.setExpires_in(optString(json, "expires_in"));
		user.setBid(optString(json, "bid"));
		user.setSex(optString(json, "sex"));
		user.setDomain(optString(json, "domain"));
		user.setEmail(optString(json, "email"));
		user.setLocation(optString(json, "location"));
		user.setCity_code(optString(json, "city_code"));
		user.setProvince_code(optString(json, "province_code"));
		user.setIntroduction(optString(json, "introduction"));
		user.setVerifyInfo(optString(json, "verifyInfo"));
		user.setFanNum(json.optInt("fanNum"));
		user.setIdolNum(json.optInt("idolNum"));
		user.setTweetNum(json.optInt("tweetNum"));
		user.setFavouritesNum(json.optInt("favouritesNum"));
		user.setIsent(json.optBoolean("isent"));
		user.setMyBlack(json.optBoolean("myBlack"));
		user.setMyfans(json.optBoolean("myfans"));
		user.setMyidol(json.optBoolean("myidol"));
		user.setVip(json.optBoolean("vip"));
		user.setIs_bind_pp(json.optBoolean("is_bind_pp"));
		return user;
	}

	/** 保存时为null的字段没有写入，读回来仍是null */
	private static String optString(JSONObject json, String key) {
		return json.has(key) ? json.optString(key) : null;
	}
}
