/*
 * Free-ratio crop step of the effects bar: doBegin lays a crop frame over the photo and hands a
 * CropFilter to the top group, both seeded with the bounds kept by CropAction. Each user drag
 * updates those bounds and resends the filter without a recalculation, and doEnd sends it once
 * more with recalc set.
 */
package com.peldevia.PhotoEditor.actions;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.peldevia.PhotoEditor.filters.CropFilter;

/**
 * Crop with a free aspect ratio.
 */
public class FreeCropAction extends CropAction {
	private CropFilter filter;
	private CropView cropView;

	public FreeCropAction(Context context, AttributeSet attrs) {
		super(context, attrs);
		cropType = CROP_TYPE_FREE;
		mFilterName = "FreeCropAction";
	}

	@Override
	public void doBegin() {
		filter = new CropFilter();
		cropView = factory.createCropView();
		cropView.setOnCropChangeListener(new CropView.OnCropChangeListener() {
			public void onCropChanged(RectF bounds, boolean fromUser) {
				// Changes not made by the user are ignored.
				if (fromUser) {
					setCropBound(bounds);
					filter.setCropBounds(getCropBound());
					notifyFilterChanged(filter, false, false);
				}
			}
		});
		cropView.setCropBounds(getCropBound());
		filter.setCropBounds(getCropBound());
		// 比例 0：自由裁剪
		cropView.setRectRatio(0);
		filter.setAccept(false);
		notifyFilterChanged(filter, false, false);
	}

	@Override
	public void doEnd() {
		notifyFilterChanged(filter, true, false);
	}
}
