/*
 * Action item with a text label and an image button, built from a single layout. The same drawable
 * serves as both the button's image and its background, and clicks on the button go straight to
 * this action's performAction instead of through the bar's listener.
 */
package com.peldevia.support.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.peldevia.editor.R;

public class ImageTextButtonAction extends AbstractAction {
	
	private int mTextId;
	private int mBgDrawable;
	
	public ImageTextButtonAction(int actionId, int textId, int drawable){
		mBgDrawable = drawable;
		mTextId = textId;
		mActionId = actionId;
	}
	
	@Override
	public View inflate(LayoutInflater inflater, ViewGroup parent,
			View.OnClickListener listener) {
		View view = inflater.inflate(R.layout.bsh_actionbar_text_button_item, parent, false);
		setActionView(view);
		view.setTag(this);
		
		TextView label = (TextView) view.findViewById(R.id.actionbar_label);
		label.setText(mTextId);
		
		ImageButton button = (ImageButton) view.findViewById(R.id.item_imagebutton);
		button.setImageResource(mBgDrawable);
		button.setBackgroundResource(mBgDrawable);
		
        if (getHeight() > 0){
        	button.setMinimumHeight(getHeight());
        }
        
        if(getWidth() > 0){
        	button.setMinimumWidth(getWidth());
        }
            
        button.setTag(this);
		mListener = listener;
		// The bar's listener is only kept in mListener; this handler reads the action back from
		// the button tag and calls performAction.
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ImageButton btn = (ImageButton)v.findViewById(R.id.item_imagebutton);
				Object tag = btn.getTag();
				if(tag instanceof Action){
					Action action = (Action)tag;
					action.performAction(btn);
				}
			}
		});
		return view;
	}
	
	/**
	 * Needs the view from inflate; INVISIBLE keeps the button's space in the layout.
	 */
	public void hiddenImageButton(){
		View v = mViewHolder.findViewById(R.id.item_imagebutton);
		v.setVisibility(View.INVISIBLE);
	}

}
