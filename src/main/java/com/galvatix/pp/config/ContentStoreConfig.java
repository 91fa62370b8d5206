/*
 * Keeps offline-download and category settings in one private SharedPreferences file. It holds the
 * number of items to download, the columns chosen for offline download as a "name,id:name,id"
 * string, and two raw server responses, one for categories and one for pictures. Setters store the
 * strings they are given and commit synchronously. Getters parse on every call, turning the
 * chosen-column string into OfflineStateData and the category JSON into PPCategory entries
 * filtered by name and an activation flag. clear wipes all of these keys at once.
 */
package com.galvatix.pp.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.bean.PPCategory;
import com.galvatix.pp.application.MyApplication;
import com.galvatix.pp.net.exception.NetworkException;
import com.galvatix.pp.net.json.PicParser;
import com.galvatix.pp.service.offlineModel.OfflineStateData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentStoreConfig {
	private static final String OfflineDownloadCache="OfflineDownloadCache";
	private static final String count="OfflineDownloadCount";
	private static final String needOffineDownloadListFlag = "needOffineDownloadListFlag";
	private static final String categorieFlag="categorieFlag";
	private static final String pictureFlag="pictureFlag";
	private static Context getContext() {
		Context context = MyApplication.getInstance().getApplicationContext();
		return context;
	}
	public static void clear(){
		SharedPreferences sp= getContext().getSharedPreferences(OfflineDownloadCache, Context.MODE_PRIVATE);
		// Removes every key in this file, so the download count falls back to its default
		// afterwards and the lists read back empty.
		sp.edit().clear().commit();
	}
	/**
	 * 获取当前已经设置的下载内容数量
	 * 默认20
	 * @return
	 */
	public static int getOfflineDownloadCount(){
		SharedPreferences sp= getContext().getSharedPreferences(OfflineDownloadCache, Context.MODE_PRIVATE);
		return sp.getInt(count,20);
	}
	public static void setOfflineDownloadCount(int saveCount){
		SharedPreferences sp= getContext().getSharedPreferences(OfflineDownloadCache, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(count, saveCount);
		editor.commit();
	}
	public static ArrayList<OfflineStateData> getNeedOfflineDownloadItem(){
		ArrayList<OfflineStateData> list=new ArrayList<OfflineStateData>();
		SharedPreferences sp= getContext().getSharedPreferences(OfflineDownloadCache, Context.MODE_PRIVATE);
		// Entries are split on ':' and each holds a name, then an id, separated by ','. For
		// "News,3:Tech,7" this yields the two items (News,3) and (Tech,7). An absent value splits
		// into one empty entry, which the length check skips.
		String[] name_id_Array = sp.getString(needOffineDownloadListFlag, "").split(":");
		for(String s:name_id_Array){
			String[] name_id_arr= s.split(",");
			// Entries without a comma are dropped. A non-numeric id throws NumberFormatException
			// out of this method.
			if(name_id_arr.length>1)
				list.add(new OfflineStateData(name_id_arr[0], Integer.parseInt(name_id_arr[1])));
		}
		return list;
	}
	/**
	 * 保存需要离线下载的栏目，格式：name,id:name,id
	 * @param str
	 */
	public static void setNeedOfflineDownloadItem(String str){
		SharedPreferences sp= getContext().getSharedPreferences(OfflineDownloadCache, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(needOffineDownloadListFlag, str);
		editor.commit();
	}
	public static List<PPCategory> getContentStoreList(){
		SharedPreferences sp= getContext().getSharedPreferences(OfflineDownloadCache, Context.MODE_PRIVATE);
		String categorieName= sp.getString(categorieFlag, "");
		// The stored string is the raw response, and getContentStoreTypeList filters it again on
		// every read.
		return getContentStoreTypeList(categorieName);
	}
	public static void saveContentStoreList(String str){
		SharedPreferences sp= getContext().getSharedPreferences(OfflineDownloadCache, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(categorieFlag, str);
		editor.commit();
	}
	public static List<PPCategory> getPictureFlagList() {
		SharedPreferences sp= getContext().getSharedPreferences(OfflineDownloadCache, Context.MODE_PRIVATE);
		try {
			// PicParser parses the saved string; any JSON or network exception yields an empty
			// list instead.
			return PicParser.String2ArrayList(sp.getString(pictureFlag, ""));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NetworkException e) {
			e.printStackTrace();
		}
		return new ArrayList<PPCategory>();
	}
	public static void savePictureFlagList(String str){
		SharedPreferences sp= getContext().getSharedPreferences(OfflineDownloadCache, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(pictureFlag, str);
		editor.commit();
	}
	
	public static List<PPCategory> getContentStoreTypeList(String backStr){
		List<PPCategory> categoryList = new ArrayList<PPCategory>();
		// Null or empty input returns an empty list without parsing.
		if(backStr==null||backStr.equals("")){
			return categoryList;
		}
		try {
			JSONObject json=new JSONObject(backStr);
			// Without a "data" array the result stays empty.
			if(json.has("data")){
				JSONArray jarr= json.getJSONArray("data");
				int size = jarr.length();
				for(int i=0;i<size;++i){
					JSONObject ele = jarr.getJSONObject(i);
					// tid arrives as a string and is parsed here; a non-numeric value throws
					// NumberFormatException, which the JSONException handler below does not catch.
					int tid=Integer.parseInt(ele.getString("tid"));
					String name=ele.getString("name");
					int active_sina = ele.getInt("active_sina");
					// Keeps only entries whose active_sina is 1 and whose name lacks "未使用". For
					// example, an entry with active_sina 0 is skipped even when its name would
					// qualify.
					if(name.contains("未使用")||active_sina!=1){
						
					}else{
						categoryList.add(new PPCategory(tid,name));
					}
				}
			}
		} catch (JSONException e) {
			// A malformed element ends the loop, but entries added before it are still returned.
			e.printStackTrace();
		}
		return categoryList;
	}
	
}
