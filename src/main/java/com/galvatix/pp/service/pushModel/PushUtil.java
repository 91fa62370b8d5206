package com.galvatix.pp.service.pushModel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.galvatix.pp.R;
import com.galvatix.pp.activities.MainMenuActivity;

/**
 * 推送：启动/停止推送服务，显示推送通知。通知带 int 型 extra "ui"（MainMenuActivity.VIEW_*），
 * 点击后 MainMenuActivity 切换到对应界面。
 */
public class PushUtil {
	private static final int PushNotificationId = 921;

	/**
	 * 开启推送服务
	 */
	public static void startPushService(Context context) {
		Intent service = new Intent();
		service.setClass(context, PushService.class);
		context.startService(service);
	}

	public static void clearNotification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(PushNotificationId);
	}

	/**
	 * 切换/删除用户时调用：清掉已显示的推送并停止推送服务
	 */
	public static void clearPushInfo(Context context) {
		clearNotification(context);
		Intent service = new Intent();
		service.setClass(context, PushService.class);
		context.stopService(service);
	}

	static void showNotification(Context context, String text, int ui) {
		Intent intent = new Intent(context, MainMenuActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("ui", ui);
		PendingIntent contentIntent = PendingIntent.getActivity(context, PushNotificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setTicker(text)
				.setContentTitle(context.getResources().getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(contentIntent)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis())
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(PushNotificationId, notification);
	}
}
