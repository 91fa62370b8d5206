/*
 * Robolectric tests of the content library. Each test logs a freshly seeded member in, opens the
 * library grid from the main menu, and then browses, searches, changes settings, shares to WeChat
 * or sends items. The checks cover the screens and what reached StubServer (posts, timed records)
 * or the app's local stores. openLibrary and openLibraryWithTwoAccounts seed the member and call
 * logInAndOpenLibrary, which leaves host on the main menu with the grid loaded. position, texts,
 * row and scrollToEnd read or drive a view of host's top screen, so they are called only after the
 * screen holding that view has been waited for.
 */
package com.galvatix.pp.activities.contentLibraryGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.bean.PPCategory;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.LoginActivity;
import com.galvatix.pp.activities.MainMenuActivity;
import com.galvatix.pp.activities.PPLoginAndRegisterActivity;
import com.galvatix.pp.activities.WelcomeActivity;
import com.galvatix.pp.widget.MyWidget;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendCopyWeiBoActivity;
import com.galvatix.pp.activities.ui.model.selectTimeModel.WheelView;
import com.galvatix.pp.config.ContentSyncAccountManager;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.database.action.ContentLibraryManagerDatabaseAction;
import com.galvatix.pp.utils.ImageLoadSettings;
import com.galvatix.pp.utils.TextUtil;
import com.galvatix.pp.activities.ui.model.showView.ImageShowActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import apphost.AppHost;
import stubserver.PPBackend;
import stubserver.Posts;
import stubserver.StubServer;
import stubserver.TimedPosts;

/** The content library, from the main menu on, as a user browses, searches, sends and sets it up. */
@RunWith(RobolectricTestRunner.class)
public class ContentLibraryTest {

	/**
	 * Feeds member names and the test category id, so each call gets a new value.
	 */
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

	/** A new member with a Tencent account logs in and opens the content library from the main menu. */
	private PPBackend.Member openLibrary() {
		// nanoTime plus serial gives each test its own member name on the stub server.
		String name = "lib" + System.nanoTime() % 100000 + serial++;
		PPBackend.Member member = StubServer.pp.addMember(name, name + "@mail.example", "pass123");
		StubServer.pp.bind(member, "tencent", StubServer.tencent.user(name + "_qq").name, "t-token");
		logInAndOpenLibrary(name);
		return member;
	}

	private void logInAndOpenLibrary(String name) {
		// Written before launch, so the login goes straight to the main menu with no guide.
		app.getSharedPreferences("navigater", 0).edit().putString("navigaterFlag", "99").commit();
		host = AppHost.launch();
		host.waitFor(PPLoginAndRegisterActivity.class);
		host.click(R.id.login_bt);
		host.waitFor(LoginActivity.class);
		host.type(R.id.actv_user, name).type(R.id.et_password, "pass123").click(R.id.loginSubmit);
		host.waitFor(MainMenuActivity.class);
		host.click(R.id.button5);
		// 生活百科 on screen marks the grid as loaded. The boolean is asserted, with the screen text
		// as the failure message.
		assertTrue(host.screenText(), host.runUntil(() -> host.screenText().contains("生活百科"), 10000));
	}

	/** The position of the category tile (or list row) named. */
	private int position(int listId, String name) {
		// Walks the adapter's items rather than the visible views, so an off-screen tile still has
		// a position. Items that are not PPCategory are skipped.
		AdapterView<?> grid = host.top().findViewById(listId);
		for (int i = 0; i < grid.getCount(); i++)
			if (grid.getItemAtPosition(i) instanceof PPCategory && name.equals(((PPCategory) grid.getItemAtPosition(i)).getName()))
				return i;
		// Fails with the screen text when no category has the name.
		throw new AssertionError("no " + name + " in " + host.screenText());
	}

	private ContentLibraryTypeDeatilActivity openCategory(String name) {
		host.clickItem(R.id.grid, position(R.id.grid, name));
		return host.waitFor(ContentLibraryTypeDeatilActivity.class);
	}

