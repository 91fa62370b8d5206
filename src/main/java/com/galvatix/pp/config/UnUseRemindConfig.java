/*
 * Stores the last-use time and a remind flag in one SharedPreferences file. saveLastTime records
 * the time and turns the flag back on; saveNeed turns it off until the next saveLastTime.
 */
package com.galvatix.pp.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 长时间未使用提醒：最后一次使用的时间，以及是否还需要提醒
 */
public class UnUseRemindConfig {
	private static final String unUseRemindTag = "unUseRemindTag";
	private static final String lastTimeTag = "lastTime";
	private static final String needTag = "need";

	/**
	 * 记录这次使用的时间；用过之后，下次长时间不用还要再提醒
	 */
	public static void saveLastTime(Context context) {
		getSp(context).edit().putLong(lastTimeTag, System.currentTimeMillis())
				.putBoolean(needTag, true).commit();
	}

	public static long getLastTime(Context context) {
		// With nothing saved this returns the current time, so the time since last use reads as
		// about zero.
		return getSp(context).getLong(lastTimeTag, System.currentTimeMillis());
	}

	public static boolean getNeed(Context context) {
		// Defaults to true, so reminding is on before anything has been saved.
		return getSp(context).getBoolean(needTag, true);
	}

	/**
	 * 已经提醒过，不再提醒
	 */
	public static void saveNeed(Context context) {
		getSp(context).edit().putBoolean(needTag, false).commit();
	}

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(unUseRemindTag, Context.MODE_PRIVATE);
	}
}
