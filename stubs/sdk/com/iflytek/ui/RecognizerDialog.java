// Stand-in for the iFlytek SDK's RecognizerDialog: speech recognition is a device service that is
// absent here, so show() ends the session at once with no result (onEnd with a SpeechError).
package com.iflytek.ui;

import android.content.Context;

import com.iflytek.speech.SpeechError;

public class RecognizerDialog {

	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, String initParams) {
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/** The engine settings are not needed when nothing is recognised. */
	public void setEngine(String engine, String params, String grammar) {
	}

	public void show() {
		listener.onEnd(new SpeechError("speech recognition is not available"));
	}
}
