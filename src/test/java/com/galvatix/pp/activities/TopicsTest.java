/*
 * Robolectric tests, run with AppRunner, that take a logged-in member from the main menu to topic
 * tracking, a topic's posts, the topic picker, the forward hub's hot screen, short-link analysis
 * and fan analysis. StubServer is seeded beforehand with friends' posts, repost counts, comments,
 * a link click and follower stats. member builds, binds and logs in a member and leaves host at
 * the main menu. waitFor polls the screen text. withText searches a popup's view tree. leave
 * closes host and puts back the default time zone, which the fan-analysis test shifts.
 */
package com.galvatix.pp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.PPMessage;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendNowActivity;
import com.galvatix.pp.widget.MyWidget;
import com.galvatix.pp.net.office.sina.SinaOauthWebViewActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import apphost.AppRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import apphost.AppHost;
import stubserver.PPBackend;
import stubserver.Posts;
import stubserver.Sina;
import stubserver.Tencent;
import stubserver.StubServer;

/** Topic tracking, a topic's posts, hot topics, short-link and fan analysis, from the main menu on. */
@RunWith(AppRunner.class)
public class TopicsTest {

	private AppHost host;
	/**
	 * Captured when the instance is built, before any test changes the default, so leave can
	 * restore it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void server() throws Exception {
		StubServer.start();
	}

	@After
	public void leave() {
		if (host != null)
			host.close();
		TimeZone.setDefault(zone);
	}

	/** A new member whose Sina (and Tencent) accounts are bound with their tokens, logged in. */
	private String member(boolean tencent) {
		// Names come from MainMenuTest.unique, shared with that class.
		String name = MainMenuTest.unique("tp");
		PPBackend.Member member = StubServer.pp.addMember(name, name + "@mail.example", "pass123");
		if (tencent) {
			// The Tencent stub sign-in yields a token and a secret, and both are stored on the
			// bind. The Sina sign-in yields only a token.
			String[] qq = StubServer.tencent.signIn(StubServer.tencent.user(name + "_qq").name);
			StubServer.pp.bind(member, "tencent", name + "_qq", qq[0]).secret = qq[1];
		}
		Sina.User sina = StubServer.sina.user(name + "_sina");
		StubServer.pp.bind(member, "sina", String.valueOf(sina.id), StubServer.sina.signIn(sina.screenName));
		host = MainMenuTest.logInAs(name);
		// Gives the main menu 700 ms before the test taps anything.
		host.run(700);
		return name;
	}

	private void waitFor(String text) {
		// On a timeout it fails with the whole screen text, so the missing string can be found in
		// the report.
		if (!host.runUntil(() -> host.screenText().contains(text), 10000))
			throw new AssertionError("expected " + text + " on screen: " + host.screenText());
	}

