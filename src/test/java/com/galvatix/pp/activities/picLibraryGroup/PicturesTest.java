package com.galvatix.pp.activities.picLibraryGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.widget.GridView;

import com.galvatix.pp.R;
import com.galvatix.pp.activities.MainMenuActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import apphost.AppHost;
import stubserver.PPBackend;
import stubserver.StubServer;

/** The picture library, its viewers, the local library and a post's picture, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {

	private static int serial;
	private AppHost host;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void device() throws Exception {
		StubServer.start();
		// a phone with a memory card that has room
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@After
	public void leave() {
		if (host != null)
			host.close();
	}

	/** A member with a bound Tencent account logs in and reaches the main menu. */
	private MainMenuActivity mainMenu() {
		String name = "pic" + System.nanoTime() % 100000 + serial++;
		PPBackend.Member member = StubServer.pp.addMember(name, name + "@mail.example", "pass123");
		StubServer.pp.bind(member, "tencent", StubServer.tencent.user(name + "_qq").name, "t-token");
		app.getSharedPreferences("navigater", 0).edit().putString("navigaterFlag", "99").commit();
		host = AppHost.launch();
		host.waitFor(com.galvatix.pp.activities.PPLoginAndRegisterActivity.class);
		host.click(R.id.login_bt);
		host.waitFor(com.galvatix.pp.activities.LoginActivity.class);
		host.type(R.id.actv_user, name).type(R.id.et_password, "pass123").click(R.id.loginSubmit);
		return host.waitFor(MainMenuActivity.class);
	}

	private int count(int gridId) {
		return ((GridView) host.top().findViewById(gridId)).getAdapter().getCount();
	}

	@Test
	public void categoriesThenAGridThatPagesOnAndMore() throws Exception {
		mainMenu();
		host.click(R.id.button_pic);
		assertTrue(host.runUntil(() -> host.screenText().contains("动物"), 5000));
		host.screenshot(new File("target/pic-categories.png"));
		System.out.println(host.screenText());
		host.clickItem(R.id.picList, 1);
		host.waitFor(PicCategoryDetailActivity.class);
		assertTrue(host.runUntil(() -> count(R.id.pic_hall_cat_gridview) == 40, 5000));
		host.run(1000);
		host.screenshot(new File("target/pic-grid.png"));
		System.out.println(host.screenText());
		System.out.println(StubServer.pictures.fetched);
	}
}
