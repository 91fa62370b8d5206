/*
 * Horizontal scroller that ignores user touches and mirrors its scroll offset into the shared flag
 * MainMenuActivity.isMenuShowing. The flag is true at offset zero and false at 264 density-scaled
 * units. Flings are slowed to a quarter of their velocity.
 */
package com.galvatix.pp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.galvatix.pp.activities.MainMenuActivity;
import com.galvatix.pp.utils.DensityUtil;

public class CustomHorizontalScrollView extends HorizontalScrollView {

	private Context mContext;

	public CustomHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public CustomHorizontalScrollView(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void fling(int velocityX) {
		super.fling(velocityX / 4);// 滑动速度降为原来的四分之一
	}

	/**
	 * Returning false here and in onInterceptTouchEvent means this view neither consumes nor
	 * steals touches, so drags reach the children and only programmatic scrolls move it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	private boolean IsCanMove(int deltaX) {
		if (getScrollX() <= 0 && deltaX < 0) {
			return false;
		}
		if (getScrollX() >= getWidth() && deltaX > 0) {
			return false;
		}
		return true;
	}

	private void smoothScrollToLeft() {

		postDelayed(new Runnable() {
			@Override
			public void run() {
				smoothScrollTo(0, 0);
			}
		}, 50);
	}

	private void smoothScrollToRight() {
		postDelayed(new Runnable() {

			@Override
			public void run() {
				smoothScrollTo(getRight(), 0);
			}
		}, 50);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The flag changes only at these exact offsets: 0, and 264 times the density, for example
		// 528 at density 2.0. Offsets in between leave it as it was.
		if (l == 0) {
			MainMenuActivity.isMenuShowing = true;
		} else if (l == 264 * DensityUtil.getDensity(mContext)) {
			MainMenuActivity.isMenuShowing = false;
		}

	}

}
