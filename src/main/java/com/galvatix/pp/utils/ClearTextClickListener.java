/*
 * Asks before wiping an EditText. When the field holds at least one character, it builds and shows
 * an alert. The OK button empties the field through ClearTextConfirmListener, and the cancel
 * button only closes the alert through ClearTextCancelListener. An empty field gets no dialog at
 * all.
 */
package com.galvatix.pp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.galvatix.pp.R;

class ClearTextClickListener implements View.OnClickListener {

	private final EditText edit;

	private final Context context;

	ClearTextClickListener(EditText edit, Context context) {
		this.edit = edit;
		this.context = context;
	}

	@Override
	public void onClick(View view) {
		if (edit.getText().length() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.clear_text);
			builder.setMessage(R.string.clear_confirm);
			builder.setPositiveButton(R.string.ok, new ClearTextConfirmListener(
					this, edit));
			builder.setNegativeButton(R.string.cancel,
					new ClearTextCancelListener(this));
			builder.create().show();
		}
	}

}
