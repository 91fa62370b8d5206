/*
 * Drives the app under Robolectric against the stub server to check private messaging for a
 * Tencent account, plus the notice a Sina account gets. Each test seeds users and messages on the
 * stub server first. openPrivateMessages then creates a PP member bound to the chosen weibo
 * account, signs in through that account's web page and taps the private-message tile on the index
 * page. Assertions pair what the screen shows with what the stub server now stores, through
 * texts(). The host field is set during sign-in and closed after each test.
 */
package com.galvatix.pp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvatix.pp.R;
import com.galvatix.pp.net.office.sina.SinaOauthWebViewActivity;
import com.galvatix.pp.net.office.tencent.TencentOauthWebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import apphost.AppHost;
import stubserver.PPBackend;
import stubserver.People;
import stubserver.StubServer;

/** Tencent private messages: the conversation list, a conversation, the friend picker; Sina's notice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PrivateMessageTest {

	/**
	 * Appended by unique so that two names made in the same run always differ, even if their
	 * nanoTime remainders match; it is static, so it keeps counting across the tests of one class
	 * run.
	 */
	private static int serial;
	private AppHost host;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		// Started before every test, because each test seeds data on the stub server before the
		// app is launched.
		StubServer.start();
	}

	@After
	public void leave() {
		// host is still null if a test fails before openPrivateMessages launches the app, so the
		// close is guarded.
		if (host != null)
			host.close();
	}

	private static String unique(String name) {
		// For example, "pm" with a nanoTime remainder of 4217 and serial 3 gives "pm42173"; the
		// remainder keeps names short, and serial separates calls within one run.
		return name + System.nanoTime() % 100000 + serial++;
	}

	/** Signs in with the weibo account's own page and opens the private messages from the index page. */
	private void openPrivateMessages(String type, String signInName) throws Exception {
		String name = unique("pm");
		PPBackend.Member member = StubServer.pp.addMember(name, name + "@mail.example", "pass123");
		// Sina bindings are keyed by the stub Sina user's numeric id and Tencent bindings by the
		// user's name; the last argument is passed empty here.
		StubServer.pp.bind(member, type, type.equals("sina") ? String.valueOf(StubServer.sina.user(signInName).id)
				: StubServer.tencent.user(signInName).name, "");
		// Written with commit rather than apply so the preference is stored before AppHost.launch
		// starts the app.
		app.getSharedPreferences("navigater", 0).edit().putString("navigaterFlag", "99").commit();
		host = AppHost.launch();
		// The login button of the first screen leads to LoginActivity, where the account type
		// picks which OAuth web page opens.
		host.waitFor(PPLoginAndRegisterActivity.class);
		host.click(R.id.login_bt);
		host.waitFor(LoginActivity.class);
		if (type.equals("sina"))
			host.click(R.id.button_login_sina).waitFor(SinaOauthWebViewActivity.class);
		else
			host.click(R.id.button_login_tencent).waitFor(TencentOauthWebViewActivity.class);
		// Signs in as the same user name the member was bound to above.
		host.signInOnWebPage(signInName);
		host.waitFor(MainMenuActivity.class);
		// the index page's tile, once the page has been laid out
		assertTrue(host.runUntil(() -> host.screenText().contains("[我的首页]"), 8000));
		// Runs the app a further 500 ms after the tile text appears, before tapping it.
		host.run(500);
		host.tap(host.withText("私信"));
	}

	private void waitForText(String text) {
		// The failure message is built before runUntil starts, so it shows the screen as it was
		// before the wait.
		assertTrue(text + " not in " + host.screenText(), host.runUntil(() -> host.screenText().contains(text), 8000));
	}

	/**
	 * Flattens messages to "from>to:text" so that a whole stored list can be compared with one
	 * assertEquals, in stored order; a message from lily to me reading "你好" becomes
	 * "lily…>me…:你好".
	 */
	private static List<String> texts(List<People.PrivateMessage> messages) {
		List<String> list = new ArrayList<>();
		for (People.PrivateMessage m : messages)
			list.add(m.from + ">" + m.to + ":" + m.text);
		return list;
	}

	@Test
	public void aConversationIsReadAnsweredAndItsMessagesDeleted() throws Exception {
		String me = unique("me"), lily = unique("lily"), bob = unique("bob");
		StubServer.tencent.user(me);
		StubServer.people.tencentUser(lily, "莉莉");
		StubServer.people.tencentUser(bob, "小波");
		// The message to bob is sent before lily's, so lily's conversation is the later one and
		// should head the list.
		StubServer.people.sendPrivate(me, bob, "明天见");
		StubServer.people.sendPrivate(lily, me, "你好");
		openPrivateMessages("tencent", me);

		// one row for each partner, the latest conversation first
		waitForText("[莉莉]");
		String list = host.screenText();
		// Order is checked by position in the screen text: "[你好]" must be present and must come
		// before "[明天见]".
		assertTrue(list, list.indexOf("[你好]") >= 0 && list.indexOf("[你好]") < list.indexOf("[明天见]"));

		host.tap(host.withText("莉莉"));
		host.waitFor(PrivateSendMessageActivity.class);
		waitForText("[返回] [莉莉] [莉莉]");
		waitForText("[你好]");
		host.type(R.id.edit_private, "收到，谢谢");
		host.click(R.id.send_private);
		// Success is read from the latest toast, polled for up to 8 seconds.
		assertTrue(host.runUntil(() -> "私信发送成功".equals(AppHost.latestToast()), 8000));
		waitForText("[你好]");
		waitForText("[收到，谢谢]");
		// My stored messages keep send order, with the reply appended last.
		assertEquals(List.of(me + ">" + bob + ":明天见", lily + ">" + me + ":你好", me + ">" + lily + ":收到，谢谢"),
				texts(StubServer.people.privateMessagesOf(me)));

		// one message deleted: gone for me, still there for her
		host.longPress(host.withText("你好"));
		host.clickText("删除");
		assertTrue(host.runUntil(() -> !host.screenText().contains("[你好]"), 8000));
		assertEquals(List.of(me + ">" + bob + ":明天见", me + ">" + lily + ":收到，谢谢"),
				texts(StubServer.people.privateMessagesOf(me)));
		// Lily keeps both her message and my reply, so the delete removed the message only on my
		// side.
		assertEquals(2, StubServer.people.privateMessagesOf(lily).size());

		// the whole conversation, from the title bar's button
		host.click(R.id.btn_function);
		host.clickText("确定");
		assertTrue(host.runUntil(() -> StubServer.people.privateMessagesOf(me).size() == 1, 8000));
		assertTrue(!host.screenText().contains("收到，谢谢"));
	}

	@Test
	public void aConversationIsDeletedFromTheList() throws Exception {
		String me = unique("me"), lily = unique("lily"), bob = unique("bob");
		StubServer.tencent.user(me);
		StubServer.people.tencentUser(lily, "莉莉");
		StubServer.people.tencentUser(bob, "小波");
		StubServer.people.sendPrivate(lily, me, "你好");
		// My reply is the latest message in lily's conversation, so her row shows "嗯".
		StubServer.people.sendPrivate(me, lily, "嗯");
		StubServer.people.sendPrivate(bob, me, "在吗");
		openPrivateMessages("tencent", me);
		waitForText("[小波]");

		// her conversation's row shows its latest message, the one I sent, under her name
		assertTrue(host.screenText(), host.screenText().contains("[莉莉]"));
		// The row is long-pressed by its latest message text, which brings up the option to delete
		// everything with that partner.
		host.longPress(host.withText("嗯"));
		host.clickText("删除和TA的全部私信");
		assertTrue(host.runUntil(() -> !host.screenText().contains("[嗯]"), 8000));
		// The list lives in the main menu, so after the delete the top activity is still
		// MainMenuActivity.
		assertTrue(host.top() instanceof MainMenuActivity);
		// Both messages with lily are gone from my store; bob's message is untouched.
		assertEquals(List.of(bob + ">" + me + ":在吗"), texts(StubServer.people.privateMessagesOf(me)));
	}

	@Test
	public void aMutualFriendIsPickedByNickToWriteTo() throws Exception {
		String me = unique("me"), lily = unique("lily"), lei = unique("lei"), fan = unique("fan");
		StubServer.tencent.user(me);
		StubServer.people.tencentUser(lily, "莉莉");
		StubServer.people.tencentUser(lei, "李雷");
		StubServer.people.tencentUser(fan, "只关注我");
		for (String friend : new String[] { lily, lei }) {
			StubServer.people.tencentFollow(me, friend);
			StubServer.people.tencentFollow(friend, me);
		}
		StubServer.people.tencentFollow(fan, me);
		openPrivateMessages("tencent", me);
		// Waiting for the empty-list notice ensures the list has loaded before right_btn is
		// clicked.
		waitForText("暂无私信");

		host.click(R.id.right_btn);
		host.waitFor(PrivateMessageFriendListActivity.class);
		waitForText("[李雷]");
		assertTrue(host.screenText().contains("[莉莉]"));
		assertTrue(!host.screenText().contains("只关注我"));
		// the list is kept on the device; its refresh button asks the server again
		String mei = unique("mei");
		StubServer.people.tencentUser(mei, "韩梅梅");
		StubServer.people.tencentFollow(me, mei);
		StubServer.people.tencentFollow(mei, me);
		host.click(R.id.right_btn);
		waitForText("[韩梅梅]");
		android.widget.ListView friends = (android.widget.ListView) host.top().findViewById(R.id.fireng_listview);
		// Adapter rows minus footer views: lily, lei and mei make 3, with fan left out.
		assertEquals(3, friends.getAdapter().getCount() - friends.getFooterViewsCount());
		// Typing into the search box narrows the list; after a 100 ms run, lei's row must be gone.
		host.type(R.id.searchedittext, "莉");
		host.run(100);
		assertTrue(!host.screenText().contains("[李雷]"));

		host.tap(host.withText("莉莉"));
		host.waitFor(PrivateSendMessageActivity.class);
		host.type(R.id.edit_private, "周末有空吗");
		host.click(R.id.send_private);
		assertTrue(host.runUntil(() -> "私信发送成功".equals(AppHost.latestToast()), 8000));
		// Checked on lily's store: her only message is the one just sent from me.
		assertEquals(List.of(me + ">" + lily + ":周末有空吗"), texts(StubServer.people.privateMessagesOf(lily)));
		// the picker has closed: back leads to the list, which now holds the conversation
		host.click(R.id.btn_menu);
		host.waitFor(MainMenuActivity.class);
	}

	@Test
	public void newMessagesComeWithAPullAndBlankOrOverlongTextIsNotSent() throws Exception {
		String me = unique("me"), lily = unique("lily"), bob = unique("bob");
		StubServer.tencent.user(me);
		StubServer.people.tencentUser(lily, "莉莉");
		StubServer.people.tencentUser(bob, "小波");
		StubServer.people.sendPrivate(bob, me, "在吗");
		openPrivateMessages("tencent", me);
		waitForText("[小波]");

		// the list shows what is stored on the device until it is pulled
		StubServer.people.sendPrivate(lily, me, "你好");
		android.widget.ListView list = (android.widget.ListView) host.top().findViewById(R.id.lv_show_info);
		// The pull is made only once the list is scrolled to its top row.
		assertTrue(host.runUntil(() -> list.getFirstVisiblePosition() == 0, 3000));
		host.pullDown(list);
		waitForText("[莉莉]");

		host.tap(host.withText("莉莉"));
		host.waitFor(PrivateSendMessageActivity.class);
		host.type(R.id.edit_private, "   ");
		host.click(R.id.send_private);
		// A blank entry is refused with a toast that is checked at once, without polling.
		assertEquals("输入的内容不能为空！", AppHost.latestToast());
		// 141 characters is one over the limit and is refused; 140 is accepted and sent, so the
		// limit includes 140.
		host.type(R.id.edit_private, "字".repeat(141));
		host.click(R.id.send_private);
		assertEquals("输入的内容不能超过140个汉字！", AppHost.latestToast());
		host.type(R.id.edit_private, "字".repeat(140));
		host.click(R.id.send_private);
		assertTrue(host.runUntil(() -> "私信发送成功".equals(AppHost.latestToast()), 8000));
		// The stored list holds only the 140-character message as new, so the blank and overlong
		// attempts never reached the server.
		assertEquals(List.of(bob + ">" + me + ":在吗", lily + ">" + me + ":你好", me + ">" + lily + ":" + "字".repeat(140)),
				texts(StubServer.people.privateMessagesOf(me)));
	}

	@Test
	public void sinaAccountsAreToldPrivateMessagesAreNotSupported() throws Exception {
		// A Sina-bound member gets a notice instead of a list; no messages are seeded for this
		// test.
		openPrivateMessages("sina", unique("sina"));
		waitForText("新浪微博暂不支持私信");
	}
}