	@Test
	public void aTrackedTopicIsAddedOnceDeletedAndOpensItsPostsForEachAccountThenTakesANewOne() throws Exception {
		String name = member(true);
		Sina.User sinaFriend = StubServer.sina.user(name + "_sf");
		// Two Sina friend posts under different topics and one Tencent post. Only the 春天 posts may
		// appear under that topic.
		StubServer.sina.posts.add(String.valueOf(sinaFriend.id), "#春天# 花开了", null, null, null, null, null, null);
		StubServer.sina.posts.add(String.valueOf(sinaFriend.id), "#夏天# 太热", null, null, null, null, null, null);
		StubServer.tencent.posts.add(StubServer.tencent.user(name + "_tf").name, "#春天# 燕子回来了", null, null, null,
				null, null, null);

		host.click(R.id.btn_menu).click(R.id.button_topic_track);
		host.type(R.id.edittext_write_topic, "春天").click(R.id.button_add_topic);
		host.type(R.id.edittext_write_topic, "夏天").click(R.id.button_add_topic);
		// The header shows the count, then the topics in the order they were added.
		assertTrue(host.screenText(), host.screenText().contains("[已追踪2个话题] [春天] [夏天]"));
		// Spaces around the entry are trimmed before the duplicate check, so " 春天 " matches 春天. A
		// blank entry gets its own refusal toast.
		host.type(R.id.edittext_write_topic, " 春天 ").click(R.id.button_add_topic);
		assertEquals("该话题已在追踪列表中", AppHost.latestToast());
		host.type(R.id.edittext_write_topic, " ").click(R.id.button_add_topic);
		assertEquals("请输入话题", AppHost.latestToast());
		// Long-pressing row 1 (夏天) and choosing the dialog's first item deletes that topic.
		host.longClickItem(R.id.topic_track_list, 1).clickDialogItem(0);
		assertTrue(host.screenText(), host.screenText().contains("[已追踪1个话题] [春天]"));
		assertTrue(!host.screenText().contains("夏天"));
		// a topic with a quote is found as it was stored
		host.type(R.id.edittext_write_topic, "it's").click(R.id.button_add_topic);
		host.type(R.id.edittext_write_topic, "it's").click(R.id.button_add_topic);
		assertEquals("该话题已在追踪列表中", AppHost.latestToast());
		assertTrue(host.screenText(), host.screenText().contains("[已追踪2个话题] [春天] [it's]"));

		// the topic's posts on the home account (Tencent), then on Sina after a switch
		host.clickItem(R.id.topic_track_list, 0);
		host.waitFor(PPSingleTopicActivity.class);
		waitFor("燕子回来了");
		host.click(R.id.accountsView);
		// The account switcher is a popup window. The Sina row is found by its text, and its head
		// view is tapped to switch.
		View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((View) withText(popup, name + "_sina").getParent()).findViewById(R.id.head).performClick();
		waitFor("花开了");
		assertTrue(!host.screenText().contains("太热"));

		// writing from the topic starts the post with it; sent, it is among the topic's posts
		host.click(R.id.btn_function);
		host.waitFor(PPMessageSendNowActivity.class);
		EditText text = host.top().findViewById(R.id.send_et);
		// The compose field starts with the topic in hashes followed by one space.
		assertEquals("#春天# ", text.getText().toString());
		text.append("我也来了");
		host.click(R.id.btn_function);
		waitFor("发送成功!");
		// Positive button of the success dialog, which returns to the topic screen.
		host.click(android.R.id.button1);
		host.waitFor(PPSingleTopicActivity.class);
		// Pulling the list down reloads it, so the new post is fetched.
		host.pullDown(host.top().findViewById(R.id.listview));
		waitFor("我也来了");
		host.screenshot(new File("target/topic.png"));
	}

	@Test
	public void aSentLinkIsShortenedAndItsDetailAnalysesClicksSharesCommentsSourcesAndAreas() throws Exception {
		// false binds only Sina, so the post is sent from Sina.
		String name = member(false);
		Sina.User friend = StubServer.sina.user(name + "_sf");
		host.close();
		// Restarting through the welcome screen with the widget's send tag opens the compose
		// screen directly.
		host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
				.putExtra(MyWidget.WIDGET_TAG, MyWidget.SENDWEIBO));
		host.waitFor(PPMessageSendNowActivity.class);
		host.type(R.id.send_et, "春游照片 http://photos.example/spring?day=1");
		host.click(R.id.btn_function);
		waitFor("发送成功!");
		Posts.Post mine = StubServer.sina.posts.latest(String.valueOf(StubServer.sina.user(name + "_sina").id));
		// Removing the known text prefix leaves the link the server put in place of the long URL.
		// The test expects a t.cn short link.
		String link = mine.text.replace("春游照片 ", "");
		assertTrue(link, link.matches("http://t\\.cn/\\w+"));
		// a reader's click from another site, a repost and a comment that carry the link
		HttpURLConnection click = (HttpURLConnection) new URL(link).openConnection();
		// Redirects are not followed, so the 302 and its Location can be checked. The Referer
		// gives the click a source host for the analysis below.
		click.setInstanceFollowRedirects(false);
		click.setRequestProperty("Referer", "http://blog.example/post/7");
		assertEquals(302, click.getResponseCode());
		assertEquals("http://photos.example/spring?day=1", click.getHeaderField("Location"));
		// A repost of mine and a comment, each carrying the link.
		StubServer.sina.posts.add(String.valueOf(friend.id), "好地方 " + link, null, null, null, null, mine, null);
		StubServer.timelines.sinaComments.add(String.valueOf(friend.id), "我也去过 " + link, null, null, null, null, mine, null);

