package com.peldevia.PhotoEditor;

import android.graphics.RectF;

import com.peldevia.PhotoEditor.filters.CropFilter;
import com.peldevia.PhotoEditor.filters.Filter;
import com.peldevia.editor.R;

/**
 * Crop step: keeps only the latest crop filter. Without one the photo passes through unchanged.
 */
public class CropGroup extends ActionGroup {

	@Override
	public void processAction(Photo input, Photo output) {
		if (mFilterList.isEmpty()) {
			output.setPixels(input.getPixels(), input.width(), input.height());
		} else {
			mFilterList.get(0).process(input, output);
		}
	}

	@Override
	public int getActionType() {
		return R.layout.photoeditor_effects_crop;
	}

	@Override
	public void addFilter(Filter filter) {
		mFilterList.clear();
		mFilterList.add(filter);
	}

	@Override
	public boolean isChangePhoto() {
		return getCropBounds() != null;
	}

	@Override
	public void cleanup() {
		mFilterList.clear();
	}

	/**
	 * The crop in fractions 0..1 of the input photo, or null when nothing is cut yet.
	 */
	public RectF getCropBounds() {
		return mFilterList.isEmpty() ? null : ((CropFilter) mFilterList.get(0)).getCropBounds();
	}
}
