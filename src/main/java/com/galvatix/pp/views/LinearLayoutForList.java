/*
 * LinearLayout that adds one child per BaseAdapter item, with a divider ImageView between
 * consecutive items when dividers are enabled. The divider flag and drawable must be set before
 * setAdapter, because bindView reads them while building.
 */
package com.galvatix.pp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvatix.pp.R;

public class LinearLayoutForList extends LinearLayout {

	private BaseAdapter mAdapter;
	
	private OnClickListener mOnClickListener;
	
	private int defaultDividerRes = R.drawable.pp_list_divider_topic;
	private boolean isAddDivider = true; // 是否加分割线 默认加
	
	public LinearLayoutForList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void bindView() {
		final int count = mAdapter.getCount();
		View item;
		for (int i = 0; i < count; i++) {
			item = mAdapter.getView(i, null, null);
			addView(item);
			// The check i < count - 1 keeps a divider off the end: three items give item, divider,
			// item, divider, item. Calling bindView again appends to the existing children.
			if (isAddDivider && i < count -1) {
				addDivider();
			}
		}
	}
	
	public void setisAddDivider(boolean outIsAddDivider) {
		this.isAddDivider = outIsAddDivider;
	}
	
	public void setDividerDrawable(int resId) {
		this.defaultDividerRes = resId;
	}
	
	private void addDivider() {
        ImageView line  = new ImageView(getContext());
        line.setBackgroundResource(defaultDividerRes);
        
        LayoutParams params =  new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        addView(line, params);
    }
	
	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.mAdapter = adapter;
		bindView();
	}

	/**
	 * Only stores the listener; it is not attached to this view or its items here, and is read
	 * back through getOnClickListener.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		this.mOnClickListener = l;
	}

	public OnClickListener getOnClickListener() {
		return mOnClickListener;
	}
}