		host.click(android.R.id.button1);
		host.waitFor(MainMenuActivity.class);
		host.click(R.id.btn_menu).click(R.id.button11);
		waitFor("春游照片");
		host.tap(host.withText("春游照片 " + link));
		host.waitFor(PPWeiboDetailActivity.class);
		host.click(R.id.button_link_analysis);
		host.waitFor(PPShortLinkAnalysisActivity.class);
		waitFor("[http://photos.example/spring?day=1]");
		// Expected counts: one click (the request above), two shares and one comment.
		assertTrue(host.screenText(), host.screenText().contains("[点击数] [1] [分享数] [2] [评论数] [1]"));
		host.screenshot(new File("target/short-link.png"));
		host.click(R.id.button_source_analysis);
		host.waitFor(PPShortLinkSourceAnalysisActivity.class);
		// The source row is the Referer's host with its single click.
		waitFor("[来源] [点击数] [blog.example] [1]");
		host.back();
		host.click(R.id.button_area_analysis);
		host.waitFor(PPShortLinkSourceAnalysisActivity.class);
		// The test expects the one click under 其他 in the area view.
		waitFor("[地区] [点击数] [其他] [1]");
	}

	@Test
	public void theTopicPickerOffersTheDaysHotTopicsMostCarriedFirst() throws Exception {
		String name = member(false);
		Sina.User friend = StubServer.sina.user(name + "_sf");
		// 春天 is carried by three posts (one of them twice), and 夏天 and 雨季 by one each, so 春天 must
		// come first.
		for (String text : new String[] { "#夏天# 太热", "#春天# 花开了", "#春天# 又下雨 #春天#", "#雨季# #春天#" })
			StubServer.sina.posts.add(String.valueOf(friend.id), text, null, null, null, null, null, null);
		host.close();
		host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
				.putExtra(MyWidget.WIDGET_TAG, MyWidget.SENDWEIBO));
		host.waitFor(PPMessageSendNowActivity.class);
		host.click(R.id.topic_bt);
		host.waitFor(PPRecentTopicsActivity.class);
		waitFor("[热门话题] [#春天#]");
		String screen = host.screenText();
		assertTrue(screen, screen.indexOf("[#春天#]") < screen.indexOf("[#夏天#]") && screen.contains("[#雨季#]"));
		host.clickText("#春天#");
		host.waitFor(PPMessageSendNowActivity.class);
		// Picking a topic fills the compose field with exactly the hashed topic and no trailing
		// space.
		assertEquals("#春天#", ((EditText) host.top().findViewById(R.id.send_et)).getText().toString());
	}

	@Test
	public void theHotScreenOfTheForwardHubListsHotTopicsThenTheMostForwardedPostsPageByPage() throws Exception {
		String name = member(true);
		Tencent.User friend = StubServer.tencent.user(name + "_tf");
		for (String text : new String[] { "#夏天# 太热", "#春天# 花开了", "#春天# 又下雨" })
			StubServer.tencent.posts.add(friend.name, text, null, null, null, null, null, null);
		// Reposts run from 101 to 125, so 热帖25 ranks first and the first page of 20 ends at 热帖6.
		for (int i = 1; i <= 25; i++)
			StubServer.tencent.posts.add(friend.name, "热帖" + i, null, null, null, null, null, null).reposts = 100 + i;

		host.tap(host.withText("转发"));
		assertTrue(host.runUntil(() -> host.top().findViewById(R.id.grid) != null, 3000));
		// Row view 3 of the forward hub's grid opens the hot screen.
		AppHost.rowView((GridView) host.top().findViewById(R.id.grid), 3).performClick();
		host.waitFor(PPHotTopicActivity.class);
		// Hot topics are ordered by count: 春天 (two posts) before 夏天 (one).
		waitFor("[#春天#] [#夏天#]");

		// right_btn switches to the most-forwarded posts.
		host.click(R.id.right_btn);
		waitFor("热帖25");
		ListView list = host.top().findViewById(R.id.list);
		// The 20 posts of the first page plus two extra rows.
		assertTrue(host.runUntil(() -> list.getCount() == 20 + 2, 10000));
		// the footer's "more" loads the next page
		list.setSelection(list.getCount() - 1);
		host.run(200);
		View footer = host.withText("更多");
		// Climbs from the "更多" text view to the list's direct child, the footer row, and clicks
		// it.
		while (footer.getParent() != list)
			footer = (View) footer.getParent();
		footer.performClick();
		// the second page: the last hot posts, then those forwarded less
		assertTrue(host.runUntil(() -> list.getCount() > 20 + 2, 10000));
		// With one row ahead of the posts, 热帖25 sits at 1 and 热帖6 at 20. After the second page,
		// 热帖5 to 热帖1 fill positions 21 to 25.
		assertEquals("热帖1", ((PPMessage) list.getItemAtPosition(25)).getText());
		// left_btn returns to the hot topics, where a topic opens its posts.
		host.click(R.id.left_btn);
		host.clickText("#春天#");
		host.waitFor(PPSingleTopicActivity.class);
		waitFor("花开了");
	}

	@Test
	public void fanAnalysisShowsTheCountsByHourAndDayAndIsAuthorisedForSina() throws Exception {
		// the clock at 09:xx, when today has ten hourly counts ("00" to "09")
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(9 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
		String name = MainMenuTest.unique("fa");
		Sina.User sina = StubServer.sina.user(name + "_sina");
		// Current followers are 1000 on Sina and 52 on Tencent. Stats three days back record 990
		// and 50, and the changes shown are measured from those.
		sina.followers = 1000;
		StubServer.tencent.user(name + "_qq").fans = 52;
		Calendar before = Calendar.getInstance();
		before.add(Calendar.DAY_OF_MONTH, -3);
		StubServer.stats.record("sina", String.valueOf(sina.id), before.getTimeInMillis(), 990, 7);
		StubServer.stats.record("tencent", name + "_qq", before.getTimeInMillis(), 50, 3);
		host = MainMenuTest.logIn(name);
		// Read after the zone change, so hour and today follow the shifted clock. Calendar months
		// start at 0, hence the +1.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		String today = (Calendar.getInstance().get(Calendar.MONTH) + 1) + "月"
				+ Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "日";

		// the Tencent home account: its counts by hour today, yesterday, and by day over the week
		host.run(1000);
		host.tap(host.withText("粉丝分析"));
		host.waitFor(PPMicroAnalysisActivity.class);
		ListView list = host.top().findViewById(R.id.list);
		// The result is not asserted here. The next line reports a wrong count together with the
		// screen text.
		host.runUntil(() -> list.getCount() == hour + 1, 10000);
		assertEquals(host.screenText(), hour + 1, list.getCount());
		assertTrue(host.screenText(), host.screenText().contains(
				String.format("[%s%02d点] [52]", today, hour) + (hour > 0 ? " [+2]" : "")));
		host.click(R.id.button_yestoday);
		host.runUntil(() -> list.getCount() == 24, 10000);
		assertEquals(host.screenText(), 24, list.getCount());
		assertTrue(host.screenText().contains("00点] [50]"));
		host.click(R.id.button_fifthday);
		assertTrue(host.runUntil(() -> list.getCount() == 4, 10000));
		// Four rows over the week. Today's row shows 52 with +2, right after a row holding 50.
		assertTrue(host.screenText(), host.screenText().contains("[50] [" + today + "] [52] [+2]"));

		// Sina: not yet authorised for the stats service, it asks, then Sina's sign-in gives it the account
		host.click(R.id.button_today);
		host.click(R.id.accountsView);
		View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((View) withText(popup, name + "_sina").getParent()).findViewById(R.id.head).performClick();
		// The Sina account has no stats authorisation, so switching to it raises the prompt. Its
		// positive button leads to Sina's sign-in.
		assertTrue(host.runUntil(() -> host.screenText().contains("现在去授权吗"), 5000));
		host.click(android.R.id.button1);
		host.waitFor(SinaOauthWebViewActivity.class);
		host.signInOnWebPage(name + "_sina");
		host.waitFor(PPMicroAnalysisActivity.class);
		ListView sinaList = host.top().findViewById(R.id.list);
		assertTrue(host.runUntil(() -> sinaList.getCount() == hour + 1, 10000));
		assertTrue(host.screenText(), host.screenText().contains(
				String.format("[%s%02d点] [1000]", today, hour) + (hour > 0 ? " [+10]" : "")));
		// The stub now holds the authorisation for this member and Sina id.
		assertTrue(StubServer.stats.authorised(StubServer.pp.member(name), String.valueOf(sina.id)));
		// by day over the week, today's row too
		host.click(R.id.button_fifthday);
		// Month and day are zero-padded here, unlike today above.
		String day = new SimpleDateFormat("MM月dd日").format(new Date());
		assertTrue(host.screenText(), host.runUntil(() -> host.screenText().contains("[" + day + "] [1000]"), 10000));
		host.screenshot(new File("target/fan-analysis.png"));
	}

	private static View withText(View v, String text) {
		// Depth-first: the view itself is checked before its children, and the first match is
		// returned, or null. contentEquals compares against any CharSequence, so spanned text
		// matches too.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View w = withText(((ViewGroup) v).getChildAt(i), text);
				if (w != null)
					return w;
			}
		return null;
	}
}
