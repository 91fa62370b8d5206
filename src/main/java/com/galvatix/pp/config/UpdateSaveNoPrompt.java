/*
 * Keeps one boolean in a SharedPreferences file reached through the application context. It starts
 * false, and setUpdateSaveNoPrompt can only set it to true, since nothing here resets it.
 */
package com.galvatix.pp.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvatix.pp.application.MyApplication;

/**
 * 用户在升级提示里选了"否"之后，自动检查升级不再提示
 */
public class UpdateSaveNoPrompt {
	private static final String updateSaveNoPromptTag = "updateSaveNoPromptTag";

	public static boolean getUpdateSaveNoPrompt() {
		return getSp().getBoolean(updateSaveNoPromptTag, false);
	}

	public static void setUpdateSaveNoPrompt() {
		getSp().edit().putBoolean(updateSaveNoPromptTag, true).commit();
	}

	private static SharedPreferences getSp() {
		Context context = MyApplication.getInstance().getApplicationContext();
		return context.getSharedPreferences(updateSaveNoPromptTag, Context.MODE_PRIVATE);
	}
}
