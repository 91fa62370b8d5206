package com.galvatix.pp.activities.contentLibraryGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.galvatix.pp.activities.ui.model.selectTimeModel.WheelView;
import com.galvatix.pp.config.ContentSyncAccountManager;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.database.action.ContentLibraryManagerDatabaseAction;
import com.galvatix.pp.utils.TextUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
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

import apphost.AppHost;
import stubserver.PPBackend;
import stubserver.StubServer;

/** The content library, from the main menu on, as a user browses, searches, sends and sets it up. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ContentLibraryTest {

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
		String name = "lib" + System.nanoTime() % 100000 + serial++;
		PPBackend.Member member = StubServer.pp.addMember(name, name + "@mail.example", "pass123");
		StubServer.pp.bind(member, "tencent", StubServer.tencent.user(name + "_qq").name, "t-token");
		logInAndOpenLibrary(name);
		return member;
	}

	private void logInAndOpenLibrary(String name) {
		app.getSharedPreferences("navigater", 0).edit().putString("navigaterFlag", "99").commit();
		host = AppHost.launch();
		host.waitFor(PPLoginAndRegisterActivity.class);
		host.click(R.id.login_bt);
		host.waitFor(LoginActivity.class);
		host.type(R.id.actv_user, name).type(R.id.et_password, "pass123").click(R.id.loginSubmit);
		host.waitFor(MainMenuActivity.class);
		host.click(R.id.button5);
		assertTrue(host.screenText(), host.runUntil(() -> host.screenText().contains("生活百科"), 10000));
	}

	/** The position of the category tile (or list row) named. */
	private int position(int listId, String name) {
		AdapterView<?> grid = host.top().findViewById(listId);
		for (int i = 0; i < grid.getCount(); i++)
			if (grid.getItemAtPosition(i) instanceof PPCategory && name.equals(((PPCategory) grid.getItemAtPosition(i)).getName()))
				return i;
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
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof com.bean.PPMessage)
				out.append('[').append(((com.bean.PPMessage) list.getItemAtPosition(i)).getText()).append(']');
		return out.toString();
	}

	/** Scrolls the list to its end, as a fling that stops there. */
	private void scrollToEnd(int listId) {
		ListView list = host.top().findViewById(listId);
		list.setSelection(list.getCount() - 1);
		host.run(100);
		AbsListView.OnScrollListener l = shadowOf(list).getOnScrollListener();
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		host.run(50);
	}

	@Test
	public void browseTheCategoriesTheirChildrenAndPages() throws Exception {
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

		// a long category comes 20 items a page, the next page when the list is scrolled to its end
		openCategory("长栏目" + tid);
		ListView list = host.top().findViewById(R.id.contentList);
		assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 20 + 1, 10000));
		scrollToEnd(R.id.contentList);
		assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 25 + 1, 10000));
		assertEquals("第25条", ((com.bean.PPMessage) list.getItemAtPosition(24)).getText());
	}

	@Test
	public void theAddTileChoosesTheCategoriesShownHereAndOnTheIndexPage() {
		openLibrary();
		String account = ProjectAccountHelp.getHomeAccount(app).getAccount();
		GridView grid = host.top().findViewById(R.id.grid);
		int shown = grid.getCount() - 1; // the last tile adds
		host.clickItem(R.id.grid, shown);
		host.waitFor(ContentLibraryAddTypeActivity.class);
		assertTrue(host.runUntil(() -> host.screenText().contains("星座物语"), 10000));
		host.clickItem(R.id.list, position(R.id.list, "星座物语"));
		host.click(R.id.btn_function);
		host.waitFor(MainMenuActivity.class);
		assertTrue(host.runUntil(() -> !host.screenText().contains("星座物语") && host.screenText().contains("美食工厂"), 5000));
		ContentLibraryManagerDatabaseAction db = new ContentLibraryManagerDatabaseAction(app);
		PPUser home = new PPUser();
		home.setAccount(account);
		List<PPCategory> kept = db.queryAll(home);
		db.close();
		assertEquals(shown - 1, kept.size());
		assertFalse(kept.contains(new PPCategory(4, "")));
		assertTrue(kept.contains(new PPCategory(5, "")));

		// the index page's add tile offers the same categories; one chosen there gets a tile there
		host.click(R.id.btn_menu).click(R.id.button10);
		ViewGroup index = host.top().findViewById(R.id.gride1);
		host.tap(index.getChildAt(index.getChildCount() - 1));
		host.waitFor(ContentLibraryAddTypeActivity.class);
		assertTrue(host.runUntil(() -> host.screenText().contains("美食工厂"), 10000));
		host.clickItem(R.id.list, position(R.id.list, "美食工厂"));
		host.click(R.id.btn_function);
		host.waitFor(MainMenuActivity.class);
		host.tap(host.withText("美食工厂"));
		host.waitFor(ContentLibraryTypeDeatilActivity.class);
		assertTrue(host.runUntil(() -> texts(R.id.contentList).contains("草莓蛋糕"), 10000));
	}

	@Test
	public void searchListsTheItemsFoundAndKeepsTheKeywordsTillOneIsDeleted() {
		openLibrary();
		host.click(R.id.btn_function);
		host.waitFor(ContentLibrarySearchTypeActivity.class);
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
		assertTrue(host.screenText(), host.screenText().contains("[星星] [蛋]"));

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
		assertTrue(host.screenText().contains("30分钟"));
		host.tap(host.withText(other));
		host.click(R.id.btn_function);
		host.waitFor(ContentLibraryTypeDeatilActivity.class);
		assertEquals(Arrays.asList(other), ContentSyncAccountManager.getContentSyncAccountList(home));

		host.click(R.id.btn_function);
		host.waitFor(ContentLibraryTimeConfigActivity.class);
		host.click(R.id.btn_timeconfig);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText minutes = dialog.findViewById(R.id.picker_minutes).findViewById(R.id.timepicker_input);
		minutes.setText("3");
		host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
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
		String text = TextUtil.ToDBC(StubServer.library.item(7).content);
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
		assertEquals(slot.get(Calendar.HOUR_OF_DAY) * 60 + slot.get(Calendar.MINUTE),
				hours.getCurrentItem() * 60 + mins.getCurrentItem(), 1);
		((WheelView) dialog.findViewById(R.id.day)).setCurrentItem(0);
		hours.setCurrentItem(0);
		mins.setCurrentItem(0);
		host.click(R.id.selectdate);
		assertEquals(app.getString(R.string.timing_date_invalid), AppHost.latestToast());
		assertTrue(texts(R.id.contentList).contains("切洋葱"));
	}

	/** The row view of a position of the content list. */
	private View row(int position) {
		ListView list = host.top().findViewById(R.id.contentList);
		return AppHost.rowView(list, position);
	}

	/** Like openLibrary, with a second Tencent account bound to the member. */
	private PPBackend.Member openLibraryWithTwoAccounts() {
		String name = "two" + System.nanoTime() % 100000 + serial++;
		PPBackend.Member member = StubServer.pp.addMember(name, name + "@mail.example", "pass123");
		StubServer.pp.bind(member, "tencent", StubServer.tencent.user(name + "_a").name, "t-token");
		StubServer.pp.bind(member, "tencent", StubServer.tencent.user(name + "_b").name, "t-token");
		logInAndOpenLibrary(name);
		return member;
	}
}
