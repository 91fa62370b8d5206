/*
 * Persists a snapshot of offline-download progress in a private SharedPreferences file so it can
 * be restored later. save turns each OfflineStateData into a JSON object and stores the whole
 * array as one string. read parses that string back into new OfflineStateData objects, and clear
 * blanks it. All three get the application context from MyApplication.getInstance(). save writes
 * nothing while OfflineDownloadActivity.settingChange is true.
 */
package com.galvatix.pp.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galvatix.pp.activities.OfflineDownloadActivity;
import com.galvatix.pp.application.MyApplication;
import com.galvatix.pp.service.offlineModel.OfflineStateData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 针对于退出APP后，能保存下载状态
 * 
 */
public class CloseAppSaveDownLoadStatus {
	/**
	 * Field keys of each saved JSON object; save and read must use the same set, or read fails on
	 * the first missing key.
	 */
	private static final String over="over";
	private static final String name="name";
	private static final String id="id";
	private static final String success ="success";
	private static final String percent="percent";
	/**
	 * Serves both as the preferences file name and as the single key inside it that holds the JSON
	 * array string.
	 */
	private static final String saveTag="closeAppSaveDownload";
	public static void save(ArrayList<OfflineStateData> offlineStateDatas){
		// While the settings flag is raised, the previously saved snapshot is left as it was.
		if(!OfflineDownloadActivity.settingChange){
			int count=ContentStoreConfig.getOfflineDownloadCount();
			SharedPreferences sp = getContext().getSharedPreferences(saveTag, Context.MODE_PRIVATE);
			 JSONArray jarry=new JSONArray();
			 for(OfflineStateData data:offlineStateDatas){
				 JSONObject json=new JSONObject();
				 try {
					json.put(id, data.getId());
					 json.put(name, data.getName());
					 json.put(over, data.getOver());
					 // success is derived, not copied: with a configured count of 20, a percent of
					 // 20 stores true and 19 stores false.
					 json.put(success, data.getPercent()==count);
					 json.put(percent, data.getPercent());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 jarry.put(json);
			 }
			 Editor editor = sp.edit();
			 editor.putString(saveTag, jarry.toString());
			 editor.commit();
		}
	}
	public static void clear(){
		SharedPreferences sp = getContext().getSharedPreferences(saveTag, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// An empty string, not a removed key, marks that no snapshot exists; read checks for
		// exactly that value.
		editor.putString(saveTag, "");
		editor.commit();
	}
	public static ArrayList<OfflineStateData> read(){
		ArrayList<OfflineStateData> offlineStateDatas=new ArrayList<OfflineStateData>();
		SharedPreferences sp = getContext().getSharedPreferences(saveTag, Context.MODE_PRIVATE);
		String saveStr = sp.getString(saveTag, "");
		// Skips parsing when nothing was saved, so the result is an empty list.
		if(!saveStr.equals("")){
			try {
				JSONArray jarry=new JSONArray(saveStr);
				int length = jarry.length();
				for(int i=0;i<length;i++){
					JSONObject json = jarry.getJSONObject(i);   
					OfflineStateData data=new OfflineStateData();
					data.setId(json.getInt(id));
					data.setName(json.getString(name));
					data.setOver(json.getBoolean(over));
					data.setSuccess(json.getBoolean(success));
					data.setPercent(json.getInt(percent));
					offlineStateDatas.add(data);
				}
			} catch (JSONException e) {
				// A missing or mistyped field ends the loop, so the list keeps only the entries
				// parsed before it.
				e.printStackTrace();
			}
		}
		return offlineStateDatas;
	}
	private static Context getContext() {
		Context context = MyApplication.getInstance().getApplicationContext();
		return context;
	}
}
