/*
 * Keeps per-account notification settings as one JSON array string under the notifyCache key
 * through CacheOperate, with one object per account holding string values. Each read parses the
 * whole string again into fresh HashMaps. Each write reads the array, changes it and stores it
 * back whole. initConfig appends a default entry for each bound account that has none, so run it
 * before queries that expect every bound account to have an entry. The query methods match stored
 * entries to bound PPUser objects by account string.
 */
package com.galvatix.pp.config;

import android.content.Context;

import com.bean.PPUser;
import com.galvatix.pp.application.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageNotificationConfig
{
	/**
	 * Key of the single stored string that holds the whole JSON array of per-account entries.
	 */
	private final static String notifyCache="notifyCache";
	/**
	 * Keys inside each account's entry; every value is stored as a string, and "1" marks a setting
	 * as enabled.
	 */
	public final static String accountkey="account";
	public final static String notifyOpen="notifyOpen";
	public final static String mention="mentions";
	public final static String comment="comments";
	public final static String privateMessage="private";
	public final static String home="home";
	/**
	 * The default value "00:00,23:59" shows the form "start,end"; no code here parses it.
	 */
	public final static String time="time";

	/**
	 * Result follows the order of the stored entries, not the order of the bound accounts.
	 */
	public static List<PPUser> getNotifyUserList()
	{
		List<PPUser> allUsers=ProjectAccountHelp.getBindAccountList(getContext());
		return getNeedConfigUsers(allUsers);
	}
	
	/**
	 * The users removed are the same instances that were taken from allUsers, so remove finds each
	 * of them.
	 */
	public static List<PPUser> getUnNotifyUserList()
	{
		List<PPUser> allUsers=ProjectAccountHelp.getBindAccountList(getContext());
		List<PPUser> needNotifyUsers=getNeedConfigUsers(allUsers);
		for(PPUser needNotifyUser:needNotifyUsers)
		{
			allUsers.remove(needNotifyUser);
		}
		return allUsers;
	}
	
	/**
	 * Existing entries are left unchanged; only accounts with no entry get the default, which
	 * turns every notification on.
	 */
	public static void initConfig()
	{
		List<PPUser> allUsers=ProjectAccountHelp.getBindAccountList(getContext());
		List<HashMap<String,String>> configUsers=getConfigUserList();
		
		for(PPUser bindUser:allUsers)
		{
			boolean isInConfig=false;
			String account=bindUser.getAccount();
			for(HashMap<String,String> configUser:configUsers)
			{
				if(configUser.get(accountkey).equals(account))
				{
					isInConfig=true;
					break;
				}
			}
			if(!isInConfig)
			{
				addDefaultConfigUser(account);
			}
		}
	}
	
	/**
	 * Returns the first matching entry, or null when the account has none (for example before
	 * initConfig has run). The map is newly built from storage, so editing it persists nothing;
	 * use setUserConfig instead.
	 */
	public static HashMap<String,String> getUserConfig(PPUser user)
	{
		List<HashMap<String,String>> configUsers=getConfigUserList();
		for(HashMap<String,String> configUser:configUsers)
		{		
			if(user.getAccount().equals(configUser.get(accountkey)))
			{
				return configUser;
			}
		}
		return null;
	}
	
	/**
	 * The class lock covers only this method's read-modify-write of the stored array.
	 */
	public static synchronized void setUserConfig(PPUser user,String confKey,String value)
	{
		modifyConfigUser(user.getAccount(), confKey, value);
	}
	
	/**
	 * Walks the entries in stored order and, for each enabled one, picks the first bound user with
	 * that account; entries for accounts no longer bound are skipped. Example: entries [B:1, A:0,
	 * C:1] with bound users A and B yield [B].
	 */
	private static List<PPUser> getNeedConfigUsers(List<PPUser> allUsers)
	{
		List<HashMap<String,String>> configUsers=getConfigUserList();
		List<PPUser> needNotifyUsers=new ArrayList<PPUser>();
		for(HashMap<String,String> configUser:configUsers)
		{
			String userAccount=configUser.get(accountkey);
			// Exact match on "1", so "0" or any other value counts as disabled.
			if(configUser.get(notifyOpen).equals("1"))
			{
				for(PPUser user:allUsers)
				{
					if(userAccount.equals(user.getAccount()))
					{
						needNotifyUsers.add(user);
						break;
					}
				}
			}
		}
		return needNotifyUsers;
	}
	
	/**
	 * Returns true only when no entry has notifyOpen "1", so an empty or unparsable store also
	 * yields true.
	 */
	public static boolean getAllConfigQuiet()
	{
		boolean result=true;
		List<HashMap<String,String>> configUsers=getConfigUserList();
		for(HashMap<String,String> configUser:configUsers)
		{
			if(configUser.get(notifyOpen).equals("1"))
			{
				result=false;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Sets notifyOpen on every entry, "0" when quiet and "1" otherwise, and leaves the mention,
	 * comment and private flags as they are. On a JSONException nothing is written back.
	 */
	public static void setAllConfigQuiet(boolean isQuiet)
	{
		CacheOperate co=CacheOperate.getCacheOperate(getContext());
		String configUsersJson=co.getString(notifyCache);
		try
		{
			JSONArray outJarry=new JSONArray();
			JSONArray jarry=new JSONArray(configUsersJson);
			int count=jarry.length();
			for(int i=0;i<count;i++)
			{
				JSONObject userConfig=jarry.getJSONObject(i);
				userConfig.put(notifyOpen,isQuiet?"0":"1");
				outJarry.put(userConfig);
			}
			co.set(notifyCache, outJarry.toString());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}
	
	private static Context getContext()
	{
		Context context=MyApplication.getInstance().getApplicationContext();
		return context;
	}
	
	/**
	 * A null or empty stored string gives an empty list. A JSONException, for example from an
	 * entry missing one of the six keys, stops parsing and returns only the entries read before
	 * it.
	 */
	private static List<HashMap<String,String>> getConfigUserList()
	{
		List<HashMap<String,String>> configs=new ArrayList<HashMap<String,String>>();
		String configUsersJson=CacheOperate.getCacheOperate(getContext()).getString(notifyCache);
		if(configUsersJson!=null&&!configUsersJson.equals(""))
		{
			try
			{
				JSONArray jarry=new JSONArray(configUsersJson);
				int count=jarry.length();
				for(int i=0;i<count;i++)
				{
					HashMap<String,String> map=new HashMap<String, String>();
					JSONObject obj=jarry.getJSONObject(i);
					map.put(accountkey,obj.getString(accountkey));
					map.put(notifyOpen,obj.getString(notifyOpen));
					map.put(mention,obj.getString(mention));
					map.put(comment,obj.getString(comment));
					map.put(privateMessage,obj.getString(privateMessage));
					map.put(time,obj.getString(time));
					configs.add(map);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return configs;
	}
	
	private static void addDefaultConfigUser(String account)
	{
		HashMap<String,String> item=new HashMap<String, String>();
		item.put(accountkey, account);
		item.put(notifyOpen, "1");
		item.put(mention, "1");
		item.put(comment, "1");
		item.put(privateMessage, "1");
		item.put(time, "00:00,23:59");
		addConfigUser(item);
	}
	
	/**
	 * Starts a new array when nothing is stored yet. No check is made for an existing entry with
	 * the same account.
	 */
	private static void addConfigUser(HashMap<String,String> config)
	{
		CacheOperate co=CacheOperate.getCacheOperate(getContext());
		String configUsersJson=co.getString(notifyCache);
		try
		{
			JSONArray jarry;
			if(configUsersJson != null && !configUsersJson.equals(""))
			{
				jarry=new JSONArray(configUsersJson);
			}
			else
			{
				jarry=new JSONArray();
			}
			JSONObject objToAdd=new JSONObject();
			objToAdd.put(accountkey,config.get(accountkey));
			objToAdd.put(notifyOpen,config.get(notifyOpen));
			objToAdd.put(mention,config.get(mention));
			objToAdd.put(comment,config.get(comment));
			objToAdd.put(privateMessage,config.get(privateMessage));
			objToAdd.put(time,config.get(time));
			jarry.put(objToAdd);
			co.set(notifyCache,jarry.toString());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Changes notifyKey on every entry whose account matches and copies the rest unchanged. For an
	 * unknown account the array is still rewritten, with the same contents.
	 */
	private static void modifyConfigUser(String account,String notifyKey,String value)
	{
		CacheOperate co=CacheOperate.getCacheOperate(getContext());
		String configUsersJson=co.getString(notifyCache);
		try
		{
			JSONArray outJarry=new JSONArray();
			JSONArray jarry=new JSONArray(configUsersJson);
			int count=jarry.length();
			for(int i=0;i<count;i++)
			{
				JSONObject objToModify=jarry.getJSONObject(i);
				if(objToModify.getString(accountkey).equals(account))
				{
					objToModify.put(notifyKey, value);
				}
				outJarry.put(objToModify);
			}
			co.set(notifyCache, outJarry.toString());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

}
