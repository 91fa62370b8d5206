package com.peldevia.PhotoEditor.filters;

import android.graphics.RectF;

import com.peldevia.PhotoEditor.Photo;

/**
 * Cuts the photo to bounds given in fractions 0..1 of its width and height; dst gets the size
 * of the cut. Without bounds the photo is copied unchanged.
 */
public class CropFilter extends Filter {
	private RectF mBounds;
	private boolean mAccept;

	public void setCropBounds(RectF bounds) {
		mBounds = bounds;
	}

	public RectF getCropBounds() {
		return mBounds;
	}

	/**
	 * Whether the user has confirmed the bounds. The crop actions send false while the bounds
	 * are dragged; the cut is made whenever the group is processed (on confirm or on replay),
	 * so this does not change the result.
	 */
	public void setAccept(boolean accept) {
		mAccept = accept;
	}

	@Override
	public void process(Photo src, Photo dst) {
		int w = src.width();
		int h = src.height();
		int[] in = src.getPixels();
		if (mBounds == null) {
			dst.setPixels(in, w, h);
			return;
		}
		// 例如 400x300 的照片, (0.25, 0, 0.75, 1) 得到 200x300
		int left = clamp(Math.round(mBounds.left * w), 0, w - 1);
		int top = clamp(Math.round(mBounds.top * h), 0, h - 1);
		int right = clamp(Math.round(mBounds.right * w), left + 1, w);
		int bottom = clamp(Math.round(mBounds.bottom * h), top + 1, h);
		int cw = right - left;
		int ch = bottom - top;
		int[] out = new int[cw * ch];
		for (int y = 0; y < ch; y++) {
			System.arraycopy(in, (top + y) * w + left, out, y * cw, cw);
		}
		dst.setPixels(out, cw, ch);
	}

	private static int clamp(int v, int min, int max) {
		return v < min ? min : (v > max ? max : v);
	}
}
