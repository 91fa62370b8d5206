/*
 * Stores and reads a single int in the private image_load_settings preferences under the key flag.
 * The three constants name the modes, and ALWAYS_LOAD is returned when nothing has been saved.
 */
package com.galvatix.pp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ImageLoadSettings {
	public static final int ALWAYS_LOAD = 1;//总是加载
	public static final int NEVER_LOAD = 2;//从不加载
	public static final int LOAD_ON_WIFI = 3;//wifi情况下加载
	
	public static void saveSettings(Context context,int value){
		SharedPreferences sp = context.getSharedPreferences("image_load_settings", Context.MODE_PRIVATE);
		// commit writes synchronously, so a following getSettings sees the new value.
		sp.edit().putInt("flag", value).commit();
	}
	
	public static int getSettings(Context context){
		SharedPreferences sp = context.getSharedPreferences("image_load_settings", Context.MODE_PRIVATE);
		return sp.getInt("flag", ALWAYS_LOAD);
	}
}
