package com.galvatix.pp.service.pushModel;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galvatix.pp.activities.MainMenuActivity;

/**
 * 推送服务。推送消息以启动本服务的 Intent 送达：extra "text" 为通知文字，
 * "ui" 为点击后要打开的界面（MainMenuActivity.VIEW_*，缺省为首页）。
 */
public class PushService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra("text")) {
			PushUtil.showNotification(this, intent.getStringExtra("text"),
					intent.getIntExtra("ui", MainMenuActivity.VIEW_INDEX_PAGE));
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
