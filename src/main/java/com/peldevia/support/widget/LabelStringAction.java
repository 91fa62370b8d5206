/*
 * Action item that shows plain text. The item view itself is made non-clickable and non-focusable,
 * while the label inside it gets the bar's click listener. updateString and setTextColor change
 * the inflated label; before inflate, updateString only stores the text and setTextColor does
 * nothing.
 */
package com.peldevia.support.widget;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldevia.editor.R;

public class LabelStringAction extends AbstractAction {

	/**
	 * No id is given, so getActionId returns -1.
	 */
	public LabelStringAction(String label){
		mString = label;
	}
	
	public LabelStringAction(int actionId, String label){
		mString = label;
		mActionId = actionId;
	}
	
	public String getLabelString(){
		return mString;
	}
	
	public void updateString(String label){
		mString = label;
        if (mViewHolder != null){
            TextView textview = (TextView) mViewHolder.findViewById(R.id.actionbar_label);
            textview.setText(mString);
        }
	}
	
	@Override
	public View inflate(LayoutInflater inflater, ViewGroup parent, View.OnClickListener listener) {
		View view = inflater.inflate(R.layout.bsh_actionbar_label, parent, false);
		view.setClickable(false);
		view.setFocusable(false);
		
		setActionView(view);
		TextView label = (TextView) view.findViewById(R.id.actionbar_label);
		label.setText(getLabelString());
		label.setOnClickListener(listener);
		
		mListener = listener;
		view.setTag(this);
		
		return view;
	}
	
	public void setTextColor(ColorStateList colors, int shadowColor){
		if (mViewHolder != null){
            TextView textview = (TextView) mViewHolder.findViewById(R.id.actionbar_label);
            textview.setTextColor(colors);
            // Shadow with radius 1, no horizontal offset and a 1-pixel downward offset, in the
            // given color.
            textview.setShadowLayer(1, 0, 1, shadowColor);
        }
	}

}
