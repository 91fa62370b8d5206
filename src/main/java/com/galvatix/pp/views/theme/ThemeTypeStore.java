/*
 * Persists the selected theme index, 0 for default and 1 for night, in a private preferences file
 * through the application context. getThemeType reads it back on every call, so ThemeManager
 * always sees the latest saved value.
 */
package com.galvatix.pp.views.theme;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvatix.pp.application.MyApplication;

public class ThemeTypeStore {
	/**
	 * Used both as the preferences file name and as the key inside it.
	 */
	private final static String ThemeTypeStoreTag = "ThemeTypeStoreTag";
	/**
	 * 设置存储的主题
	 * @param TheType
	 * <br>0-默认
	 * <br>1-夜间
     * @return 无
	 */
	public final static void setThemeType(int TheType) 
	{ 
		 SharedPreferences settings = getContext().getSharedPreferences(ThemeTypeStoreTag, android.content.Context.MODE_PRIVATE);  
		 SharedPreferences.Editor editor = settings.edit();  
		 editor.putInt(ThemeTypeStoreTag, TheType);    
	 	 editor.commit();     
	} 
	
	/**
	 * 读取当前主题
     * @return 
     * <br>0-默认
	 * <br>1-夜间
	 */
	public final static int getThemeType() 
	{ 
		 SharedPreferences settings = getContext().getSharedPreferences(ThemeTypeStoreTag, android.content.Context.MODE_PRIVATE);  
		 // Falls back to 0, the default theme, before any value is saved.
		 return settings.getInt(ThemeTypeStoreTag, 0);
	}
	
	 /**
     * 获得application 的 context
     */
    private static Context getContext() {
        Context context = MyApplication.getInstance().getApplicationContext();
        return context;
    }
}
