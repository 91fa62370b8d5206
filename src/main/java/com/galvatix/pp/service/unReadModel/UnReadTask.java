package com.galvatix.pp.service.unReadModel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bean.PPUser;
import com.bean.UnReadMessage;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.MainMenuActivity;
import com.galvatix.pp.config.MessageNotificationConfig;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.tasks.AsyncGetUnReadMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 一次未读消息检查：对消息通知设置中打开了通知、且当前在通知时间段内的帐号，取未读数，
 * 广播给界面（角标），有新的提到我/评论/私信时发通知。通知打开 MainMenuActivity 的我的主页。
 */
public class UnReadTask {
	private static final int UnReadTaskId = 920;

	/** 各帐号最近一次的未读数，随通知一起带给 MainMenuActivity */
	private static LinkedHashMap<String, UnReadMessage> unReadMap = new LinkedHashMap<String, UnReadMessage>();
	/** 各帐号最近一次通知过的计数，计数不变时不重复通知 */
	private static HashMap<String, String> notifiedMap = new HashMap<String, String>();

	private Context mContext;

	public UnReadTask(Context context) {
		mContext = context;
	}

	public void check() {
		// 新绑定的帐号还没有设置时按默认（全部打开、全天）加入
		MessageNotificationConfig.initConfig();
		List<PPUser> users = MessageNotificationConfig.getNotifyUserList();
		for (final PPUser user : users) {
			// 只有新浪和腾讯有未读数接口
			if (user.getType() != 1 && user.getType() != 2) {
				continue;
			}
			final HashMap<String, String> config = MessageNotificationConfig.getUserConfig(user);
			if (config == null || !isInTime(config.get(MessageNotificationConfig.time))) {
				continue;
			}
			// "0" 只查询不清零
			new AsyncGetUnReadMessage(mContext, user, "0", new AsyncGetUnReadMessage.UnReadMessageListener() {

				@Override
				public void getUnReadCountCallBack(HashMap<String, String> map) {
					onUnRead(user, config, map);
				}
			}).execute();
		}
	}

	private void onUnRead(PPUser user, HashMap<String, String> config, HashMap<String, String> map) {
		UnReadMessage message = new UnReadMessage();
		message.setAccount(user.getAccount());
		message.setHome(getCount(map, "home"));
		// 关闭了的类型按 0 处理
		message.setMentions(isOpen(config, MessageNotificationConfig.mention) ? getCount(map, "mentions") : "0");
		message.setComments(isOpen(config, MessageNotificationConfig.comment) ? getCount(map, "comments") : "0");
		message.setPrivateMessageNum(isOpen(config, MessageNotificationConfig.privateMessage) ? getCount(map, "private") : "0");
		unReadMap.put(user.getAccount(), message);

		UnReadTaskBroadcast.sendBroadcast(mContext, message);

		int mentions = Integer.parseInt(message.getMentions());
		int comments = Integer.parseInt(message.getComments());
		int privates = Integer.parseInt(message.getPrivateMessageNum());
		String key = mentions + "," + comments + "," + privates;
		if (mentions + comments + privates == 0) {
			notifiedMap.remove(user.getAccount());
		} else if (!key.equals(notifiedMap.get(user.getAccount()))) {
			notifiedMap.put(user.getAccount(), key);
			sendNotification(user, mentions, comments, privates);
		}
	}

	private void sendNotification(PPUser user, int mentions, int comments, int privates) {
		StringBuilder text = new StringBuilder();
		if (mentions > 0) {
			text.append(mentions).append("条@我的微博 ");
		}
		if (comments > 0) {
			text.append(comments).append("条新评论 ");
		}
		if (privates > 0) {
			text.append(privates).append("条新私信");
		}
		String title = user.getNick() + (user.getType() == 1 ? "(新浪)" : "(腾讯)");

		Intent intent = new Intent(mContext, MainMenuActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("messageShowAccount", user);
		intent.putParcelableArrayListExtra("UNREADMAP", new ArrayList<UnReadMessage>(unReadMap.values()));
		// 每个帐号一个通知（以帐号为tag），各自打开自己帐号的我的主页
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, user.getAccount().hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notification = new Notification.Builder(mContext)
				.setSmallIcon(R.drawable.icon)
				.setTicker(title + ": " + text.toString().trim())
				.setContentTitle(title)
				.setContentText(text.toString().trim())
				.setContentIntent(contentIntent)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis())
				.build();
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(user.getAccount(), UnReadTaskId, notification);
	}

	public static void clearNotification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (PPUser user : ProjectAccountHelp.getBindAccountList(context)) {
			nm.cancel(user.getAccount(), UnReadTaskId);
		}
	}

	private static boolean isOpen(HashMap<String, String> config, String key) {
		return "1".equals(config.get(key));
	}

	private static String getCount(HashMap<String, String> map, String key) {
		String value = map.get(key);
		try {
			return String.valueOf(Integer.parseInt(value));
		} catch (NumberFormatException e) {
			return "0";
		}
	}

	/**
	 * time 形如 "H:MM,H:MM"（开始,结束），结束早于开始时表示跨夜
	 */
	private static boolean isInTime(String time) {
		try {
			String[] arr = time.split(",");
			int start = toMinutes(arr[0]);
			int end = toMinutes(arr[1]);
			Calendar cal = Calendar.getInstance();
			int now = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
			// 开始等于结束时设置界面按全天显示
			if (start == end) {
				return true;
			} else if (start < end) {
				return now >= start && now <= end;
			} else {
				return now >= start || now <= end;
			}
		} catch (Exception e) {
			// 格式不对时按全天处理
			return true;
		}
	}

	private static int toMinutes(String hm) {
		String[] arr = hm.trim().split(":");
		return Integer.parseInt(arr[0]) * 60 + Integer.parseInt(arr[1]);
	}
}
