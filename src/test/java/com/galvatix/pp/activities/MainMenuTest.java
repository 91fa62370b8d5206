package com.galvatix.pp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.PPCategory;
import com.bean.PPUser;
import com.bean.UnReadMessage;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.contentLibraryGroup.ContentLibraryTypeDeatilActivity;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendCopyWeiBoActivity;
import com.galvatix.pp.activities.views.PPContentLibraryManagerView;
import com.galvatix.pp.activities.views.PPIndexPageView;
import com.galvatix.pp.activities.views.PPMessageNotificationSettingsView;
import com.galvatix.pp.activities.views.PPMyHomePageView;
import com.galvatix.pp.activities.views.PPSettingsView;
import com.galvatix.pp.config.MessageNotificationConfig;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.config.UnUseRemindConfig;
import com.galvatix.pp.service.pushModel.PushService;
import com.galvatix.pp.service.unUseRemindModel.UnUseRemindService;
import com.galvatix.pp.widget.MyWidget;
import com.galvatix.pp.widget.WidgetConfigActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import apphost.AppHost;
import stubserver.PPBackend;
import stubserver.Remind;
import stubserver.StubServer;

/** The main menu: its slider, the index page and its tiles, my home's tabs, the Back and Menu keys. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	private static int serial;
	private AppHost host;

	@Before
	public void server() throws Exception {
		StubServer.start();
	}

	@After
	public void leave() {
		if (host != null)
			host.close();
	}

	/**
	 * A new member with a Sina and a Tencent account (named after it, _sina and _qq) logs in with
	 * its password and reaches the main menu.
	 */
	static AppHost logIn(String name) {
		PPBackend.Member member = StubServer.pp.addMember(name, name + "@mail.example", "pass123");
		StubServer.pp.bind(member, "sina", String.valueOf(StubServer.sina.user(name + "_sina").id), "");
		StubServer.pp.bind(member, "tencent", StubServer.tencent.user(name + "_qq").name, "");
		return logInAs(name);
	}

	/** The member (password pass123) logs in and reaches the main menu. */
	static AppHost logInAs(String name) {
		RuntimeEnvironment.getApplication().getSharedPreferences("navigater", 0).edit().putString("navigaterFlag", "99")
				.commit();
		AppHost host = AppHost.launch();
		host.waitFor(PPLoginAndRegisterActivity.class);
		host.click(R.id.login_bt);
		host.waitFor(LoginActivity.class);
		host.type(R.id.actv_user, name).type(R.id.et_password, "pass123").click(R.id.loginSubmit);
		host.waitFor(MainMenuActivity.class);
		host.run(300);
		// the menu comes back as it was left (a static of the process, which tests share): close it
		if (host.top().findViewById(R.id.scrollView).getScrollX() == 0)
			host.click(R.id.btn_menu).run(300);
		return host;
	}

	static String unique(String name) {
		return name + System.nanoTime() % 100000 + serial++;
	}

	private void logIn() {
		host = logIn(unique("mm"));
	}

	/** The page the main menu shows now. */
	private View page() {
		return ((ViewGroup) host.top().findViewById(R.id.viewWrapper)).getChildAt(0);
	}

	private boolean menuShown() {
		return host.top().findViewById(R.id.scrollView).getScrollX() == 0;
	}

	@Test
	public void theIndexAndTheSliderOpenMyHomeWhoseTabsSwitch() throws Exception {
		logIn();
		assertTrue(page() instanceof PPIndexPageView);
		assertTrue(host.screenText().contains("[我的首页] [提到我的] [私信] [转发] [我的发布] [话题追踪] [我的图片库] [离线下载]"));
		assertTrue(!menuShown());

		host.click(R.id.btn_menu);
		assertTrue(host.runUntil(this::menuShown, 3000));
		host.click(R.id.button11);
		assertTrue(host.runUntil(() -> !menuShown(), 3000));
		assertTrue(page() instanceof PPMyHomePageView);
		assertTrue(host.runUntil(() -> host.screenText().contains("暂无微博"), 5000));
		host.click(R.id.tab_mention);
		assertTrue(host.screenText().contains("[提到我的] [评论] [私信]"));
		host.click(R.id.tab_my_info);
		assertTrue(host.runUntil(() -> host.screenText().contains("[关注]"), 5000));
		host.click(R.id.tab_home);
		assertTrue(host.runUntil(() -> host.screenText().contains("暂无微博"), 5000));

		// the other pages of the slider
		host.click(R.id.btn_menu).click(R.id.button5);
		assertTrue(page() instanceof PPContentLibraryManagerView);
		host.click(R.id.btn_menu).click(R.id.button6);
		assertTrue(page() instanceof PPSettingsView);

		// back on the index, its tile opens my home on that tab
		host.click(R.id.btn_menu).click(R.id.button10);
		assertTrue(host.runUntil(() -> page() instanceof PPIndexPageView, 3000));
		host.tap(host.withText("提到我的"));
		assertTrue(page() instanceof PPMyHomePageView);
		assertTrue(host.screenText().contains("[提到我的] [评论] [私信]"));
		host.screenshot(new File("target/myhome.png"));
	}

	@Test
	public void backAndMenuKeysMoveBetweenPagesAndTheMenuThenExitAsksFirst() throws Exception {
		logIn();
		Context app = RuntimeEnvironment.getApplication();
		MainMenuActivity menu = (MainMenuActivity) host.top();
		SQLiteDatabase db = app.openOrCreateDatabase("pp_weibo.db", 0, null);
		for (long t = 1; t <= 22; t++)
			db.execSQL("insert into wei_messages (uid, wid, timestamp) values (?, ?, ?)", new Object[] { "u1", t, t });

		// the Menu key toggles the slider
		menu.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertTrue(host.runUntil(this::menuShown, 3000));
		menu.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertTrue(host.runUntil(() -> !menuShown(), 3000));

		// Back off the index page fades back to it; on the index it opens the menu
		host.click(R.id.btn_menu).click(R.id.button11);
		assertTrue(host.runUntil(() -> page() instanceof PPMyHomePageView && !menuShown(), 3000));
		host.back();
		assertTrue(host.runUntil(() -> page() instanceof PPIndexPageView, 3000));
		assertTrue(!menuShown());
		host.back();
		assertTrue(host.runUntil(this::menuShown, 3000));

		// with the menu open Back asks before leaving: cancel keeps the app
		host.back();
		assertTrue(host.screenText().contains("确定要退出皮皮精灵吗？"));
		host.click(android.R.id.button2);
		assertTrue(!menu.isFinishing());
		host.back();
		// the exit ends the process (System.exit): here it is stopped there, after the screen is
		// finished and the home timeline is cut down to its newest 20 messages
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			host.click(android.R.id.button1);
		} catch (SecurityException e) {
			assertEquals("exit 1", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue(menu.isFinishing());
		MainMenuActivity.isMenuShowing = false; // went with the process
		Cursor c = db.rawQuery("select count(*), min(timestamp) from wei_messages", null);
		c.moveToFirst();
		assertEquals(20, c.getInt(0));
		assertEquals(3, c.getInt(1));
		c.close();
	}

	/** Picks the account of that nick in the account switcher of the page's title bar. */
	private void switchAccount(String nick) {
		host.click(R.id.accountsView);
		View list = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		View row = (View) withText(list, nick).getParent();
		row.findViewById(R.id.head).performClick();
		host.run(100);
	}

	static View withText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View w = withText(((ViewGroup) v).getChildAt(i), text);
				if (w != null)
					return w;
			}
		return null;
	}

	@Test
	public void theIndexKeepsEachAccountsOrderOfTiles() {
		String name = unique("ix");
		host = logIn(name);
		String defaults = "[我的首页] [提到我的] [私信] [转发]";
		assertTrue(host.screenText().contains(defaults));
		host.drag(host.withText("我的首页"), host.withText("私信"));
		String moved = "[提到我的] [私信] [我的首页] [转发]";
		assertTrue(host.screenText(), host.screenText().contains(moved));
		// the long press left the tiles in edit mode, where they do not open; Back ends it
		host.tap(host.withText("我的首页"));
		assertTrue(page() instanceof PPIndexPageView);
		host.back();
		assertTrue(!menuShown());
		host.tap(host.withText("我的首页"));
		assertTrue(page() instanceof PPMyHomePageView);
		host.back();
		assertTrue(host.runUntil(() -> page() instanceof PPIndexPageView, 3000));

		switchAccount(name + "_sina");
		assertTrue(host.screenText().contains(defaults));
		switchAccount(name + "_qq");
		assertTrue(host.screenText().contains(moved));
		host.close();
		host = AppHost.launch();
		host.waitFor(MainMenuActivity.class);
		assertTrue(host.screenText().contains(moved));
		// a tile moved is kept when the app is left from the index page itself
		host.run(500);
		host.drag(host.withText("转发"), host.withText("提到我的"));
		host.close();
		host = AppHost.launch();
		host.waitFor(MainMenuActivity.class);
		assertTrue(host.screenText(), host.screenText().contains("[转发] [提到我的] [私信] [我的首页]"));
	}

	@Test
	public void unreadCountsAreNoticedWithinEachAccountsSettingsAndShownOnMyHome() {
		Context app = RuntimeEnvironment.getApplication();
		String name = unique("un");
		PPBackend.Member member = StubServer.pp.addMember(name, name + "@mail.example", "pass123");
		String off = String.valueOf(StubServer.sina.user(name + "_off").id);
		String late = String.valueOf(StubServer.sina.user(name + "_late").id);
		String on = String.valueOf(StubServer.sina.user(name + "_on").id);
		String qq = StubServer.tencent.user(name + "_qq").name;
		StubServer.pp.bind(member, "sina", off, StubServer.sina.signIn(name + "_off"));
		StubServer.pp.bind(member, "sina", late, StubServer.sina.signIn(name + "_late"));
		StubServer.pp.bind(member, "sina", on, StubServer.sina.signIn(name + "_on"));
		String[] token = StubServer.tencent.signIn(name + "_qq");
		StubServer.pp.bind(member, "tencent", qq, token[0]).secret = token[1];
		StubServer.remind.of(off).mentions = 3;
		StubServer.remind.of(late).mentions = 3;
		StubServer.remind.of(on).mentions = 5;
		Remind.Counts counts = StubServer.remind.of(qq);
		counts.home = 4;
		counts.mentions = 1;
		counts.privates = 2;

		// one account's notices are off, another's hours are later today
		host = logInAs(name);
		MessageNotificationConfig.initConfig();
		for (PPUser u : ProjectAccountHelp.getBindAccountList(app))
			if (u.getAccount().equals(off))
				MessageNotificationConfig.setUserConfig(u, "notifyOpen", "0");
			else if (u.getAccount().equals(late)) {
				int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				MessageNotificationConfig.setUserConfig(u, "time", (h + 2) % 24 + ":00," + (h + 3) % 24 + ":00");
			}
		List<String> polled = new ArrayList<>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				polled.add(((UnReadMessage) intent.getParcelableExtra("unReadMessage")).getAccount());
			}
		}, new IntentFilter("com.galvatix.pp.unReadMessage"));

		ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// one notice for each account
		assertTrue(host.runUntil(() -> notices.getNotification(qq, 920) != null && notices.getNotification(on, 920) != null, 25000));
		host.run(1000);
		assertEquals(List.of(on, qq), polled.stream().sorted().collect(java.util.stream.Collectors.toList()));
		Notification onNotice = notices.getNotification(on, 920);
		assertEquals(name + "_on(新浪)", shadowOf(onNotice).getContentTitle().toString());
		Notification notice = notices.getNotification(qq, 920);
		assertEquals(name + "_qq(腾讯)", shadowOf(notice).getContentTitle().toString());
		assertEquals("1条@我的微博 2条新私信", shadowOf(notice).getContentText().toString());

		// the notice opens my home on that account, its tabs show the counts; each tab clears its own
		host.open(notice.contentIntent);
		assertTrue(page() instanceof PPMyHomePageView);
		assertEquals(qq, ProjectAccountHelp.getHomeAccount(app).getAccount());
		assertEquals(null, notices.getNotification(on, 920)); // opening one clears them all
		TextView mentions = (TextView) host.top().findViewById(R.id.unread_mentions);
		assertEquals("3", mentions.getText().toString());
		assertTrue(mentions.isShown());
		assertTrue(host.runUntil(() -> counts.home == 0, 5000));
		assertTrue(host.runUntil(() -> !host.top().findViewById(R.id.unread_home).isShown(), 5000));
		assertTrue(mentions.isShown());
		host.click(R.id.tab_mention);
		assertTrue(host.runUntil(() -> !mentions.isShown(), 5000));
		// the other notice opens my home on its own account
		host.open(onNotice.contentIntent);
		assertEquals(on, ProjectAccountHelp.getHomeAccount(app).getAccount());
	}

	@Test
	public void aWeekUnusedBringsOneReminderThatOpensTheApp() {
		Context app = RuntimeEnvironment.getApplication();
		logIn();
		assertTrue(host.service(UnUseRemindService.class) != null);
		long used = UnUseRemindConfig.getLastTime(app);
		assertTrue(System.currentTimeMillis() - used < 60000);
		host.close();
		assertEquals(null, host.service(UnUseRemindService.class));

		// a week and a day later the system starts the (sticky) service again
		app.getSharedPreferences("unUseRemindTag", 0).edit().putLong("lastTime", used - 8L * 24 * 3600 * 1000).commit();
		ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		ServiceController<UnUseRemindService> service = Robolectric.buildService(UnUseRemindService.class).create();
		assertTrue(host.runUntil(() -> notices.getNotification(919) != null, 5000));
		Notification notice = notices.getNotification(919);
		assertEquals("您很久没有使用皮皮精灵了", notice.tickerText.toString());
		assertFalse(UnUseRemindConfig.getNeed(app));
		service.destroy();

		// once reminded, a restart stays quiet
		service = Robolectric.buildService(UnUseRemindService.class).create();
		host.run(1500);
		assertSame(notice, notices.getNotification(919));
		service.destroy();

		// the notice opens the app, which clears it and counts the use
		host.open(notice.contentIntent);
		host.waitFor(MainMenuActivity.class);
		assertEquals(null, notices.getNotification(919));
		assertTrue(UnUseRemindConfig.getNeed(app));
	}

	private static int position(ListView list, String category) {
		for (int i = 0; i < list.getCount(); i++)
			if (category.equals(((PPCategory) list.getItemAtPosition(i)).getName()))
				return i;
		throw new AssertionError("no category " + category);
	}

	@Test
	public void theWidgetShowsTheChosenCategoryStepsThroughItAndOpensTheApp() {
		Context app = RuntimeEnvironment.getApplication();
		logIn();
		// settings open the widget's category list
		host.click(R.id.btn_menu).click(R.id.button6).click(R.id.widget_setting);
		host.waitFor(WidgetConfigActivity.class);
		assertTrue(host.runUntil(() -> host.screenText().contains("[星座物语]"), 5000));
		host.clickItem(R.id.list, position((ListView) host.top().findViewById(R.id.list), "星座物语"));
		host.click(R.id.btn_function);
		host.waitFor(MainMenuActivity.class);
		assertEquals(4, WidgetConfigActivity.getContentTypeTag(app));

		// the user puts the widget on the home screen, and the launcher asks for its category
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(MyWidget.class, R.layout.widgetlayout);
		host.open(PendingIntent.getActivity(app, 0, new Intent(app, WidgetConfigActivity.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id), PendingIntent.FLAG_IMMUTABLE));
		host.waitFor(WidgetConfigActivity.class);
		assertTrue(host.runUntil(() -> host.screenText().contains("[生活百科]"), 5000));
		host.clickItem(R.id.list, position((ListView) host.top().findViewById(R.id.list), "生活百科"));
		host.click(R.id.btn_function);
		host.waitFor(MainMenuActivity.class);
		assertEquals(7, WidgetConfigActivity.getContentTypeTag(app));

		// it shows the category's items; up and down step through them
		TextView text = (TextView) widgets.getViewFor(id).findViewById(R.id.content_textview);
		List<String> items = List.of("切洋葱前把刀放进冷水里，眼睛会舒服一些。", "衣服上的圆珠笔印，用一点酒精就能擦掉。");
		assertTrue(text.getText().toString(), host.runUntil(() -> items.contains(text.getText().toString()), 25000));
		// (the widget also steps on by itself every 10 s: not while the buttons are tried)
		ShadowAlarmManager.ScheduledAlarm refresh = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
		if (refresh != null && refresh.getTriggerAtMs() - System.currentTimeMillis() < 3000)
			host.run(refresh.getTriggerAtMs() - System.currentTimeMillis() + 1000);
		String first = text.getText().toString();
		tapWidget(PendingIntent.getBroadcast(app, MyWidget.downTag, new Intent(app, MyWidget.class).setAction("DOWN"),
				PendingIntent.FLAG_NO_CREATE));
		assertTrue(host.runUntil(() -> !first.equals(text.getText().toString()), 1000));
		tapWidget(PendingIntent.getBroadcast(app, MyWidget.upTag, new Intent(app, MyWidget.class).setAction("UP"),
				PendingIntent.FLAG_NO_CREATE));
		assertTrue(host.runUntil(() -> first.equals(text.getText().toString()), 1000));

		// its text opens the app's copy-and-send screen with it; its home button opens my home
		String shown = text.getText().toString();
		host.open(PendingIntent.getActivity(app, MyWidget.SENDCONTENT, new Intent(app, WelcomeActivity.class),
				PendingIntent.FLAG_NO_CREATE));
		host.waitFor(PPMessageSendCopyWeiBoActivity.class);
		assertTrue(host.screenText().contains("[" + shown + "]"));
		host.back();
		host.withText("取消").performClick(); // not kept as a draft
		host.waitFor(MainMenuActivity.class);
		host.open(PendingIntent.getActivity(app, MyWidget.HOME_TAG, new Intent(app, WelcomeActivity.class),
				PendingIntent.FLAG_NO_CREATE));
		assertTrue(host.runUntil(() -> host.top() instanceof MainMenuActivity && page() instanceof PPMyHomePageView, 10000));
	}

	/**
	 * Taps a button of the widget. Robolectric's widget host does not take the click intents the
	 * widget sets on all its instances (updateAppWidget by ComponentName), so the tap sends the
	 * pending intent the widget made for that button.
	 */
	private void tapWidget(PendingIntent button) {
		try {
			button.send();
		} catch (PendingIntent.CanceledException e) {
			throw new AssertionError(e);
		}
		host.run(50);
	}

	@Test
	public void offlineDownloadFetchesTheChosenCategoriesWhichThenOpenWithoutTheServer() throws Exception {
		logIn();
		host.tap(host.withText("离线下载"));
		host.waitFor(OfflineDownloadActivity.class);
		assertTrue(host.screenText().contains("是否跳转配置界面?"));
		host.click(android.R.id.button1);
		host.waitFor(OfflineDownloadSettingActivity.class);
		ListView categories = (ListView) host.top().findViewById(R.id.listview);
		assertTrue(host.runUntil(() -> categories.getCount() > 0, 5000));
		host.clickItem(R.id.listview, position(categories, "美食工厂"));
		host.clickItem(R.id.listview, position(categories, "星座物语"));
		host.back();
		host.waitFor(MainMenuActivity.class);

		host.tap(host.withText("离线下载"));
		host.waitFor(OfflineDownloadActivity.class);
		if (host.screenText().contains("您没有在wifi网络下"))
			host.click(android.R.id.button1);
		assertTrue(host.screenText(), host.screenText().contains("[美食工厂] [准备下载]"));
		assertTrue(host.screenText().contains("[星座物语] [准备下载]"));

		// while the library answers slowly the download runs on: the cache may not be cleared, and
		// back on its page it is stopped, with nothing fetched
		synchronized (StubServer.pp) {
			host.click(R.id.cancle).run(300);
			assertTrue(host.screenText().contains("[全部停止]"));
			host.back();
			host.waitFor(MainMenuActivity.class);
			host.click(R.id.btn_menu).click(R.id.button6).click(R.id.settings_clearcache);
			assertEquals("离线下载进行中，不能缓存", AppHost.latestToast());
			host.click(R.id.btn_menu).click(R.id.button10);
			host.tap(host.withText("离线下载"));
			host.waitFor(OfflineDownloadActivity.class);
			if (host.screenText().contains("您没有在wifi网络下"))
				host.click(android.R.id.button1);
			assertTrue(host.screenText().contains("[0/2] [全部停止] [美食工厂] [取消] [0%]"));
			host.click(R.id.cancle);
		}
		assertTrue(host.runUntil(() -> "离线下载结束!".equals(AppHost.latestToast()), 5000));
		assertTrue(host.screenText(), host.screenText().contains("[美食工厂] [下载失败]"));
		assertTrue(host.screenText().contains("[下载终止]") && host.screenText().contains("[全部开始]"));
		File pictures = new File(Environment.getExternalStorageDirectory(), "pp/ppdownload");
		assertFalse(new File(pictures, "cake.png").exists());

		// started again: text and pictures of both come down
		ShadowToast.reset();
		host.click(R.id.cancle);
		assertTrue(host.runUntil(() -> host.screenText().contains("[下载完成] [2/2]"), 10000));
		assertTrue(host.screenText().contains("[美食工厂] [下载完成]") && host.screenText().contains("[星座物语] [下载完成]"));
		assertTrue(new File(pictures, "cake.png").length() > 0);
		assertTrue(new File(pictures, "stars.png").length() > 0);

		// a downloaded category opens from what was stored
		StubServer.stop();
		try {
			host.clickItem(R.id.offline_list, 0);
			host.waitFor(ContentLibraryTypeDeatilActivity.class);
			assertTrue(host.screenText(), host.runUntil(() -> host.screenText().contains("周末做了一个草莓蛋糕"), 5000));
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void aPushNoticeOpensThePageItNames() {
		Context app = RuntimeEnvironment.getApplication();
		logIn();
		PPUser sina = ProjectAccountHelp.getUsersByType(app, 1).get(0);
		// a push message for the notification settings arrives
		app.startService(new Intent(app, PushService.class).putExtra("text", "消息提醒可以按帐号设置了")
				.putExtra("ui", MainMenuActivity.VIEW_MESSAGE_NOTIFICATION_SETTINGS));
		ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertTrue(host.runUntil(() -> notices.getNotification(921) != null, 3000));
		Notification notice = notices.getNotification(921);
		assertEquals("消息提醒可以按帐号设置了", shadowOf(notice).getContentText().toString());

		host.open(notice.contentIntent);
		assertTrue(page() instanceof PPMessageNotificationSettingsView);
		assertEquals(null, notices.getNotification(921));
		host.tap(host.withText(sina.getNick()));
		host.waitFor(PPMessageNotificationSettingsActivity.class);
		assertEquals(sina.getNick(), ((TextView) host.top().findViewById(R.id.windowTitle)).getText().toString());
	}
}
