package com.galvatix.pp.views;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog with its own layout and style. The content is set here, so its views can be looked
 * up before show().
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int layout, int style) {
		super(context, style);
		setContentView(layout);
	}
}
