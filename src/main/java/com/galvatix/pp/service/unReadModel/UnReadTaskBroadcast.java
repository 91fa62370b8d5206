package com.galvatix.pp.service.unReadModel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bean.UnReadMessage;

/**
 * 未读消息广播。UnReadTask 每取到一个帐号的未读数就发一次，MainMenuActivity 注册接收后
 * 分发给主页等界面显示角标。
 */
public class UnReadTaskBroadcast extends BroadcastReceiver {
	private static final String ACTION = "com.galvatix.pp.unReadMessage";
	private static final String DATA = "unReadMessage";

	private static UnReadTaskBroadcast receiver;
	private UnReadCallback callback;

	private UnReadTaskBroadcast(UnReadCallback callback) {
		this.callback = callback;
	}

	public static void registerBroadcast(Context context, UnReadCallback callback) {
		receiver = new UnReadTaskBroadcast(callback);
		context.registerReceiver(receiver, new IntentFilter(ACTION));
	}

	public static void unregisterReceiver(Context context) {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	static void sendBroadcast(Context context, UnReadMessage message) {
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(DATA, message);
		context.sendBroadcast(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		UnReadMessage message = intent.getParcelableExtra(DATA);
		if (message != null && callback != null) {
			callback.onUnRead(message);
		}
	}

	public interface UnReadCallback {
		public void onUnRead(UnReadMessage messages);
	}
}
