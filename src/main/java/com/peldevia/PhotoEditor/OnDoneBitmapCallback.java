package com.peldevia.PhotoEditor;

import android.graphics.Bitmap;

/**
 * Hands back the rendered photo, or null when nothing was rendered.
 */
public interface OnDoneBitmapCallback {
	void onDone(Bitmap bitmap);
}
