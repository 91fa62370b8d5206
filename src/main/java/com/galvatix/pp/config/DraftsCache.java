/*
 * Keeps the draft box as a JSON array of PPMessage fields in a private SharedPreferences file.
 * addDrafts and removeDrafts each load the full list through getDrafts, change it in memory and
 * rewrite the whole array through saveMessages. Drafts are matched by their drafts id, a
 * millisecond timestamp that addDrafts assigns on every save. getDrafts returns the drafts newest
 * first by that id.
 */
package com.galvatix.pp.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.bean.PPMessage;
import com.galvatix.pp.application.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PP的草稿箱
 * 
 */
public class DraftsCache {
	/**
	 * 编辑草稿tag
	 */
	private static final String draftsCacheTag = "draftsCacheTag";
	/**
	 * 文字的tag
	 */
	private static final String textTag = "textTag";
	/**
	 * Key for the message timestamp, which is separate from the drafts id used for matching and
	 * ordering.
	 */
	private static final String timeTag = "timeTag";
	/**
	 * 编辑草稿内的img
	 */
	private static final String imageTag = "imageTag";
	private static final String draftsid = "draftsid";
	private static final String isSyncFC ="isSyncFC";
	private static final String islocalImage ="islocalImage"; 
	
	public static final void addDrafts(PPMessage outMessage){
		List<PPMessage> messages = getDrafts();
		//对于重复保存的PPMessage草稿，我们删除之前的，再保存这个
		for(int i=0,length=messages.size();i<length;i++){
			PPMessage messageInner=messages.get(i);
			if(messageInner.getDriftsId()==outMessage.getDriftsId()){
				messages.remove(i);
				break;
			}
		}
		// The id is reassigned after the old copy is removed, so a re-saved draft moves to the top
		// of the newest-first order and the caller's message now carries the new id.
		outMessage.setDriftsId(System.currentTimeMillis());
		messages.add(outMessage);
		saveMessages(messages);
	}
	public static final void removeDrafts(PPMessage outMessage){
		List<PPMessage> messages = getDrafts();
		for(int i=0,length=messages.size();i<length;i++){
			PPMessage messageInner=messages.get(i);
			if(messageInner.getDriftsId()==outMessage.getDriftsId()){
				messages.remove(i);
				break;
			}
		}
		saveMessages(messages);
	}
	private static void saveMessages(List<PPMessage> messages){
		JSONArray jarry=new JSONArray();
		try {
			for(PPMessage messageItem:messages){
				JSONObject json=new JSONObject();
				json.put(draftsid, messageItem.getDriftsId());
				json.put(textTag, messageItem.getText());
				String bigImageUrl = messageItem.getBigImageUrl();
				// A null image URL is stored as an empty string, so the key is present when
				// getDrafts reads it back.
				if(bigImageUrl==null)
					bigImageUrl="";
				json.put(imageTag, bigImageUrl);
				json.put(timeTag, messageItem.getTimestamp());
				json.put(isSyncFC, messageItem.getIsSyncFC());
				json.put(islocalImage, messageItem.getIslocalImage());
				jarry.put(json);
			}
		} catch (JSONException e) {
			// A failed put stops the loop, and only the drafts already added are written,
			// replacing the stored list.
			e.printStackTrace();
		}
		SharedPreferences sp = getContext().getSharedPreferences(draftsCacheTag, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(draftsCacheTag, jarry.toString());
		editor.commit();
	}
	
	public static final List<PPMessage> getDrafts(){
		ArrayList<PPMessage> messages=new ArrayList<PPMessage>();
		SharedPreferences sp = getContext().getSharedPreferences(draftsCacheTag, Context.MODE_PRIVATE);
		// With nothing saved, the empty string fails to parse; the exception is logged and an
		// empty list is returned.
		String jsonStr=sp.getString(draftsCacheTag, "");
		try {
			JSONArray jarry=new JSONArray(jsonStr);
			// Reads from the last element backwards, but the sort below decides the final order.
			for(int i=jarry.length()-1;i>=0;i--){
				PPMessage message=new PPMessage();
				JSONObject json=jarry.getJSONObject(i);
				message.setText(json.getString(textTag));
				message.setBigImageUrl(json.getString(imageTag));
				message.setTimestamp(json.getLong(timeTag));
				message.setDriftsId(json.getLong(draftsid));
				message.setIsSyncFC(json.getInt(isSyncFC));
				message.setIslocalImage(json.getInt(islocalImage));
				messages.add(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Comparator<PPMessage> comparator=new Comparator<PPMessage>() {

			public int compare(PPMessage p1, PPMessage p2) {
				// A larger id sorts first: for ids 200 and 100, compare(200,100) returns -1,
				// putting 200 ahead.
				return (p1.getDriftsId()-p2.getDriftsId())>0?-1:1;
			}
		};
		Collections.sort(messages, comparator);// 按草稿id降序，最新的在前
		return messages;
	}
	private static Context getContext() {
		Context context = MyApplication.getInstance().getApplicationContext();
		return context;
	}
	
}
