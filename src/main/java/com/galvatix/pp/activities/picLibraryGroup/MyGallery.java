/*
 * Splits touch input between the selected item's MyImageView and normal Gallery paging. Two-finger
 * moves rescale the image by the ratio of the current finger spread to the starting spread.
 * Single-finger scrolls and flings go first to a zoomed image, and the gallery pages only when the
 * image has no room left to move that way.
 */
package com.galvatix.pp.activities.picLibraryGroup;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.galvatix.pp.R;

/**
 * 大图浏览的Gallery：一次滑动只翻一张，并通过OnFilpActionInterface报告方向；
 * 两指缩放当前图片(MyImageView)，图片放大后先拖动图片，拖到边缘再翻页。
 */
public class MyGallery extends Gallery {

	private OnFilpActionInterface mOnFilpActionInterface;
	private boolean mZooming;
	private float mStartDistance;
	private float mStartScale;

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnFilpActionInterface {
		/**
		 * isRight为true表示翻向后一张
		 */
		public void onFilpAction(boolean isRight);
	}

	public void setOnFilpActionInterface(OnFilpActionInterface l) {
		mOnFilpActionInterface = l;
	}

	/**
	 * Finds the zoomable image inside the selected item by id; it returns null when nothing is
	 * selected or the view there is not a MyImageView, and each caller then falls back to plain
	 * Gallery handling.
	 */
	private MyImageView getCurrentImage() {
		View v = getSelectedView();
		if (v == null) {
			return null;
		}
		View image = v.findViewById(R.id.gallery_bigpic);
		return image instanceof MyImageView ? (MyImageView) image : null;
	}

	/**
	 * Distance between the first two pointers; getX(1) needs a second pointer, so this is only
	 * called when at least two are down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		MyImageView image = getCurrentImage();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			if (image != null && event.getPointerCount() == 2) {
				mZooming = true;
				mStartDistance = spacing(event);
				mStartScale = image.getScale();
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mZooming) {
				// Scale follows the finger spread: starting at scale 1.5 with fingers 200 px apart
				// and spreading to 300 px gives 1.5 * 300 / 200 = 2.25. The mStartDistance > 0
				// check avoids dividing by zero when both fingers started at one point.
				if (image != null && event.getPointerCount() >= 2 && mStartDistance > 0) {
					// 以两指中点为中心缩放，坐标换算到图片视图内
					float cx = (event.getX(0) + event.getX(1)) / 2 - image.getLeft()
							- getSelectedView().getLeft();
					float cy = (event.getY(0) + event.getY(1)) / 2 - image.getTop()
							- getSelectedView().getTop();
					image.zoomTo(mStartScale * spacing(event) / mStartDistance, cx, cy);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (mZooming) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Ending the gesture clears zoom mode and consumes the up or cancel event instead of
			// passing it to Gallery.
			if (mZooming) {
				mZooming = false;
				return true;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		MyImageView image = getCurrentImage();
		if (image != null && image.getScale() > 1f) {
			RectF rect = image.getImageRect();
			int w = image.getWidth();
			int h = image.getHeight();
			float dx = 0, dy = 0;
			// Each axis moves the image only as far as its hidden part allows: with distanceX 30
			// and 10 px of image past the right edge, dx is -10, and with nothing past that edge,
			// dx is 0.
			if (distanceX > 0) {
				dx = -Math.min(distanceX, Math.max(0, rect.right - w));
			} else if (distanceX < 0) {
				dx = Math.min(-distanceX, Math.max(0, -rect.left));
			}
			if (distanceY > 0) {
				dy = -Math.min(distanceY, Math.max(0, rect.bottom - h));
			} else if (distanceY < 0) {
				dy = Math.min(-distanceY, Math.max(0, -rect.top));
			}
			// The gallery itself scrolls only when the image is at its edge in that direction.
			if (dx != 0 || dy != 0 || distanceX == 0) {
				image.postTranslate(dx, dy);
				return true;
			}
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		MyImageView image = getCurrentImage();
		if (image != null && image.getScale() > 1f) {
			RectF rect = image.getImageRect();
			// A zoomed image not yet at the edge keeps the fling for itself.
			if (velocityX < 0 && rect.right > image.getWidth() + 1
					|| velocityX > 0 && rect.left < -1) {
				return true;
			}
		}
		// 手指向左滑动即翻向后一张；每次只翻一张
		boolean isRight = velocityX < 0;
		if (mOnFilpActionInterface != null) {
			mOnFilpActionInterface.onFilpAction(isRight);
		}
		// A simulated D-pad key moves the Gallery by exactly one item, however fast the fling was.
		onKeyDown(isRight ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT,
				null);
		return true;
	}
}
