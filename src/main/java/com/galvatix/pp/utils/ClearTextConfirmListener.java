/*
 * Handles the OK button of the clear-text confirmation: it sets the field's text to null, which
 * leaves the EditText empty, and then dismisses the dialog.
 */
package com.galvatix.pp.utils;

import android.content.DialogInterface;
import android.widget.EditText;

class ClearTextConfirmListener implements DialogInterface.OnClickListener {

	private final EditText edit;

	final ClearTextClickListener owner;

	ClearTextConfirmListener(ClearTextClickListener owner, EditText edit) {
		this.owner = owner;
		this.edit = edit;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		edit.setText(null);
		dialog.dismiss();
	}
}
