/*
 * Horizontal scroller that fills one horizontal LinearLayout with every view a BaseAdapter
 * produces, without recycling. init adds that container at construction. setAdapter builds the
 * items, and onDataChanged clears and rebuilds them, so child positions match adapter positions.
 */
package com.galvatix.pp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class HorizontalScrollViewForList extends HorizontalScrollView {

	private Context mContext;
	
	private LinearLayout mChildLinear;
	
	private BaseAdapter mAdapter;
	
	public HorizontalScrollViewForList(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public HorizontalScrollViewForList(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public HorizontalScrollViewForList(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	private void init() {
		setFillViewport(true);
		mChildLinear = new LinearLayout(mContext);
		mChildLinear.setOrientation(LinearLayout.HORIZONTAL);
		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		addView(mChildLinear, params);
	}

	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		// Calling setAdapter again appends the new items after the existing ones; only
		// onDataChanged clears first.
		addItems();
	}
	
	private void addItems() {
		final int count = mAdapter.getCount();
		View itemView;
		for (int i = 0; i < count; i++) {
			// The adapter gets no view to reuse and no parent, so every item stays a separate live
			// child.
			itemView = mAdapter.getView(i, null, null);
			mChildLinear.addView(itemView);
		}
	}
	
	public View getItemAtPosition(int position) {
		return mChildLinear.getChildAt(position);
	}
	
	public void onDataChanged() {
		mChildLinear.removeAllViews();
		addItems();
	}
}
