/*
 * Stores one JSON document of categories in a private preferences file and looks up the
 * second-level categories under a given parent tid. The document is an object whose values are
 * parent entries, each with a tid, an active_tencent flag and an optional child object whose
 * values hold a tid and a name. saveContentTyleChildConfig replaces the whole document, and the
 * getter parses it again on every call.
 */
package com.galvatix.pp.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.bean.PPCategory;
import com.galvatix.pp.application.MyApplication;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存二级栏目，如：科技下的（各种）二级栏目
 * 
 */
public class ContentTyleChildConfig {
	private static final String ContentTyleChildConfig = "ContentTyleChildConfigTag";
	/**
	 * 保存栏目信息
	 * @param content
	 */
	public static void saveContentTyleChildConfig(String content){
		SharedPreferences sp = getContext().getSharedPreferences(ContentTyleChildConfig, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(ContentTyleChildConfig, content);
		editor.commit();
	}
	/**
	 * 获取
	 * @param fatherId 父栏目的tid
	 * @return 该父栏目下的二级栏目 list
	 */
	public static ArrayList<PPCategory> getContentTyleChildConfigList(int fatherId){
		ArrayList<PPCategory> list = new ArrayList<PPCategory>();
		try {
			SharedPreferences sp = getContext().getSharedPreferences(ContentTyleChildConfig, Context.MODE_PRIVATE);
			String backStr = sp.getString(ContentTyleChildConfig, "");
			// With nothing saved, the empty string fails to parse; the exception is caught below
			// and the list stays empty.
			JSONObject json = new JSONObject(backStr);
			Iterator<String> iter=json.keys();
			while(iter.hasNext()){//遍历所有父标签
				String key=iter.next();
				JSONObject leaf=json.getJSONObject(key);
				String typeKey="active_tencent";
				// A parent matches only when active_tencent is the string "1" and its tid equals
				// fatherId. If several parents match, all their children are appended to one list.
				if(//type 1为 已经选中的，0未选中的，
						leaf.getString(typeKey).equals("1")
						&&leaf.getInt("tid")==fatherId){
					// The inner catch keeps a parent without a child object from stopping the scan
					// of the other parents.
					try {//没有子标签时忽略
						JSONObject jsonChild = leaf.getJSONObject("child");
						Iterator<String> childIter=jsonChild.keys();
						while(childIter.hasNext()){
							String childKey=childIter.next();
							JSONObject childleaf=jsonChild.getJSONObject(childKey);
							list.add(
									new PPCategory(
											childleaf.getInt("tid"), 
											childleaf.getString("name")));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e){
			// Any other exception is swallowed as well, so callers get a list, possibly partial,
			// rather than an exception.
			e.printStackTrace();
		}
		return list;
	}
	private static Context getContext() {
		Context context = MyApplication.getInstance().getApplicationContext();
		return context;
	}
	
}
