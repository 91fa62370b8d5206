package com.galvatix.pp.activities.sendMessageGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galvatix.pp.R;
import com.bean.PPUser;
import com.galvatix.pp.activities.LoginActivity;
import com.galvatix.pp.activities.MoreWeiboSyncActivity;
import com.galvatix.pp.activities.MainMenuActivity;
import com.galvatix.pp.activities.PPLoginAndRegisterActivity;
import com.galvatix.pp.activities.WelcomeActivity;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.database.action.MoreWeiboSyncDataBaseAction;
import com.galvatix.pp.widget.MyWidget;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.AppHost;
import stubserver.PPBackend;
import stubserver.Posts;
import stubserver.StubServer;

/** Compose and send, from the home-screen widget's write button on, as a user does it. */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

	private static int serial;
	private AppHost host;
	private final Context app = RuntimeEnvironment.getApplication();
	private String name;
	private PPBackend.Member member;

	@Before
	public void server() throws Exception {
		StubServer.start();
		name = "cp" + System.nanoTime() % 100000 + serial++;
		member = StubServer.pp.addMember(name, name + "@mail.example", "pass123");
	}

	@After
	public void leave() {
		if (host != null)
			host.close();
	}

	/** The member's Sina account, bound with a token the Sina replacement issued; its uid. */
	private String bindSina(String account) {
		String token = StubServer.sina.signIn(account);
		String uid = String.valueOf(StubServer.sina.user(account).id);
		StubServer.pp.bind(member, "sina", uid, token);
		return uid;
	}

	private void bindTencent(String account) {
		String[] token = StubServer.tencent.signIn(account);
		StubServer.pp.bind(member, "tencent", account, token[0]).secret = token[1];
	}

	private String bindWangyi(String account) {
		String[] token = StubServer.wangyi.signIn(account);
		String id = String.valueOf(StubServer.wangyi.user(account).id);
		StubServer.pp.bind(member, "163", id, token[0]).secret = token[1];
		return id;
	}

	private String bindSohu(String account) {
		String[] token = StubServer.sohu.signIn(account);
		String id = String.valueOf(StubServer.sohu.user(account).id);
		StubServer.pp.bind(member, "sohu", id, token[0]).secret = token[1];
		return id;
	}

	/** Logs in once with the password, then taps the widget's write button: the compose screen. */
	private PPMessageSendNowActivity compose() {
		app.getSharedPreferences("navigater", 0).edit().putString("navigaterFlag", "99").commit();
		host = AppHost.launch();
		host.waitFor(PPLoginAndRegisterActivity.class);
		host.click(R.id.login_bt);
		host.waitFor(LoginActivity.class);
		host.type(R.id.actv_user, name).type(R.id.et_password, "pass123").click(R.id.loginSubmit);
		host.waitFor(MainMenuActivity.class);
		host.run(300);
		try { host.screenshot(new File("target/mm.png")); } catch (Exception e) { }
		host.close();
		host = AppHost.start(new Intent(app, WelcomeActivity.class).putExtra(MyWidget.WIDGET_TAG, MyWidget.SENDWEIBO)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		return host.waitFor(PPMessageSendNowActivity.class);
	}

	@Test
	public void sendNowFromTheHomeAccountRefusesEmptyAndLongText() throws Exception {
		String uid = bindSina(name + "_sina");
		compose();
		host.run(500);
		android.view.View root = host.top().getWindow().getDecorView();
		System.out.println("ROOT " + root.getWidth() + "x" + root.getHeight() + " top " + host.top().findViewById(R.id.top).getHeight() + " edit " + host.top().findViewById(R.id.edit).getHeight()+ " bottom " + host.top().findViewById(R.id.bottom).getHeight() + " bottomTop " + host.top().findViewById(R.id.bottom).getTop() + " req " + root.isLayoutRequested() + " photoLeft " + host.top().findViewById(R.id.photo).getLeft() + " " + host.top().findViewById(R.id.bottom).getLayerType() + " hw " + root.isHardwareAccelerated());
		host.screenshot(new File("target/compose.png"));
		{
			android.view.View b = host.top().findViewById(R.id.bottom);
			android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(b.getWidth(), b.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
			b.draw(new android.graphics.Canvas(bm));
			try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/bottom.png")) { bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out); }
			int[] loc = new int[2];
			host.top().findViewById(R.id.topic_bt_img).getLocationInWindow(loc);
			System.out.println("ROOT2 topic at " + loc[0] + "," + loc[1]);
			android.view.View mm = host.top().findViewById(R.id.message_send_button_more);
			System.out.println("ROOT3 more " + mm.getLeft() + "," + mm.getTop() + " " + mm.getWidth() + "x" + mm.getHeight());
		}
		int[] ids = { };
		for (int i = 0; i < ids.length; i++) {
			host.top().findViewById(ids[i]).setVisibility(android.view.View.GONE);
			host.run(100);
			host.screenshot(new File("target/compose" + i + ".png"));
		}
		for (int i = 0; i < ids.length; i++)
			host.top().findViewById(ids[i]).setVisibility(android.view.View.VISIBLE);
		System.out.println("SCREEN " + host.screenText());
		host.click(R.id.btn_function);
		assertEquals("内容不能为空", AppHost.latestToast());
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 141; i++)
			longText.append('长');
		host.type(R.id.send_et, longText.toString());
		assertTrue(host.screenText().contains("[-1]"));
		host.click(R.id.btn_function);
		assertEquals("字数超出限制", AppHost.latestToast());

		host.type(R.id.send_et, "今天天气不错 hello");
		assertTrue(host.screenText().contains("[131]"));
		host.click(R.id.btn_function);
		assertTrue(host.runUntil(() -> host.screenText().contains("发送成功!"), 10000));
		System.out.println("SCREEN " + host.screenText());
		Posts.Post post = StubServer.sina.posts.latest(uid);
		assertEquals("今天天气不错 hello", post.text);
		host.click(android.R.id.button1);
		host.waitFor(MainMenuActivity.class);
	}

	@Test
	public void sendToSeveralAccountsEachThroughItsOwnApiAndTheChoiceIsKept() throws Exception {
		String sina = bindSina(name + "_sina");
		bindTencent(name + "_qq");
		String wangyi = bindWangyi(name + "_163");
		String sohu = bindSohu(name + "_sohu");
		compose();
		PPUser home = ProjectAccountHelp.getHomeAccount(app);

		host.click(R.id.more_weibo_sync);
		host.waitFor(MoreWeiboSyncActivity.class);
		for (String nick : new String[] { name + "_sina", name + "_qq", name + "_163", name + "_sohu" })
			if (!nick.equals(home.getNick()))
				((View) host.withText(nick).getParent()).findViewById(R.id.head).performClick();
		host.click(R.id.btn_function);
		host.waitFor(PPMessageSendNowActivity.class);
		MoreWeiboSyncDataBaseAction table = new MoreWeiboSyncDataBaseAction(app);
		assertEquals(3, table.getSyncUserList(home).size());
		table.close();

		host.type(R.id.send_et, "四个帐号一起发");
		host.click(R.id.btn_function);
		assertTrue(host.runUntil(() -> host.screenText().split("发送成功!").length == 5, 20000));
		assertEquals("四个帐号一起发", StubServer.sina.posts.latest(sina).text);
		assertEquals("四个帐号一起发", StubServer.tencent.posts.latest(name + "_qq").text);
		assertEquals("四个帐号一起发", StubServer.wangyi.posts.latest(wangyi).text);
		assertEquals("四个帐号一起发", StubServer.sohu.posts.latest(sohu).text);
		host.click(android.R.id.button1);
		host.waitFor(MainMenuActivity.class);
		host.close();

		// the choice is kept for the next post; a tap on the sync button then clears it
		host = AppHost.start(new Intent(app, WelcomeActivity.class).putExtra(MyWidget.WIDGET_TAG, MyWidget.SENDWEIBO));
		host.waitFor(PPMessageSendNowActivity.class);
		host.type(R.id.send_et, "第二条");
		host.click(R.id.btn_function);
		assertTrue(host.runUntil(() -> host.screenText().split("发送成功!").length == 5, 20000));
		assertEquals("第二条", StubServer.sohu.posts.latest(sohu).text);
		host.click(android.R.id.button1);
		host.close();
		host = AppHost.start(new Intent(app, WelcomeActivity.class).putExtra(MyWidget.WIDGET_TAG, MyWidget.SENDWEIBO));
		host.waitFor(PPMessageSendNowActivity.class);
		host.click(R.id.more_weibo_sync);
		table = new MoreWeiboSyncDataBaseAction(app);
		assertEquals(0, table.getSyncUserList(home).size());
		table.close();
	}
}
