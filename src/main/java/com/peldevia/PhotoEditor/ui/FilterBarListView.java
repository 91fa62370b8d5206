/*
 * Shows a horizontal, scrollable row of filter items and tracks which one is selected.
 * setFilterList asks the callback to build one view per filter, tags each view with its filter and
 * adds a press animation. setCurrentFilter and onClick pick a view through setCurrentFilterView,
 * which keeps the single selected view in mCurrentView, restyles it and reports the change to the
 * callback. The child views are looked up in onFinishInflate, and the callback must be set before
 * setFilterList, which calls it without a null check.
 */
package com.peldevia.PhotoEditor.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peldevia.editor.R;
import com.peldevia.filter.FilterManager;
import com.peldevia.filtertool.BaseFilterTool;

import java.util.Vector;

public class FilterBarListView extends FrameLayout implements  View.OnClickListener{
	LinearLayout mFilterListContainer;
	HorizontalScrollView mFilterListParent;
	FrameLayout mListContainer;
	
	Vector<BaseFilterTool> mFilterList;
	IFilterBarListViewCallback mFilterBarListViewCallback;
	Activity mMainActivity;
	public void setMainActivity(Activity activity) {
		mMainActivity = activity;
	}

	public FilterBarListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mFilterListContainer = (LinearLayout) findViewById(R.id.filter_list);
		mListContainer = (FrameLayout) findViewById(R.id.filter_bar_list_root);
		mFilterListParent = (HorizontalScrollView) findViewById(R.id.filter_list_hs);
	}
	
	/**
	 * The selected item view. Its tag is the filter getCurrentFilter returns, and it is null until
	 * the first selection.
	 */
	View mCurrentView;
	public void setFilterBarListViewCallback(IFilterBarListViewCallback callback) {
		mFilterBarListViewCallback = callback;
	}
	public static boolean  mIsCameraPreview = false;
	/**
	 * A null list leaves the bar unchanged. Otherwise all old items are removed and rebuilt. With
	 * useLens the lens filter item comes first, so container indexes are then one higher than list
	 * indexes.
	 */
	public void setFilterList(Vector<BaseFilterTool> filters,boolean useLens) {
		if(filters!=null) {
			mFilterList = filters;
			mFilterListContainer.removeAllViews();
			if(useLens) {
				View view = mFilterBarListViewCallback.onCreateView(FilterManager.lensFilter);
				mFilterListContainer.addView(view);
				view.setTag(FilterManager.lensFilter);
				view.setOnTouchListener(filterEffectAnimListener);
			}
			for(int i=0;i<mFilterList.size();i++) {
				BaseFilterTool tmpFilter = mFilterList.get(i);
				View view = mFilterBarListViewCallback.onCreateView(tmpFilter);
				mFilterListContainer.addView(view);
				view.setTag(tmpFilter);
				view.setOnTouchListener(filterEffectAnimListener);
			}
			this.requestLayout();
		}
	}
	/**
	 * Returns null before any item has been selected.
	 */
	public BaseFilterTool getCurrentFilter() {
		return mCurrentView!=null ?(BaseFilterTool)mCurrentView.getTag() :null;
	}
	
	/**
	 * Selects the item whose tag equals filter and returns its child index. If none matches, the
	 * result equals the child count; with five items and no match it returns 5.
	 */
	public int setCurrentFilter(BaseFilterTool filter,final boolean showLast) {
		boolean founded = false;
		int i=0;
		for( i=0;i<mFilterListContainer.getChildCount();i++) {
			View v = mFilterListContainer.getChildAt(i);
			if( v.getTag()!=null && v.getTag() instanceof BaseFilterTool ) {
				BaseFilterTool tool = (BaseFilterTool)v.getTag();
				if(tool.equals(filter)){ 
					setCurrentFilterView(v);
					founded = true;
					break;
				}
			}
		}
		// With no items at all, the lens filter is reported to the callback directly. Otherwise
		// the first item is selected after the same 300 ms delay used for scrolling.
		if(!founded) {
			if(mFilterListContainer.getChildCount()==0){
				if(mFilterBarListViewCallback!=null) {
					mFilterBarListViewCallback.onFilterChanged(FilterManager.lensFilter);
				}
			}else
			postDelayed(new Runnable() {
				@Override
				public void run() {
					setCurrentFilterView(mFilterListContainer.getChildAt(0));
				}
			}, 300);
		}
		//layout会刷新，所以延迟处理
		 postDelayed(new Runnable() {
			
			@Override
			public void run() {
				//不显示最后一个时，滚动到当前Filter
				if(!showLast) {
					// Sums child widths up to and including the current view. For example, with
					// three 100px items and the third one current, the sum is 300. A 250px parent
					// then scrolls to offset 50 so that item's right edge is visible.
					int width = 0;
					
					for(int i=0;i<mFilterListContainer.getChildCount();i++) {
						View v = mFilterListContainer.getChildAt(i);
						width+=v.getWidth();
						if(v==mCurrentView){
							break;
						}
					}
					if(width>mFilterListParent.getWidth()){
						mFilterListParent.scrollTo(width-mFilterListParent.getWidth(), 0);
					}
				}else {
					// When showLast is set, the scroll aims at the end of the whole row: a 600px
					// row in a 250px parent scrolls to 350.
					int width = mFilterListContainer.getWidth();
					if(width>mFilterListParent.getWidth()){
						mFilterListParent.scrollTo(width-mFilterListParent.getWidth(), 0);
					}
				}
			}
		}, 300);
		return i;
	}
	void setCurrentFilterView(View v) {
		// Does nothing for a null view, the view already selected, or a view whose tag is not a
		// filter, so repeated clicks on one item do not notify the callback again.
		if( v!=null && mCurrentView!=v )
			if( v.getTag()!=null && v.getTag() instanceof BaseFilterTool ) {
				if(mFilterBarListViewCallback!=null) {
					// The callback hears of the change before the old and new views are restyled.
					mFilterBarListViewCallback.onFilterChanged( (BaseFilterTool)v.getTag() );
				}
				if(mCurrentView!=null){
					ImageView icon = (ImageView) mCurrentView.findViewById(R.id.icon);
					if(icon!=null){
						icon.setBackgroundResource(R.drawable.filter_item_normal);
					}
					mCurrentView.setSelected(false);
				}
				mCurrentView =v;
				// Each item view from onCreateView must contain an R.id.icon ImageView, since the
				// new view's icon is used directly here.
				ImageView icon = (ImageView) mCurrentView.findViewById(R.id.icon);
				icon.setBackgroundResource(R.drawable.filter_item_selected);
				mCurrentView.setSelected(true);
			}
	}
	
	private OnTouchListener filterEffectAnimListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			onTouchEvent(v, event);
			// Returning false leaves the touch unconsumed, so the view's own click handling still
			// runs.
			return false;
		}
	};
	
	private void onTouchEvent(View view ,MotionEvent event ){
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// On press the item slides down by 3% of its own height over 100 ms and stays there
			// because of setFillAfter; for an 80px item that is 2.4px.
			Animation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.03f);
			ta.setDuration(100);
			ta.setInterpolator(new DecelerateInterpolator());
			ta.setFillAfter(true);
			view.startAnimation(ta);
		} else if(event.getAction() == MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
			// Release or cancel plays the reverse slide from 3% back to 0, returning the item to
			// its place.
			Animation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.03f, Animation.RELATIVE_TO_SELF, 0f);
			ta.setDuration(100);
			ta.setInterpolator(new DecelerateInterpolator());
			view.startAnimation(ta);
		}
	}

	@Override
	public void onClick(View v) {
		setCurrentFilterView(v);
	}
	
	/**
	 * onCreateView builds the view for one filter item; onFilterChanged receives each new
	 * selection.
	 */
	public interface IFilterBarListViewCallback{
		public View onCreateView(BaseFilterTool filter);
		public void onFilterChanged(BaseFilterTool filter);
	}
	
}
