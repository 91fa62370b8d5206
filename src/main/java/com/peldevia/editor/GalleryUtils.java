package com.peldevia.editor;

import android.content.Context;

/**
 * Screen density helper. initialize() must run before dpToPixel().
 */
public class GalleryUtils {
	private static float sPixelDensity = 1f;

	public static void initialize(Context context) {
		sPixelDensity = context.getResources().getDisplayMetrics().density;
	}

	// 例如 density 2.0 时 10dp 为 20px
	public static int dpToPixel(int dp) {
		return Math.round(sPixelDensity * dp);
	}
}
