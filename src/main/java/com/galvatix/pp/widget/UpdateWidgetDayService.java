/*
 * Forces a reload of the widget's message list on every start. It then sets a one-shot wake-up
 * alarm one day later that restarts this service with the same intent, so the reload repeats about
 * once a day.
 */
package com.galvatix.pp.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class UpdateWidgetDayService extends Service {

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }



    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        MyWidget.initContextMessageList(this, true);

        long curMill = System.currentTimeMillis();
        // 1000 * 60 * 60 * 24 is 86,400,000 ms, which fits in an int before it is widened to long.
        long nextTime = 1000 * 60 * 60 * 24; // 新的一天刷新
        try {
            PendingIntent pendingIntent = PendingIntent.getService(this,
                    MyWidget.downLoadTag, intent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, curMill + nextTime,
                    pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

  

}
