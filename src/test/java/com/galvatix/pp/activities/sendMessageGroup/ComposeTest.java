/*
 * Drives the app under Robolectric through composing and sending posts, and checks what reaches
 * the StubServer backends. Each test registers a fresh member, binds one or more accounts with the
 * bind helpers, then calls compose(), which logs in once and reopens the app through
 * WelcomeActivity with the widget's write extra so that the compose screen is on top. The screen
 * is driven through the AppHost in host, which tests replace whenever they relaunch and which
 * leave() closes afterwards. Results are read back from the StubServer post stores, the PP
 * server's timed records, DraftsCache and the sync table.
 */
package com.galvatix.pp.activities.sendMessageGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.LoginActivity;
import com.galvatix.pp.activities.MainMenuActivity;
import com.galvatix.pp.activities.MoreWeiboSyncActivity;
import com.galvatix.pp.activities.PPContactsActivity;
import com.galvatix.pp.activities.PPGpsListActivity;
import com.galvatix.pp.activities.PPLoginAndRegisterActivity;
import com.galvatix.pp.activities.PPRecentTopicsActivity;
import com.galvatix.pp.activities.WelcomeActivity;
import com.galvatix.pp.activities.picLibraryGroup.GalleryNetWorkActivity;
import com.galvatix.pp.activities.picLibraryGroup.PicCategoryDetailActivity;
import com.galvatix.pp.activities.ui.model.faceModel.FaceMap;
import com.galvatix.pp.activities.ui.model.selectTimeModel.WheelView;
import com.galvatix.pp.config.DraftsCache;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.database.action.MoreWeiboSyncDataBaseAction;
import com.galvatix.pp.widget.MyWidget;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import apphost.AppHost;
import stubserver.PPBackend;
import stubserver.Posts;
import stubserver.Sina;
import stubserver.StubServer;
import stubserver.TimedPosts;

