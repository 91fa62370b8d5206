/*
 * Checks every hour whether the user should get a notification asking them to come back, and sends
 * it once the stored last-use time is seven days or more in the past. The first check runs one
 * second after the service is created. The Timer thread only reads the UnUseRemindConfig flag and
 * posts a message. The Handler, built with the service object, does the time check, the
 * notification and the self-stop. Stopping the service leads to onDestroy, which cancels the
 * timer.
 */
package com.galvatix.pp.service.unUseRemindModel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.galvatix.pp.R;
import com.galvatix.pp.activities.WelcomeActivity;
import com.galvatix.pp.config.UnUseRemindConfig;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户7天不使用皮皮精灵后，发送Notification提示用户使用皮皮精灵
 *
 */
public class UnUseRemindService extends Service {
    /**
     * A fixed id is shared by sendNotification and clearNotification, so a new reminder replaces
     * an older one and clearNotification removes it.
     */
    private static final int UnUseRemindServiceId = 919;
    private Timer mTimer;
    private TimerTask timerTask;
    /**
     * The first run fires after 1 000 ms, and later runs repeat every 3 600 000 ms, which is one
     * hour.
     */
    private final int delay = 1 * 1000;
    private final int period = 60 * 60 * 1000;
    @Override
    public void onCreate() {
        super.onCreate();
        startTask();
    }

    /**
     * The flag is passed in arg1 rather than acted on here, so the notification and stopService
     * run on the Handler's thread, not on the Timer's thread.
     */
    private void startTask() {
        mTimer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                if(UnUseRemindConfig.getNeed(UnUseRemindService.this)){
                    msg.arg1 = 1;
                }else{
                    msg.arg1 = 2;
                }
                handler.sendMessage(msg);
            }
        };
        mTimer.schedule(timerTask, delay, period);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * This keeps any further hourly run from posting to the handler after the service is gone;
     * purge drops the cancelled task from the timer queue.
     */
    @Override
    public void onDestroy() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);

    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // arg1 1 means a reminder is still needed, so the idle time is checked; 2 means no
            // reminder is needed, so the service stops at once.
            switch (msg.arg1) {
                case 1:
                    long lastTime = UnUseRemindConfig.getLastTime(UnUseRemindService.this);
                    // 7 * 24 * 60 * 60 * 1000 is 604 800 000 ms, which fits in an int. Below that,
                    // nothing happens and the next hourly run checks again.
                    if (System.currentTimeMillis() - lastTime >= 7 * 24 * 60 * 60 * 1000) {
                        sendNotification(UnUseRemindService.this);
                        UnUseRemindConfig.saveNeed(UnUseRemindService.this);
                        Intent service = new Intent();
                        service.setClass(UnUseRemindService.this, UnUseRemindService.class);
                        getApplicationContext().stopService(service);
                    }
                    break;
                case 2:
                    Intent service = new Intent();
                    service.setClass(UnUseRemindService.this, UnUseRemindService.class);
                    getApplicationContext().stopService(service);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The green LED blinks 300 ms on and 1000 ms off, the default sound plays, and a tap clears
     * the notification and opens WelcomeActivity in a new task, clearing any activities above it.
     */
    public static void sendNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.icon, "您很久没有使用皮皮精灵了", System.currentTimeMillis());
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(context, "尊敬的皮皮用户", "您很久没有使用皮皮精灵了", contentIntent);
        nm.notify(UnUseRemindServiceId, notification);
    }

    public static void clearNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(UnUseRemindServiceId);
    }
}
