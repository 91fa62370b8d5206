package com.peldevia.PhotoEditor.actions;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.peldevia.PhotoEditor.Photo;
import com.peldevia.PhotoEditor.PhotoView;
import com.peldevia.editor.R;

/**
 * Puts the fullscreen tools of the actions (the crop frame) into the tool panel, over the
 * photo as the photo view shows it.
 */
public class EffectToolFactory {
	private final FrameLayout effectToolPanel;
	private final PhotoView photoView;
	private final LayoutInflater inflater;

	public EffectToolFactory(FrameLayout effectToolPanel, PhotoView photoView,
			LayoutInflater inflater) {
		this.effectToolPanel = effectToolPanel;
		this.photoView = photoView;
		this.inflater = inflater;
	}

	/**
	 * A CropView (R.layout.photoeditor_crop_view) with id R.id.fullscreen_effect_tool, laid
	 * exactly over the displayed photo, so its fractions are fractions of the photo.
	 */
	public CropView createCropView() {
		CropView view = (CropView) inflater.inflate(R.layout.photoeditor_crop_view,
				effectToolPanel, false);
		view.setId(R.id.fullscreen_effect_tool);
		effectToolPanel.addView(view, photoBounds());
		return view;
	}

	/**
	 * Removes the fullscreen tool; hidePanel also hides the tool panel, which EffectsBar shows
	 * again for the next action that uses it.
	 */
	public void removeFullscreenTool(boolean hidePanel) {
		View tool = effectToolPanel.findViewById(R.id.fullscreen_effect_tool);
		if (tool != null) {
			effectToolPanel.removeView(tool);
		}
		if (hidePanel) {
			effectToolPanel.setVisibility(View.INVISIBLE);
		}
	}

	// 照片在 PhotoView 中居中适配的位置，换算到面板坐标
	private FrameLayout.LayoutParams photoBounds() {
		RectF bounds = new RectF(0, 0, photoView.getWidth(), photoView.getHeight());
		Photo photo = photoView.getPhoto();
		if (photo != null) {
			RectF photoRect = new RectF(0, 0, photo.width(), photo.height());
			Matrix matrix = new Matrix();
			matrix.setRectToRect(photoRect, new RectF(bounds), Matrix.ScaleToFit.CENTER);
			matrix.mapRect(bounds, photoRect);
		}
		int[] viewPos = new int[2];
		int[] panelPos = new int[2];
		photoView.getLocationInWindow(viewPos);
		effectToolPanel.getLocationInWindow(panelPos);
		bounds.offset(viewPos[0] - panelPos[0], viewPos[1] - panelPos[1]);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Math.round(bounds.width()),
				Math.round(bounds.height()));
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.leftMargin = Math.round(bounds.left);
		lp.topMargin = Math.round(bounds.top);
		return lp;
	}
}
