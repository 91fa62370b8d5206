/*
 * Stores one font-size choice as a string in its own SharedPreferences file and applies it to
 * three list-row TextViews. setCharacterStyle reads the stored value through getCharacterStyle,
 * picks a size triple and sets each view in sp units. The file is reached through the application
 * context, so no caller passes a Context.
 */
package com.galvatix.pp.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.widget.TextView;

import com.galvatix.pp.application.MyApplication;

/**
 * 微博列表的字体大小设置："big"、"middle"，其它都按小字体
 */
public class CharacterStyleConfig {
	private static final String characterStyleTag = "characterStyleTag";

	public static String getCharacterStyle() {
		// With nothing saved yet the result is "middle", which setCharacterStyle turns into
		// 16/15/16 sp.
		return getSp().getString(characterStyleTag, "middle");
	}

	public static void saveCharacterStyle(String style) {
		// commit writes synchronously, so a getCharacterStyle call right after returns the new
		// value.
		getSp().edit().putString(characterStyleTag, style).commit();
	}

	/**
	 * 按设置给列表行的昵称、原文、正文设置字号(sp)
	 */
	public static void setCharacterStyle(TextView nick, TextView origText, TextView text) {
		String style = getCharacterStyle();
		float nickSize, origSize, textSize;
		if (style.equals("big")) {
			nickSize = 18;
			origSize = 17;
			textSize = 18;
		} else if (style.equals("middle")) {
			nickSize = 16;
			origSize = 15;
			textSize = 16;
		} else {
			nickSize = 14;
			origSize = 13;
			textSize = 14;
		}
		nick.setTextSize(TypedValue.COMPLEX_UNIT_SP, nickSize);
		origText.setTextSize(TypedValue.COMPLEX_UNIT_SP, origSize);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	}

	private static SharedPreferences getSp() {
		Context context = MyApplication.getInstance().getApplicationContext();
		return context.getSharedPreferences(characterStyleTag, Context.MODE_PRIVATE);
	}
}
