/*
 * Handles the cancel button of the clear-text confirmation dialog: it closes the dialog and leaves
 * the text as it is.
 */
package com.galvatix.pp.utils;

import android.content.DialogInterface;

class ClearTextCancelListener implements DialogInterface.OnClickListener {

	final ClearTextClickListener owner;

	ClearTextCancelListener(ClearTextClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
