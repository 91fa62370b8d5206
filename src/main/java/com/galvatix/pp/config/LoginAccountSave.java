/*
 * Saves and restores login credentials for two sign-in routes. The PP account route and the Weibo
 * token route share one set of CacheOperate keys, and each save method blanks the other route's
 * keys. After either call, only that route's keys hold values. A separate private
 * SharedPreferences file holds a fuller Weibo user profile that does not depend on a PP account.
 * It is written field by field and read back with defaults wherever keys are absent.
 */
package com.galvatix.pp.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.bean.PPUser;

/**
 * 登陆相关的操作，如：保存已经登陆的帐号信息，（PP帐号+授权信息）
 * 
 */
public class LoginAccountSave {
	/*
	 * 放入PP账户
	 */
	public static void savePPAccount(Context activity,String PP_username,String PP_password){
		// Stores the username and password, then sets the five Weibo keys to empty strings.
		CacheOperate co = CacheOperate.getCacheOperate(activity);
		co.set("ppUserName", PP_username);
		co.set("ppUserPass", PP_password);
		co.set("weiboToken", "");
		co.set("weiboSecret", "");
		co.set("weibo_expires", "");
		co.set("weibo_type", "");
		co.set("weibo_uid", "");
	}
	public static void saveWeiBoAccount(Context activity,PPUser user){
		CacheOperate co = CacheOperate.getCacheOperate(activity);
		// Sets the PP username and password keys to empty strings before writing the Weibo token
		// fields.
		co.set("ppUserName", "");
		co.set("ppUserPass", "");
		co.set("weiboToken", user.getToken());
		co.set("weiboSecret", user.getToken_secret());
		co.set("weibo_expires", user.getExpires_in());
		co.set("weibo_type", user.getType());
		co.set("weibo_uid", user.getBid());
	}
	/*
	 * String[0] ppUserName
	 * String[1] ppUserPass
	 */
	public static String[] getPPAccount(Context activity){
		CacheOperate co = CacheOperate.getCacheOperate(activity);
		return new String[]{co.getString("ppUserName"),co.getString("ppUserPass")};
	}
	/**
	 * Builds a fresh PPUser from the five Weibo keys; weibo_type is read back through getInt.
	 */
	public static PPUser getWeiBoAccount(Context activity){
		CacheOperate co = CacheOperate.getCacheOperate(activity);
		PPUser user=new PPUser();
		user.setToken(co.getString("weiboToken"));
		user.setToken_secret(co.getString("weiboSecret"));
		user.setExpires_in(co.getString("weibo_expires"));
		user.setType(co.getInt("weibo_type"));
		user.setBid(co.getString("weibo_uid"));
		return user;
	}
	/**
	 * 保存不依赖PP帐号的微博授权信息
	 */
	private static final String saveWeiboLgoinTokenInfoWithOutPPAccountTag="saveWeiboLgoinTokenInfoWithOutPPAccountTag";
	public static void setWeiboLgoinTokenInfoWithOutPPAccount(Context context,PPUser user){
		SharedPreferences sp = context.getSharedPreferences(saveWeiboLgoinTokenInfoWithOutPPAccountTag, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		// Some values go under several keys. The account is written to bind_username, account, id
		// and name. The head URL is written to bind_head and head, and the nick to bind_nickname
		// and nick.
		edit.putInt("type", user.getType());
		edit.putString("bid", user.getBid());
		edit.putString("bind_username", user.getAccount());
		edit.putString("bind_nickname", user.getNick());
		edit.putString("bind_head", user.getHeadUrl());
		edit.putString("bind_access_token", user.getToken());
		edit.putString("bind_token_secret", user.getToken_secret());
		edit.putString("account", user.getAccount());
		//id map account
		edit.putString("id", user.getAccount());
		edit.putInt("fansnum", user.getFanNum());
		edit.putString("head", user.getHeadUrl());
		edit.putInt("idolnum", user.getIdolNum());
		edit.putString("introduction", user.getIntroduction());
		// Booleans are stored as 1 for true and 2 for false. The getter treats any value other
		// than 1 as false.
		edit.putInt("isent", user.isIsent()?1:2);
		edit.putInt("ismyblack", user.isMyBlack()?1:2);
		edit.putInt("ismyfans", user.isMyfans()?1:2);
		edit.putInt("ismyidol", user.isMyidol()?1:2);
		edit.putInt("isvip", user.isVip()?1:2);
		edit.putString("name", user.getAccount());
		//nick map nickName
		edit.putString("nick", user.getNick());
		// sex is stored as 1 when it equals "男", as 2 for any other string, and as 1 when null.
		if(user.getSex()!=null)
			edit.putInt("sex", user.getSex().equals("男")?1:2);
		else
			edit.putInt("sex", 1);
		edit.putString("domain", user.getDomain());
		edit.commit();
	}
	public static PPUser getWeiboLgoinTokenInfoWithOutPPAccount(Context context){
		SharedPreferences sp = context.getSharedPreferences(saveWeiboLgoinTokenInfoWithOutPPAccountTag, Context.MODE_PRIVATE);
		PPUser user=new PPUser();
		// Defaults apply to absent keys, as after clearWeiboLgoinTokenInfoWithOutPPAccount: type
		// 0, empty strings and counts of 0.
		user.setType(sp.getInt("type", 0));
		user.setBid(sp.getString("bid", ""));
		user.setAccount(sp.getString("bind_username", ""));
		user.setNick(sp.getString("bind_nickname", ""));
		user.setHeadUrl(sp.getString("bind_head", ""));
		user.setToken(sp.getString("bind_access_token", ""));
		user.setToken_secret(sp.getString("bind_token_secret", ""));
		// sex defaults to 0, which is not 1, so an absent value reads back as "女", while a stored
		// 1 reads back as "男".
		user.setSex(sp.getInt("sex", 0)==1?"男":"女");
		user.setFanNum(sp.getInt("fansnum", 0));
		user.setIdolNum(sp.getInt("idolnum", 0));
		user.setIntroduction(sp.getString("introduction", ""));
		// Absent flags default to 1 and so read back as true.
		user.setIsent(sp.getInt("isent", 1)==1?true:false);
		user.setMyBlack(sp.getInt("ismyblack", 1)==1?true:false);
		user.setMyfans(sp.getInt("ismyfans", 1)==1?true:false);
		user.setMyidol(sp.getInt("ismyidol", 1)==1?true:false);
		user.setVip(sp.getInt("isvip", 1)==1?true:false);
		user.setDomain(sp.getString("domain", ""));
		return user;
	}
	public static void clearWeiboLgoinTokenInfoWithOutPPAccount(Context context){
		SharedPreferences sp = context.getSharedPreferences(saveWeiboLgoinTokenInfoWithOutPPAccountTag, Context.MODE_PRIVATE);
		// Removes every key in this file, so the next read returns only defaults.
		sp.edit().clear().commit();
	}
}
