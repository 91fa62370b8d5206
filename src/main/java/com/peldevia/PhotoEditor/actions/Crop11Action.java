/*
 * Opens an interactive crop fixed to a square with ratio 1.0. doBegin creates a crop view through
 * the factory and seeds it and a CropFilter with the bound stored in CropAction. It then previews
 * the filter unaccepted. User drags go through setCropBound, so the stored bound follows the
 * current rotation and flip. doEnd resends the filter with the first flag set.
 */
package com.peldevia.PhotoEditor.actions;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.peldevia.PhotoEditor.filters.CropFilter;

public class Crop11Action extends CropAction {
	private CropFilter filter;
	private CropView cropView;
	private boolean actionEnd=false;

	public Crop11Action(Context context, AttributeSet attrs) {
		super(context, attrs);
		cropType=CROP_TYPE_11;
		mFilterName="Crop11Action";
	}

	@Override
	public void doBegin() {
		filter = new CropFilter();
		actionEnd=false;
		cropView = factory.createCropView();
		cropView.setOnCropChangeListener(new CropView.OnCropChangeListener() {
			public void onCropChanged(RectF bounds, boolean fromUser) {
				// Changes not made by the user are ignored, as are any that arrive once actionEnd
				// is true.
				if (fromUser && !actionEnd) {
					setCropBound(bounds);
					filter.setCropBounds(getCropBound());
					notifyFilterChanged(filter, false, false);
				}
			}
		});
		// getCropBound returns null until a bound has been stored, so the view and the filter can
		// both receive null here.
		cropView.setCropBounds(getCropBound());
		filter.setCropBounds(getCropBound());
		cropView.setRectRatio(1.0f);
		filter.setAccept(false);
		notifyFilterChanged(filter, false, false);
	}



	@Override
	public void doEnd() {
		notifyFilterChanged(filter, true, false);
	}
}
