package com.galvatix.pp.utils;

import android.content.Context;

/**
 * 屏幕密度与像素尺寸
 */
public class DensityUtil {

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static float getPixcelWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static float getPixcelHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
