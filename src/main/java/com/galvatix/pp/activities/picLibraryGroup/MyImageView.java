/*
 * Shows one picture scaled to fit the view and centred, and lets a caller zoom and pan it by
 * editing a single Matrix. setImageBitmap and onSizeChanged both refit the picture whenever there
 * is one to fit, so any zoom is lost when the picture or the size changes. zoomTo scales around a
 * point and then pulls the picture back to the edges via center. postTranslate moves it with no
 * such correction. getImageRect and getScale report the current state.
 */
package com.galvatix.pp.activities.picLibraryGroup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 大图浏览用的ImageView：图片按屏幕(GalleryConfig)等比缩放居中显示，
 * 可由MyGallery放大(最多MAX_SCALE倍)和拖动。
 */
public class MyImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	/**
	 * The only transform in use: every method edits this matrix and then passes it to
	 * setImageMatrix, which takes effect because the constructor set ScaleType.MATRIX.
	 */
	private Matrix mMatrix = new Matrix();
	// 适应屏幕时的缩放比例
	private float mBaseScale = 1f;
	// 相对适应屏幕时的放大倍数
	private float mScale = 1f;

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitScreen();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitScreen();
	}

	/**
	 * Before the first layout getWidth() is 0, so the screen width from GalleryConfig is used
	 * instead.
	 */
	private int getViewWidth() {
		return getWidth() > 0 ? getWidth() : GalleryConfig.screenWidth;
	}

	private int getViewHeight() {
		return getHeight() > 0 ? getHeight() : GalleryConfig.screenHeight;
	}

	/**
	 * 等比缩放到整张图片都能显示，并居中
	 */
	private void fitScreen() {
		Drawable d = getDrawable();
		int vw = getViewWidth();
		int vh = getViewHeight();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
				|| vw == 0 || vh == 0) {
			return;
		}
		int bw = d.getIntrinsicWidth();
		int bh = d.getIntrinsicHeight();
		// Example: a 2160x1080 picture in a 1080x1920 view gives min(0.5, 1.78) = 0.5, so it
		// becomes 1080x540 and is shifted down by (1920-540)/2 = 690.
		mBaseScale = Math.min((float) vw / bw, (float) vh / bh);
		mScale = 1f;
		mMatrix.reset();
		mMatrix.postScale(mBaseScale, mBaseScale);
		mMatrix.postTranslate((vw - bw * mBaseScale) / 2, (vh - bh * mBaseScale) / 2);
		setImageMatrix(mMatrix);
	}

	float getScale() {
		return mScale;
	}

	/**
	 * 以(centerX, centerY)为中心缩放到scale倍（1为适应屏幕）
	 */
	void zoomTo(float scale, float centerX, float centerY) {
		// The matrix already holds the current zoom, so only the ratio is applied: at mScale 2,
		// zoomTo(8) clamps to 4 and multiplies by 2.
		scale = Math.max(1f, Math.min(scale, MAX_SCALE));
		float delta = scale / mScale;
		mScale = scale;
		mMatrix.postScale(delta, delta, centerX, centerY);
		center();
		setImageMatrix(mMatrix);
	}

	/**
	 * 当前显示的图片区域
	 */
	RectF getImageRect() {
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d == null ? 0 : d.getIntrinsicWidth(),
				d == null ? 0 : d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		return rect;
	}

	/**
	 * Moves the picture exactly as given; unlike zoomTo it does not call center, so nothing here
	 * keeps the picture against the view edges.
	 */
	void postTranslate(float dx, float dy) {
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	/**
	 * 图片小于视图的方向居中，大于视图的方向不留空白
	 */
	private void center() {
		RectF rect = getImageRect();
		int vw = getViewWidth();
		int vh = getViewHeight();
		float dx = 0, dy = 0;
		if (rect.width() <= vw) {
			// Example: view 1080 wide, picture rect 200..800 (600 wide) gives dx = 240 - 200 = 40,
			// so it ends at 240..840.
			dx = (vw - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < vw) {
			dx = vw - rect.right;
		}
		if (rect.height() <= vh) {
			dy = (vh - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < vh) {
			dy = vh - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
	}
}
