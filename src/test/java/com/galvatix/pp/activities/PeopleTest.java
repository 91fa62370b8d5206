package com.galvatix.pp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvatix.pp.R;
import com.galvatix.pp.net.office.sina.SinaOauthWebViewActivity;
import com.galvatix.pp.net.office.tencent.TencentOauthWebViewActivity;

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

/** Profiles with follow and unfollow, the followee and follower lists, contacts, nearby posts. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	private static int serial;
	private AppHost host;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		StubServer.start();
	}

	@After
	public void leave() {
		if (host != null)
			host.close();
	}

	private static String unique(String name) {
		return name + System.nanoTime() % 100000 + serial++;
	}

	/**
	 * A member whose one weibo account is the one named logs in with that account's sign-in page
	 * (so the app holds a working token for it); my home opens from the index page.
	 */
	private void logInToMyHome(String type, String signInName) throws Exception {
		String name = unique("pe");
		PPBackend.Member member = StubServer.pp.addMember(name, name + "@mail.example", "pass123");
		StubServer.pp.bind(member, type, type.equals("sina") ? String.valueOf(StubServer.sina.user(signInName).id)
				: StubServer.tencent.user(signInName).name, "");
		app.getSharedPreferences("navigater", 0).edit().putString("navigaterFlag", "99").commit();
		host = AppHost.launch();
		host.waitFor(PPLoginAndRegisterActivity.class);
		host.click(R.id.login_bt);
		host.waitFor(LoginActivity.class);
		if (type.equals("sina"))
			host.click(R.id.button_login_sina).waitFor(SinaOauthWebViewActivity.class);
		else
			host.click(R.id.button_login_tencent).waitFor(TencentOauthWebViewActivity.class);
		host.signInOnWebPage(signInName);
		host.waitFor(MainMenuActivity.class);
		// the index page's tile, once the page has been laid out
		assertTrue(host.runUntil(() -> host.screenText().contains("[我的首页]"), 8000));
		host.run(500);
		host.tap(host.withText("我的首页"));
	}

	private void waitForText(String text) {
		assertTrue(text + " not in " + host.screenText(), host.runUntil(() -> host.screenText().contains(text), 8000));
	}

	@Test
	public void myInfoShowsTheCountsAndAFolloweeIsUnfollowedAndFollowedAgain() throws Exception {
		String me = unique("me"), lily = unique("lily");
		StubServer.tencent.user(me);
		StubServer.people.tencentUser(lily, "莉莉");
		StubServer.people.tencentFollow(me, lily);
		StubServer.people.tencentFollow(lily, me);
		logInToMyHome("tencent", me);

		host.click(R.id.tab_my_info);
		waitForText("[1] [关注] [0] [微博] [1] [粉丝]");
		host.screenshot(new File("target/people-myinfo.png"));
		host.click(R.id.idol_button);
		host.waitFor(PPIdolsOrFansListActivity.class);
		waitForText("[莉莉]");
		assertTrue(host.screenText().contains("[取消收听]"));

		host.tap(host.withText("莉莉"));
		host.waitFor(PPUserInfoActivity.class);
		waitForText("[莉莉] [取消收听] [1] [关注] [0] [微博] [1] [粉丝]");
		host.click(R.id.add);
		waitForText("[莉莉] [收听]");
		assertFalse(StubServer.people.tencentFollows(me, lily));
		assertEquals(0, StubServer.tencent.user(lily).fans);

		// back on the list, the row shows what the profile did; its own button follows again
		host.click(R.id.btn_menu);
		host.waitFor(PPIdolsOrFansListActivity.class);
		host.tap(host.withText("收听"));
		waitForText("[取消收听]");
		assertTrue(StubServer.people.tencentFollows(me, lily));
		assertEquals(1, StubServer.tencent.user(lily).fans);
	}

	@Test
	public void theFollowerListPagesByCursorAndAFollowerIsFollowedBack() throws Exception {
		String me = unique("me"), bobNick = unique("小明");
		long myId = StubServer.sina.user(me).id;
		String first = unique("fan");
		StubServer.people.sinaFollow(StubServer.sina.user(first).id, myId);
		for (int i = 0; i < 19; i++)
			StubServer.people.sinaFollow(StubServer.sina.user(unique("fan")).id, myId);
		long bob = StubServer.sina.user(bobNick).id;
		StubServer.people.sinaFollow(bob, myId);
		logInToMyHome("sina", me);

		host.click(R.id.tab_my_info);
		waitForText("[0] [关注] [0] [微博] [21] [粉丝]");
		host.click(R.id.fans_button);
		host.waitFor(PPIdolsOrFansListActivity.class);
		waitForText("[" + bobNick + "] [关注]");
		host.screenshot(new File("target/people-fans.png"));
		assertEquals(20, rows());

		// the newest follower is followed back from its row
		host.tap(inRowOf(bobNick, R.id.add));
		waitForText("[" + bobNick + "] [取消关注]");
		assertTrue(StubServer.people.sinaFollows(myId, bob));

		// the next page, by the cursor the first one handed back, brings the first follower
		list().setSelection(list().getCount() - 1);
		host.run(300);
		host.tap(host.withText("更多"));
		assertTrue(host.runUntil(() -> rows() == 21, 8000));
		assertEquals(first, ((com.bean.PPMessage) list().getItemAtPosition(21)).getUser().getNick());
		assertTrue(host.screenText().contains("[没有更多了]"));
	}

	private android.widget.ListView list() {
		return (android.widget.ListView) host.top().findViewById(R.id.list);
	}

	/** The list's rows, less its header and footer. */
	private int rows() {
		return list().getAdapter().getCount() - list().getHeaderViewsCount() - list().getFooterViewsCount();
	}

	/** The view with the id in the list row that shows the text. */
	private android.view.View inRowOf(String text, int id) {
		android.view.View v = host.withText(text);
		while (v.findViewById(id) == null)
			v = (android.view.View) v.getParent();
		return v.findViewById(id);
	}
}
