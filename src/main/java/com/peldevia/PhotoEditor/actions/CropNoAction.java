/*
 * Selects the no-crop option. doBegin stores the whole unit rectangle as the crop bound and
 * previews an unaccepted CropFilter with it, without opening a crop view.
 */
package com.peldevia.PhotoEditor.actions;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.peldevia.PhotoEditor.filters.CropFilter;

public class CropNoAction extends CropAction {

	private CropFilter filter;

	public CropNoAction(Context context, AttributeSet attrs) {
		super(context, attrs);
		cropType=CROP_TYPE_NONE;
		mFilterName="CropNoAction";
	}

	@Override
	public void doBegin() {
		filter = new CropFilter();
		// Set directly, without conversion. The full unit square is unchanged by either flip and
		// by quarter-turn rotations about its centre.
		lastCropBounds = new RectF(0, 0, 1,1);
		filter.setCropBounds(lastCropBounds);
		filter.setAccept(false);
		notifyFilterChanged(filter, false, false);
	}

	@Override
	public void doEnd() {
	}



}
