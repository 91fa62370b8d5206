/*
 * Action item shown as an image button, optionally with a text label. inflate picks a layout by
 * alignment, applies the image and an optional background, and stores the view so updateDrawable,
 * updateString and setEnbale can change it later. The bar's click listener is attached to the
 * button, and touches anywhere on the item are passed on to that button.
 */
package com.peldevia.support.widget;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.peldevia.editor.R;

public class ImageButtonAction extends AbstractAction{
	
	/**
	 * Image resource that getDrawable returns in this class; updateDrawable changes it.
	 */
	private int mDrawable;
	/**
	 * When true the button background is made transparent and only the image shows.
	 */
	private boolean mIsBackground;
	private int mBgDrawable;
	
	public ImageButtonAction(int actionId, int drawable){
		mDrawable = drawable;
		mIsBackground = false;
		mBgDrawable = 0;
		mActionId = actionId;
	}
	
	public ImageButtonAction(int actionId ,int drawable, boolean isBackgroud){
		mDrawable = drawable;
		mIsBackground = isBackgroud;
		mAlign = TencentActionBar.ALIGN_CENTER;
		mBgDrawable = 0;
		mActionId = actionId;
	}
	
	public ImageButtonAction(int actionId ,int drawable, boolean isBackgroud, int align){
		mDrawable = drawable;
		mIsBackground = isBackgroud;
		mAlign = align;
		mBgDrawable = 0;
		mActionId = actionId;
	}
	
	/**
	 * Puts a background resource behind the image; the transparent-background mode is off.
	 */
	public ImageButtonAction(int actionId ,int drawable, int bgDrawable, int align){
		mDrawable = drawable;
		mIsBackground = false;
		mAlign = align;
		mBgDrawable = bgDrawable;
		mActionId = actionId;
	}

	@Override
	public View inflate(LayoutInflater inflater, ViewGroup parent,
			View.OnClickListener listener) {
		View view = null;
		// mAlign must be one of the three ALIGN values, since view is used below without a null
		// check.
		if (mAlign == TencentActionBar.ALIGN_CENTER){
			view = inflater.inflate(R.layout.bsh_actionbar_item, parent, false);
		} else if (mAlign == TencentActionBar.ALIGN_LEFT) {
			view = inflater.inflate(R.layout.bsh_actionbar_item_left, parent, false);
		} else if (mAlign == TencentActionBar.ALIGN_RIGHT){
			view = inflater.inflate(R.layout.bsh_actionbar_item_right, parent, false);
		}
		
		setActionView(view);
		
		view.setTag(this);
		
		final ImageButton button = (ImageButton) view.findViewById(R.id.item_imagebutton);
		
        if(IsBackgroundDrawable()){
        	button.setBackgroundColor(Color.TRANSPARENT);
    		button.setImageResource(getDrawable());
        } else {
        	// A bgDrawable of 0 keeps the layout's own background.
        	if (mBgDrawable != 0){
        		button.setBackgroundResource(mBgDrawable);
        	}
        	button.setImageResource(getDrawable());
        }
		
        if (getHeight() > 0){
        	button.setMinimumHeight(getHeight());
        }
        
        if(getWidth() > 0){
        	button.setMinimumWidth(getWidth());
        }
            
        // The tag lets the bar's onClick find this action from the clicked button.
        button.setTag(this);
        button.setOnClickListener(listener);
        
        mListener = listener;
        
        // Touches on the whole item are forwarded to the button
        view.setOnTouchListener(new View.OnTouchListener() {
        	public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returning the button's result marks the touch as consumed whenever the button
				// handles it.
				return button.onTouchEvent(arg1);
			}
        });

		return view;
    }
	
	public boolean IsBackgroundDrawable(){
		return mIsBackground;
	}
	
	public int getDrawable(){
		return mDrawable;
	}
	
	public void updateDrawable(int drawable){
		mDrawable = drawable;
		if (mViewHolder != null){
			 ImageButton button = (ImageButton)mViewHolder.findViewById(R.id.item_imagebutton);
			 button.setImageResource(drawable);
		}
	}
	
	public void updateString(String label){
		mString = label;
        if (mViewHolder != null){
            TextView textview = (TextView) mViewHolder.findViewById(R.id.imagebutton_label);
            textview.setText(label);
            textview.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Shows a string resource while mString keeps its old value, so getLabelString still returns
	 * that. Before inflate there is no view and the call has no effect.
	 */
	public void updateString(int resid){
        if (mViewHolder != null){
            TextView textview = (TextView) mViewHolder.findViewById(R.id.imagebutton_label);
            textview.setText(resid);
            textview.setVisibility(View.VISIBLE);
        }
	}
}
