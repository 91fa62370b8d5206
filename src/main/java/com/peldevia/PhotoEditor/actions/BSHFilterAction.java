/*
 * Applies a BSHFilter built from filter_tool in one step. doBegin sends the filter, then reports
 * done, with no toolbar or interactive phase.
 */
package com.peldevia.PhotoEditor.actions;

import android.content.Context;
import android.util.AttributeSet;

import com.peldevia.PhotoEditor.filters.BSHFilter;
import com.peldevia.filtertool.BaseFilterTool;

public class BSHFilterAction extends EffectAction {

	/**
	 * Must be assigned before doBegin, because the filter is built from it at that point.
	 */
	public BaseFilterTool filter_tool;
	
	public BSHFilterAction(Context context, AttributeSet attrs) {
		super(context, attrs);
		mShowToolBar = false;
	}

	@Override
	public void doBegin() {
		BSHFilter filter = new BSHFilter(filter_tool);
		notifyFilterChanged(filter, true, true);
		notifyDone();
	}

	@Override
	protected void doEnd() {
		
	}
	

}
