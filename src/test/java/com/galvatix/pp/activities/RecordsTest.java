/*
 * Checks the publish tab of my home, where timed posts of a Tencent account are listed by day and
 * can be changed, deleted or sent at once, and the list of sent posts. Each test gets a fresh PP
 * member bound to a fresh, signed-in Tencent user. record() seeds timed records on the stub PP
 * server, openTimedRecords logs in and opens the waiting list, and rows() and texts() read the
 * list's adapter. Assertions compare the adapter's PPMessage rows with the stub server's record
 * objects, which tests also change directly, for instance to make a record due.
 */
package com.galvatix.pp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bean.PPMessage;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendModifyActivity;
import com.galvatix.pp.views.PullToRefreshListView2;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import apphost.AppHost;
import stubserver.PPBackend;
import stubserver.Posts;
import stubserver.StubServer;
import stubserver.Tencent;
import stubserver.TimedPosts;

/** My home's publish tab: the timed records of the home account by day, changed, deleted, sent now; the sent list. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	/**
	 * Counts calls across tests so each test's name is distinct even when the nanoTime remainders
	 * match.
	 */
	private static int serial;
	private AppHost host;
	private String name;
	private PPBackend.Member member;
	/**
	 * The Tencent user bound to this test's member; every record and post in the test is made
	 * under its name.
	 */
	private Tencent.User qqMe;

	@Before
	public void server() throws Exception {
		StubServer.start();
		// Set before each test because record() and openTimedRecords both use name and member.
		name = "rc" + System.nanoTime() % 100000 + serial++;
		member = StubServer.pp.addMember(name, name + "@mail.example", "pass123");
		qqMe = StubServer.tencent.user(name + "_qq");
		String[] qq = StubServer.tencent.signIn(qqMe.name);
		// signIn returns a pair: the first entry is stored as the binding's token and the second
		// as its secret.
		StubServer.pp.bind(member, "tencent", qqMe.name, qq[0]).secret = qq[1];
	}

	@After
	public void leave() {
		if (host != null)
			host.close();
	}

	/** A waiting timed record of the Tencent account, days from today at the hour and minute. */
	private TimedPosts.Record record(String text, int days, int hour, int minute) {
		// Local time; days 1, hour 10, minute 3 gives tomorrow at 10:03:00. Milliseconds are left
		// as they are, but the division by 1000 below drops them, so sendtime is whole seconds.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DAY_OF_YEAR, days);
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, minute);
		at.set(Calendar.SECOND, 0);
		// The record is added to the stub's timed store for this member's Tencent binding, and its
		// fields are filled in on the returned object.
		TimedPosts.Record r = StubServer.pp.timed.add(member, "tencent", qqMe.name);
		r.content = text;
		r.sendtime = at.getTimeInMillis() / 1000;
		// An empty picture is what later shows as a row with a null image URL.
		r.picture = "";
		return r;
	}

	/** Logs in; the index page's tile opens my home on the publish tab; its timed list. */
	private void openTimedRecords() {
		host = MainMenuTest.logInAs(name);
		host.tap(host.withText("我的发布"));
		// Waits for recordsList to exist, then switches it to the waiting records.
		assertTrue(host.runUntil(() -> host.top().findViewById(R.id.recordsList) != null, 3000));
		host.click(R.id.waitsend);
		host.run(500);
	}

	private PullToRefreshListView2 list() {
		return (PullToRefreshListView2) host.top().findViewById(R.id.recordsList);
	}

	/**
	 * Items that are not PPMessage are skipped, so counts cover records only.
	 */
	private List<PPMessage> rows() {
		List<PPMessage> rows = new ArrayList<>();
		ListAdapter adapter = list().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof PPMessage)
				rows.add((PPMessage) adapter.getItem(i));
		return rows;
	}

	private List<String> texts() {
		List<String> texts = new ArrayList<>();
		for (PPMessage m : rows())
			texts.add(m.getText());
		return texts;
	}

	private void waitRows(int n) {
		// Polls for up to 10 seconds; on failure the message lists the texts seen at that moment.
		if (!host.runUntil(() -> rows().size() == n, 10000))
			throw new AssertionError("expected " + n + " rows: " + texts());
	}

	@Test
	public void timedRecordsShowByDayFromTheCalendarAndPage() throws Exception {
		// Ten records tomorrow at 10:00 to 10:09, one more at 10:10 with a picture, and one three
		// days ahead.
		for (int i = 0; i < 10; i++)
			record("tomorrow " + i, 1, 10, i);
		TimedPosts.Record pictured = record("tomorrow 10", 1, 10, 10);
		// An 8x8 JPEG written with ImageIO is stored on the pictures stub under the same path the
		// record points to.
		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		StubServer.pictures.putFile("2026/01/01/t9.jpg", jpeg.toByteArray());
		pictured.picture = "2026/01/01/t9.jpg";
		record("later on", 3, 8, 30);
		openTimedRecords();

		// today has none; the next day a page of 10 (the latest first), then the rest at the list's end
		assertTrue(host.runUntil(() -> host.screenText().contains("无数据,触摸刷新"), 5000));
		// afterdate moves the list one day on, to tomorrow.
		host.click(R.id.afterdate);
		waitRows(10);
		host.screenshot(new File("target/records-timed.png"));
		// Latest first, so the 10:10 record with the picture heads the page.
		assertEquals("tomorrow 10", texts().get(0));
		assertEquals("2026/01/01/t9.jpg", rows().get(0).getImageUrl());
		// a row without a picture shows none
		assertEquals(null, rows().get(1).getImageUrl());
		assertTrue(host.screenText().contains("等待发送"));
		list().setSelection(list().getCount() - 1);
		host.run(100);
		// With the last row selected, the idle scroll state is reported to the list directly,
		// which loads the one remaining record.
		list().onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitRows(11);
		// The eleventh row is the earliest, at 10:00.
		assertEquals("tomorrow 0", texts().get(10));

		// the calendar marks the days with records; a marked day opens its list
		host.click(R.id.datebtn);
		assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof util.calendar.MyDialog, 5000));
		Calendar later = Calendar.getInstance();
		later.add(Calendar.DAY_OF_YEAR, 3);
		TextView day = dayCell(later);
		// A day that has records is drawn in bold.
		assertEquals(Typeface.BOLD, day.getTypeface().getStyle());
		Calendar today = Calendar.getInstance();
		// Only checked when both days are in one month: if dayCell had to page forward to reach
		// the later day, today's cell would not be in view.
		if (today.get(Calendar.MONTH) == later.get(Calendar.MONTH))
			assertFalse(dayCell(today).getTypeface() != null && dayCell(today).getTypeface().isBold());
		day.performClick();
		host.run(100);
		waitRows(1);
		assertEquals("later on", texts().get(0));
		// The date text is year-month-day with no zero padding and Calendar's 0-based month plus
		// one; a MONTH of 2 and day 5 end in "-3-5".
		assertTrue(((TextView) host.top().findViewById(R.id.datetext)).getText().toString()
				.equals(later.get(Calendar.YEAR) + "-" + (later.get(Calendar.MONTH) + 1) + "-" + later.get(Calendar.DAY_OF_MONTH)));
	}

	/** The calendar dialog's cell of the day, paging to its month. */
	private TextView dayCell(Calendar c) {
		// Two turns: look in the month shown, else press ">" once and look again, which covers a
		// day up to one month ahead.
		for (int turn = 0; turn < 2; turn++) {
			TextView cell = findCell(ShadowDialog.getLatestDialog().getWindow().getDecorView(), c);
			if (cell != null)
				return cell;
			findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ">").performClick();
		}
		throw new AssertionError("no cell for " + c.getTime());
	}

	private static TextView findCell(View v, Calendar c) {
		// Calendar cells are TextViews tagged with a Date; they match on year and day of year,
		// ignoring the time.
		if (v instanceof TextView && v.getTag() instanceof Date) {
			Calendar d = Calendar.getInstance();
			d.setTime((Date) v.getTag());
			if (d.get(Calendar.YEAR) == c.get(Calendar.YEAR) && d.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR))
				return (TextView) v;
		}
		// Depth-first; the first match wins.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = findCell(((ViewGroup) v).getChildAt(i), c);
				if (found != null)
					return found;
			}
		return null;
	}

	private static Button findButton(View v, String text) {
		// Matches only on the exact button text.
		if (v instanceof Button && text.equals(((Button) v).getText().toString()))
			return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button found = findButton(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void aTimedRecordIsChangedDeletedOrSentNowAndTheSentPostDeleted() throws Exception {
		TimedPosts.Record a = record("first draft", 1, 10, 0);
		TimedPosts.Record b = record("not wanted", 1, 11, 0);
		TimedPosts.Record c = record("send it now", 1, 12, 0);
		openTimedRecords();
		host.click(R.id.afterdate);
		waitRows(3);

		// changed in the modify screen
		host.clickText("first draft");
		host.clickDialogItem(0);
		host.waitFor(PPMessageSendModifyActivity.class);
		host.screenshot(new File("target/records-modify.png"));
		host.type(R.id.send_et, "second draft");
		host.click(R.id.btn_function);
		// Saving returns to MainMenuActivity, and the stub's record object itself now holds the
		// new content.
		assertTrue(host.runUntil(() -> host.top() instanceof MainMenuActivity, 10000));
		assertEquals("second draft", a.content);
		assertTrue(host.runUntil(() -> texts().contains("second draft"), 3000));

		// deleted
		host.clickText("not wanted");
		host.clickDialogItem(1);
		assertTrue(host.runUntil(() -> !texts().contains("not wanted"), 10000));
		// The record is gone from the member's timed store, not only from the list.
		assertFalse(StubServer.pp.timed.of(member).contains(b));

		// sent now: the post is on Tencent, the record sent
		host.clickText("send it now");
		host.clickDialogItem(2);
		assertTrue(host.runUntil(() -> !texts().contains("send it now"), 10000));
		// Sending at once sets the record's status to 1 and puts the text up as the account's
		// latest Tencent post.
		assertEquals(1, c.status);
		Posts.Post sent = StubServer.tencent.posts.latest(qqMe.name);
		assertEquals("send it now", sent.text);

		// the sent list shows it; deleted from there it is gone from Tencent
		host.click(R.id.send);
		assertTrue(host.runUntil(() -> texts().contains("send it now"), 10000));
		host.clickText("send it now");
		host.clickDialogItem(1);
		assertTrue(host.runUntil(() -> !texts().contains("send it now"), 10000));
		assertEquals(null, StubServer.tencent.posts.get(sent.id));
	}

	@Test
	public void aTimedForwardRecordIsChangedFromTheListAndForwardsWhenDue() throws Exception {
		Tencent.User friend = StubServer.tencent.user(name + "_friend");
		// The friend's post that the record forwards; the relay fields point to it by id, user
		// name and nick.
		Posts.Post post = StubServer.tencent.posts.add(friend.name, "pass it on", null, null, null, null, null, null);
		TimedPosts.Record r = record("forward later", 1, 9, 0);
		r.relayWid = String.valueOf(post.id);
		r.relayUsername = friend.name;
		r.relayNickname = friend.nick;
		openTimedRecords();
		host.click(R.id.afterdate);
		waitRows(1);
		assertEquals(String.valueOf(post.id), rows().get(0).getRelay_wid());

		host.clickText("forward later");
		host.clickDialogItem(0);
		host.waitFor(PPMessageSendModifyActivity.class);
		host.type(R.id.send_et, "forward it tomorrow");
		host.click(R.id.btn_function);
		assertTrue(host.runUntil(() -> host.top() instanceof MainMenuActivity, 10000));
		assertEquals("forward it tomorrow", r.content);
		// Changing the text leaves the forward target as it was.
		assertEquals(String.valueOf(post.id), r.relayWid);

		// due: the PP server forwards the post with the new text
		r.sendtime = System.currentTimeMillis() / 1000 - 1;
		StubServer.pp.timed.sendDue();
		Posts.Post repost = StubServer.tencent.posts.latest(qqMe.name);
		assertEquals("forward it tomorrow", repost.text);
		assertEquals(post.id, repost.original.id);
	}
}
