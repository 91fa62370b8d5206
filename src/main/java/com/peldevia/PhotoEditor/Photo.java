package com.peldevia.PhotoEditor;

import android.graphics.Bitmap;

/**
 * Photo buffer backed by a Bitmap. Filters read it with getPixels() and write it with
 * setPixels(), which also resizes the buffer, so a rotate or crop can change the output size.
 */
public class Photo {
	// Read by PhotoView.onDraw on the UI thread while the queue thread replaces it.
	private volatile Bitmap bitmap;

	private Photo(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Wraps the bitmap without copying; it is only read until setPixels() replaces it.
	 */
	public static Photo create(Bitmap bitmap) {
		return new Photo(bitmap);
	}

	public static Photo create(int width, int height) {
		return new Photo(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	Bitmap bitmap() {
		return bitmap;
	}

	public int width() {
		return bitmap.getWidth();
	}

	public int height() {
		return bitmap.getHeight();
	}

	/**
	 * ARGB pixels, row by row (width() per row).
	 */
	public int[] getPixels() {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return pixels;
	}

	/**
	 * Writes width x height pixels. A buffer of another size (or a read-only source bitmap)
	 * is replaced by a new one first.
	 */
	public void setPixels(int[] pixels, int width, int height) {
		Bitmap b = bitmap;
		if (b == null || !b.isMutable() || b.getWidth() != width || b.getHeight() != height) {
			b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		b.setPixels(pixels, 0, width, 0, 0, width, height);
		bitmap = b;
	}

	public boolean matchDimension(Photo photo) {
		return width() == photo.width() && height() == photo.height();
	}

	public void swap(Photo photo) {
		Bitmap temp = bitmap;
		bitmap = photo.bitmap;
		photo.bitmap = temp;
	}

	/**
	 * Drops the bitmap. It is not recycled, because PhotoView may still be drawing it; the
	 * garbage collector frees it.
	 */
	public void clear() {
		bitmap = null;
	}

	/**
	 * A copy, so the caller may keep it while the buffer is reused.
	 */
	public Bitmap save() {
		return bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}
}
