/*
 * Drives the app end to end under Robolectric against an in-process stub server, then checks what
 * the stub recorded rather than only what the screen shows. Each test first calls member(), which
 * sets the name that the login helpers read. openMyHome() or openForwardHub() then assigns the
 * shared host field, which leave() closes after the test. Posts are reached through the home
 * list's long-press bar (rowButton), the post's detail screen or the forward hub's grid. Sent
 * results are read back from the stub's post, comment and timed-post stores.
 */
package com.galvatix.pp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.text.ClipboardManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendCopyWeiBoActivity;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendForwardActivity;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendMentionActivity;
import com.galvatix.pp.activities.ui.model.selectTimeModel.WheelView;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.database.action.SpecialFriendDatabaseAction;
import com.galvatix.pp.views.SearchEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apphost.AppHost;
import stubserver.PPBackend;
import stubserver.Posts;
import stubserver.Reposts;
import stubserver.Sina;
import stubserver.StubServer;
import stubserver.Tencent;
import stubserver.TimedPosts;

/** Forward and comment a post, quote it, forward by its address; the forward hub and frequent forward friends. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {

	/**
	 * Counter appended to generated names, so two members made within the same nanoTime remainder
	 * still get different names.
	 */
	private static int serial;
	/**
	 * Assigned by the login helpers; it stays null when a test fails before logging in, which is
	 * why leave() checks it.
	 */
	private AppHost host;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Login name set by member(); every stub account name in a test is built from it with a
	 * suffix.
	 */
	private String name;
	private PPBackend.Member member;
	private Sina.User sinaMe;
	private Tencent.User qqMe;

	@Before
	public void server() throws Exception {
		// Runs before each test; member() writes into StubServer's static stores, so it has to
		// come after this.
		StubServer.start();
	}

	@After
	public void leave() {
		if (host != null)
			host.close();
	}

	/** A new member whose Tencent (the home account) and Sina accounts are bound. */
	private void member() {
		// String concatenation runs left to right, so a nanoTime remainder of 67891 and a serial
		// of 0 give "fw678910".
		name = "fw" + System.nanoTime() % 100000 + serial++;
		member = StubServer.pp.addMember(name, name + "@mail.example", "pass123");
		qqMe = StubServer.tencent.user(name + "_qq");
		// signIn returns a pair: the first element is passed to bind as the token, and the second
		// is set on the returned binding as its secret.
		String[] qq = StubServer.tencent.signIn(qqMe.name);
		StubServer.pp.bind(member, "tencent", qqMe.name, qq[0]).secret = qq[1];
		sinaMe = StubServer.sina.user(name + "_sina");
		// The Sina binding is keyed by the numeric user id as text and takes a single token, while
		// the Tencent binding above is keyed by the name.
		StubServer.pp.bind(member, "sina", String.valueOf(sinaMe.id), StubServer.sina.signIn(sinaMe.screenName));
	}

	/** The member logs in and opens my home from the slider. */
	private void openMyHome() {
		host = MainMenuTest.logInAs(name);
		// logInAs leaves the slider closed, so this click opens it. A scrollX of 0 is the
		// menu-shown state, the same check MainMenuTest.menuShown makes.
		host.click(R.id.btn_menu);
		assertTrue(host.runUntil(() -> host.top().findViewById(R.id.scrollView).getScrollX() == 0, 3000));
		host.click(R.id.button11);
		assertTrue(host.runUntil(() -> host.top().findViewById(R.id.listview) != null, 3000));
	}

	private void waitFor(String text) {
		// Polls the full screen text for up to 10 seconds and, on timeout, fails with the text
		// that was actually shown.
		if (!host.runUntil(() -> host.screenText().contains(text), 10000))
			throw new AssertionError("expected " + text + " on screen: " + host.screenText());
	}

	private void switchTo(String nick) {
		host.click(R.id.accountsView);
		// The account switcher opens as a popup window outside the activity's view tree, so it is
		// reached through the latest popup Robolectric recorded.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		View row = rowWithText(popup, nick);
		// The row is found by its nick text, but the click goes to its head view.
		row.findViewById(R.id.head).performClick();
		// Runs 100 ms of pending work so the switch is applied before the caller reads the screen.
		host.run(100);
	}

	/**
	 * Depth-first search for a TextView whose text equals the given text exactly. It returns that
	 * view's parent as the row, or the TextView itself when the parent is not a View, and null
	 * when nothing matches. Unlike MainMenuTest.withText, it returns the parent, so callers can
	 * find sibling views such as the head.
	 */
	private static View rowWithText(View v, String text) {
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())))
			return v.getParent() instanceof View ? (View) v.getParent() : v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = rowWithText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Long-presses the home list's row of the post, then taps the button of its bar. */
	private void rowButton(String text, int button) {
		// Rows are matched by the PPMessage's text, not by screen text, so non-message items are
		// skipped; the first match wins.
		ListView list = (ListView) host.top().findViewById(R.id.listview);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof PPMessage && text.equals(((PPMessage) adapter.getItem(i)).getText())) {
				// Selecting the item first brings its row on screen. getChildAt indexes only the
				// visible children, so position 12 with first visible position 10 is child 2.
				list.setSelection(i);
				host.run(100);
				View row = list.getChildAt(i - list.getFirstVisiblePosition());
				// The long-click listener is called directly with the row and its id. The bar it
				// shows is inside that row, which is why the button is looked up on the row.
				list.getOnItemLongClickListener().onItemLongClick(list, row, i, list.getItemIdAtPosition(i));
				host.run(100);
				row.findViewById(button).performClick();
				host.run(100);
				return;
			}
		// Reached only when no message in the adapter has the given text.
		throw new AssertionError("no row " + text);
	}

	/** The compose screen's timer: tomorrow at 09:05. */
	private Calendar tomorrowAt905() {
		// Opens the timer dialog. The wheels are set by index: day index 1 stands for tomorrow,
		// and the hour and minute indexes are 9 and 5.
		host.click(R.id.timer_bt_text);
		Dialog wheels = ShadowDialog.getLatestDialog();
		((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(1);
		((WheelView) wheels.findViewById(R.id.hour)).setCurrentItem(9);
		((WheelView) wheels.findViewById(R.id.mins)).setCurrentItem(5);
		host.click(R.id.selectdate);
		// Rebuilds the same choice in local time. Seconds and milliseconds are zeroed because the
		// stored send time is compared in whole seconds.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DAY_OF_YEAR, 1);
		at.set(Calendar.HOUR_OF_DAY, 9);
		at.set(Calendar.MINUTE, 5);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		return at;
	}

	@Test
	public void aPostIsForwardedNowAndAlsoCommented() throws Exception {
		member();
		Sina.User friend = StubServer.sina.user(name + "_friend");
		StubServer.people.sinaFollow(sinaMe.id, friend.id);
		// The author is the friend's numeric id as text. The trailing nulls leave the optional
		// fields empty; the quote test passes picture bytes as the third argument.
		Posts.Post post = StubServer.sina.posts.add(String.valueOf(friend.id), "worth passing on", null, null, null, null, null, null);
		openMyHome();
		// My home opens on the Tencent home account, so it switches to the Sina account, whose
		// timeline holds the friend's post.
		switchTo(sinaMe.screenName);
		waitFor("worth passing on");

		rowButton("worth passing on", R.id.forwardbtn);
		host.waitFor(PPMessageSendForwardActivity.class);
		assertTrue(host.screenText().contains("作为评论发布"));
		host.screenshot(new File("target/forward.png"));
		host.type(R.id.send_et, "agreed");
		// Turns on the extra comment, which the asserts below find under the original post.
		host.click(R.id.sync_fowward);
		host.click(R.id.btn_function);
		// Sending closes the forward screen; waiting for that keeps the stub reads below from
		// running before the send.
		assertTrue(host.runUntil(() -> !(host.top() instanceof PPMessageSendForwardActivity), 10000));

		Posts.Post repost = StubServer.sina.posts.latest(String.valueOf(sinaMe.id));
		assertEquals("agreed", repost.text);
		assertEquals(post.id, repost.original.id);
		// post.reposts counts reposts made against the original, so 1 means exactly one forward
		// went out.
		assertEquals(1, post.reposts);
		assertEquals("agreed", StubServer.timelines.sinaCommentsOf(post.id).get(0).text);
		assertEquals("评论成功", AppHost.latestToast());
	}

	@Test
	public void aTimedForwardIsKeptOnThePPServerAndSentWhenDue() throws Exception {
		member();
		Tencent.User friend = StubServer.tencent.user(name + "_qqfriend");
		StubServer.people.tencentFollow(qqMe.name, friend.name);
		Posts.Post post = StubServer.tencent.posts.add(friend.name, "read this tomorrow", null, null, null, null, null, null);
		openMyHome();
		waitFor("read this tomorrow");

		rowButton("read this tomorrow", R.id.forwardbtn);
		host.waitFor(PPMessageSendForwardActivity.class);
		// Tencent takes no empty forward
		host.click(R.id.btn_function);
		assertTrue(ShadowToast.showedToast("腾讯API不允许空转"));
		Calendar at = tomorrowAt905();
		host.type(R.id.send_et, "later");
		host.click(R.id.btn_function);
		// A timed forward returns to the main menu without posting to Tencent; the asserts below
		// check the stored record instead.
		assertTrue(host.runUntil(() -> host.top() instanceof MainMenuActivity, 10000));
		assertTrue(AppHost.latestToast(), AppHost.latestToast().startsWith("定时转发成功"));

		TimedPosts.Record record = StubServer.pp.timed.of(member).get(0);
		assertEquals("later", record.content);
		// The record keeps the original's id as text and its author's name.
		assertEquals(String.valueOf(post.id), record.relayWid);
		assertEquals(friend.name, record.relayUsername);
		// sendtime is in Unix seconds, so the expected milliseconds are divided by 1000.
		// tomorrowAt905 zeroed the seconds, so the values match exactly.
		assertEquals(at.getTimeInMillis() / 1000, record.sendtime);
		// Before its time, nothing has been posted on the member's Tencent account.
		assertEquals(null, StubServer.tencent.posts.latest(qqMe.name));

		// when its time has come, the PP server forwards it
		record.sendtime = System.currentTimeMillis() / 1000 - 1;
		// With sendtime moved one second into the past the record is due, and sendDue posts it as
		// a repost, type 2 in the stub, as the comment test also reads it.
		StubServer.pp.timed.sendDue();
		Posts.Post repost = StubServer.tencent.posts.latest(qqMe.name);
		assertEquals(post.id, repost.original.id);
		assertEquals(2, repost.type);
	}

	@Test
	public void aCommentIsPostedAndAlsoForwarded() throws Exception {
		member();
		Tencent.User friend = StubServer.tencent.user(name + "_qqfriend");
		StubServer.people.tencentFollow(qqMe.name, friend.name);
		Posts.Post post = StubServer.tencent.posts.add(friend.name, "what say you", null, null, null, null, null, null);
		openMyHome();
		waitFor("what say you");

		rowButton("what say you", R.id.mentionbtn);
		host.waitFor(PPMessageSendMentionActivity.class);
		host.screenshot(new File("target/mention.png"));
		// Sending with an empty box must only show the empty-content toast; the screen stays open
		// for the typed retry.
		host.click(R.id.btn_function);
		assertTrue(ShadowToast.showedToast("内容不能为空"));
		host.type(R.id.send_et, "I say yes");
		host.click(R.id.sync_fowward);
		host.click(R.id.btn_function);
		assertTrue(host.runUntil(() -> !(host.top() instanceof PPMessageSendMentionActivity), 10000));

		Posts.Post comment = null, repost = null;
		// The account's posts hold one comment (type 7) and one repost (type 2). The loop keeps
		// the last of each type, and a type that is absent stays null.
		for (Posts.Post p : StubServer.tencent.posts.by(qqMe.name))
			if (p.type == 7)
				comment = p;
			else if (p.type == 2)
				repost = p;
		assertEquals("I say yes", comment.text);
		assertEquals(post.id, comment.original.id);
		assertEquals("I say yes", repost.text);
		assertEquals(post.id, repost.original.id);
		assertEquals(1, post.comments);
		assertEquals(1, post.reposts);
	}

	@Test
	public void aPostIsQuotedIntoANewPostWithItsPicture() throws Exception {
		member();
		Sina.User friend = StubServer.sina.user(name + "_friend");
		StubServer.people.sinaFollow(sinaMe.id, friend.id);
		// A 64x48 image of one colour, so the colour survives JPEG compression and can be
		// recognised after the app encodes it again.
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 48; y++)
				image.setRGB(x, y, 0xff0000);
		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "jpg", jpeg);
		byte[] picture = jpeg.toByteArray();
		// The third argument carries the JPEG bytes as the post's picture.
		StubServer.sina.posts.add(String.valueOf(friend.id), "a view", picture, null, null, null, null, null);
		openMyHome();
		switchTo(sinaMe.screenName);
		waitFor("a view");

		host.clickText("a view");
		host.waitFor(PPWeiboDetailActivity.class);
		host.click(R.id.button_reference);
		host.waitFor(PPMessageSendCopyWeiBoActivity.class);
		// The quote screen starts with the quoted post's text in the compose box.
		assertEquals("a view", ((TextView) host.top().findViewById(R.id.send_et)).getText().toString());
		host.run(500);
		host.screenshot(new File("target/quote.png"));
		host.click(R.id.btn_function);
		assertTrue(host.runUntil(() -> StubServer.sina.posts.latest(String.valueOf(sinaMe.id)) != null, 10000));

		Posts.Post quoted = StubServer.sina.posts.latest(String.valueOf(sinaMe.id));
		assertEquals("a view", quoted.text);
		// A quote is a new post, so unlike a forward it has no original.
		assertEquals(null, quoted.original);
		// the same picture (the app may compress it again)
		int pixel = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(quoted.picture)).getRGB(5, 5) & 0xffffff;
		assertTrue(Integer.toHexString(pixel), (pixel >> 16) > 0xc0 && (pixel & 0xffff) < 0x4040);
	}

	/** The index page's tile opens my home on its forward tab. */
	private GridView openForwardHub() {
		// Logs in again and taps the index tile with that label; the grid it waits for holds the
		// hub's tiles.
		host = MainMenuTest.logInAs(name);
		host.tap(host.withText("转发"));
		assertTrue(host.runUntil(() -> host.top().findViewById(R.id.grid) != null, 3000));
		return (GridView) host.top().findViewById(R.id.grid);
	}

	@Test
	public void theForwardHubOpensItsScreensAndUserSearch() throws Exception {
		member();
		GridView grid = openForwardHub();
		host.run(200);
		host.screenshot(new File("target/forward-hub.png"));
		assertEquals(4, grid.getAdapter().getCount());
		Class<?>[] screens = { PPUseForwardActivity.class, PPUrlForwardActivity.class, PPNearWeiboActivity.class,
				PPHotTopicActivity.class };
		// Tile i has to open screens[i]. Back returns to the hub, so the same grid is clicked for
		// the next tile.
		for (int i = 0; i < screens.length; i++) {
			AppHost.rowView(grid, i).performClick();
			host.run(300);
			assertEquals(screens[i], host.top().getClass());
			host.back();
			host.run(200);
		}
		((SearchEditText) host.top().findViewById(R.id.searchBox)).findViewById(R.id.searchEditText).performClick();
		host.waitFor(PPContactsActivity.class);
		assertEquals(PPContactsActivity.FLAG_SEARCH, host.top().getIntent().getIntExtra("flag", 0));
	}

	private void focusAddress() {
		View field = host.top().findViewById(R.id.url_text);
		field.requestFocus();
		shadowOf(host.top()).setCurrentFocus(field);
	}

	@Test
	public void aPostIsForwardedFromItsAddress() throws Exception {
		member();
		Tencent.User friend = StubServer.tencent.user(name + "_qqfriend");
		Posts.Post qqPost = StubServer.tencent.posts.add(friend.name, "found by link", null, null, null, null, null, null);
		Sina.User author = StubServer.sina.user(name + "_author");
		Posts.Post sinaPost = StubServer.sina.posts.add(String.valueOf(author.id), "a sina link", null, null, null, null, null, null);
		GridView grid = openForwardHub();

		// the Tencent home account: the address pasted, looked up, then forwarded
		AppHost.rowView(grid, 1).performClick();
		host.waitFor(PPUrlForwardActivity.class);
		// the address field holds the focus, as the window gives it on a device (Robolectric's
		// activity tells its focus only when told)
		focusAddress();
		((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setText("http://t.qq.com/p/t/" + qqPost.id);
		// With the field empty and focused, the first press copies the clipboard address into the
		// field, and the label check follows. The second press looks the post up.
		host.click(R.id.ok_btn);
		assertEquals("http://t.qq.com/p/t/" + qqPost.id, ((TextView) host.top().findViewById(R.id.url_text)).getText().toString());
		assertTrue(host.screenText().contains("确 定"));
		host.click(R.id.ok_btn);
		waitFor("found by link");
		host.screenshot(new File("target/url-forward.png"));
		host.click(R.id.forward);
		host.waitFor(PPMessageSendForwardActivity.class);
		host.type(R.id.send_et, "via link");
		host.click(R.id.btn_function);
		// After sending, the forward screen returns to the address screen rather than to the main
		// menu.
		assertTrue(host.runUntil(() -> host.top() instanceof PPUrlForwardActivity, 10000));
		Posts.Post repost = StubServer.tencent.posts.latest(qqMe.name);
		assertEquals("via link", repost.text);
		assertEquals(qqPost.id, repost.original.id);

		// an address of no post
		host.click(R.id.cleanuser);
		// An id the stub holds no post for: the not-found text shows and the forward button stays
		// hidden.
		host.type(R.id.url_text, "http://t.qq.com/p/t/12345");
		host.click(R.id.ok_btn);
		waitFor("该微博未找到");
		assertFalse(host.top().findViewById(R.id.forward).isShown());
		// Back leaves the address screen for the hub, where the account switcher is.
		host.back();

		// the Sina account: a post's address ends in its mid
		switchTo(sinaMe.screenName);
		AppHost.rowView((GridView) host.top().findViewById(R.id.grid), 1).performClick();
		host.waitFor(PPUrlForwardActivity.class);
		focusAddress();
		// A Sina address is the author id followed by what Reposts.mid gives for the post id; the
		// lookup has to resolve it to the same post.
		host.type(R.id.url_text, "http://weibo.com/" + author.id + "/" + Reposts.mid(sinaPost.id));
		host.click(R.id.ok_btn);
		waitFor("a sina link");
		host.click(R.id.forward);
		host.waitFor(PPMessageSendForwardActivity.class);
		// No text is typed: the Sina forward goes out with an empty box, unlike the Tencent one.
		host.click(R.id.btn_function);
		assertTrue(host.runUntil(() -> host.top() instanceof PPUrlForwardActivity, 10000));
		assertEquals(sinaPost.id, StubServer.sina.posts.latest(String.valueOf(sinaMe.id)).original.id);
	}

	@Test
	public void frequentForwardFriendsAreChosenRearrangedRemovedAndOpened() throws Exception {
		member();
		String[] nicks = { name + "_a", name + "_b", name + "_c" };
		for (String n : nicks) {
			// Each followee is made on the Tencent stub and followed by the home account, so the
			// friend list offers all three.
			StubServer.tencent.user(n);
			StubServer.people.tencentFollow(qqMe.name, n);
		}
		GridView grid = openForwardHub();
		AppHost.rowView(grid, 0).performClick();
		host.waitFor(PPUseForwardActivity.class);
		ViewGroup tiles = (ViewGroup) host.top().findViewById(R.id.gride1);
		// With no frequent friends saved yet, only the add tile is shown.
		assertEquals(1, tiles.getChildCount());

		// the "add" tile opens the followees; two are chosen
		host.run(200);
		host.tap(tiles.getChildAt(0));
		host.waitFor(PPForwardFriendListActivity.class);
		// Waiting for the last nick means the list has loaded before the first two are chosen.
		waitFor(nicks[2]);
		host.clickText(nicks[0]);
		host.clickText(nicks[1]);
		host.click(R.id.btn_function);
		host.waitFor(PPUseForwardActivity.class);
		host.run(300);
		host.screenshot(new File("target/use-forward.png"));
		// Chosen friends come first, and the add tile stays last.
		assertEquals(java.util.Arrays.asList(nicks[0], nicks[1], "添加"), tileTexts(tiles));
		// The database may lag the screen, so saved() is polled.
		assertTrue(host.runUntil(() -> saved().equals(java.util.Arrays.asList(nicks[0], nicks[1])), 3000));

		// dragged into another order, one removed in the editing state
		host.drag(tiles.getChildAt(1), tiles.getChildAt(0));
		assertEquals(java.util.Arrays.asList(nicks[1], nicks[0], "添加"), tileTexts(tiles));
		tiles.getChildAt(1).findViewById(R.id.del).performClick();
		host.run(100);
		assertEquals(java.util.Arrays.asList(nicks[1], "添加"), tileTexts(tiles));
		// Back ends the editing state, so the next tap opens the friend instead of editing.
		host.back();
		host.run(100);

		// a friend's tile opens its timeline
		host.tap(tiles.getChildAt(0));
		host.waitFor(FriendHomeLinePage.class);
		host.back();
		host.waitFor(PPUseForwardActivity.class);
		host.back();
		// After leaving the screen, only the remaining friend is stored for the home account.
		assertTrue(host.runUntil(() -> saved().equals(java.util.Arrays.asList(nicks[1])), 3000));
	}

	/**
	 * Reads each tile's label in child order, the add tile included.
	 */
	private static List<String> tileTexts(ViewGroup tiles) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < tiles.getChildCount(); i++)
			texts.add(((TextView) tiles.getChildAt(i).findViewById(R.id.text)).getText().toString());
		return texts;
	}

	/** The nicks of the home account's frequent forward friends, as the database keeps them. */
	private List<String> saved() {
		// A new helper is opened and closed on every call, because runUntil calls this repeatedly.
		SpecialFriendDatabaseAction db = new SpecialFriendDatabaseAction(app);
		List<String> nicks = new ArrayList<>();
		for (PPUser u : db.getList(ProjectAccountHelp.getHomeAccount(app)))
			nicks.add(u.getNick());
		db.close();
		return nicks;
	}

	@Test
	public void aCommentIsRepliedToFromThePostsPage() throws Exception {
		member();
		Sina.User friend = StubServer.sina.user(name + "_friend");
		StubServer.people.sinaFollow(sinaMe.id, friend.id);
		Posts.Post post = StubServer.sina.posts.add(String.valueOf(friend.id), "my question", null, null, null, null, null, null);
		// Both changes are made while holding the Sina stub's monitor, so code synchronised on it
		// sees the raised count and the new comment together.
		synchronized (StubServer.sina) {
			post.comments++;
			StubServer.timelines.sinaComments.add(String.valueOf(friend.id), "any answer?", null, null, null, null, post, null);
		}
		openMyHome();
		switchTo(sinaMe.screenName);
		waitFor("my question");
		host.clickText("my question");
		host.waitFor(PPWeiboDetailActivity.class);
		waitFor("any answer?");

		ListView comments = (ListView) host.top().findViewById(R.id.listView);
		// Scans by item text and calls the long-click listener with the row from AppHost.rowView,
		// passing the position as the id.
		for (int i = 0; i < comments.getCount(); i++)
			if (comments.getItemAtPosition(i) instanceof PPMessage
					&& "any answer?".equals(((PPMessage) comments.getItemAtPosition(i)).getText()))
				comments.getOnItemLongClickListener().onItemLongClick(comments, AppHost.rowView(comments, i), i, i);
		host.run(100);
		// The first dialog entry opens the reply screen, prefilled with the prefix and the
		// friend's screen name.
		host.clickDialogItem(0);
		host.waitFor(PPMessageSendMentionActivity.class);
		TextView text = (TextView) host.top().findViewById(R.id.send_et);
		assertEquals("回复@" + friend.screenName + ":", text.getText().toString());
		// Appends to the prefill instead of replacing it, so the sent comment keeps the prefix.
		host.type(R.id.send_et, text.getText() + "yes");
		host.click(R.id.btn_function);
		assertTrue(host.runUntil(() -> host.top() instanceof PPWeiboDetailActivity, 10000));
		assertEquals("回复@" + friend.screenName + ":yes", StubServer.timelines.sinaCommentsOf(post.id).get(0).text);
		// The author is the Sina account's id, which shows the reply went out from the switched
		// account.
		assertEquals(String.valueOf(sinaMe.id), StubServer.timelines.sinaCommentsOf(post.id).get(0).author);
	}
}
