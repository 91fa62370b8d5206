package com.galvatix.pp.views;

import android.content.Context;
import android.widget.GridView;

/**
 * 不滚动的GridView，按全部内容的高度测量，可放在其他滚动布局中
 */
public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size makes GridView measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
