/*
 * Drives the app's timeline screens end to end under Robolectric against a stub server for the PP
 * backend, Sina and Tencent. Each test first calls member(), which sets name, sinaMe and qqMe. It
 * then seeds follows, posts and comments on the stub, and only then calls openMyHome(), which logs
 * in through the real screens and stores the running app in host for leave() to close. Rows are
 * found by post text through the list adapters, not by position, and waits poll with runUntil so
 * that background loads can finish. Each test checks what the screens show and, for several
 * actions, the stub's state afterwards.
 */
package com.galvatix.pp.activities.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.PPMessage;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.FriendHomeLinePage;
import com.galvatix.pp.activities.LoginActivity;
import com.galvatix.pp.activities.MainMenuActivity;
import com.galvatix.pp.activities.PPFavoritesListActivity;
import com.galvatix.pp.activities.PPLoginAndRegisterActivity;
import com.galvatix.pp.activities.PPUserInfoActivity;
import com.galvatix.pp.activities.PPWeiboDetailActivity;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendMentionActivity;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendNowActivity;
import com.galvatix.pp.activities.ui.model.showView.BigImageShowActivity;
import com.galvatix.pp.activities.ui.model.showView.ImageShowActivity;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.views.PullToRefreshListView2;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import apphost.AppHost;
import stubserver.PPBackend;
import stubserver.Posts;
import stubserver.Sina;
import stubserver.StubServer;
import stubserver.Tencent;

