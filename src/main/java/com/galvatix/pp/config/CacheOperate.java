/*
 * Thin wrapper over one private SharedPreferences file, with ints saved as strings; each
 * getCacheOperate call builds a new wrapper over the application context.
 */
package com.galvatix.pp.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单的键值缓存（SharedPreferences），值一律按字符串保存。
 * getString取不到时返回""，getInt取不到或不是数字时返回0
 */
public class CacheOperate {
	private static final String cacheOperateTag = "cacheOperateTag";
	private SharedPreferences sp;

	private CacheOperate(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(cacheOperateTag,
				Context.MODE_PRIVATE);
	}

	public static CacheOperate getCacheOperate(Context context) {
		return new CacheOperate(context);
	}

	/**
	 * value为null时删除这个key
	 */
	public void set(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void set(String key, int value) {
		set(key, String.valueOf(value));
	}

	public String getString(String key) {
		return sp.getString(key, "");
	}

	public int getInt(String key) {
		try {
			// Surrounding whitespace is trimmed before parsing, so a stored " 42 " reads as 42.
			return Integer.parseInt(getString(key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
