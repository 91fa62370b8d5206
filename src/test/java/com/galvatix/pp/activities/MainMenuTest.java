package com.galvatix.pp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;

import com.galvatix.pp.R;
import com.galvatix.pp.activities.views.PPIndexPageView;
import com.galvatix.pp.activities.views.PPMyHomePageView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.AppHost;
import stubserver.PPBackend;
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
		Context app = RuntimeEnvironment.getApplication();
		PPBackend.Member member = StubServer.pp.addMember(name, name + "@mail.example", "pass123");
		StubServer.pp.bind(member, "sina", String.valueOf(StubServer.sina.user(name + "_sina").id), "");
		StubServer.pp.bind(member, "tencent", StubServer.tencent.user(name + "_qq").name, "");
		app.getSharedPreferences("navigater", 0).edit().putString("navigaterFlag", "99").commit();
		AppHost host = AppHost.launch();
		host.waitFor(PPLoginAndRegisterActivity.class);
		host.click(R.id.login_bt);
		host.waitFor(LoginActivity.class);
		host.type(R.id.actv_user, name).type(R.id.et_password, "pass123").click(R.id.loginSubmit);
		host.waitFor(MainMenuActivity.class);
		host.run(300);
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
		host.click(R.id.tab_home);
		assertTrue(host.runUntil(() -> host.screenText().contains("暂无微博"), 5000));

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

	private static View withText(View v, String text) {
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
	}
}
