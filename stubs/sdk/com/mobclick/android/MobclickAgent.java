// Stand-in for the Umeng analytics MobclickAgent: analytics are not collected, so events are dropped.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}
}