/** Compose and send, from the home-screen widget's write button on, as a user does it. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

	/**
	 * Static, so it keeps counting across tests in the same run and keeps member names apart even
	 * when two nanoTime readings agree modulo 100000.
	 */
	private static int serial;
	/**
	 * Replaced on each relaunch; it stays null until compose() or AppHost.start runs, which is why
	 * leave() checks it.
	 */
	private AppHost host;
	private final Context app = RuntimeEnvironment.getApplication();
	private String name;
	/**
	 * The PP backend member made for this test; the bind helpers attach accounts to it and the
	 * timed-post checks look records up by it.
	 */
	private PPBackend.Member member;

	/**
	 * Runs before each test: starts the StubServer backends and adds a member whose name, email
	 * and password the login in compose() reuses.
	 */
	@Before
	public void server() throws Exception {
		// StubServer.start() runs again before every test, and the fresh member name keeps one
		// test's data apart from the others'.
		StubServer.start();
		// Because "cp" comes first, both numbers are appended as text rather than added: a
		// nanoTime ending in 12345 with serial 0 gives "cp123450".
		name = "cp" + System.nanoTime() % 100000 + serial++;
		member = StubServer.pp.addMember(name, name + "@mail.example", "pass123");
	}

	/**
	 * Closes the last host even when a test fails part way, so no screens are left open for the
	 * next test.
	 */
	@After
	public void leave() {
		if (host != null)
			host.close();
	}

	/** The member's Sina account, bound with a token the Sina replacement issued; its uid. */
	private String bindSina(String account) {
		// The token comes from the Sina backend's own sign-in, so that backend accepts the posts
		// made with it; the uid is the key later used to look up the account's posts.
		String token = StubServer.sina.signIn(account);
		String uid = String.valueOf(StubServer.sina.user(account).id);
		// Binds under the numeric Sina user id, not the account name, so posts must be looked up
		// by the returned uid.
		StubServer.pp.bind(member, "sina", uid, token);
		return uid;
	}

	private void bindTencent(String account) {
		// The Tencent sign-in returns a pair: index 0 is passed to bind as the token and index 1
		// is stored as the binding's secret.
		String[] token = StubServer.tencent.signIn(account);
		// The Tencent binding's id is the account name itself, which is why tests look up Tencent
		// posts by name + "_qq" rather than by a numeric id.
		StubServer.pp.bind(member, "tencent", account, token[0]).secret = token[1];
	}

	/**
	 * Like bindSina, but the binding also gets a secret and is made under service key "163"; the
	 * returned id is the one used to fetch this account's posts.
	 */
	private String bindWangyi(String account) {
		String[] token = StubServer.wangyi.signIn(account);
		String id = String.valueOf(StubServer.wangyi.user(account).id);
		StubServer.pp.bind(member, "163", id, token[0]).secret = token[1];
		return id;
	}

	/**
	 * Same pattern as bindWangyi, under service key "sohu".
	 */
	private String bindSohu(String account) {
		String[] token = StubServer.sohu.signIn(account);
		String id = String.valueOf(StubServer.sohu.user(account).id);
		StubServer.pp.bind(member, "sohu", id, token[0]).secret = token[1];
		return id;
	}

	/** A small JPEG picture, as the camera writes it. */
	private static byte[] photo(int rgb) throws Exception {
		// A 64 by 48 image filled with one colour, so any sampled pixel of the decoded JPEG should
		// stay near rgb despite lossy compression.
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 48; y++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** The picture button, the camera chosen, and the camera app taking the photo. */
	private void takePhoto(int rgb) throws Exception {
		// the device has a memory card with room on it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Arguments are the total, free and available block counts: 1 << 20 = 1048576 in total
		// with 1 << 19 = 524288 free, so half the card is reported free.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		// The picture button must open the source dialog that choose() reads, so this click has to
		// come right before it.
		host.click(R.id.photo);
		choose("相机");
		// Peeks at the camera intent the app started, without consuming it, to learn the output
		// Uri the app expects the photo to be written to.
		Intent camera = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes the JPEG where the app asked via EXTRA_OUTPUT; the result intent passed to answer
		// is null, so the app must read the picture from that Uri.
		try (OutputStream out = app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			out.write(photo(rgb));
		}
		// Delivers RESULT_OK for the camera intent, which is what makes the compose screen show
		// the attached picture.
		host.answer(camera, Activity.RESULT_OK, null);
	}

	/** Picks an item of the list dialog shown. */
	private void choose(String item) {
		// Reads only the most recent dialog, so the dialog must have been opened just before this
		// call.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.getListView();
		for (int i = 0; i < list.getCount(); i++)
			if (item.equals(String.valueOf(list.getItemAtPosition(i)))) {
				Shadows.shadowOf(dialog).clickOnItem(i);
				// Lets the host run for 50 after the click so that whatever the item starts, such
				// as the camera intent or the library screen, is in place before the caller
				// inspects it.
				host.run(50);
				return;
			}
		// Reached only when no item matches; the test then fails and names the missing entry.
		throw new AssertionError("no item " + item);
	}

	/** Logs in once with the password, then taps the widget's write button: the compose screen. */
	private PPMessageSendNowActivity compose() {
		// Written before the first launch; after this launch the flow waits for the
		// login-and-register screen.
		app.getSharedPreferences("navigater", 0).edit().putString("navigaterFlag", "99").commit();
		host = AppHost.launch();
		host.waitFor(PPLoginAndRegisterActivity.class);
		host.click(R.id.login_bt);
		host.waitFor(LoginActivity.class);
		// The member was created in server() with this name and the password "pass123"; submitting
		// them must reach the main menu.
		host.type(R.id.actv_user, name).type(R.id.et_password, "pass123").click(R.id.loginSubmit);
		host.waitFor(MainMenuActivity.class);
		// The login session is closed, and the compose screen is then opened by a second start,
		// the way the widget's write button does it.
		host.close();
		// The widget extra set to SENDWEIBO is what routes WelcomeActivity to the compose screen,
		// and CLEAR_TOP keeps older screens from staying above it.
		host = AppHost.start(new Intent(app, WelcomeActivity.class).putExtra(MyWidget.WIDGET_TAG, MyWidget.SENDWEIBO)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		return host.waitFor(PPMessageSendNowActivity.class);
	}

	@Test
	public void sendNowFromTheHomeAccountRefusesEmptyAndLongText() throws Exception {
		String uid = bindSina(name + "_sina");
		compose();
		// Pressing send with an empty text field must give the empty-content toast, not a request.
		host.click(R.id.btn_function);
		assertEquals("内容不能为空", AppHost.latestToast());
		StringBuilder longText = new StringBuilder();
		// 141 characters of one CJK character; the counter then shows [-1], so the limit for this
		// kind of character is 140.
		for (int i = 0; i < 141; i++)
			longText.append('长');
		host.type(R.id.send_et, longText.toString());
		assertTrue(host.screenText().contains("[-1]"));
		host.click(R.id.btn_function);
		assertEquals("字数超出限制", AppHost.latestToast());

		host.type(R.id.send_et, "今天天气不错 hello");
		// The twelve characters here leave 131 of 140, a weight of 9, so not every character
		// counts as one toward the limit.
		assertTrue(host.screenText().contains("[131]"));
		host.click(R.id.btn_function);
		// Waits up to the given limit for the success text, since sending runs in the background.
		assertTrue(host.runUntil(() -> host.screenText().contains("发送成功!"), 10000));
		Posts.Post post = StubServer.sina.posts.latest(uid);
		assertEquals("今天天气不错 hello", post.text);
		// button1 is the dialog's positive button; after the success dialog it returns the app to
		// the main menu.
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
		// Read after login so that the account the app itself picked as home is known; it is
		// skipped below because it is always part of the send.
		PPUser home = ProjectAccountHelp.getHomeAccount(app);

		host.click(R.id.more_weibo_sync);
		host.waitFor(MoreWeiboSyncActivity.class);
		// Taps the head of each bound account except the home one, so three accounts are added to
		// the sync list beside the home account.
		for (String nick : new String[] { name + "_sina", name + "_qq", name + "_163", name + "_sohu" })
			if (!nick.equals(home.getNick()))
				((View) host.withText(nick).getParent()).findViewById(R.id.head).performClick();
		host.click(R.id.btn_function);
		host.waitFor(PPMessageSendNowActivity.class);
		MoreWeiboSyncDataBaseAction table = new MoreWeiboSyncDataBaseAction(app);
		// Three rows: the four bound accounts minus the home account, which is not stored in the
		// sync table.
		assertEquals(3, table.getSyncUserList(home).size());
		table.close();

		takePhoto(0xffff00);
		host.type(R.id.send_et, "四个帐号一起发");
		host.click(R.id.btn_function);
		// Four success messages cut the screen text into five pieces; split drops a trailing empty
		// piece, so five is reached only once the four messages appear with some text after the
		// last one.
		assertTrue(host.runUntil(() -> host.screenText().split("发送成功!").length == 5, 20000));
		// Each backend keys posts its own way: Sina, 163 and Sohu by returned id, Tencent by
		// account name.
		Posts.Post[] posts = { StubServer.sina.posts.latest(sina), StubServer.tencent.posts.latest(name + "_qq"),
				StubServer.wangyi.posts.latest(wangyi), StubServer.sohu.posts.latest(sohu) };
		for (Posts.Post post : posts) {
			// NetEase takes the picture first and puts its address at the end of the text
			assertTrue(post.text, post.text.startsWith("四个帐号一起发"));
			assertTrue(post.picture.length > 0);
		}
		// NetEase's text must be the typed text followed directly by a picture address made of
		// digits.
		assertTrue(posts[2].text.matches("四个帐号一起发http://api.t.163.com/pic/\\d+.jpg"));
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
		// A tap on the sync button with accounts chosen clears the stored list; the table is read
		// again here to show it.
		host.click(R.id.more_weibo_sync);
		table = new MoreWeiboSyncDataBaseAction(app);
		assertEquals(0, table.getSyncUserList(home).size());
		table.close();
	}

	@Test
	public void refusalsShowTheirReasonAndKeepTheScreen() throws Exception {
		// Only Sina is bound, so both the duplicate check and the timed send go through the Sina
		// account.
		String uid = bindSina(name + "_sina");
		compose();
		host.type(R.id.send_et, "同一句话");
		host.click(R.id.btn_function);
		assertTrue(host.runUntil(() -> host.screenText().contains("发送成功!"), 10000));
		host.click(android.R.id.button1);
		host.close();

		// the same text again: the Sina replacement refuses it, and the app gives its reason
		host = AppHost.start(new Intent(app, WelcomeActivity.class).putExtra(MyWidget.WIDGET_TAG, MyWidget.SENDWEIBO));
		host.waitFor(PPMessageSendNowActivity.class);
		host.type(R.id.send_et, "同一句话");
		host.click(R.id.btn_function);
		assertTrue(host.runUntil(() -> host.screenText().contains("不要太贪心哦，发一次就够啦"), 10000));
		host.click(android.R.id.button1);
		// After a refusal the dialog's button keeps the compose screen on top instead of returning
		// to the main menu.
		assertTrue(host.top() instanceof PPMessageSendNowActivity);
		// Still one post for the uid, so the refused text was not stored a second time.
		assertEquals(1, StubServer.sina.posts.by(uid).size());

		// a time already past (today 00:00): the wheels allow it, the PP server refuses it
		host.click(R.id.timer_bt_text);
		// The time picker is the latest dialog; setting the day, hour and minute wheels to item 0
		// chooses today at 00:00.
		Dialog wheels = ShadowDialog.getLatestDialog();
		((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(0);
		((WheelView) wheels.findViewById(R.id.hour)).setCurrentItem(0);
		((WheelView) wheels.findViewById(R.id.mins)).setCurrentItem(0);
		host.click(R.id.selectdate);
		host.click(R.id.btn_function);
		assertTrue(host.runUntil(() -> host.screenText().contains("定时时间不能早于现在"), 10000));
		// The refusal leaves no timed record for the member on the PP server.
		assertEquals(0, StubServer.pp.timed.of(member).size());
	}

	@Test
	public void aPictureFromTheCameraIsShownRemovedAndSentWithThePost() throws Exception {
		String uid = bindSina(name + "_sina");
		compose();
		// A red picture first; it is removed below so that the one actually sent can be told apart
		// by colour.
		takePhoto(0xff0000);
		assertTrue(host.top().findViewById(R.id.addonpic).isShown());
		host.click(R.id.icon_picdel);
		// The delete icon asks for confirmation; button1 accepts, and the picture view is then
		// hidden.
		host.click(android.R.id.button1);
		assertTrue(!host.top().findViewById(R.id.addonpic).isShown());

		// A green picture replaces it; only this one should reach the post.
		takePhoto(0x00ff00);
		host.type(R.id.send_et, "看图");
		host.click(R.id.btn_function);
		assertTrue(host.runUntil(() -> host.screenText().contains("发送成功!"), 10000));
		Posts.Post post = StubServer.sina.posts.latest(uid);
		assertEquals("看图", post.text);
		// The mask keeps the 24-bit RGB value, so the sign and alpha bits of getRGB do not affect
		// the shifts below.
		int pixel = ImageIO.read(new java.io.ByteArrayInputStream(post.picture)).getRGB(5, 5) & 0xffffff;
		// Requires green above 0xc0 and red below 0x40, rather than exact values, which lossy JPEG
		// would not keep; a sent red picture would fail both.
		assertTrue(Integer.toHexString(pixel), (pixel >> 8 & 0xff) > 0xc0 && (pixel >> 16) < 0x40);
	}

	@Test
	public void aTimedPostIsKeptOnThePPServerWithItsPictureAndRefusedFor163() throws Exception {
		bindTencent(name + "_qq");
		bindWangyi(name + "_163");
		compose();
		PPUser home = ProjectAccountHelp.getHomeAccount(app);
		// With Tencent and 163 bound, the home account has type 2, the same value the last test
		// uses to pick Tencent face codes.
		assertEquals(2, home.getType());
		host.click(R.id.more_weibo_sync);
		host.waitFor(MoreWeiboSyncActivity.class);
		((View) host.withText(name + "_163").getParent()).findViewById(R.id.head).performClick();
		host.click(R.id.btn_function);
		host.waitFor(PPMessageSendNowActivity.class);
		takePhoto(0x0000ff);

		host.click(R.id.timer_bt_text);
		Dialog wheels = ShadowDialog.getLatestDialog();
		((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(1);
		((WheelView) wheels.findViewById(R.id.hour)).setCurrentItem(9);
		((WheelView) wheels.findViewById(R.id.mins)).setCurrentItem(5);
		host.click(R.id.selectdate);
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DAY_OF_YEAR, 1);
		// %tm gives a two-digit month and %te the day without padding, so the first of May reads
		// "05-1" followed by a newline and "09:05".
		assertTrue(host.screenText(), host.screenText().contains(String.format("[%tm-%te\n09:05]", at, at)));

		host.type(R.id.send_et, "明天早上发");
		host.click(R.id.btn_function);
		// The 163 account is refused for timed sends while the home account is accepted, and both
		// outcomes appear on the screen.
		assertTrue(host.runUntil(() -> host.screenText().contains("网易账号暂时不支持定时功能"), 10000));
		assertTrue(host.screenText().contains(name + "_qq 定时发送成功!"));
		// Exactly the home account's record is expected, carrying the text, the account name and a
		// picture file held by StubServer.pictures.
		TimedPosts.Record record = StubServer.pp.timed.of(member).get(0);
		assertEquals("明天早上发", record.content);
		assertEquals(name + "_qq", record.account);
		at.set(Calendar.HOUR_OF_DAY, 9);
		at.set(Calendar.MINUTE, 5);
		// Seconds are zeroed but milliseconds are not; dividing by 1000 drops them, giving
		// tomorrow 09:05:00 in whole seconds.
		at.set(Calendar.SECOND, 0);
		assertEquals(at.getTimeInMillis() / 1000, record.sendtime);
		assertTrue(StubServer.pictures.file(record.picture).length > 0);
		// A timed send must not post to the account right away.
		assertEquals(null, StubServer.tencent.posts.latest(name + "_qq"));
		// not every account took it: the screen stays open with the text
		host.click(android.R.id.button1);
		// Because one account refused, the compose screen stays open with its text.
		assertTrue(host.top() instanceof PPMessageSendNowActivity);
	}

	@Test
	public void aFriendATopicAndFacesGoIntoTheTextAndThePost() throws Exception {
		String uid = bindSina(name + "_sina");
		Sina.User friend = StubServer.sina.user(name + "_friend");
		// The friend is made a Sina followee of the member's account so the contacts screen offers
		// the friend.
		StubServer.people.sinaFollow(Long.parseLong(uid), friend.id);
		compose();
		EditText text = (EditText) host.top().findViewById(R.id.send_et);

		// @: the followee picked from the contacts
		host.click(R.id.add_friend);
		host.waitFor(PPContactsActivity.class);
		assertTrue(host.runUntil(() -> host.screenText().contains(friend.screenName), 10000));
		host.clickText(friend.screenName);
		host.waitFor(PPMessageSendNowActivity.class);
		// Choosing a contact inserts "@", the screen name and a trailing space.
		assertEquals("@" + friend.screenName + " ", text.getText().toString());

		// a new topic: the caret goes between the marks
		host.click(R.id.topic_bt);
		host.waitFor(PPRecentTopicsActivity.class);
		host.clickText("#插入新话题#");
		host.waitFor(PPMessageSendNowActivity.class);
		// Typing is simulated by inserting at the caret, which must sit between the two topic
		// marks the new-topic entry inserted.
		text.getText().insert(text.getSelectionStart(), "天气");
		assertEquals("@" + friend.screenName + " #天气#", text.getText().toString());

		// faces at the end of the text: one in, then out again with the delete cell, then one more
		text.setSelection(text.length());
		host.click(R.id.face_bt);
		ViewGroup pages = (ViewGroup) host.top().findViewById(R.id.facescrollLayoutTest);
		java.util.Set<Object> offered = new java.util.HashSet<>();
		// The last cell of every page is skipped because it is the delete cell, not a face; the
		// faces collected across pages must be exactly the Sina face set.
		for (int i = 0; i < pages.getChildCount(); i++)
			for (int j = 0; j < ((GridView) pages.getChildAt(i)).getCount() - 1; j++)
				offered.add(((GridView) pages.getChildAt(i)).getItemAtPosition(j));
		assertEquals(FaceMap.drawableIdToFaceNameSina.keySet(), offered);
		GridView page = (GridView) pages.getChildAt(0);
		// 28 cells on the first page: 27 faces in cells 0 to 26 and the delete cell at 27.
		assertEquals(28, page.getCount());
		String face = "[" + FaceMap.drawableIdToFaceNameSina.get(page.getItemAtPosition(1)) + "]";
		page.performItemClick(AppHost.rowView(page, 1), 1, 0);
		assertTrue(text.getText().toString().endsWith(face));
		// The delete cell removes the whole face code just inserted, not a single character.
		page.performItemClick(AppHost.rowView(page, 27), 27, 0);
		assertEquals("@" + friend.screenName + " #天气#", text.getText().toString());
		page.performItemClick(AppHost.rowView(page, 1), 1, 0);
		// The second tap on the face button closes the panel before sending.
		host.click(R.id.face_bt);

		host.click(R.id.btn_function);
		assertTrue(host.runUntil(() -> host.screenText().contains("发送成功!"), 10000));
		assertEquals("@" + friend.screenName + " #天气#" + face, StubServer.sina.posts.latest(uid).text);
		host.click(android.R.id.button1);
		host.close();

		// the topic is offered among the recent ones next time
		host = AppHost.start(new Intent(app, WelcomeActivity.class).putExtra(MyWidget.WIDGET_TAG, MyWidget.SENDWEIBO));
		host.waitFor(PPMessageSendNowActivity.class);
		host.click(R.id.topic_bt);
		host.waitFor(PPRecentTopicsActivity.class);
		// The topic sent last time is listed after the fixed header and the new-topic entry.
		assertTrue(host.screenText().contains("[最近使用] [#插入新话题#] [#天气#]"));
		host.clickText("#天气#");
		host.waitFor(PPMessageSendNowActivity.class);
		// Picking a recent topic starts the text with that topic and nothing else.
		assertEquals("#天气#", ((EditText) host.top().findViewById(R.id.send_et)).getText().toString());
	}

	@Test
	public void aPlaceNearTheDevicesFixIsChosenSentAndCleared() throws Exception {
		String uid = bindSina(name + "_sina");
		compose();
		LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is switched on so the location button starts a fix instead of failing.
		Shadows.shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		host.click(R.id.camera);
		assertTrue(host.screenText().contains("[正在获取地理位置信息]"));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9040);
		fix.setLongitude(116.3980);
		fix.setTime(System.currentTimeMillis());
		// The location is simulated only after the tap, while the screen shows its waiting text.
		Shadows.shadowOf(gps).simulateLocation(fix);
		assertTrue(host.runUntil(() -> host.screenText().contains("[天安门广场]"), 10000));
		// While a location is attached, the timer button is not clickable, so a placed post cannot
		// also be timed.
		assertTrue(!host.top().findViewById(R.id.timer_bt_text).isClickable());

		host.click(R.id.lbs);
		host.waitFor(PPGpsListActivity.class);
		// Only places near the fix are listed; the check for a far-away name shows that others are
		// left out.
		assertTrue(host.screenText().contains("[天安门广场] [北京市东城区东长安街] [国家博物馆]"));
		assertTrue(!host.screenText().contains("外滩"));
		host.clickText("国家博物馆");
		host.waitFor(PPMessageSendNowActivity.class);
		assertTrue(host.screenText().contains("[国家博物馆]"));
		host.type(R.id.send_et, "在博物馆");
		host.click(R.id.btn_function);
		assertTrue(host.runUntil(() -> host.screenText().contains("发送成功!"), 10000));
		Posts.Post post = StubServer.sina.posts.latest(uid);
		// The post carries the chosen place's coordinates (39.90511, 116.40112), not the raw fix
		// (39.9040, 116.3980).
		assertEquals(39.90511, post.lat, 1e-6);
		assertEquals(116.40112, post.lon, 1e-6);
		host.click(android.R.id.button1);
		host.close();

		host = AppHost.start(new Intent(app, WelcomeActivity.class).putExtra(MyWidget.WIDGET_TAG, MyWidget.SENDWEIBO));
		host.waitFor(PPMessageSendNowActivity.class);
		host.click(R.id.camera);
		Shadows.shadowOf(gps).simulateLocation(fix);
		assertTrue(host.runUntil(() -> host.screenText().contains("[天安门广场]"), 10000));
		// A second tap on the location button asks to clear it; button1 accepts, and the screen
		// shows that there is no location.
		host.click(R.id.camera);
		host.click(android.R.id.button1);
		assertTrue(host.screenText().contains("[您还没有定位]"));
		host.type(R.id.send_et, "不带位置");
		host.click(R.id.btn_function);
		assertTrue(host.runUntil(() -> host.screenText().contains("发送成功!"), 10000));
		// With the location cleared, the post goes out with a null latitude.
		assertEquals(null, StubServer.sina.posts.latest(uid).lat);
	}

	@Test
	public void theComposeScreenShowsAndSendsWithTheAccountsActiveSource() throws Exception {
		String uid = bindSina(name + "_sina");
		// A Sina app under key "k1" is registered, and the member's custom key and token for it
		// make it the account's active source.
		StubServer.sina.app("k1", "我的应用");
		PPBackend.CustomKey key = StubServer.pp.addCustomKey(member, "sina", "我的应用", "k1", "s1", "http://b.example");
		StubServer.pp.addCustomToken(member, key, uid, StubServer.sina.signIn(name + "_sina", "k1"), "");
		compose();
		assertTrue(host.screenText().contains("[来自我的应用]"));
		host.type(R.id.send_et, "换个来源");
		host.click(R.id.btn_function);
		assertTrue(host.runUntil(() -> host.screenText().contains("发送成功!"), 10000));
		Posts.Post post = StubServer.sina.posts.latest(uid);
		assertEquals("k1", post.source);
		// The Sina status shows the app's name as its source, not only the key stored on the post.
		assertTrue(StubServer.sina.status(post).getString("source").contains(">我的应用<"));
	}

	@Test
	public void anUnsentPostIsKeptAsADraftAndSentLater() throws Exception {
		String uid = bindSina(name + "_sina");
		compose();
		// Leaving an empty compose screen with back saves no draft.
		host.back();
		host.waitFor(MainMenuActivity.class);
		assertEquals(0, DraftsCache.getDrafts().size());
		host.close();

		host = AppHost.start(new Intent(app, WelcomeActivity.class).putExtra(MyWidget.WIDGET_TAG, MyWidget.SENDWEIBO));
		host.waitFor(PPMessageSendNowActivity.class);
		takePhoto(0x808080);
		host.type(R.id.send_et, "还没写完");
		// With text and a picture, the menu button first asks whether to save a draft; button1
		// saves it and returns to the main menu.
		host.click(R.id.btn_menu);
		assertTrue(host.screenText().contains("是否要保存为草稿"));
		host.click(android.R.id.button1);
		host.waitFor(MainMenuActivity.class);
		List<PPMessage> drafts = DraftsCache.getDrafts();
		assertEquals(1, drafts.size());
		assertEquals("还没写完", drafts.get(0).getText());
		// The draft keeps the picture as a local file path, and the local-image flag must be 1.
		assertTrue(new File(drafts.get(0).getBigImageUrl()).exists());
		assertEquals(1, drafts.get(0).getIslocalImage());

		// my home's publish tab lists it under drafts; opened, it is sent and leaves the list
		host.click(R.id.btn_menu);
		// Waits for the slide-out menu to reach scroll position 0 before tapping its buttons.
		assertTrue(host.runUntil(() -> host.top().findViewById(R.id.scrollView).getScrollX() == 0, 3000));
		host.click(R.id.button11);
		host.click(R.id.tab_publish);
		host.click(R.id.drafts);
		assertTrue(host.screenText(), host.screenText().contains("[还没写完]"));
		host.clickText("还没写完");
		// Drafts open in PPMessageSendCopyWeiBoActivity, not the normal compose screen, with the
		// saved picture still attached.
		host.waitFor(PPMessageSendCopyWeiBoActivity.class);
		assertTrue(host.top().findViewById(R.id.addonpic).isShown());
		host.type(R.id.send_et, "还没写完，现在写完了");
		host.click(R.id.btn_function);
		assertTrue(host.runUntil(() -> host.screenText().contains("发送成功!"), 10000));
		host.click(android.R.id.button1);
		host.waitFor(MainMenuActivity.class);
		Posts.Post post = StubServer.sina.posts.latest(uid);
		assertEquals("还没写完，现在写完了", post.text);
		assertTrue(post.picture.length > 0);
		// Sending the draft removes it from DraftsCache.
		assertEquals(0, DraftsCache.getDrafts().size());
	}

	@Test
	public void aPictureFromTheAlbumOrThePictureLibraryGoesWithThePost() throws Exception {
		String uid = bindSina(name + "_sina");
		compose();
		// the album hands back a picture of the device's
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/blue.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), photo(0x0000ff));
		host.click(R.id.photo);
		choose("本地相册");
		Intent album = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// The album's result is a media-store Uri made through host.media for the file written
		// above.
		host.answer(album, Activity.RESULT_OK, new Intent().setData(host.media.add(photo)));
		assertTrue(host.top().findViewById(R.id.addonpic).isShown());
		// or its file address
		host.click(R.id.icon_picdel);
		host.click(android.R.id.button1);
		host.click(R.id.photo);
		choose("本地相册");
		// The same file is then returned as a file Uri, the other form the album may hand back.
		host.answer(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertTrue(host.top().findViewById(R.id.addonpic).isShown());

		// the picture library's picture takes its place
		host.click(R.id.photo);
		choose("图片库");
		// The library screen must list its categories before the first one is opened.
		assertTrue(host.runUntil(() -> host.screenText().contains("[风景] [动物] [美食]"), 5000));
		host.clickItem(R.id.picList, 0);
		host.waitFor(PicCategoryDetailActivity.class);
		assertTrue(host.runUntil(() -> ((AdapterView<?>) host.top().findViewById(R.id.pic_hall_cat_gridview))
				.getAdapter().getCount() > 0, 5000));
		host.clickItem(R.id.pic_hall_cat_gridview, 0);
		host.waitFor(GalleryNetWorkActivity.class);
		File downloaded = new File(Environment.getExternalStorageDirectory(), "pp/ppdownload/lake01.jpg");
		// The chosen picture is downloaded to the card first; use is tapped only once the file
		// exceeds 100 bytes.
		assertTrue(host.runUntil(() -> downloaded.length() > 100, 5000));
		host.click(R.id.use);
		host.waitFor(PPMessageSendNowActivity.class);
		assertTrue(host.top().findViewById(R.id.addonpic).isShown());

		host.type(R.id.send_et, "图库里的图");
		host.click(R.id.btn_function);
		assertTrue(host.runUntil(() -> host.screenText().contains("发送成功!"), 10000));
		Posts.Post post = StubServer.sina.posts.latest(uid);
		BufferedImage sent = ImageIO.read(new java.io.ByteArrayInputStream(post.picture));
		// Only width and height are compared with the library's original, not its bytes.
		BufferedImage library = ImageIO.read(new java.io.ByteArrayInputStream(StubServer.pictures.file("2013/05/01/lake01.jpg")));
		assertEquals(library.getWidth(), sent.getWidth());
		assertEquals(library.getHeight(), sent.getHeight());
	}

	@Test
	public void anotherAccountChosenOnTheScreenGetsItsOwnFacesAndSends() throws Exception {
		String sina = bindSina(name + "_sina");
		bindTencent(name + "_qq");
		compose();
		PPUser home = ProjectAccountHelp.getHomeAccount(app);
		// Chooses whichever bound account is not home: the Tencent one when home has type 1, else
		// the Sina one.
		String other = home.getType() == 1 ? name + "_qq" : name + "_sina";
		host.click(R.id.accountsView);
		View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		View nick = null;
		// The popup holds one list per service; the row whose nick matches the other account is
		// found and its head tapped.
		for (int id : new int[] { R.id.sinaAccountList, R.id.tencentAccountList })
			if (other.equals(String.valueOf(((TextView) popup.findViewById(id).findViewById(R.id.nick)).getText())))
				nick = popup.findViewById(id).findViewById(R.id.nick);
		((View) nick.getParent()).findViewById(R.id.head).performClick();
		// Lets the switch finish before reading the home account, which must now be the one
		// chosen.
		host.run(100);
		PPUser chosen = ProjectAccountHelp.getHomeAccount(app);
		assertEquals(other, chosen.getNick());
		assertTrue(host.screenText().contains("[" + other + "]"));

		host.type(R.id.send_et, "换个帐号");
		EditText text = (EditText) host.top().findViewById(R.id.send_et);
		text.setSelection(text.length());
		host.click(R.id.face_bt);
		GridView page = (GridView) ((ViewGroup) host.top().findViewById(R.id.facescrollLayoutTest)).getChildAt(0);
		Object face = page.getItemAtPosition(0);
		page.performItemClick(AppHost.rowView(page, 0), 0, 0);
		// The face code follows the chosen account: for type 2 a slash and the Tencent name,
		// otherwise the Sina name in brackets.
		String code = chosen.getType() == 2 ? "/" + FaceMap.drawableIdToFaceNameTencent.get(face)
				: "[" + FaceMap.drawableIdToFaceNameSina.get(face) + "]";
		assertEquals("换个帐号" + code, text.getText().toString());
		host.click(R.id.face_bt);
		host.click(R.id.btn_function);
		assertTrue(host.runUntil(() -> host.screenText().contains("发送成功!"), 10000));
		Posts.Post post = chosen.getType() == 2 ? StubServer.tencent.posts.latest(name + "_qq")
				: StubServer.sina.posts.latest(sina);
		assertEquals("换个帐号" + code, post.text);
		// Only the chosen account receives the post; the other account's backend must still have
		// none.
		assertEquals(null, chosen.getType() == 2 ? StubServer.sina.posts.latest(sina)
				: StubServer.tencent.posts.latest(name + "_qq"));
	}
}
