/*
 * Flips the shared syncForward flag each time the control is tapped and swaps its icon to match.
 * No activity is started, so callBack does nothing.
 */
package com.galvatix.pp.activities.sendMessageModel;

import android.app.Activity;
import android.content.Intent;

import com.galvatix.pp.R;

/**
 * 文件名 ：  ListenerHandler_SyncForward.java
 * 用途描述： 切换同步转发状态
 */

public class ListenerHandler_SyncForward extends ListenerHandler 
{

	public ListenerHandler_SyncForward(Activity activity, SendMessageViewHelp help, int whichTask) {
		super(activity, help, whichTask);
	}

	@Override
	public void excute()
	{
		// The icon follows the new value, so the selected image means forwarding is on.
		help.getElem().syncForward = !help.getElem().syncForward;
		if (help.getElem().syncForward) {
			help.getView().sync_forward_image.setBackgroundResource(R.drawable.send_sync_selected);
        } else {
            help.getView().sync_forward_image.setBackgroundResource(R.drawable.send_sync);
        }
	}

	@Override
	public void callBack(final int requestCode, final int resultCode, final Intent data){}
	
}
