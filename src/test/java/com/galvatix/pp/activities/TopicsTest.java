package com.galvatix.pp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvatix.pp.R;
import com.galvatix.pp.net.office.sina.SinaOauthWebViewActivity;

import java.io.File;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import apphost.AppRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import apphost.AppHost;
import stubserver.Sina;
import stubserver.StubServer;

/** Topic tracking, a topic's posts, hot topics, short-link and fan analysis, from the main menu on. */
@RunWith(AppRunner.class)
public class TopicsTest {

	private AppHost host;

	@Before
	public void server() throws Exception {
		StubServer.start();
	}

	@After
	public void leave() {
		if (host != null)
			host.close();
	}

	@Test
	public void fanAnalysisShowsTheCountsByHourAndDayAndIsAuthorisedForSina() throws Exception {
		String name = MainMenuTest.unique("fa");
		Sina.User sina = StubServer.sina.user(name + "_sina");
		sina.followers = 1000;
		StubServer.tencent.user(name + "_qq").fans = 52;
		Calendar before = Calendar.getInstance();
		before.add(Calendar.DAY_OF_MONTH, -3);
		StubServer.stats.record("sina", String.valueOf(sina.id), before.getTimeInMillis(), 990, 7);
		StubServer.stats.record("tencent", name + "_qq", before.getTimeInMillis(), 50, 3);
		host = MainMenuTest.logIn(name);
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		String today = (Calendar.getInstance().get(Calendar.MONTH) + 1) + "月"
				+ Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "日";

		// the Tencent home account: its counts by hour today, yesterday, and by day over the week
		host.run(1000);
		host.tap(host.withText("粉丝分析"));
		host.waitFor(PPMicroAnalysisActivity.class);
		ListView list = host.top().findViewById(R.id.list);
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
		assertTrue(host.screenText(), host.screenText().contains("[50] [" + today + "] [52] [+2]"));

		// Sina: not yet authorised for the stats service, it asks, then Sina's sign-in gives it the account
		host.click(R.id.button_today);
		host.click(R.id.accountsView);
		View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((View) withText(popup, name + "_sina").getParent()).findViewById(R.id.head).performClick();
		assertTrue(host.runUntil(() -> host.screenText().contains("现在去授权吗"), 5000));
		host.click(android.R.id.button1);
		host.waitFor(SinaOauthWebViewActivity.class);
		host.signInOnWebPage(name + "_sina");
		host.waitFor(PPMicroAnalysisActivity.class);
		ListView sinaList = host.top().findViewById(R.id.list);
		assertTrue(host.runUntil(() -> sinaList.getCount() == hour + 1, 10000));
		assertTrue(host.screenText(), host.screenText().contains(
				String.format("[%s%02d点] [1000]", today, hour) + (hour > 0 ? " [+10]" : "")));
		assertTrue(StubServer.stats.authorised(StubServer.pp.member(name), String.valueOf(sina.id)));
		host.screenshot(new File("target/fan-analysis.png"));
	}

	private static View withText(View v, String text) {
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
