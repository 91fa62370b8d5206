package com.peldevia.PhotoEditor.filters;

import com.peldevia.PhotoEditor.Photo;

/**
 * Turns the photo by a multiple of 90 degrees, clockwise for positive angles. 90 and -90 swap
 * width and height.
 */
public class RotateFilter extends Filter {
	private int mDegree;

	public void setAngle(int degree) {
		mDegree = degree;
	}

	public int getDegree() {
		return mDegree;
	}

	@Override
	public void process(Photo src, Photo dst) {
		int w = src.width();
		int h = src.height();
		int[] in = src.getPixels();
		int[] out = new int[in.length];
		// -90 -> 270, -180 -> 180
		int degree = ((mDegree % 360) + 360) % 360;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = in[y * w + x];
				switch (degree) {
				case 90:	// 输出宽为 h: (x, y) -> (h-1-y, x)
					out[x * h + (h - 1 - y)] = p;
					break;
				case 180:
					out[(h - 1 - y) * w + (w - 1 - x)] = p;
					break;
				case 270:	// (x, y) -> (y, w-1-x)
					out[(w - 1 - x) * h + y] = p;
					break;
				default:
					out[y * w + x] = p;
				}
			}
		}
		if (degree == 90 || degree == 270) {
			dst.setPixels(out, h, w);
		} else {
			dst.setPixels(out, w, h);
		}
	}
}
