/*
 * Opens an interactive crop whose rectangle ratio comes from setCropRatio. The flow matches the
 * square crop: a factory crop view and a CropFilter are seeded with the stored bound, and user
 * drags update it through setCropBound. doBegin previews the filter unaccepted, and doEnd resends
 * it with the first flag set.
 */
package com.peldevia.PhotoEditor.actions;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.peldevia.PhotoEditor.filters.CropFilter;

public class Crop23Action extends CropAction {

	private CropFilter filter;
	private CropView cropView;
	private boolean actionEnd=false;
	/**
	 * Handed to the crop view's setRectRatio. It stays 0 until setCropRatio is called, so call
	 * that before doBegin.
	 */
	private float cropRatio;

	public Crop23Action(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void doBegin() {
		actionEnd=false;
		filter = new CropFilter();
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
		cropView.setCropBounds(getCropBound());
		filter.setCropBounds(getCropBound());
		cropView.setRectRatio(this.cropRatio);
		filter.setAccept(false);
		notifyFilterChanged(filter, false, false);
	}

	@Override
	public void doEnd() {
		notifyFilterChanged(filter, true, false);
	}

	public void setCropRatio(float ratio){
		this.cropRatio=ratio;
	}
}
