package com.galvatix.pp.service.unReadModel;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时检查未读消息（提到我、评论、私信），由 MainMenuActivity 启动，cleanUsersData 停止。
 * 每次检查交给 UnReadTask，在主线程执行（AsyncGetUnReadMessage 需要在主线程启动）。
 */
public class TaskListService extends Service {
    private Timer mTimer;
    private TimerTask timerTask;
    private final int delay = 10 * 1000;
    private final int period = 3 * 60 * 1000;

    @Override
    public void onCreate() {
        super.onCreate();
        startTask();
    }

    private void startTask() {
        mTimer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        mTimer.schedule(timerTask, delay, period);
    }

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
        handler.removeMessages(0);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            new UnReadTask(TaskListService.this).check();
        }
    };
}
