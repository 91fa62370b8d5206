package com.galvatix.pp.activities.contentLibraryGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.bean.PPCategory;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.LoginActivity;
import com.galvatix.pp.activities.MainMenuActivity;
import com.galvatix.pp.activities.PPLoginAndRegisterActivity;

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
		app.getSharedPreferences("navigater", 0).edit().putString("navigaterFlag", "99").commit();
		host = AppHost.launch();
		host.waitFor(PPLoginAndRegisterActivity.class);
		host.click(R.id.login_bt);
		host.waitFor(LoginActivity.class);
		host.type(R.id.actv_user, name).type(R.id.et_password, "pass123").click(R.id.loginSubmit);
		host.waitFor(MainMenuActivity.class);
		host.click(R.id.button5);
		assertTrue(host.screenText(), host.runUntil(() -> host.screenText().contains("生活百科"), 10000));
		return member;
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
}