	/** The texts of the items a list holds (shown or not). */
	private String texts(int listId) {
		AdapterView<?> list = host.top().findViewById(listId);
		StringBuilder out = new StringBuilder();
		// Adapter items, not views, so items scrolled out of sight count. Rows that are not
		// PPMessage, such as a footer, are skipped. The brackets mark where each item's text ends.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof com.bean.PPMessage)
				out.append('[').append(((com.bean.PPMessage) list.getItemAtPosition(i)).getText()).append(']');
		return out.toString();
	}

	/** Scrolls the list to its end, as a fling that stops there. */
	private void scrollToEnd(int listId) {
		ListView list = host.top().findViewById(listId);
		// Selecting the last row only moves the list. The idle state is then sent by hand to the
		// list's own scroll listener, as at the end of a fling, and the tests expect that to
		// request the next page.
		list.setSelection(list.getCount() - 1);
		host.run(100);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		host.run(50);
	}

	@Test
	public void browseTheCategoriesTheirChildrenAndPages() throws Exception {
		// A fresh active category with 25 items, more than one 20-item page. Its id changes per
		// test run through serial.
		int tid = 7000 + serial++;
		StubServer.library.addCategory(tid, "长栏目" + tid, true, 0);
		for (int i = 1; i <= 25; i++)
			StubServer.library.addItem(tid, "第" + i + "条", null);
		openLibrary();
		host.screenshot(new File("target/content-library.png"));
		assertFalse("an inactive category is not offered", host.screenText().contains("旧栏目"));

		openCategory("幽默搞笑");
		// "全部" lists the category with its children; the children come as a strip above
		assertTrue(host.screenText(), host.runUntil(() -> host.screenText().contains("冷笑话")
				&& texts(R.id.contentList).contains("周一的闹钟") && texts(R.id.contentList).contains("企鹅"), 10000));
		assertTrue(host.screenText().contains("全部"));
		host.screenshot(new File("target/content-library-category.png"));
		((Gallery) host.top().findViewById(R.id.gallery)).setSelection(1);
		assertTrue(host.runUntil(() -> texts(R.id.contentList).contains("数学书") && !texts(R.id.contentList).contains("周一的闹钟"), 10000));
		host.back();
		// opened again, with its children kept on the device, it lists its first page once
		openCategory("幽默搞笑");
		ListView again = host.top().findViewById(R.id.contentList);
		// Four items plus one extra row. Waiting another second and checking again makes sure a
		// second load did not append a duplicate page.
		assertTrue(host.runUntil(() -> again.getAdapter().getCount() == 4 + 1, 10000));
		host.run(1000);
		assertEquals(4 + 1, again.getAdapter().getCount());
		host.back();

		// a long category comes 20 items a page, the next page when the list is scrolled to its end
		openCategory("长栏目" + tid);
		ListView list = host.top().findViewById(R.id.contentList);
		// 20 + 1 for the first page, then 25 + 1 after the end scroll. Position 24 holds the last
		// item, so items start at position 0 here.
		assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 20 + 1, 10000));
		scrollToEnd(R.id.contentList);
		assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 25 + 1, 10000));
		assertEquals("第25条", ((com.bean.PPMessage) list.getItemAtPosition(24)).getText());
	}

	@Test
	public void theWidgetsLibraryButtonOpensTheCategoryGrid() {
		openLibrary();
		host.close();
		// the widget's button starts the app with its tag; the saved login logs in by itself
		host = AppHost.start(new Intent(app, WelcomeActivity.class).putExtra(MyWidget.WIDGET_TAG, MyWidget.CONTENT_LIB));
		host.waitFor(MainMenuActivity.class);
		// Waits for the grid view itself as well as the text, because openCategory looks the grid
		// up.
		assertTrue(host.screenText(), host.runUntil(() -> host.top().findViewById(R.id.grid) != null
				&& host.screenText().contains("美食工厂"), 10000));
		openCategory("美食工厂");
		assertTrue(host.runUntil(() -> texts(R.id.contentList).contains("番茄炒蛋"), 10000));
	}

	@Test
	public void theAddTileChoosesTheCategoriesShownHereAndOnTheIndexPage() throws Exception {
		PPBackend.Member member = openLibraryWithTwoAccounts();
		String account = ProjectAccountHelp.getHomeAccount(app).getAccount();
		GridView grid = host.top().findViewById(R.id.grid);
		int shown = grid.getCount() - 1; // the last tile adds
		host.clickItem(R.id.grid, shown);
		host.waitFor(ContentLibraryAddTypeActivity.class);
		assertTrue(host.runUntil(() -> host.screenText().contains("星座物语"), 10000));
		host.screenshot(new File("target/content-library-add.png"));
		// Tapping a listed category toggles it. 星座物语 was shown, so this removes it.
		host.clickItem(R.id.list, position(R.id.list, "星座物语"));
		host.click(R.id.btn_function);
		host.waitFor(MainMenuActivity.class);
		assertTrue(host.runUntil(() -> !host.screenText().contains("星座物语") && host.screenText().contains("美食工厂"), 5000));
		// The database is queried as the home account, through a PPUser that carries only the
		// account.
		ContentLibraryManagerDatabaseAction db = new ContentLibraryManagerDatabaseAction(app);
		PPUser home = new PPUser();
		home.setAccount(account);
		List<PPCategory> kept = db.queryAll(home);
		db.close();
		// The shown tiles minus the one removed. The probes are built with empty names, so these
		// checks expect equality not to depend on the name.
		assertEquals(shown - 1, kept.size());
		assertFalse(kept.contains(new PPCategory(4, "")));
		assertTrue(kept.contains(new PPCategory(5, "")));

		// the choice is the account's: the member's other account still shows every category
		String other = member.binds.get(0).account.equals(account) ? member.binds.get(1).account : member.binds.get(0).account;
		View accounts = host.top().findViewById(R.id.accountsView);
		accounts.performClick();
		// The account view keeps its popup in the private field mpop, which is read by reflection
		// to reach the popup's rows.
		java.lang.reflect.Field popup = accounts.getClass().getDeclaredField("mpop");
		popup.setAccessible(true);
		View list = ((android.widget.PopupWindow) popup.get(accounts)).getContentView();
		((View) withText(list, other).getParent()).findViewById(R.id.head).performClick();
		// The other account has no choice saved, so its grid shows 星座物语 again, and it becomes the
		// home account.
		assertTrue(host.runUntil(() -> host.screenText().contains("星座物语"), 5000));
		assertEquals(other, ProjectAccountHelp.getHomeAccount(app).getAccount());

		// the index page's add tile offers the same categories; one chosen there gets a tile there
		host.click(R.id.btn_menu).click(R.id.button10).run(1000); // the menu slides away
		// The index page's gride1 has the add tile as its last child.
		ViewGroup index = host.top().findViewById(R.id.gride1);
		host.tap(index.getChildAt(index.getChildCount() - 1));
		host.waitFor(ContentLibraryAddTypeActivity.class);
		assertTrue(host.runUntil(() -> host.screenText().contains("美食工厂"), 10000));
		host.clickItem(R.id.list, position(R.id.list, "美食工厂"));
		host.click(R.id.btn_function);
		host.waitFor(MainMenuActivity.class);
		// The category chosen on the index page gets a tile there, which opens that category.
		host.tap(host.withText("美食工厂"));
		host.waitFor(ContentLibraryTypeDeatilActivity.class);
		assertTrue(host.runUntil(() -> texts(R.id.contentList).contains("草莓蛋糕"), 10000));
	}

	@Test
	public void searchListsTheItemsFoundAndKeepsTheKeywordsTillOneIsDeleted() throws Exception {
		openLibrary();
		host.click(R.id.btn_function);
		host.waitFor(ContentLibrarySearchTypeActivity.class);
		// A blank keyword is refused with a toast and no result screen opens.
		host.type(R.id.searchEditText, " ").click(R.id.btn_function);
		assertEquals("搜索内容不能为空", AppHost.latestToast());

		host.type(R.id.searchEditText, "蛋").click(R.id.btn_function);
		host.waitFor(ContentLibraryTypeDeatilActivity.class);
		assertTrue(host.runUntil(() -> texts(R.id.contentList).contains("番茄炒蛋") && texts(R.id.contentList).contains("草莓蛋糕"), 10000));
		assertFalse(texts(R.id.contentList).contains("企鹅"));
		assertTrue(host.screenText().contains("搜索结果"));
		host.back();
		host.waitFor(ContentLibrarySearchTypeActivity.class);
		host.type(R.id.searchEditText, "星星").click(R.id.btn_function);
		host.waitFor(ContentLibraryTypeDeatilActivity.class);
		assertTrue(host.runUntil(() -> texts(R.id.contentList).contains("今晚适合看星星"), 10000));
		host.back();
		host.waitFor(ContentLibrarySearchTypeActivity.class);
		// Keywords are listed newest first: 星星, searched last, comes before 蛋.
		assertTrue(host.screenText(), host.screenText().contains("[星星] [蛋]"));
		host.screenshot(new File("target/content-library-search.png"));

		// Row 1 is 蛋. Confirming the delete leaves only 星星, both on screen and in the
		// search_keyeords preference.
		host.longClickItem(R.id.searchList, 1);
		host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(host.screenText().contains("[蛋]"));
		assertEquals("星星", app.getSharedPreferences("search_keyeords", 0).getString("search_keyeords", null));
	}

	@Test
	public void settingsChooseTheSyncAccountsAndTheTimingIntervalWithItsMinimum() throws Exception {
		PPBackend.Member member = openLibraryWithTwoAccounts();
		String home = ProjectAccountHelp.getHomeAccount(app).getAccount();
		String other = member.binds.get(0).account.equals(home) ? member.binds.get(1).account : member.binds.get(0).account;
		openCategory("生活百科");
		host.click(R.id.btn_function);
		host.waitFor(ContentLibraryTimeConfigActivity.class);
		host.screenshot(new File("target/content-library-settings.png"));
		// 30分钟 is the interval shown while none has been set.
		assertTrue(host.screenText().contains("30分钟"));
		// Tapping the other account and saving makes it the home account's only sync account.
		host.tap(host.withText(other));
		host.click(R.id.btn_function);
		host.waitFor(ContentLibraryTypeDeatilActivity.class);
		assertEquals(Arrays.asList(other), ContentSyncAccountManager.getContentSyncAccountList(home));

		host.click(R.id.btn_function);
		host.waitFor(ContentLibraryTimeConfigActivity.class);
		host.click(R.id.btn_timeconfig);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The minutes input inside the picker_minutes view of the interval dialog.
		EditText minutes = dialog.findViewById(R.id.picker_minutes).findViewById(R.id.timepicker_input);
		minutes.setText("3");
		host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Three minutes is below the five-minute Tencent minimum, so the toast appears and the
		// dialog stays open. Fifteen is accepted and closes it.
		assertEquals("腾讯微博定时最小时间间隔为5分钟", AppHost.latestToast());
		assertTrue("the dialog stays for another choice", dialog.isShowing());
		minutes.setText("15");
		host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		assertTrue(host.screenText().contains("15分钟"));
	}

	@Test
	public void anItemIsSharedToWeChatAsTextToAChatOrTheMoments() {
		openLibrary();
		openCategory("星座物语");
		assertTrue(host.runUntil(() -> texts(R.id.contentList).contains("今晚适合看星星"), 10000));
		// The expected shared text is item 7's content after TextUtil.ToDBC.
		String text = TextUtil.ToDBC(StubServer.library.item(7).content);
		// Each pass taps the row's WeChat button and picks dialog item 0 for a chat or item 1 for
		// the moments. Exactly one new request must be added to WXAPIFactory.SENT, with that scene
		// and the text.
		for (int scene : new int[] { SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline }) {
			int before = WXAPIFactory.SENT.size();
			row(0).findViewById(R.id.sendToWX).performClick();
			host.run(50).clickDialogItem(scene == SendMessageToWX.Req.WXSceneSession ? 0 : 1);
			assertEquals(before + 1, WXAPIFactory.SENT.size());
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(before);
			assertEquals(scene, req.scene);
			assertEquals(text, ((WXTextObject) req.message.mediaObject).text);
		}
	}

	@Test
	public void aTimeInThePastIsRefusedForATimedSend() {
		openLibrary();
		openCategory("生活百科");
		assertTrue(host.runUntil(() -> texts(R.id.contentList).contains("切洋葱"), 10000));
		row(0).findViewById(R.id.sendtime).performClick();
		host.run(50);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// the next free slot: now plus the interval (30 minutes when none is set)
		Calendar slot = Calendar.getInstance();
		slot.add(Calendar.MINUTE, 30);
		WheelView hours = dialog.findViewById(R.id.hour), mins = dialog.findViewById(R.id.mins);
		// Compared in minutes of the day, allowing 1 for a minute tick during the test. For
		// example, at 23:50 the slot is 00:20, which is 20 on both sides.
		assertEquals(slot.get(Calendar.HOUR_OF_DAY) * 60 + slot.get(Calendar.MINUTE),
				hours.getCurrentItem() * 60 + mins.getCurrentItem(), 1);
		((WheelView) dialog.findViewById(R.id.day)).setCurrentItem(0);
		hours.setCurrentItem(0);
		mins.setCurrentItem(0);
		host.click(R.id.selectdate);
		assertEquals(app.getString(R.string.timing_date_invalid), AppHost.latestToast());
		assertTrue(texts(R.id.contentList).contains("切洋葱"));
	}

	@Test
	public void sendNowPostsTheItemWithItsPictureFromTheHomeAccountAndItsSyncAccounts() throws Exception {
		PPBackend.Member member = openLibraryWithTwoAccounts();
		String home = ProjectAccountHelp.getHomeAccount(app).getAccount();
		String other = member.binds.get(0).account.equals(home) ? member.binds.get(1).account : member.binds.get(0).account;
		// The sync list is saved directly here instead of through the settings screen.
		ContentSyncAccountManager.saveContentSyncAccount(Arrays.asList(other), home);
		openCategory("星座物语");
		assertTrue(host.runUntil(() -> texts(R.id.contentList).contains("今晚适合看星星"), 10000));
		row(0).findViewById(R.id.sendnow).performClick();
		host.run(50).clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Each account reports its own success line, and the test waits up to 15 s for the other
		// account's line.
		assertTrue(host.screenText(), host.runUntil(() -> host.screenText().contains(other + " 发送成功!"), 15000));
		assertTrue(host.screenText().contains(home + " 发送成功!"));
		host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

		String text = StubServer.library.item(7).content;
		for (String account : new String[] { home, other }) {
			Posts.Post post = StubServer.tencent.posts.latest(account);
			assertEquals(text, post.text);
			// Both posts carry the library's picture under the media host.
			assertEquals("http://media.example/data/attachment/weibo/library/stars.png", post.pictureUrl);
		}
		// the picture the post names is the library's
		HttpURLConnection picture = (HttpURLConnection) new URL(StubServer.tencent.posts.latest(home).pictureUrl).openConnection();
		assertEquals(200, picture.getResponseCode());
		assertEquals("image/png", picture.getContentType());
	}

	@Test
	public void aTimedSendKeepsTheItemOnTheServerAtTheNextFreeSlotAndTakesItOffTheList() {
		PPBackend.Member member = openLibraryWithTwoAccounts();
		String home = ProjectAccountHelp.getHomeAccount(app).getAccount();
		openCategory("星座物语");
		assertTrue(host.runUntil(() -> texts(R.id.contentList).contains("今晚适合看星星"), 10000));
		row(0).findViewById(R.id.sendtime).performClick();
		host.run(50);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The proposed slot, read before confirming, is what the server record must hold.
		int hour = ((WheelView) dialog.findViewById(R.id.hour)).getCurrentItem();
		int minute = ((WheelView) dialog.findViewById(R.id.mins)).getCurrentItem();
		host.click(R.id.selectdate);
		assertTrue(host.screenText(), host.runUntil(() -> host.screenText().contains(home + " 定时发送成功!"), 10000));
		host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// A timed item is taken off the list.
		assertFalse(texts(R.id.contentList).contains("今晚适合看星星"));

		TimedPosts.Record record = StubServer.pp.timed.of(member).get(0);
		assertEquals(home, record.account);
		assertEquals(StubServer.library.item(7).content, record.content);
		assertEquals("library/stars.png", record.picture);
		Calendar at = Calendar.getInstance();
		// sendtime is in seconds, hence the factor of 1000.
		at.setTimeInMillis(record.sendtime * 1000);
		assertEquals(hour * 60 + minute, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
		// the next item's free slot comes the interval after the one just taken
		host.back();
		openCategory("生活百科");
		assertTrue(host.runUntil(() -> texts(R.id.contentList).contains("切洋葱"), 10000));
		row(0).findViewById(R.id.sendtime).performClick();
		host.run(50);
		dialog = ShadowDialog.getLatestDialog();
		// The next proposal is the taken slot plus 30 minutes. For example, a 10:40 slot leads to
		// 11:10.
		at.add(Calendar.MINUTE, 30);
		assertEquals(at.get(Calendar.HOUR_OF_DAY), ((WheelView) dialog.findViewById(R.id.hour)).getCurrentItem());
		assertEquals(at.get(Calendar.MINUTE), ((WheelView) dialog.findViewById(R.id.mins)).getCurrentItem());
	}

	@Test
	public void modifyOpensTheItemWithItsPictureInTheComposeScreenWhichSendsTheChangedText() {
		openLibraryWithTwoAccounts();
		String home = ProjectAccountHelp.getHomeAccount(app).getAccount();
		openCategory("美食工厂");
		assertTrue(host.runUntil(() -> texts(R.id.contentList).contains("草莓蛋糕"), 10000));
		// The two food items may come in either order, so the cake's row is chosen by which text
		// comes first.
		int cake = texts(R.id.contentList).startsWith("[番茄") ? 1 : 0;
		row(cake).findViewById(R.id.modify).performClick();
		host.waitFor(PPMessageSendCopyWeiBoActivity.class);
		EditText text = host.top().findViewById(R.id.send_et);
		assertEquals(StubServer.library.item(6).content, text.getText().toString());
		ImageView preview = host.top().findViewById(R.id.addonpic);
		// A bitmap appears in the preview once the item's picture has loaded.
		assertTrue(host.runUntil(() -> preview.getDrawable() instanceof BitmapDrawable, 10000));

		text.append("很好吃");
		host.click(R.id.btn_function);
		assertTrue(host.screenText(), host.runUntil(() -> host.screenText().contains("发送成功!"), 15000));
		Posts.Post post = StubServer.tencent.posts.latest(home);
		// The post is the original content with the appended text, and it keeps the cake picture.
		assertEquals(StubServer.library.item(6).content + "很好吃", post.text);
		assertTrue(post.pictureUrl, post.pictureUrl.endsWith("/data/attachment/weibo/library/cake.png"));
	}

	@Test
	public void picturesShowAsTheImageSettingSaysAndATapOpensTheFullPicture() throws Exception {
		// the device has a memory card with room on it, for the viewer's copy
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 1<<20 blocks in all, 1<<19 of them free and available, at the external storage
		// path.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		openLibrary();
		openCategory("星座物语");
		assertTrue(host.runUntil(() -> texts(R.id.contentList).contains("今晚适合看星星"), 10000));
		ImageView picture = row(0).findViewById(R.id.content_img);
		// The test expects the loaded thumbnail to be 80 pixels wide under the default image
		// setting.
		assertTrue(host.runUntil(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 80, 10000));
		host.screenshot(new File("target/content-library-picture.png"));

		picture.performClick();
		ImageShowActivity viewer = host.waitFor(ImageShowActivity.class);
		// The viewer is given a local file path. Its bytes must equal the stub's stars.png,
		// compared as array strings so a failure prints both.
		String file = viewer.getIntent().getStringExtra("url");
		assertEquals(Arrays.toString(StubServer.pictures.file("library/stars.png")),
				Arrays.toString(java.nio.file.Files.readAllBytes(new File(file).toPath())));
		host.back();

		// "never load pictures": the items show no picture
		ImageLoadSettings.saveSettings(app, ImageLoadSettings.NEVER_LOAD);
		host.back();
		openCategory("星座物语");
		assertTrue(host.runUntil(() -> texts(R.id.contentList).contains("今晚适合看星星"), 10000));
		host.run(1500);
		assertEquals(View.GONE, row(0).findViewById(R.id.content_img).getVisibility());
	}

	/**
	 * My library favourites: no screen starts this one (see the README), so it is opened as the
	 * logged-in member's next screen; it lists what the member marked on the PP server, a page at a
	 * time, through the backend's other host name.
	 */
	@Test
	public void myFavouritesListTheItemsTheMemberMarked() throws Exception {
		PPBackend.Member member = openLibrary();
		StubServer.library.favourite(member, 6);
		StubServer.library.favourite(member, 9);
		host.close();
		host = AppHost.start(new Intent(app, ContentLibraryMyTypeDeatilActivity.class));
		assertTrue(host.screenText(), host.runUntil(() -> texts(R.id.list).contains("草莓蛋糕") && texts(R.id.list).contains("圆珠笔"), 10000));
		// Two favourites plus one extra row.
		assertEquals(2, ((ListView) host.top().findViewById(R.id.list)).getAdapter().getCount() - 1);
		host.screenshot(new File("target/content-library-mine.png"));
	}

	/** The shown text view under root with the text. */
	private static View withText(View root, String text) {
		// String.valueOf turns a null text into "null". The first match in depth-first order is
		// returned, or null if there is none.
		if (root instanceof android.widget.TextView && text.equals(String.valueOf(((android.widget.TextView) root).getText())))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}

	/** The row view of a position of the content list. */
	private View row(int position) {
		// Always reads contentList of the top screen, so it serves the category detail screen
		// only.
		ListView list = host.top().findViewById(R.id.contentList);
		return AppHost.rowView(list, position);
	}

	/** Like openLibrary, with a second Tencent account bound to the member. */
	private PPBackend.Member openLibraryWithTwoAccounts() {
		String name = "two" + System.nanoTime() % 100000 + serial++;
		PPBackend.Member member = StubServer.pp.addMember(name, name + "@mail.example", "pass123");
		// Two Tencent accounts, each signed in on the stub for a token and a secret stored on its
		// bind. Which one becomes home is left to the app, so the tests find the other account
		// from the binds.
		for (String account : new String[] { name + "_a", name + "_b" }) {
			String[] token = StubServer.tencent.signIn(account);
			StubServer.pp.bind(member, "tencent", account, token[0]).secret = token[1];
		}
		logInAndOpenLibrary(name);
		return member;
	}
}
