package com.galvatix.pp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvatix.pp.R;
import com.galvatix.pp.net.office.sina.SinaOauthWebViewActivity;
import com.galvatix.pp.net.office.tencent.TencentOauthWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import apphost.AppHost;
import stubserver.PPBackend;
import stubserver.StubServer;

/** Profiles with follow and unfollow, the followee and follower lists, contacts, nearby posts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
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
		host.click(R.id.idol_button);
		host.waitFor(PPIdolsOrFansListActivity.class);
		waitForText("[莉莉]");
		assertTrue(host.screenText().contains("[取消收听]"));

		host.tap(host.withText("莉莉"));
		host.waitFor(PPUserInfoActivity.class);
		waitForText("[莉莉] [取消收听] [1] [关注] [0] [微博] [1] [粉丝]");
		// another user's followers: user_fanslist by name
		host.click(R.id.fans_button);
		host.waitFor(PPIdolsOrFansListActivity.class);
		waitForText("[粉丝] [下拉可以刷新] [" + me + "]");
		host.click(R.id.btn_menu);
		host.waitFor(PPUserInfoActivity.class);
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
	public void aNameLinkInAPostOpensThatProfileWhereSinaRefusesPrivateMessages() throws Exception {
		String me = unique("me"), lily = unique("莉莉"), walker = unique("walker");
		StubServer.sina.user(me);
		long lilyId = StubServer.sina.user(lily).id;
		String post = "@" + lily + " 一起来王府井";
		StubServer.sina.posts.add(String.valueOf(StubServer.sina.user(walker).id), post, null, null, 39.9140, 116.4100,
				null, "");
		deviceIsNearWangfujing();
		logInToMyHome("sina", me);
		openNearbyPosts();
		waitForText("[" + post + "]");

		// the post's page links the name to link://userlink/?uid=@name, which opens that profile
		host.tap(host.withText(post));
		host.waitFor(PPWeiboDetailActivity.class);
		android.widget.TextView text = (android.widget.TextView) host.withText(post);
		android.text.style.URLSpan[] links = ((android.text.Spanned) text.getText()).getSpans(0, post.length(),
				android.text.style.URLSpan.class);
		assertEquals(com.galvatix.pp.utils.MainBodyTextFormat.AddLink + "/?uid=@" + lily, links[0].getURL());
		links[0].onClick(text);
		host.waitFor(PPUserInfoActivity.class);
		waitForText("[" + lily + "] [北京 东城区] [关注] [0] [关注] [0] [微博] [0] [粉丝]");
		host.click(R.id.add);
		waitForText("[" + lily + "] [北京 东城区] [取消关注]");
		assertTrue(StubServer.people.sinaFollows(StubServer.sina.user(me).id, lilyId));

		host.click(R.id.writePrivateMsgButton);
		assertTrue(host.runUntil(() -> "新浪微博暂时不支持私信".equals(AppHost.latestToast()), 5000));
		host.waitFor(PPUserInfoActivity.class);
	}

	@Test
	public void aTencentNameLinkFindsTheAccountByTheNickTheTimelineNamed() throws Exception {
		String me = unique("me"), lily = unique("lily"), bob = unique("bob");
		StubServer.tencent.user(me);
		StubServer.people.tencentUser(lily, "莉莉");
		StubServer.people.tencentUser(bob, "小波");
		StubServer.people.tencentFollow(me, lily);
		StubServer.people.tencentFollow(me, bob);
		StubServer.tencent.posts.add(bob, "今天天气不错", null, null, null, null, null, "");
		StubServer.tencent.posts.add(lily, "@" + bob + " 周末见", null, null, null, null, null, "");
		logInToMyHome("tencent", me);

		// the home timeline names its accounts by nick; the post's page links the nick
		waitForText("[@小波 周末见]");
		host.tap(host.withText("@小波 周末见"));
		host.waitFor(PPWeiboDetailActivity.class);
		android.widget.TextView text = (android.widget.TextView) host.withText("@小波 周末见");
		android.text.style.URLSpan[] links = ((android.text.Spanned) text.getText()).getSpans(0, text.length(),
				android.text.style.URLSpan.class);
		links[0].onClick(text);
		host.waitFor(PPUserInfoActivity.class);
		waitForText("[小波] [取消收听]");
		host.click(R.id.add);
		waitForText("[小波] [收听]");
		assertFalse(StubServer.people.tencentFollows(me, bob));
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

	/** Follows Tencent users with these nicks, the first followed first; returns their names. */
	private static String[] followees(String me, String... nicks) {
		String[] names = new String[nicks.length];
		for (int i = 0; i < nicks.length; i++) {
			names[i] = unique("idol");
			StubServer.people.tencentUser(names[i], nicks[i]);
			StubServer.people.tencentFollow(me, names[i]);
		}
		return names;
	}

	/**
	 * Contacts for finding users, as the forward page's search box opens them: that page is not
	 * laid out yet, so they are started from my home the way it starts them.
	 */
	private PPContactsActivity openContacts() {
		host.top().startActivity(PPContactsActivity.getIntent(host.top(),
				com.galvatix.pp.config.ProjectAccountHelp.getHomeAccount(app), PPContactsActivity.FLAG_SEARCH));
		return host.waitFor(PPContactsActivity.class);
	}

	@Test
	public void contactsAreIndexedByLetterFilteredByPinyinAndSearchedOnTheServer() throws Exception {
		String me = unique("me"), lily = unique("lily"), lilyNick = unique("莉莉");
		StubServer.tencent.user(me);
		followees(me, "Alice", "Bob", "Carl", "Dave", "Eve", "Fay", "Gus", "Hal", "李四", "王五", "张三");
		StubServer.people.tencentUser(lily, lilyNick);
		logInToMyHome("tencent", me);
		openContacts();
		waitForText("[A] [Alice] [B] [Bob]");

		// the letter index: a touch on C brings the C group to the top
		android.view.View bar = host.top().findViewById(R.id.sideBar);
		long t = android.os.SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5,
				bar.getHeight() * 2.5f / 26, 0));
		host.run(200);
		android.widget.ListView contacts = (android.widget.ListView) host.top().findViewById(R.id.contactsList);
		assertEquals("Carl", ((com.bean.PPUser) contacts.getItemAtPosition(contacts.getFirstVisiblePosition())).getNick());

		// typing filters the stored followees by pinyin initials
		host.type(R.id.searchEditText, "zs");
		waitForText("[@zs]");
		assertEquals(1, contacts.getAdapter().getCount() - contacts.getFooterViewsCount());
		assertTrue(host.screenText().contains("[张三]"));

		// the search button asks the server for users who are not followed yet
		host.type(R.id.searchEditText, lilyNick);
		host.run(100);
		assertEquals(0, contacts.getAdapter().getCount() - contacts.getFooterViewsCount());
		host.click(R.id.searchButton);
		assertTrue(host.runUntil(() -> contacts.getAdapter().getCount() - contacts.getFooterViewsCount() == 1, 8000));
		host.tap(host.withText("@" + lilyNick).getRootView().findViewById(R.id.contactsList).findViewById(R.id.nick));
		host.waitFor(PPUserInfoActivity.class);
		waitForText("[" + lilyNick + "] [收听]");
		host.click(R.id.add);
		assertTrue(host.runUntil(() -> StubServer.people.tencentFollows(me, lily), 8000));
	}

	@Test
	public void sinaContactsAreKeptOnTheDeviceUntilUpdatedAndFoundOnTheServer() throws Exception {
		String me = unique("me"), far = unique("远方");
		long myId = StubServer.sina.user(me).id;
		StubServer.people.sinaFollow(myId, StubServer.sina.user(unique("小红")).id);
		StubServer.sina.user(far);
		logInToMyHome("sina", me);
		openContacts();
		waitForText("[小红");
		android.widget.ListView contacts = (android.widget.ListView) host.top().findViewById(R.id.contactsList);
		assertEquals(1, contacts.getAdapter().getCount() - contacts.getFooterViewsCount());
		host.back();

		// followed since: the stored list does not know it until the update button reloads it
		String lan = unique("小兰");
		StubServer.people.sinaFollow(myId, StubServer.sina.user(lan).id);
		openContacts();
		waitForText("[小红");
		android.widget.ListView again = (android.widget.ListView) host.top().findViewById(R.id.contactsList);
		assertEquals(1, again.getAdapter().getCount() - again.getFooterViewsCount());
		host.click(R.id.btn_function);
		waitForText("[" + lan + "]");
		assertEquals(2, again.getAdapter().getCount() - again.getFooterViewsCount());

		// a user not followed is found by the server's suggestions
		host.type(R.id.searchEditText, far);
		host.click(R.id.searchButton);
		assertTrue(host.runUntil(() -> again.getAdapter().getCount() - again.getFooterViewsCount() == 1, 8000));
		assertEquals(far, ((com.bean.PPUser) again.getItemAtPosition(0)).getNick());
	}

	@Test
	public void aFolloweeIsPickedForAMentionFromTheComposeScreen() throws Exception {
		String me = unique("me");
		StubServer.tencent.user(me);
		String[] names = followees(me, "李四", "张三");
		logInToMyHome("tencent", me);

		// my info, a followee's profile, its @ button: the compose screen, which mentions that one
		host.click(R.id.tab_my_info);
		waitForText("[2] [关注]");
		host.click(R.id.idol_button);
		host.waitFor(PPIdolsOrFansListActivity.class);
		waitForText("[李四]");
		host.tap(host.withText("李四"));
		host.waitFor(PPUserInfoActivity.class);
		host.click(R.id.atButton);
		host.waitFor(com.galvatix.pp.activities.sendMessageGroup.PPMessageSendNowActivity.class);
		android.widget.EditText text = (android.widget.EditText) host.top().findViewById(R.id.send_et);
		assertEquals("@" + names[0] + " ", text.getText().toString());

		// the compose screen's @ button: contacts, where a tap picks one more
		host.click(R.id.add_friend);
		host.waitFor(PPContactsActivity.class);
		waitForText("[张三]");
		host.tap(host.withText("张三"));
		host.waitFor(com.galvatix.pp.activities.sendMessageGroup.PPMessageSendNowActivity.class);
		assertTrue(text.getText().toString(), text.getText().toString().contains("@" + names[1] + " "));
		// picked ones are counted, for the order of the @ suggestions
		com.galvatix.pp.database.action.IdolsDatabaseAction db = new com.galvatix.pp.database.action.IdolsDatabaseAction(app);
		android.database.Cursor c = db.getAllIdols(com.galvatix.pp.config.ProjectAccountHelp.getHomeAccount(app));
		int counts = -1;
		while (c.moveToNext())
			if (names[1].equals(c.getString(c.getColumnIndex("idol_account"))))
				counts = c.getInt(c.getColumnIndex("mention_counts"));
		c.close();
		db.close();
		assertEquals(1, counts);
	}

	@Test
	public void nearbyPostsAreThoseAroundTheDevicesPlaceAndPage() throws Exception {
		String me = unique("me"), walker = unique("walker");
		StubServer.tencent.user(me);
		StubServer.people.tencentUser(walker, "路人");
		StubServer.tencent.posts.add(walker, "天安门广场", null, null, 39.9087, 116.3975, null, "");
		for (int i = 1; i <= 20; i++)
			StubServer.tencent.posts.add(walker, "王府井 " + i, null, null, 39.9140, 116.4100, null, "");
		StubServer.tencent.posts.add(walker, "上海外滩", null, null, 31.2400, 121.4900, null, "");
		StubServer.tencent.posts.add(walker, "没有地点", null, null, null, null, null, "");
		deviceIsNearWangfujing();
		logInToMyHome("tencent", me);

		openNearbyPosts();
		waitForText("[路人]");
		assertEquals(20, rows());
		assertEquals("王府井 20", ((com.bean.PPMessage) list().getItemAtPosition(1)).getText());

		list().setSelection(list().getCount() - 1);
		host.run(300);
		host.tap(host.withText("更多"));
		assertTrue(host.runUntil(() -> rows() == 21, 8000));
		assertEquals("天安门广场", ((com.bean.PPMessage) list().getItemAtPosition(21)).getText());
		assertTrue(host.screenText().contains("[没有更多了]"));
	}

	@Test
	public void afterAPullToRefreshTheFolloweeListPagesOnFromItsSecondPage() throws Exception {
		String me = unique("me");
		StubServer.tencent.user(me);
		String[] nicks = new String[25];
		for (int i = 0; i < nicks.length; i++)
			nicks[i] = "idol" + i;
		followees(me, nicks);
		logInToMyHome("tencent", me);
		host.click(R.id.tab_my_info);
		waitForText("[25] [关注]");
		host.click(R.id.idol_button);
		host.waitFor(PPIdolsOrFansListActivity.class);
		assertTrue(host.runUntil(() -> rows() == 20 && list().getFirstVisiblePosition() == 0, 8000));

		// followed since: the pull's first page starts with it
		followees(me, "idol25");
		host.pullDown(list());
		assertTrue(host.screenText(), host.runUntil(() -> "idol25".equals(nickInRow(1)) && rows() == 20, 8000));
		list().setSelection(list().getCount() - 1);
		host.run(300);
		host.tap(host.withText("更多"));
		assertTrue(host.runUntil(() -> host.screenText().contains("[没有更多了]"), 8000));
		assertEquals(26, rows());
		assertEquals("idol0", nickInRow(26));
	}

	@Test
	public void afterAPullToRefreshSinaNearbyPostsPageOnFromTheSecondPage() throws Exception {
		String me = unique("me"), walker = unique("walker");
		StubServer.sina.user(me);
		String walkerId = String.valueOf(StubServer.sina.user(walker).id);
		for (int i = 1; i <= 21; i++)
			StubServer.sina.posts.add(walkerId, "王府井 " + i, null, null, 39.9140, 116.4100, null, "");
		deviceIsNearWangfujing();
		logInToMyHome("sina", me);
		openNearbyPosts();
		assertTrue(host.runUntil(() -> rows() == 20 && list().getFirstVisiblePosition() == 0, 8000));

		// a pull reloads the first page, with a new post; the next page after it is the second
		StubServer.sina.posts.add(walkerId, "王府井 22", null, null, 39.9140, 116.4100, null, "");
		host.pullDown(list());
		assertTrue(host.runUntil(() -> "王府井 22".equals(((com.bean.PPMessage) list().getItemAtPosition(1)).getText()), 8000));
		assertEquals(20, rows());
		list().setSelection(list().getCount() - 1);
		host.run(300);
		host.tap(host.withText("更多"));
		assertTrue(host.runUntil(() -> rows() == 22, 8000));
		assertEquals("王府井 1", ((com.bean.PPMessage) list().getItemAtPosition(22)).getText());
	}

	@Test
	public void aFollowTheServerRefusesIsReportedAndLeftUndone() throws Exception {
		String me = unique("me"), lily = unique("莉莉");
		long myId = StubServer.sina.user(me).id, lilyId = StubServer.sina.user(lily).id;
		StubServer.people.sinaFollow(lilyId, myId);
		logInToMyHome("sina", me);
		host.click(R.id.tab_my_info);
		waitForText("[1] [粉丝]");
		host.click(R.id.fans_button);
		host.waitFor(PPIdolsOrFansListActivity.class);
		waitForText("[" + lily + "]");
		host.tap(host.withText(lily));
		host.waitFor(PPUserInfoActivity.class);
		waitForText("[" + lily + "] [北京 东城区] [关注]");

		// meanwhile followed from elsewhere: the server refuses a second follow
		StubServer.people.sinaFollow(myId, lilyId);
		host.click(R.id.add);
		assertTrue(host.runUntil(() -> "操作失败".equals(AppHost.latestToast()), 8000));
		assertTrue(host.screenText().contains("[" + lily + "] [北京 东城区] [关注]"));
		assertEquals(1, StubServer.sina.user(lily).followers);
	}

	/** The device knows where it is from the network (near Wangfujing, Beijing); GPS is off. */
	private void deviceIsNearWangfujing() {
		android.location.LocationManager lm = (android.location.LocationManager) app
				.getSystemService(Context.LOCATION_SERVICE);
		org.robolectric.Shadows.shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
		android.location.Location here = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.9100);
		here.setLongitude(116.4000);
		here.setTime(System.currentTimeMillis());
		org.robolectric.Shadows.shadowOf(lm).simulateLocation(here);
	}

	/**
	 * Nearby posts, as the forward page's tile opens them: that page is not laid out yet, so they
	 * are started from my home the way the tile starts them. Asked to turn GPS on, the user says
	 * no, and the location service's place is used.
	 */
	private void openNearbyPosts() {
		host.top().startActivity(new android.content.Intent(host.top(), PPNearWeiboActivity.class));
		host.waitFor(PPNearWeiboActivity.class);
		waitForText("是否打开gps");
		host.clickText("取消");
	}

	/** The nick of the user in the list's row (1 is the first, after the pull-to-refresh header). */
	private String nickInRow(int row) {
		Object item = list().getItemAtPosition(row);
		return item instanceof com.bean.PPMessage ? ((com.bean.PPMessage) item).getUser().getNick() : null;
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
