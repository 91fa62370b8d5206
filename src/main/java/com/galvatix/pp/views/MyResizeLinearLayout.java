package com.galvatix.pp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 尺寸改变时通知监听者，发送界面据此判断软键盘的弹出与收起
 */
public class MyResizeLinearLayout extends LinearLayout {

	private OnResizeListener mListener;

	public MyResizeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.onResize(w, h, oldw, oldh);
		}
	}

	public interface OnResizeListener {
		public void onResize(int w, int h, int oldw, int oldh);
	}
}
