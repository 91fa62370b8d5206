/*
 * Runs speech-to-text dictation through the iFlytek RecognizerDialog and appends the recognized
 * text to the message box. excute builds a fresh dialog on each call, with this handler as its
 * listener and the "sms" engine, then shows it; onResults joins the text of each batch and appends
 * it at the end.
 */
package com.galvatix.pp.activities.sendMessageModel;

import android.app.Activity;
import android.content.Intent;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;

public class ListenerHandler_iflytek_sound extends ListenerHandler implements
		RecognizerDialogListener {

	/**
	 * Replaced by a new dialog on every excute call.
	 */
	private RecognizerDialog iatDialog;

	public ListenerHandler_iflytek_sound(Activity activity,
			SendMessageViewHelp help, int buttonId) {
		super(activity, help, buttonId);
	}

	@Override
	void excute() {
		String appid = "YOUR_IFLYTEK_APPID";
		iatDialog = new RecognizerDialog(activity, "appid=" + appid);
		iatDialog.setListener(this);
		iatDialog.setEngine("sms", null, null);
		iatDialog.show();
	}

	@Override
	public void callBack(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void onEnd(SpeechError arg0) {
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		
		help.getView().send_et.append(builder);
		// Moves the cursor past the appended text; for example, with 12 characters in the box the
		// selection is set to 12.
		help.getView().send_et.setSelection(help.getView().send_et.length());
		
	}
}
