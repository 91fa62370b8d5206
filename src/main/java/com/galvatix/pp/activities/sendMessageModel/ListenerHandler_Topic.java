/*
 * Opens PPRecentTopicsActivity for a result after hiding the face panel and the keyboard. callBack
 * inserts the returned topic into send_et at the cursor, replacing any selection. It then hides
 * the menu and face panels, relabels btn_function as OK, sets touchEditText and shows the keyboard
 * again.
 */
package com.galvatix.pp.activities.sendMessageModel;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.view.View;

import com.galvatix.pp.R;
import com.galvatix.pp.activities.PPRecentTopicsActivity;

/**
 * 对主题点击事件进行的处理
 * @classname ListenerHandler_Topic.java
 */

public class ListenerHandler_Topic extends ListenerHandler {
	
	
	/**
	 * Request code that callBack matches. Results with any other code are ignored completely.
	 */
	public int TopticAction= 1001;
	
	public ListenerHandler_Topic(Activity activity, SendMessageViewHelp help, int whichTask) {
		super(activity, help, whichTask);
	}
	
	@Override
	public void excute()
	{
		if(help.getView().face_layout!= null ){  
			if( help.getView().face_layout.getVisibility() == View.VISIBLE){
				// touchEditText is set here only when a visible face panel is being hidden.
				help.getElem().touchEditText = true;
				help.getView().face_layout.setVisibility(View.GONE);
			}
		}
		help.getView().dismissSoftKeyboard();
		final Intent intent = new Intent(activity,
				PPRecentTopicsActivity.class);
		activity.startActivityForResult(intent,
				TopticAction);
		return ;
	}

	@Override
	public void callBack(final int requestCode, final int resultCode, final Intent data)
	{
		if (requestCode == TopticAction) {
			if (resultCode == Activity.RESULT_OK) {
				final String topic = data
						.getStringExtra("topic");
				final Editable edit = help.getView().send_et.getText();
				final int start = help.getView().send_et.getSelectionStart();
				final int end = help.getView().send_et.getSelectionEnd();
				// A selection is deleted first so the topic replaces it. With no selection, start
				// equals end and nothing is removed.
				if (end > start && start >= 0) {
					edit.delete(start, end);
				}
				// The bare "##" marker leaves the cursor between the two hashes (start + 1), ready
				// for typing. Any other topic leaves the cursor after it; for example, "#abc#"
				// inserted at 4 puts the cursor at 9.
				if (topic.equals("##")) {
					edit.insert(start, topic);
					Selection.setSelection(edit, start + 1);
				} else {
					edit.insert(start, topic);
					Selection.setSelection(edit, topic.length()
							+ start);
				}
			}
			// This panel cleanup runs even when the result is not RESULT_OK.
			if (help.getView().sendmessage_menu_layout!= null ) {
		        if( help.getView().sendmessage_menu_layout.getVisibility() == View.VISIBLE){
		      	    help.getElem().touchEditText = true;
		      	  help.getView().sendmessage_menu_layout.setVisibility(View.GONE);
		        }
	        }
			if(help.getView().face_layout!= null ){  
				if( help.getView().face_layout.getVisibility() == View.VISIBLE){
					help.getElem().touchEditText = true;
					help.getView().face_layout.setVisibility(View.GONE);
				}
			}
			if (help.getView().btn_function != null) {
				// 将发送按钮改为确定按钮
				help.getView().btn_function.setText(activity.getString(R.string.ok));
			}
			help.getElem().touchEditText = true;
			// The keyboard is shown last, after every panel that could cover it has been hidden.
			help.getView().showSoftKeyboardByThread();
		}
	}
}