/** Timelines and posts of Sina and Tencent accounts: my home's home and mention tabs, a post, favourites, a friend. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

	/**
	 * Raised for every member, so two members made with the same nanoTime remainder still get
	 * different names.
	 */
	private static int serial;
	/**
	 * Null until openMyHome runs; leave() closes it after each test.
	 */
	private AppHost host;
	private final Context app = RuntimeEnvironment.getApplication();
	private String name;
	private Sina.User sinaMe;
	private Tencent.User qqMe;

	@Before
	public void server() throws Exception {
		// Runs before member(), which registers its accounts on the started stub.
		StubServer.start();
	}

	@After
	public void leave() {
		// A test that fails before openMyHome never sets host, so there is nothing to close.
		if (host != null)
			host.close();
	}

	/** A new member whose Sina and Tencent accounts are bound, signed in with their tokens. */
	private void member() {
		// For example, a nanoTime ending in 12345 with serial 0 gives "tl123450"; the Tencent and
		// Sina users below take this name with _qq or _sina appended.
		name = "tl" + System.nanoTime() % 100000 + serial++;
		PPBackend.Member member = StubServer.pp.addMember(name, name + "@mail.example", "pass123");
		qqMe = StubServer.tencent.user(name + "_qq");
		// signIn gives the token at index 0 and its secret at index 1; the Tencent binding takes
		// both, while the Sina binding below takes a single token.
		String[] qq = StubServer.tencent.signIn(qqMe.name);
		StubServer.pp.bind(member, "tencent", qqMe.name, qq[0]).secret = qq[1];
		sinaMe = StubServer.sina.user(name + "_sina");
		// Sina is bound by its numeric id as text and Tencent by its name; getHomeAccount gives
		// back the same forms later.
		StubServer.pp.bind(member, "sina", String.valueOf(sinaMe.id), StubServer.sina.signIn(sinaMe.screenName));
		// commit() writes at once, so the value is stored before openMyHome launches the app.
		app.getSharedPreferences("navigater", 0).edit().putString("navigaterFlag", "99").commit();
	}

	/** From the launcher: log in with the password, then open my home from the slider. */
	private void openMyHome() {
		host = AppHost.launch();
		host.waitFor(PPLoginAndRegisterActivity.class);
		host.click(R.id.login_bt);
		host.waitFor(LoginActivity.class);
		host.type(R.id.actv_user, name).type(R.id.et_password, "pass123").click(R.id.loginSubmit);
		host.waitFor(MainMenuActivity.class);
		host.run(300);
		host.click(R.id.btn_menu);
		// Waits up to 3 s for the slider's scroll view to reach scroll x 0, and only then clicks
		// button11 inside it.
		assertTrue(host.runUntil(() -> host.top().findViewById(R.id.scrollView).getScrollX() == 0, 3000));
		host.click(R.id.button11);
		assertTrue(host.runUntil(() -> host.top().findViewById(R.id.listview) != null, 3000));
	}

	private Posts.Post sinaPost(Sina.User author, String text) {
		// The stub's add takes the author and the text, then picture bytes as the third argument
		// and the reposted original as the seventh, as the other calls here pass them.
		return StubServer.sina.posts.add(String.valueOf(author.id), text, null, null, null, null, null, null);
	}

	private Posts.Post qqPost(Tencent.User author, String text) {
		return StubServer.tencent.posts.add(author.name, text, null, null, null, null, null, null);
	}

	private boolean shows(String text) {
		// This is a substring match over all screen text, so a longer text that contains it also
		// counts.
		return host.screenText().contains(text);
	}

	private void waitFor(String text) {
		// Polls for up to 10 s; on failure the message carries the whole screen text.
		if (!host.runUntil(() -> shows(text), 10000))
			throw new AssertionError("expected " + text + " on screen: " + host.screenText());
	}

	private void waitListed(String text) {
		// Unlike waitFor, a row must equal the text exactly, because listed() holds whole post
		// texts.
		if (!host.runUntil(() -> listed().contains(text), 10000))
			throw new AssertionError("expected " + text + " in the list: " + listed());
	}

	/** The texts of the posts the list holds. */
	private List<String> listed() {
		List<String> texts = new ArrayList<>();
		// The adapter also holds rows that are not posts, so only PPMessage items are read; checks
		// that count straight from the adapter subtract 2 for these rows.
		ListAdapter adapter = list().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof PPMessage)
				texts.add(((PPMessage) adapter.getItem(i)).getText());
		return texts;
	}

	private PullToRefreshListView2 list() {
		// Looked up anew on each call, so it follows whichever screen is on top.
		return (PullToRefreshListView2) host.top().findViewById(R.id.listview);
	}

	/** A finger pulls the list down from its top and lets go. */
	private void pullDown(ListView list) {
		float x = 50, y = 5;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 20 ms apart, each 40 px lower; the last is at y 405 at t+200, and the finger
		// lifts there 20 ms later.
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + 400, 0));
		host.run(50);
	}

	/** Scrolls the list to its last row and lets it come to rest, as a fling to the bottom does. */
	private void scrollToEnd(ListView list) {
		// getCount includes header and footer rows, so this selects the very last row, which is
		// the footer when there is one.
		list.setSelection(list.getCount() - 1);
		host.run(100);
		// the list's scroll listener: the pull-to-refresh list's own, or the screen's
		AbsListView.OnScrollListener l = list instanceof PullToRefreshListView2 ? (AbsListView.OnScrollListener) list
				: (AbsListView.OnScrollListener) host.top();
		// setSelection moves the list without reporting a scroll state, so the idle state that
		// ends a fling is delivered by hand; the next page is expected to load from it.
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		host.run(50);
	}

	@Test
	public void homeShowsOwnAndFollowedPostsRefreshesSwitchesAccountPagesAndOpensAPicture() throws Exception {
		// The Tencent account sees its own post and the friend's 8; Sina sees 12 own, 12 followed
		// and the picture post, 25 in all; the strangers are followed by nobody.
		member();
		Tencent.User qqFriend = StubServer.tencent.user(name + "_qqfriend");
		Tencent.User qqStranger = StubServer.tencent.user(name + "_qqstranger");
		StubServer.people.tencentFollow(qqMe.name, qqFriend.name);
		qqPost(qqMe, "qq says hi");
		for (int i = 1; i <= 8; i++)
			qqPost(qqFriend, "qq friend post " + i);
		qqPost(qqStranger, "qq stranger post");
		Sina.User friend = StubServer.sina.user(name + "_friend");
		StubServer.people.sinaFollow(sinaMe.id, friend.id);
		for (int i = 1; i <= 12; i++) {
			sinaPost(sinaMe, "my post " + i);
			sinaPost(friend, "friend post " + i);
		}
		sinaPost(StubServer.sina.user(name + "_stranger"), "stranger post");
		Posts.Post pictured = StubServer.sina.posts.add(String.valueOf(friend.id), "friend picture",
				Files.readAllBytes(Paths.get("stubs/pictures/sunset.jpg")),
				null, null, null, null, null);

		// the home account (Tencent) shows its own posts and those of whom it follows
		openMyHome();
		// Right after login the home account is the Tencent one, keyed by its name.
		assertEquals(qqMe.name, ProjectAccountHelp.getHomeAccount(app).getAccount());
		waitFor("qq friend post 8");
		assertTrue(listed().contains("qq says hi") && !listed().contains("qq stranger post"));

		// a new post of the friend comes with a pull to refresh
		qqPost(qqFriend, "fresh news");
		pullDown(list());
		waitFor("fresh news");

		// the Sina account's home: the newest page, then older posts at the list's end
		switchTo(sinaMe.screenName);
		waitFor("friend picture");
		assertEquals(String.valueOf(sinaMe.id), ProjectAccountHelp.getHomeAccount(app).getAccount());
		// The fresh news is a Tencent post, so the Sina list must not hold it.
		assertTrue(listed().contains("my post 12") && !listed().contains("fresh news") && !listed().contains("stranger post"));
		// The first page holds 20 posts: the adapter's count less its 2 non-post rows.
		assertEquals(20, list().getAdapter().getCount() - 2);
		scrollToEnd(list());
		// 12 + 12 + 1 = 25, so the next page adds the last 5.
		assertTrue(host.runUntil(() -> list().getAdapter().getCount() - 2 == 25, 10000));

		// its picture opens the big picture
		list().setSelection(0);
		host.run(200);
		pictureOf(list(), "friend picture").performClick();
		// peek reads the started intent without taking it off the shadow's queue; the screen that
		// then comes to the top is ImageShowActivity.
		Intent big = shadowOf(host.top()).peekNextStartedActivity();
		assertEquals(BigImageShowActivity.class.getName(), big.getComponent().getClassName());
		// The large picture's address is built from the post's id.
		assertEquals("http://upload.api.weibo.com/pic/large/" + pictured.id + ".jpg", big.getStringExtra("bigImageUrl"));
		host.waitFor(ImageShowActivity.class);
		// Backs out of however many screens the picture opened.
		while (!(host.top() instanceof MainMenuActivity))
			host.back();

		// back on the Tencent account its cached rows show at once
		switchTo(qqMe.name);
		// This is checked once, with no wait, so the rows must already be there when the switch
		// returns.
		assertTrue(shows("fresh news"));
	}

	@Test
	public void aPostShowsItsOriginalAndPagedCommentsRepliesCopiesAndItsAuthorDeletesIt() throws Exception {
		member();
		Sina.User friend = StubServer.sina.user(name + "_friend");
		StubServer.people.sinaFollow(sinaMe.id, friend.id);
		Posts.Post mine = sinaPost(sinaMe, "my own post");
		// The friend reposts mine; the seventh argument is the original.
		StubServer.sina.posts.add(String.valueOf(friend.id), "look at this", null, null, null, null, mine, null);
		mine.reposts = 1;
		// Even-numbered comments are the friend's and odd ones mine; sinaComment raises
		// mine.comments to 22.
		for (int i = 1; i <= 22; i++)
			sinaComment(i % 2 == 0 ? friend : sinaMe, mine, "comment " + i);
		openMyHome();
		switchTo(sinaMe.screenName);
		waitFor("look at this");

		// the repost opens with its original; "look at the original" opens that one with its comments
		clickRow(list(), "look at this");
		host.waitFor(PPWeiboDetailActivity.class);
		assertTrue(shows("look at this") && shows("my own post"));
		// a repost's page counts the reposts and comments of its original
		assertEquals("1", ((TextView) host.top().findViewById(R.id.count)).getText().toString());
		assertEquals("22", ((TextView) host.top().findViewById(R.id.mcount)).getText().toString());
		host.click(R.id.looksource);
		// The original's page loads comments newest first, 20 to a page, from comment 22 down to
		// comment 3.
		assertTrue(host.runUntil(() -> detailShowing() && comments().size() == 20, 10000));
		assertEquals("comment 22", comments().get(0));
		// a refresh while more pages wait keeps the one footer
		host.click(R.id.btn_function);
		// The refresh button animates while it loads; a null animation means the refresh has
		// ended.
		assertTrue(host.runUntil(() -> host.top().findViewById(R.id.btn_function).getAnimation() == null, 10000));
		assertEquals(1, detailList().getFooterViewsCount());
		scrollToEnd(detailList());
		// The last page brings comments 2 and 1.
		assertTrue(host.runUntil(() -> comments().size() == 22, 10000));

		// a comment is copied, or replied to in the comment screen
		longClickRow(detailList(), "comment 21");
		// Item 1 of the long-click menu copies the comment; item 0 below replies to it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("评论已复制到剪切板", AppHost.latestToast());
		assertEquals("comment 21", String.valueOf(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText()));
		longClickRow(detailList(), "comment 21");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// getNext takes the intent off the shadow's queue; the reply screen is started for a
		// result.
		Intent reply = shadowOf(host.top()).getNextStartedActivityForResult().intent;
		assertEquals(PPMessageSendMentionActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals("feedback", reply.getStringExtra("feedback"));
		assertEquals(PPMessage.TYPE_COMMENT, ((PPMessage) reply.getParcelableExtra("message")).getType());
		host.back().back();

		// the author deletes the post from its page: gone on the server and from the home list
		clickRow(list(), "my own post");
		host.waitFor(PPWeiboDetailActivity.class);
		host.click(R.id.button_del_weibo);
		// Deleting asks first; the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof MainMenuActivity, 10000));
		assertEquals("删除成功", AppHost.latestToast());
		assertEquals(null, StubServer.sina.posts.get(mine.id));
		assertFalse(listed().contains("my own post"));
	}

	@Test
	public void mentionsAndCommentsOfTheOtherAccountShowInTheMentionTab() throws Exception {
		member();
		Tencent.User other = StubServer.tencent.user(name + "_other");
		Posts.Post mine = qqPost(qqMe, "what do you think");
		qqPost(other, "hello @" + qqMe.name + " there");
		// This names a user whose name only starts with qqMe's, so it must not count as a mention.
		qqPost(other, "hello @" + qqMe.name + "x, not you");
		qqComment(other, mine, "I like it");
		// The stub's reminder counter starts with two unread mentions.
		StubServer.remind.of(qqMe.name).mentions = 2;
		openMyHome();
		host.click(R.id.tab_mention);
		waitFor("hello @" + qqMe.name + " there");
		assertFalse(listed().contains("hello @" + qqMe.name + "x, not you"));

		// a newer mention comes with a pull to refresh
		qqPost(other, "again @" + qqMe.name);
		pullDown(list());
		waitListed("again @" + qqMe.name);
		// read: the account's unread mentions are cleared on the server
		assertTrue(host.runUntil(() -> StubServer.remind.of(qqMe.name).mentions == 0, 5000));

		host.click(R.id.button_comment);
		waitListed("I like it");
		// The comment list is kept apart: the mention just refreshed is not in it.
		assertFalse(listed().contains("again @" + qqMe.name));

		// the Sina account: a comment of another Sina account on its post
		Sina.User friend = StubServer.sina.user(name + "_friend");
		Posts.Post post = sinaPost(sinaMe, "sina thoughts");
		sinaComment(friend, post, "nice one");
		// (a page's oldest row has a second of its own: the list pages on from the oldest time it holds)
		for (int i = 1; i <= 22; i++) {
			// The newest page of 20 holds posts 22 down to 3, so post 3 is its oldest row. The
			// pauses before 3 and 4 give post 3 a second that no other post shares, so paging back
			// from its time yields just 1 and 2.
			if (i == 3 || i == 4)
				Thread.sleep(1100);
			sinaPost(friend, "hey @" + sinaMe.screenName + " " + i);
		}
		switchTo(sinaMe.screenName);
		waitListed("nice one");
		// its mentions, a page, then the older ones at the list's end
		host.click(R.id.button_mention);
		waitListed("hey @" + sinaMe.screenName + " 22");
		// listed() counts posts only, so no 2 is subtracted here.
		assertEquals(20, listed().size());
		scrollToEnd(list());
		waitListed("hey @" + sinaMe.screenName + " 1");
		assertEquals(22, listed().size());
	}

	@Test
	public void aPostFavouredFromTheHomeListShowsInMyFavouritesAndLeavesWhenDeleted() throws Exception {
		member();
		Posts.Post post = qqPost(qqMe, "worth keeping");
		openMyHome();
		waitFor("worth keeping");
		longClickRow(list(), "worth keeping");
		// 收藏 is the favourite item of the row's long-click menu.
		host.tap(host.withText("收藏"));
		assertTrue(host.runUntil(() -> "添加成功".equals(AppHost.latestToast()), 10000));
		assertEquals(1, StubServer.timelines.tencentFavouriteCount(qqMe.name));

		host.click(R.id.tab_my_info);
		assertTrue(host.runUntil(() -> host.top().findViewById(R.id.favourites_button) != null
				&& host.top().findViewById(R.id.favourites_button).isShown(), 10000));
		host.run(1000);
		host.click(R.id.favourites_button);
		host.waitFor(PPFavoritesListActivity.class);
		waitFor("worth keeping");

		// The favourites screen keeps its rows in R.id.list, so list() does not reach them.
		clickRow((ListView) host.top().findViewById(R.id.list), "worth keeping");
		host.waitFor(PPWeiboDetailActivity.class);
		host.click(R.id.button_del_weibo);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the last favourite gone, the list closes
		assertTrue(host.runUntil(() -> host.top() instanceof MainMenuActivity, 10000));
		assertEquals(null, StubServer.tencent.posts.get(post.id));
		assertEquals(0, StubServer.timelines.tencentFavouriteCount(qqMe.name));

		// a longer list comes a page at a time
		for (int i = 1; i <= 22; i++)
			StubServer.timelines.tencentFavourite(qqMe.name, qqPost(qqMe, "kept " + i).id);
		host.click(R.id.tab_home).click(R.id.tab_my_info);
		assertTrue(host.runUntil(() -> host.top().findViewById(R.id.favourites_button) != null
				&& host.top().findViewById(R.id.favourites_button).isShown(), 10000));
		host.run(1000);
		host.click(R.id.favourites_button);
		host.waitFor(PPFavoritesListActivity.class);
		ListView favourites = (ListView) host.top().findViewById(R.id.list);
		// The first page is 20 of the 22 favourites, plus the 2 non-post rows.
		assertTrue(host.runUntil(() -> favourites.getAdapter().getCount() - 2 == 20, 10000));
		favourites.setSelection(favourites.getCount() - 1);
		host.run(200);
		host.tap(host.withText(app.getString(R.string.more)));
		assertTrue(host.runUntil(() -> favourites.getAdapter().getCount() - 2 == 22, 10000));
		host.back();

		// the Sina account keeps a followed account's post the same way
		Sina.User friend = StubServer.sina.user(name + "_friend");
		StubServer.people.sinaFollow(sinaMe.id, friend.id);
		sinaPost(friend, "sina keeper");
		host.click(R.id.tab_home);
		switchTo(sinaMe.screenName);
		waitListed("sina keeper");
		longClickRow(list(), "sina keeper");
		host.tap(host.withText("收藏"));
		assertTrue(host.runUntil(() -> "添加成功".equals(AppHost.latestToast()), 10000));
		// Sina favourites are counted by the account's numeric id as text.
		assertEquals(1, StubServer.timelines.sinaFavouriteCount(String.valueOf(sinaMe.id)));
		host.click(R.id.tab_my_info);
		assertTrue(host.runUntil(() -> host.top().findViewById(R.id.favourites_button) != null
				&& host.top().findViewById(R.id.favourites_button).isShown(), 10000));
		host.run(1000);
		host.click(R.id.favourites_button);
		host.waitFor(PPFavoritesListActivity.class);
		waitFor("sina keeper");

		// a refresh starts the paging again, so more after it is the second page
		for (int i = 1; i <= 25; i++)
			StubServer.timelines.sinaFavourite(String.valueOf(sinaMe.id), sinaPost(friend, "sina kept " + i).id);
		ListView sinaFavourites = (ListView) host.top().findViewById(R.id.list);
		pullDown(sinaFavourites);
		assertTrue(host.runUntil(() -> sinaFavourites.getAdapter().getCount() - 2 == 20, 10000));
		sinaFavourites.setSelection(sinaFavourites.getCount() - 1);
		host.run(200);
		host.tap(host.withText(app.getString(R.string.more)));
		assertTrue(host.runUntil(() -> sinaFavourites.getAdapter().getCount() - 2 == 26, 10000));

		// a turn of the screen keeps the list open
		host.recreate();
		assertTrue(host.top() instanceof PPFavoritesListActivity);
	}

	@Test
	public void aFriendsTimelineFromItsProfileShowsMoreOnRequest() throws Exception {
		member();
		Sina.User friend = StubServer.sina.user(name + "_friend");
		StubServer.people.sinaFollow(sinaMe.id, friend.id);
		for (int i = 1; i <= 25; i++)
			sinaPost(friend, "friend line " + i);
		// The profile's post count is set by hand to match the 25 posts.
		friend.statuses = 25;
		sinaPost(sinaMe, "not the friend's");
		openMyHome();
		switchTo(sinaMe.screenName);
		waitFor("friend line 25");

		// the friend's avatar opens its profile, whose posts button opens its timeline
		avatarOf(list(), "friend line 25").performClick();
		host.waitFor(PPUserInfoActivity.class);
		assertTrue(host.runUntil(() -> host.top().findViewById(R.id.weibo_button).isShown(), 10000));
		host.run(1000);
		host.click(R.id.weibo_button);
		host.waitFor(FriendHomeLinePage.class);
		waitFor("friend line 25");
		// The first page holds 20 of the 25 posts.
		assertTrue(host.runUntil(() -> list().getAdapter().getCount() - 2 == 20, 10000));
		assertFalse(listed().contains("not the friend's"));
		scrollToEnd(list());
		host.tap(host.withText(app.getString(R.string.look_more)));
		assertTrue(host.runUntil(() -> list().getAdapter().getCount() - 2 == 25, 10000));
		assertTrue(listed().contains("friend line 1"));
		assertEquals(app.getString(R.string.no_more), ((TextView) list().findViewById(R.id.footer_text)).getText().toString());
	}

	@Test
	public void aPostWrittenFromAProfileToTheOtherAccountShowsInItsMentions() throws Exception {
		member();
		PPBackend.Member member = StubServer.pp.member(name);
		Tencent.User second = StubServer.tencent.user(name + "_qq2");
		String[] token = StubServer.tencent.signIn(second.name);
		// A second Tencent account is bound to the same member, and the two accounts follow each
		// other, so each sees the other's post.
		StubServer.pp.bind(member, "tencent", second.name, token[0]).secret = token[1];
		StubServer.people.tencentFollow(qqMe.name, second.name);
		StubServer.people.tencentFollow(second.name, qqMe.name);
		qqPost(qqMe, qqMe.name + " was here");
		qqPost(second, second.name + " was here");
		openMyHome();
		// Which Tencent account is the home one is not fixed here, so a is that account and b the
		// other; the == relies on user() giving back the same object for a known name.
		Tencent.User a = StubServer.tencent.user(ProjectAccountHelp.getHomeAccount(app).getAccount());
		Tencent.User b = a == qqMe ? second : qqMe;
		waitListed(b.name + " was here");

		// from b's profile ("@" button) a writes to b through the compose screen
		avatarOf(list(), b.name + " was here").performClick();
		host.waitFor(PPUserInfoActivity.class);
		assertTrue(host.runUntil(() -> host.top().findViewById(R.id.atButton).isShown(), 10000));
		host.click(R.id.atButton);
		host.waitFor(PPMessageSendNowActivity.class);
		EditText text = (EditText) host.top().findViewById(R.id.send_et);
		// The compose screen opens with b's nick mentioned, followed by a space.
		assertEquals("@" + b.nick + " ", text.getText().toString());
		host.type(R.id.send_et, text.getText() + "hello from the program");
		host.click(R.id.btn_function);
		assertTrue(host.runUntil(() -> shows("发送成功!"), 10000));
		// button1 is the success dialog's positive button.
		host.click(android.R.id.button1);
		while (!(host.top() instanceof MainMenuActivity))
			host.back();

		// b reads it among its mentions, and a among its home posts
		host.click(R.id.tab_home);
		// a's home lists its own new post; b then finds it among its mentions.
		waitListed("@" + b.nick + " hello from the program");
		switchTo(b.name);
		host.click(R.id.tab_mention);
		waitListed("@" + b.nick + " hello from the program");
	}

	private Posts.Post sinaComment(Sina.User author, Posts.Post on, String text) {
		// The count and the new comment are changed together under the Sina stub's lock, so other
		// code that locks it sees both changes or neither.
		synchronized (StubServer.sina) {
			on.comments++;
			return StubServer.timelines.sinaComments.add(String.valueOf(author.id), text, null, null, null, null, on, null);
		}
	}

	private Posts.Post qqComment(Tencent.User author, Posts.Post on, String text) {
		synchronized (StubServer.tencent) {
			on.comments++;
			// Tencent comments are kept among the Tencent posts, linked to the original by the
			// seventh argument, and get type 7 before they are returned.
			Posts.Post p = StubServer.tencent.posts.add(author.name, text, null, null, null, null, on, null);
			p.type = 7;
			return p;
		}
	}

	private void switchTo(String nick) {
		host.click(R.id.accountsView);
		// The latest popup window of the application is taken to be the account switcher that the
		// click opened; Sina accounts go by screen name and Tencent accounts by name.
		tapAccount(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), nick);
	}

	private boolean detailShowing() {
		return host.top() instanceof PPWeiboDetailActivity;
	}

	private ListView detailList() {
		// The detail page's list has the id listView, unlike the home list's listview.
		return (ListView) host.top().findViewById(R.id.listView);
	}

	/** The texts of the comments under the post. */
	private List<String> comments() {
		List<String> texts = new ArrayList<>();
		ListAdapter adapter = detailList().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof PPMessage)
				texts.add(((PPMessage) adapter.getItem(i)).getText());
		return texts;
	}

	/** The list position of the post (or comment) with the text, scrolled into view. */
	private int positionOf(ListView list, String text) {
		// Positions include header rows, so non-post items are skipped; the first exact match
		// wins, and a missing text fails.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof PPMessage && text.equals(((PPMessage) list.getItemAtPosition(i)).getText())) {
				// Selecting the row makes it a child view, which clickRow, longClickRow and
				// avatarOf need.
				list.setSelection(i);
				host.run(100);
				return i;
			}
		throw new AssertionError("no row " + text);
	}

	private void clickRow(ListView list, String text) {
		int i = positionOf(list, text);
		// getChildAt counts from the first visible row: with row 7 selected at the top, its child
		// index is 7 - 7 = 0.
		list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
		host.run(100);
	}

	private void longClickRow(ListView list, String text) {
		int i = positionOf(list, text);
		// The long-click listener is called directly with the row, as a press and hold would.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i - list.getFirstVisiblePosition()), i,
				list.getItemIdAtPosition(i));
		host.run(100);
	}

	private View avatarOf(ListView list, String text) {
		int i = positionOf(list, text);
		return list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.header);
	}

	/** Taps the head of the account with the nick in the account switcher's popup. */
	private void tapAccount(View popup, String nick) {
		// The parent of the matching text view is the account's row, and its head view is what
		// gets tapped.
		View row = rowWithText(popup, nick);
		if (row == null)
			throw new AssertionError("no account " + nick + " in the switcher");
		row.findViewById(R.id.head).performClick();
		host.run(100);
	}

	/** The picture of the list row that shows the text. */
	private View pictureOf(ListView list, String text) {
		// Only visible children are searched, so the row must already be on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (rowWithText(row, text) != null && row.findViewById(R.id.image) != null)
				return row.findViewById(R.id.image);
		}
		throw new AssertionError("no row " + text);
	}

	private static View rowWithText(View v, String text) {
		// The text must match exactly; the parent stands for the row, or the view itself at the
		// top of the tree.
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())))
			return v.getParent() instanceof View ? (View) v.getParent() : v;
		// Searches depth first and returns the first match in child order, or null when none
		// matches.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = rowWithText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
