/*
 * Mirrors the pixels into a new array of the same size, so width and height stay as they are. Each
 * output pixel (x, y) reads the source pixel with x and/or y reversed; for w = 4, output x = 0
 * reads x = 3.
 */
package com.peldevia.PhotoEditor.filters;

import com.peldevia.PhotoEditor.Photo;

/**
 * Mirrors the photo left-right (horizontal) and/or top-bottom (vertical).
 */
public class FlipFilter extends Filter {
	private boolean mHorizontal;
	private boolean mVertical;

	public void setFlip(boolean horizontal, boolean vertical) {
		mHorizontal = horizontal;
		mVertical = vertical;
	}

	/**
	 * 0 for a horizontal flip, 1 for a vertical one.
	 */
	public int getDirection() {
		// When both flags are set, this reports 1.
		return mVertical ? 1 : 0;
	}

	@Override
	public void process(Photo src, Photo dst) {
		int w = src.width();
		int h = src.height();
		int[] in = src.getPixels();
		int[] out = new int[in.length];
		for (int y = 0; y < h; y++) {
			int sy = mVertical ? h - 1 - y : y;
			for (int x = 0; x < w; x++) {
				int sx = mHorizontal ? w - 1 - x : x;
				out[y * w + x] = in[sy * w + sx];
			}
		}
		dst.setPixels(out, w, h);
	}
}
