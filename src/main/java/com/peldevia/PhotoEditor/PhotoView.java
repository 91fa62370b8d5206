package com.peldevia.PhotoEditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

/**
 * Shows the photo being edited. Work given to queue() and queueEvent() runs in order on one
 * background thread (the "render thread"); each queue() also asks for a new frame. The photo is
 * drawn fitted and centered, or into the rectangle given to scalePhoto(), with the rotate/flip
 * preview and the alpha of the animations applied.
 */
public class PhotoView extends View {

	public interface Callback {
		/** Bounds of the new photo, (0, 0, width, height). */
		void onPhotoViewChange(RectF bounds);
	}

	/** Nothing is drawn while false. */
	public volatile boolean mRenderEnabled;

	private final LinkedList<Runnable> mQueue = new LinkedList<Runnable>();
	private final HandlerThread mThread;
	private final Handler mHandler;
	private Callback mCallback;

	private volatile Photo mPhoto;
	private volatile Photo mAnimationPhoto;
	// null: fitted; otherwise fractions 0..1 of the view
	private volatile RectF mScaleRect;
	private volatile float mRotateDegree;
	private volatile float mFlipHDegree;
	private volatile float mFlipVDegree;
	private volatile int mAlpha = 255;
	private volatile boolean mPaused;

	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Matrix mMatrix = new Matrix();

	private final Runnable mRender = new Runnable() {
		@Override
		public void run() {
			Runnable r;
			while ((r = poll()) != null) {
				r.run();
			}
			postInvalidate();
		}
	};

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mThread = new HandlerThread("PhotoView");
		mThread.start();
		mHandler = new Handler(mThread.getLooper());
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	private Runnable poll() {
		synchronized (mQueue) {
			return mQueue.poll();
		}
	}

	/**
	 * Runs r on the render thread before the next frame, after everything queued before it.
	 */
	public void queue(Runnable r) {
		synchronized (mQueue) {
			mQueue.add(r);
		}
		requestRender();
	}

	/** Drops r if it has not run yet. */
	public void remove(Runnable r) {
		synchronized (mQueue) {
			mQueue.remove(r);
		}
	}

	/** Drops everything queued that has not run yet. */
	public void flush() {
		synchronized (mQueue) {
			mQueue.clear();
		}
	}

	/** Runs r on the render thread. */
	public void queueEvent(Runnable r) {
		mHandler.post(r);
	}

	/** Runs the queued work, then draws a frame. */
	public void requestRender() {
		mHandler.removeCallbacks(mRender);
		mHandler.post(mRender);
	}

	public void onPause() {
		mPaused = true;
	}

	public void onResume() {
		mPaused = false;
		requestRender();
	}

	/**
	 * Shows photo fitted to the view and clears the scale, rotate and flip preview. refresh
	 * draws it at once; otherwise it shows on the next frame.
	 */
	public void setPhoto(Photo photo, boolean refresh) {
		mPhoto = photo;
		mScaleRect = null;
		mRotateDegree = 0;
		mFlipHDegree = 0;
		mFlipVDegree = 0;
		Bitmap bitmap = photo != null ? photo.bitmap() : null;
		if (bitmap != null && mCallback != null) {
			final RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			post(new Runnable() {
				@Override
				public void run() {
					mCallback.onPhotoViewChange(bounds);
				}
			});
		}
		if (refresh) {
			postInvalidate();
		}
	}

	public Photo getPhoto() {
		return mPhoto;
	}

	/**
	 * Drawn instead of the photo while set (the animations); null ends it and restores full
	 * opacity.
	 */
	public void setAnimationPhoto(Photo photo) {
		mAnimationPhoto = photo;
		if (photo == null) {
			mAlpha = 255;
		}
		postInvalidate();
	}

	/** 0..255 */
	public void alphaPhoto(int alpha) {
		mAlpha = alpha;
		postInvalidate();
	}

	/**
	 * Draws the photo into rect, given in fractions of the view; e.g. (0.1, 0, 0.9, 1).
	 */
	public void scalePhoto(RectF rect) {
		mScaleRect = new RectF(rect);
		postInvalidate();
	}

	/** Preview rotation, clockwise degrees; the photo is refitted to the turned outline. */
	public void rotatePhoto(float degrees) {
		mRotateDegree = degrees;
		postInvalidate();
	}

	/**
	 * Preview flip: 0 shows the photo as it is, 90 edge-on, 180 mirrored, around the vertical
	 * axis (horizontalDegrees) or the horizontal axis (verticalDegrees).
	 */
	public void flipPhoto(float horizontalDegrees, float verticalDegrees) {
		mFlipHDegree = horizontalDegrees;
		mFlipVDegree = verticalDegrees;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Photo photo = mAnimationPhoto != null ? mAnimationPhoto : mPhoto;
		Bitmap bitmap = photo != null ? photo.bitmap() : null;
		if (!mRenderEnabled || mPaused || bitmap == null) {
			return;
		}
		int vw = getWidth();
		int vh = getHeight();
		float pw = bitmap.getWidth();
		float ph = bitmap.getHeight();
		RectF scale = mScaleRect;
		mMatrix.reset();
		if (scale != null) {
			mMatrix.setRectToRect(new RectF(0, 0, pw, ph), new RectF(scale.left * vw,
					scale.top * vh, scale.right * vw, scale.bottom * vh), Matrix.ScaleToFit.FILL);
		} else {
			// 旋转后的外框适配到视图内，90 度时即为转好的照片的大小
			double rad = Math.toRadians(mRotateDegree);
			float cos = (float) Math.abs(Math.cos(rad));
			float sin = (float) Math.abs(Math.sin(rad));
			float s = Math.min(vw / (pw * cos + ph * sin), vh / (pw * sin + ph * cos));
			mMatrix.postTranslate(-pw / 2, -ph / 2);
			mMatrix.postScale(s * (float) Math.cos(Math.toRadians(mFlipHDegree)),
					s * (float) Math.cos(Math.toRadians(mFlipVDegree)));
			mMatrix.postRotate(mRotateDegree);
			mMatrix.postTranslate(vw / 2f, vh / 2f);
		}
		mPaint.setAlpha(mAlpha);
		canvas.drawBitmap(bitmap, mMatrix, mPaint);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mThread.quit();
	}
}
