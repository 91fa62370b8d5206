package com.peldevia.PhotoEditor;

/**
 * Called once an editing step has finished.
 */
public interface OnDoneCallback {
	void onDone();
}
