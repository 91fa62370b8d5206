package com.galvatix.pp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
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
}
