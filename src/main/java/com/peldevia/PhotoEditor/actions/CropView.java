package com.peldevia.PhotoEditor.actions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Crop frame laid over the photo. The frame is kept in fractions 0..1 of this view; dragging a
 * corner resizes it (keeping the ratio when one is set), dragging inside moves it. Changes the
 * view makes itself (a drag, or fitting the frame to the ratio) are reported with
 * fromUser = true; setCropBounds() reports nothing.
 */
public class CropView extends View {

	public interface OnCropChangeListener {
		void onCropChanged(RectF bounds, boolean fromUser);
	}

	private static final int MODE_NONE = 0;
	private static final int MODE_MOVE = 1;
	private static final int MODE_CORNER = 2;

	private OnCropChangeListener mListener;
	private final RectF mBounds = new RectF(0, 0, 1, 1);
	// width / height of the frame on screen, 0 = free
	private float mRatio;
	private int mMode = MODE_NONE;
	private float mAnchorX, mAnchorY;
	// the dragged corner lies right of / below the anchor
	private boolean mToRight, mToBottom;
	private float mLastX, mLastY;

	private final float mTouchRadius;
	private final float mMinSize;
	private final Paint mShade = new Paint();
	private final Paint mBorder = new Paint();
	private final Paint mHandle = new Paint();

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mTouchRadius = 24 * density;
		mMinSize = 32 * density;
		mShade.setColor(0x99000000);
		mBorder.setColor(Color.WHITE);
		mBorder.setStyle(Paint.Style.STROKE);
		mBorder.setStrokeWidth(2 * density);
		mHandle.setColor(Color.WHITE);
	}

	public void setOnCropChangeListener(OnCropChangeListener listener) {
		mListener = listener;
	}

	/** null: the whole photo (fitted to the ratio, if one is set). */
	public void setCropBounds(RectF bounds) {
		mBounds.set(bounds != null ? bounds : new RectF(0, 0, 1, 1));
		fitRatio();
		invalidate();
	}

	/** Frame width / height, e.g. 1 for a square; 0 leaves it free. */
	public void setRectRatio(float ratio) {
		mRatio = ratio;
		fitRatio();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitRatio();
	}

	/**
	 * Shrinks the frame about its centre to the ratio, once the view has a size. For example a
	 * 400x300 frame with ratio 1 becomes 300x300.
	 */
	private void fitRatio() {
		int vw = getWidth();
		int vh = getHeight();
		if (mRatio <= 0 || vw == 0 || vh == 0) {
			return;
		}
		float w = mBounds.width() * vw;
		float h = mBounds.height() * vh;
		if (w / h > mRatio) {
			w = h * mRatio;
		} else {
			h = w / mRatio;
		}
		float cx = mBounds.centerX() * vw;
		float cy = mBounds.centerY() * vh;
		RectF fitted = new RectF((cx - w / 2) / vw, (cy - h / 2) / vh, (cx + w / 2) / vw,
				(cy + h / 2) / vh);
		if (!fitted.equals(mBounds)) {
			mBounds.set(fitted);
			notifyChange();
		}
	}

	private void notifyChange() {
		if (mListener != null) {
			mListener.onCropChanged(new RectF(mBounds), true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int vw = getWidth();
		int vh = getHeight();
		float x = Math.max(0, Math.min(event.getX(), vw));
		float y = Math.max(0, Math.min(event.getY(), vh));
		RectF r = new RectF(mBounds.left * vw, mBounds.top * vh, mBounds.right * vw,
				mBounds.bottom * vh);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mMode = MODE_NONE;
			float[][] corners = { { r.left, r.top }, { r.right, r.top }, { r.right, r.bottom },
					{ r.left, r.bottom } };
			for (int i = 0; i < 4; i++) {
				if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= mTouchRadius) {
					// 对角固定
					mAnchorX = corners[(i + 2) % 4][0];
					mAnchorY = corners[(i + 2) % 4][1];
					mToRight = corners[i][0] > mAnchorX;
					mToBottom = corners[i][1] > mAnchorY;
					mMode = MODE_CORNER;
					break;
				}
			}
			if (mMode == MODE_NONE && r.contains(x, y)) {
				mMode = MODE_MOVE;
			}
			mLastX = x;
			mLastY = y;
			return mMode != MODE_NONE;
		case MotionEvent.ACTION_MOVE:
			if (mMode == MODE_MOVE) {
				float dx = Math.max(-r.left, Math.min(x - mLastX, vw - r.right));
				float dy = Math.max(-r.top, Math.min(y - mLastY, vh - r.bottom));
				r.offset(dx, dy);
			} else if (mMode == MODE_CORNER) {
				r = cornerRect(x, y, vw, vh);
			}
			mLastX = x;
			mLastY = y;
			mBounds.set(r.left / vw, r.top / vh, r.right / vw, r.bottom / vh);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mMode != MODE_NONE) {
				mMode = MODE_NONE;
				notifyChange();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Frame from the fixed anchor to the finger, on the side of the anchor the corner started
	 * on, at least mMinSize, inside the view and with the ratio if one is set.
	 */
	private RectF cornerRect(float x, float y, int vw, int vh) {
		float maxW = mToRight ? vw - mAnchorX : mAnchorX;
		float maxH = mToBottom ? vh - mAnchorY : mAnchorY;
		float w = Math.max(mToRight ? x - mAnchorX : mAnchorX - x, Math.min(mMinSize, maxW));
		float h = Math.max(mToBottom ? y - mAnchorY : mAnchorY - y, Math.min(mMinSize, maxH));
		if (mRatio > 0) {
			// 取较大的一边，再缩到视图内
			if (w / h > mRatio) {
				h = w / mRatio;
			} else {
				w = h * mRatio;
			}
			float scale = Math.min(1, Math.min(maxW / w, maxH / h));
			w *= scale;
			h *= scale;
		} else {
			w = Math.min(w, maxW);
			h = Math.min(h, maxH);
		}
		float left = mToRight ? mAnchorX : mAnchorX - w;
		float top = mToBottom ? mAnchorY : mAnchorY - h;
		return new RectF(left, top, left + w, top + h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int vw = getWidth();
		int vh = getHeight();
		RectF r = new RectF(mBounds.left * vw, mBounds.top * vh, mBounds.right * vw,
				mBounds.bottom * vh);
		// 框外变暗
		canvas.drawRect(0, 0, vw, r.top, mShade);
		canvas.drawRect(0, r.bottom, vw, vh, mShade);
		canvas.drawRect(0, r.top, r.left, r.bottom, mShade);
		canvas.drawRect(r.right, r.top, vw, r.bottom, mShade);
		canvas.drawRect(r, mBorder);
		float s = mTouchRadius / 3;
		canvas.drawRect(r.left - s, r.top - s, r.left + s, r.top + s, mHandle);
		canvas.drawRect(r.right - s, r.top - s, r.right + s, r.top + s, mHandle);
		canvas.drawRect(r.right - s, r.bottom - s, r.right + s, r.bottom + s, mHandle);
		canvas.drawRect(r.left - s, r.bottom - s, r.left + s, r.bottom + s, mHandle);
	}
}
