/*
 * A WebView that paints the list_cache_color background in every constructor and can be held at a
 * fixed measured size.
 */
package com.galvatix.pp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.galvatix.pp.R;

public class MyWebView extends WebView{
	
	private int w=-1;
	private int h=-1;

	public MyWebView(Context context) {
		super(context);
		setBackgroundColor(getResources().getColor(R.color.list_cache_color));
		
	}
	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(getResources().getColor(R.color.list_cache_color));
	}
	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(getResources().getColor(R.color.list_cache_color));
	}
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Both values must be zero or more to take effect. For example, setMeasureSpec(300, 200)
		// forces 300x200 whatever the parent's spec, while leaving either at -1 keeps the normal
		// size.
		if(w >= 0 && h>=0){
			setMeasuredDimension(w,h);
		}
	}
	public void setMeasureSpec(int w,int h){
		this.w = w;
		this.h = h;
	}
}
