/*
 * Opens the send menu from the small picture thumbnail: it hides the soft keyboard, shows the menu
 * layout, and turns the function button into a send button with the function-button background.
 */
package com.galvatix.pp.activities.sendMessageModel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galvatix.pp.R;
import com.galvatix.pp.application.MyApplication;
import com.galvatix.pp.views.theme.ThemeManager;

public class ListenerHandler_clickSmall extends ListenerHandler{

	public ListenerHandler_clickSmall(Activity activity,
			SendMessageViewHelp help, int buttonId) {
		super(activity, help, buttonId);
	}

	@Override
	void excute() {
		help.getView().dismissSoftKeyboard();
		try {
			// Pauses the calling thread for 10 ms between hiding the keyboard and showing the
			// menu; an interrupt is only logged and the remaining steps still run.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		help.getView().sendmessage_menu_layout.setVisibility(View.VISIBLE);
		help.getView().btn_function.setText(MyApplication.getInstance().getResources().getString(R.string.send));
		ThemeManager.setBackgroundResource(help.getView().btn_function, ThemeManager.selector_button_func);
	}

	/**
	 * Has no activity result to handle, so results broadcast by SendMessageViewHelp.callBack are
	 * ignored here.
	 */
	@Override
	public void callBack(int requestCode, int resultCode, Intent data) {
		
	}

}
