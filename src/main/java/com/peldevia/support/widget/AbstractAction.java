/*
 * Holds the state every action-bar item shares: its weight in the bar's width split, id, label,
 * image resource, the inflated item view and its click listeners. Subclasses build the view in
 * inflate and store it with setActionView, and setEnbale later changes that stored view, so before
 * inflate it only records the flag. performAction hands the action to the registered
 * ActionListener, which decides what the action id means.
 */
package com.peldevia.support.widget;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;

import com.peldevia.editor.R;

public abstract class AbstractAction implements Action {
	
	/**
	 * Share of the bar width; the bar divides the screen width by the sum of all items' weights.
	 */
	private int mWeight = 1;
	/**
	 * Click listener saved during inflate so setEnbale can attach it again after the item was
	 * disabled.
	 */
	protected View.OnClickListener mListener;
	protected Action.ActionListener mActionListener;
	protected View mViewHolder;
	protected String mString;
	protected boolean mEnable = true;
	protected int mAlign = TencentActionBar.ALIGN_CENTER;
	/**
	 * Stays -1 until a subclass constructor assigns an id.
	 */
	protected int mActionId = -1;
	protected int mDrawable = 0;
	
	public int getActionId(){
		return mActionId;
	}
	
	public int getWeight(){
		return mWeight;
	}
	
	public int getHeight(){
		return 0;
	}
	
	public int getWidth(){
		return 0;
	}
	
	public void setWeight(int weight){
		mWeight = weight;
	}
	
	public void setActionListener(ActionListener listener){
		mActionListener = listener;
	}
	
	public void performAction(View view){
		if (mActionListener != null){
			mActionListener.performAction(this);
		}
	}
	
	public String getLabelString(){
		return mString;
	}
	
	public void setDrawable(int resId){
		mDrawable = resId; 
	}
	
	public int getDrawable(){
		return mDrawable;
	}
	
	public void setActionView(View view){
		mViewHolder = view;
	}
	
	public int getDisableDrawable(){
		return 0;
	}
	
	public boolean IsBackgroundDrawable(){
		return false;
	}
	
	@SuppressWarnings("deprecation")
	public void setEnbale(boolean enable){
		mEnable = enable;
		if (mViewHolder != null){
			ImageButton button = (ImageButton)mViewHolder.findViewById(R.id.item_imagebutton);
			if (mEnable){
				if(IsBackgroundDrawable()){
					button.setBackgroundColor(Color.TRANSPARENT);
					button.setImageResource(getDrawable());
				} else {
					button.setImageResource(getDrawable());
				}
				button.setOnClickListener(mListener);
				button.setClickable(true);
				button.setFocusable(true);
			} else {
				// A disabled item shows the disable image, or a transparent placeholder when
				// getDisableDrawable returns 0, as it does here unless a subclass overrides it.
				mViewHolder.setClickable(false);
				mViewHolder.setFocusable(false);
				if(IsBackgroundDrawable()){
					button.setBackgroundColor(Color.TRANSPARENT);
					if(getDisableDrawable() != 0){
						button.setImageResource(getDisableDrawable());
					} else {
						button.setImageResource(R.drawable.transparent_color);
					}
				} else {
					if(getDisableDrawable() != 0){
						button.setImageResource(getDisableDrawable());
					} else {
						button.setImageResource(R.drawable.transparent_color);
					}
				}
				button.setOnClickListener(null);
				button.setClickable(false);
				button.setFocusable(false);
			}
		}
	}
}
