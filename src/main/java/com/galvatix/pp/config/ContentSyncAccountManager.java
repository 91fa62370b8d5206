/*
 * Stores a list of account strings for each current account, as a JSON array in a private
 * SharedPreferences file. The key is the tag followed by the current account, so each account
 * keeps its own list. saveContentSyncAccount replaces the whole list, and
 * getContentSyncAccountList parses it back, returning an empty list when nothing is saved.
 */
package com.galvatix.pp.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galvatix.pp.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ContentSyncAccountManager {
	private static final String ContentSyncAccountManagerTag = "ContentSyncAccountManagerTag";
	
	public static List<String> getContentSyncAccountList(String currentAccount){
		List<String> accounts=new ArrayList<String>();
		SharedPreferences sp = getContext().getSharedPreferences(ContentSyncAccountManagerTag, Context.MODE_PRIVATE);
		// For example, with currentAccount "bob" the key is "ContentSyncAccountManagerTagbob"; the
		// same concatenation is used when saving.
		String str = sp.getString(ContentSyncAccountManagerTag+currentAccount, "");
		try {
			if(str.equals(""))
				return accounts;
			JSONArray jarry=new JSONArray(str);
			int length = jarry.length();
			for(int i=0;i<length;i++){
				accounts.add(jarry.getString(i));
			}
		} catch (JSONException e) {
			// On a parse failure, only the entries read before it are returned.
			e.printStackTrace();
		}
		return accounts;
	}
	public static void saveContentSyncAccount(List<String> accounts,String currentAccount){
		SharedPreferences sp = getContext().getSharedPreferences(ContentSyncAccountManagerTag, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(ContentSyncAccountManagerTag+currentAccount, list2String(accounts));
		editor.commit();
	}
	private static String list2String(List<String> accounts){
		JSONArray jarry=new JSONArray();
		for(String s:accounts){
			jarry.put(s);
		}
		// An empty list is stored as "[]", which reads back as an empty list, not as the unsaved
		// case.
		return jarry.toString();
	}
	private static Context getContext() {
		Context context = MyApplication.getInstance().getApplicationContext();
		return context;
	}
	
}
