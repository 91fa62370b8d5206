/*
 * Callback type with one click method that takes the tapped view.
 */
package com.galvatix.pp.activities.views;

import android.view.View;

public interface OnMenuButtonClickListener {
	public void onClick(View v);
}
