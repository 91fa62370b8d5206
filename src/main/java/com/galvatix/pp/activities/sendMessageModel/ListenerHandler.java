/*
 * Base for click handlers bound to one view ID, which also serves as their activity request code;
 * excute(View) runs the action only on a matching click.
 */
package com.galvatix.pp.activities.sendMessageModel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public abstract class ListenerHandler {
	int id;
	Activity activity;
	SendMessageViewHelp help;
	
	public ListenerHandler(Activity activity,SendMessageViewHelp help,int id){
		this.id=id;
		this.activity=activity;
		this.help=help;
	}
	
	abstract void excute();
	
	public void excute(View v){
		if (v.getId() == id) {
			this.excute();
		}
	}
	
	public abstract void callBack(int requestCode,int resultCode,Intent data);
}
