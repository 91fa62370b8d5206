/*
 * Shows a modal loading spinner: show() builds a non-cancelable dialog holding an indeterminate
 * ProgressBar, displays it and returns it so the caller can dismiss it later.
 */
package com.peldevia.PhotoEditor.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.peldevia.editor.R;

public class SpinnerProgressDialog extends Dialog {

	public static SpinnerProgressDialog show( Context context) {
		SpinnerProgressDialog dialog = new SpinnerProgressDialog(context);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
	
	private SpinnerProgressDialog(Context context) {
		super(context, R.style.SpinnerProgressDialog);
		
		// The bar draws progress_wait as its spinning image with bg_loading behind it, sized to
		// wrap its content.
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress_wait));
		progressBar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_loading));
		this.addContentView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	/**
	 * Consumes every touch on the dialog, so taps on it do nothing.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
