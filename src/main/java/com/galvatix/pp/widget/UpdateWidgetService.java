/*
 * On every start, advances the widget by one message and pushes it to all instances. It then sets
 * a one-shot wake-up alarm that restarts this service ten seconds later, so the shown message
 * keeps cycling.
 */
package com.galvatix.pp.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

public class UpdateWidgetService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		
		AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(this);
			RemoteViews views = MyWidget.contentTask(this,true);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
					this, MyWidget.class));
	
			appWidgetManager.updateAppWidget(appWidgetIds, views);
		

		long curMill = System.currentTimeMillis();
		// 10,000 ms, measured from when onStart runs, so each interval stretches by however long
		// the update took.
		long nextTime = 1000 * 10;
		PendingIntent pendingIntent = PendingIntent.getService(this,
				MyWidget.downTag, intent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, curMill + nextTime,
				pendingIntent);
	}

	

}
