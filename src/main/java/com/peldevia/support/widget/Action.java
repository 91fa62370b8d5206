/*
 * Contract between the action bar and its items: the bar calls inflate to get each item's view,
 * reads its weight and size, and routes clicks to performAction.
 */
package com.peldevia.support.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface Action {
	public interface ActionListener{
		public int performAction(Action action);
	}
	
	public int getActionId();
	public int getWeight();
	public int getHeight();
	public int getWidth();
	public void performAction(View view);
	public int getDrawable();
	public boolean IsBackgroundDrawable();
	public String getLabelString();
	public int getDisableDrawable();
	public void setEnbale(boolean enable);
	public View inflate(LayoutInflater inflater, ViewGroup parent, View.OnClickListener listener);
}
