/*
 * Lays its children side by side, one view width each, and scrolls between them. A drag moves the
 * scroll position directly. On release, snapToScreen animates with the Scroller to a page chosen
 * by fling speed or by nearest position, and computeScroll advances that animation frame by frame.
 * mCurScreen changes as soon as a snap or jump starts. A snap tells the listener only when the
 * page actually changes, while setToScreen always tells it.
 */
package com.galvatix.pp.activities.ui.model.faceModel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页的表情容器：每个子View占一整屏，左右滑动翻页，松手后停在最近的一页，
 * 翻页时通知OnScreenChangeListener（页码指示器）。
 */
public class FaceScrollLayout extends ViewGroup {

	/**
	 * Fling speed in pixels per second, as measured with computeCurrentVelocity(1000), above which
	 * a release turns exactly one page.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen;
	private int mTouchSlop;
	private float mLastMotionX;
	private boolean mIsBeingDragged;
	private OnScreenChangeListener mListener;

	public FaceScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public interface OnScreenChangeListener {
		void onScreenChange(int currentScreen);
	}

	void setOnScreenChangeListener(OnScreenChangeListener l) {
		mListener = l;
	}

	int getCurScreen() {
		return mCurScreen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Each child gets the full width exactly and the parent's height spec; the layout's
			// height is the tallest child unless the height is fixed.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// setToScreen may run before the first layout, when the width is still 0.
		if (mScroller.isFinished()) {
			// Keeps the current page aligned after the width changes, but leaves a running snap
			// animation alone.
			scrollTo(mCurScreen * width, 0);
		}
	}

	/**
	 * 直接跳到指定页，不带动画
	 */
	public void setToScreen(int whichScreen) {
		// With no children the bounds collapse to 0, so the page is never negative.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mScroller.forceFinished(true);
		mCurScreen = whichScreen;
		scrollTo(whichScreen * getWidth(), 0);
		notifyScreenChange();
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration equals the distance in pixels, so a 540 px snap takes 540 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		boolean changed = whichScreen != mCurScreen;
		mCurScreen = whichScreen;
		invalidate();
		if (changed) {
			notifyScreenChange();
		}
	}

	private void notifyScreenChange() {
		if (mListener != null) {
			mListener.onScreenChange(mCurScreen);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taps go to the face grids; a horizontal move past the slop turns the page.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch during a running snap is taken at once, so onTouchEvent receives it and can
			// stop the animation.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mIsBeingDragged = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
			// The finger's movement is applied reversed and clamped to the first and last page;
			// e.g. with 3 pages 1080 wide, scrollX stays within 0..2160.
			int newX = Math.max(0, Math.min(getScrollX() + deltaX, maxX));
			scrollTo(newX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A positive velocity means the finger moved right, which goes back a page; the fling
			// test uses mCurScreen, not how far the drag has reached.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY
					&& mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				int width = getWidth();
				// Rounds to the nearest page: width 1080 with scrollX 1700 gives (1700+540)/1080 =
				// 2, while scrollX 1500 gives 1.
				snapToScreen(width == 0 ? mCurScreen : (getScrollX() + width / 2) / width);
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsBeingDragged = false;
			break;
		}
		return true;
	}
}
