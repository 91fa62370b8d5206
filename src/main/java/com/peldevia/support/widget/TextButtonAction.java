/*
 * Action item drawn as a text button whose label comes from a string resource or a plain string.
 * inflate picks a layout by alignment, sets the text and background, and attaches the bar's
 * listener to the button and, through a forwarding handler, to the whole item view. setEnbale,
 * updateString and setTextColor change the stored view later, and each path that changes text or
 * background applies the fixed padding again.
 */
package com.peldevia.support.widget;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.peldevia.editor.GalleryUtils;
import com.peldevia.editor.R;

public class TextButtonAction extends AbstractAction {
	
	/**
	 * Nonzero string resource id; when set it takes precedence over mString.
	 */
	private int mStrId;

	/**
	 * mDrawable stays 0 here, so inflate calls setBackgroundResource(0), which leaves the button
	 * without a background.
	 */
	public TextButtonAction(int actionId, String text){
		mString = text;
		mAlign = TencentActionBar.ALIGN_CENTER;
		mActionId = actionId;
	}
	
	public TextButtonAction(int actionId, String text, int align){
		mString = text;
		mAlign = align;
		mActionId = actionId;
		mDrawable = R.drawable.actionbar_text_btn_bg;
	}
	
	public TextButtonAction(int actionId, int strId, int align){
		mStrId = strId;
		mAlign = align;
		mActionId = actionId;
	}
	
	/**
	 * Always true, so setEnbale makes the background transparent before applying the drawable.
	 */
	public boolean IsBackgroundDrawable(){
		return true;
	}
	
	public int getDrawable(){
		return mDrawable;
	}

	@Override
	public View inflate(LayoutInflater inflater, ViewGroup parent,
			View.OnClickListener listener) {
		View view = null;
		if (mAlign == TencentActionBar.ALIGN_CENTER){
			view = inflater.inflate(R.layout.bsh_actionbar_textbutton, parent, false);
		} else if (mAlign == TencentActionBar.ALIGN_LEFT) {
			view = inflater.inflate(R.layout.bsh_actionbar_textbutton_left, parent, false);
		} else if (mAlign == TencentActionBar.ALIGN_RIGHT){
			view = inflater.inflate(R.layout.bsh_actionbar_textbutton_right, parent, false);
		}
		setActionView(view);

		Button button = (Button) view.findViewById(R.id.item_imagebutton);
		if (mStrId != 0){
			button.setText(mStrId);
		} else {
			button.setText(mString);
		}
		
        if (getHeight() > 0){
        	button.setHeight(getHeight());
        }
        
        if(getWidth() > 0){
        	button.setWidth(getWidth());
        }
        
        button.setBackgroundResource(getDrawable());

        button.setTag(this);
        button.setOnClickListener(listener);
        
        
        // Setting a background resource replaces the button's padding with the drawable's own, so
        // the fixed padding is applied afterwards.
        resetPadding();
        
        mListener = listener;
        
        // Clicks on the item outside the button are forwarded to the action found in the button's
        // tag.
        view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Button btn = (Button)v.findViewById(R.id.item_imagebutton);
				Object tag = btn.getTag();
				if(tag instanceof Action){
					Action action = (Action)tag;
					action.performAction(btn);
				}
			}
		});
        
		return view;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setEnbale(boolean enable){
		// Before inflate only mEnable changes.
		mEnable = enable;
		if (mViewHolder != null){
			Button button = (Button)mViewHolder.findViewById(R.id.item_imagebutton);
			if (mEnable){
				if(IsBackgroundDrawable()){
					button.setBackgroundColor(Color.TRANSPARENT);
					button.setBackgroundResource(getDrawable());
				} else {
					button.setBackgroundResource(getDrawable());
				}
				button.setTextColor(0xff426595);
				button.setOnClickListener(mListener);
				button.setClickable(true);
				button.setFocusable(true);
				mViewHolder.setClickable(true);
				mViewHolder.setFocusable(true);
			} else {
				// With no disable drawable the normal background stays, and only the text color
				// and click handling show the disabled state.
				mViewHolder.setClickable(false);
				mViewHolder.setFocusable(false);
				if(IsBackgroundDrawable()){
					button.setBackgroundColor(Color.TRANSPARENT);
					if(getDisableDrawable() != 0){
						button.setBackgroundResource(getDisableDrawable());
					} else {
						button.setBackgroundResource(getDrawable());
					}
				} else {
					if(getDisableDrawable() != 0){
						button.setBackgroundResource(getDisableDrawable());
					} else {
						button.setBackgroundResource(getDrawable());
					}
				}
				button.setTextColor(0x7fb6b6b6);
				button.setOnClickListener(null);
				button.setClickable(false);
				button.setFocusable(false);
			}
			resetPadding();
		}
	}
	
	public void resetPadding(){
		if (mViewHolder != null){
			Button button = (Button)mViewHolder.findViewById(R.id.item_imagebutton);
			// 10 dp left and right and 8 dp top and bottom, converted to pixels.
			int left = GalleryUtils.dpToPixel(10), 
				top = GalleryUtils.dpToPixel(8), 
				right = left, 
				bottom = top;
			button.setPadding(left, top, right, bottom);
		}
	}
	
	public void updateString(String label){
		// Clearing mStrId makes the string win if the view is inflated again.
		mStrId = 0;
		mString = label;
        if (mViewHolder != null){
            Button button = (Button) mViewHolder.findViewById(R.id.item_imagebutton);
            button.setText(mString);
            resetPadding();
        }
	}
	
	public void updateString(int strId){
		mStrId = strId;
		// getLabelString then returns an empty string.
		mString = "";
        if (mViewHolder != null){
            Button button = (Button) mViewHolder.findViewById(R.id.item_imagebutton);
            button.setText(mStrId);
            resetPadding();
        }
	}
	
	public void setTextColor(ColorStateList colors, int shadowColor){
		if (mViewHolder != null){
			Button button = (Button) mViewHolder.findViewById(R.id.item_imagebutton);
            button.setTextColor(colors);
            // Shadow with radius 1 and a 1-pixel downward offset in shadowColor.
            button.setShadowLayer(1, 0, 1, shadowColor);
        }
	}
}
