/*
 * A TextView whose only change is its touch handling.
 */
package com.galvatix.pp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 不消费触摸事件的TextView，点击交给外层的可点击布局（如datebtn）处理
 */
public class TextViewNullEvent extends TextView {

	public TextViewNullEvent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false even for ACTION_DOWN means no later event of the gesture reaches this
		// view.
		return false;
	}
}
