/*
 * Handles the mention button. It hides the face panel and keyboard, then opens the contacts picker
 * in mention mode for the home account, using the handler ID as request code. On return it inserts
 * an @mention at the cursor, hides the menu and face panels, and brings the keyboard back.
 */
package com.galvatix.pp.activities.sendMessageModel;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.view.View;

import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.PPContactsActivity;
import com.galvatix.pp.config.ProjectAccountHelp;

public class ListenerHandler_AddFriend extends ListenerHandler
{
	public ListenerHandler_AddFriend(Activity activity, SendMessageViewHelp help, int id)
	{
		super(activity, help, id);
	}

	@Override
	public void excute()
	{
		// The face panel is hidden before leaving, and touchEditText is set so the screen treats
		// the edit box as in use.
		if (help.getView().face_layout != null
				&& help.getView().face_layout.getVisibility() == View.VISIBLE)
		{
			help.getElem().touchEditText = true;
			help.getView().face_layout.setVisibility(View.GONE);
		}
		help.getView().dismissSoftKeyboard();
		// Uses the stored home account, not the account picked in the compose screen's popup.
		PPUser mWeiBoUser = ProjectAccountHelp.getHomeAccount(activity);
		Intent ppContactsActivityIntent = new Intent(activity, PPContactsActivity.class);
		ppContactsActivityIntent.putExtra("user", mWeiBoUser);
		ppContactsActivityIntent.putExtra("flag", PPContactsActivity.FLAG_MENTION);
		activity.startActivityForResult(ppContactsActivityIntent, id);
	}

	@Override
	public void callBack(int requestCode, int resultCode, Intent data)
	{
		// Results with other request codes are ignored. For this code, the panel cleanup and
		// keyboard below run even when the picker was cancelled.
		if (requestCode == this.id)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				PPUser mWeiBoUser = ProjectAccountHelp.getHomeAccount(activity);
				Editable edit = help.getView().send_et.getText();
				PPUser user = data.getParcelableExtra("idol");
				// Type 2 accounts mention by account name and fall back to nickname when the
				// account is null; every other type always uses the nickname. Example: a type 2
				// user with a null account gets "@" + nick + " ".
				if (mWeiBoUser.getType() == 2)
				{
					if (user.getAccount() == null)
					{
						// Inserts at the selection start, so text after the cursor is kept rather
						// than replaced.
						edit.insert(help.getView().send_et.getSelectionStart(),
								"@" + user.getNick() + " ");
					} else
					{
						edit.insert(help.getView().send_et.getSelectionStart(), "@"
								+ user.getAccount() + " ");
					}
				} else
				{
					edit.insert(help.getView().send_et.getSelectionStart(), "@"
							+ user.getNick() + " ");
				}
			}
			if (help.getView().sendmessage_menu_layout != null
					&& help.getView().sendmessage_menu_layout.getVisibility() == View.VISIBLE)
			{
				help.getElem().touchEditText = true;
				help.getView().sendmessage_menu_layout.setVisibility(View.GONE);
			}
			if (help.getView().face_layout != null
					&& help.getView().face_layout.getVisibility() == View.VISIBLE)
			{
				help.getElem().touchEditText = true;
				help.getView().face_layout.setVisibility(View.GONE);
			}
			if (help.getView().btn_function != null)
			{
				help.getView().btn_function.setText(activity.getString(R.string.ok));
			}
			// Set unconditionally so the keyboard request below is made with the edit box marked
			// as touched, even when neither panel was open.
			help.getElem().touchEditText = true;
			help.getView().showSoftKeyboardByThread();

		}
	}
}
