/*
 * Stores one integer send setting in its own SharedPreferences file; getSettings returns 2 when
 * nothing is saved, and saveSettings stores any int without checking the 1 to 3 range.
 */
package com.galvatix.pp.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 发送设置：1 高，2 普通，3 低
 */
public class SendConfig {
	private static final String sendConfigTag = "sendConfigTag";
	private static final String settingsTag = "settings";

	public static int getSettings(Context context) {
		SharedPreferences sp = context.getSharedPreferences(sendConfigTag, Context.MODE_PRIVATE);
		return sp.getInt(settingsTag, 2);
	}

	public static void saveSettings(Context context, int flag) {
		SharedPreferences sp = context.getSharedPreferences(sendConfigTag, Context.MODE_PRIVATE);
		sp.edit().putInt(settingsTag, flag).commit();
	}
}
