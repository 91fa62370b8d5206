package com.galvatix.pp.tasks;

import android.content.Context;

import com.bean.PPUser;
import com.galvatix.pp.application.MyApplication;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;
import com.galvatix.pp.net.office.sina.OfficeApi_sina;

/**
 * 未读消息清零。markReaded 把主页帐号某一类未读数在服务器上置为已读，这样下一次轮询
 * (TaskListService) 不会再为已经看过的消息发通知或显示角标。
 * 类型沿用腾讯 info/update 的编号：5 首页，6 提到我。
 */
public class UnReadCheckTask {
	private static final int TYPE_HOME = 5;
	private static final int TYPE_MENTIONS = 6;

	private static UnReadCheckTask instance;

	private UnReadCheckTask() {
	}

	public static synchronized UnReadCheckTask getInstance() {
		if (instance == null) {
			instance = new UnReadCheckTask();
		}
		return instance;
	}

	/**
	 * 调用方既有 UI 线程也有后台线程，所以网络请求总是放到新线程里执行
	 */
	public void markReaded(final int type) {
		final Context context = MyApplication.getInstance().getApplicationContext();
		final PPUser user = ProjectAccountHelp.getHomeAccount(context);
		new Thread() {
			@Override
			public void run() {
				try {
					if (user.getType() == 2) {
						// 腾讯：type 不为 "0" 时 op=1，即清零该类计数
						OfficeApi api = OfficeApiFactory.createOfficeApi(user, context);
						api.getUnread(context, user, String.valueOf(type));
					} else if (user.getType() == 1) {
						// 新浪：与 getUnread 读取的字段同名
						String sinaType = null;
						if (type == TYPE_HOME) {
							sinaType = "status";
						} else if (type == TYPE_MENTIONS) {
							sinaType = "mention_status";
						}
						if (sinaType != null) {
							new OfficeApi_sina(context).cleanUnRead(sinaType, user);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
