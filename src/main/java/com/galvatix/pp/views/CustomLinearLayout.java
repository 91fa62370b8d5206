/*
 * LinearLayout that, while MainMenuActivity.isMenuShowing is set, hands each ACTION_UP to an
 * OnLeftOnTouchListener. Other events are intercepted as a plain LinearLayout would.
 */
package com.galvatix.pp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.galvatix.pp.activities.MainMenuActivity;

public class CustomLinearLayout extends LinearLayout {

	private OnLeftOnTouchListener mListener;

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomLinearLayout(Context context) {
		super(context);
	}

	public void setOnLeftOnTouchListener(OnLeftOnTouchListener l) {
		mListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isHandled = true;
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
			// isHandled stays true, so the up event is intercepted and children don't get it.
			// mListener must be set by then, as it is called directly, and its return value is
			// ignored.
			if (MainMenuActivity.isMenuShowing) {
				mListener.onLeftTouch(ev);
			} else{
				isHandled = super.onInterceptTouchEvent(ev);
			}
			break;
		default:
			isHandled = super.onInterceptTouchEvent(ev);
			break;
		}
		return isHandled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public interface OnLeftOnTouchListener {

		public boolean onLeftTouch(MotionEvent event);

	}
}
