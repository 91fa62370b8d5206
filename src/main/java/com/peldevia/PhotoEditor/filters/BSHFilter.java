package com.peldevia.PhotoEditor.filters;

import com.peldevia.PhotoEditor.Photo;
import com.peldevia.filtertool.BaseFilterTool;

/**
 * Applies one filter of the filter bar (tone curves, brightness, saturation, hue) to every
 * pixel.
 */
public class BSHFilter extends Filter {
	private final BaseFilterTool mTool;

	public BSHFilter(BaseFilterTool tool) {
		mTool = tool;
	}

	@Override
	public void process(Photo src, Photo dst) {
		int[] pixels = src.getPixels();
		mTool.apply(pixels);
		dst.setPixels(pixels, src.width(), src.height());
	}
}
