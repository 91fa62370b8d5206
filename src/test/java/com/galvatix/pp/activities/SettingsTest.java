/*
 * Exercises the settings page reached from the main menu and the screens it opens: display, send,
 * notifications, clear cache, update check, help, feedback and share. Most tests log in a fresh
 * user through openSettings; the timeline test sets up its own member with a post. Each test
 * clicks through screens with AppHost, then checks both the views and the values the app's config
 * helpers read back. The update test raises the stub server's release version and notes, and leave
 * restores them so later tests see version 1 with no notes.
 */
package com.galvatix.pp.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendNowActivity;
import com.galvatix.pp.activities.views.PPSettingsView;
import com.galvatix.pp.config.CacheOperate;
import com.galvatix.pp.config.CharacterStyleConfig;
import com.galvatix.pp.config.MessageNotificationConfig;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.config.SendConfig;
import com.galvatix.pp.config.UpdateSaveNoPrompt;
import com.galvatix.pp.utils.ImageLoadSettings;

import java.io.File;
import java.nio.file.Files;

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

/** The settings page of the main menu and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private AppHost host;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Kept by openSettings because the share test looks up the account named name + "_sina".
	 */
	private String name;

	@Before
	public void server() throws Exception {
		StubServer.start();
	}

	@After
	public void leave() {
		// Reset after every test because the update test changes these fields on the shared stub
		// server.
		StubServer.pp.releasedVersion = 1;
		StubServer.pp.releaseNotes.clear();
		if (host != null)
			host.close();
	}

	private void openSettings() {
		name = MainMenuTest.unique("set");
		host = MainMenuTest.logIn(name);
		// btn_menu then button6 opens settings; the first child of viewWrapper must then be the
		// settings view.
		host.click(R.id.btn_menu).click(R.id.button6);
		assertTrue(((ViewGroup) host.top().findViewById(R.id.viewWrapper)).getChildAt(0) instanceof PPSettingsView);
	}

	private boolean shown(int id) {
		// The id must exist on the top activity; only VISIBLE counts as shown.
		return host.top().findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void displayAndSendSettingsAreStoredAndShownAgain() {
		openSettings();
		host.click(R.id.settings_display);
		host.waitFor(PPDisplaySettingsActivity.class);
		// Defaults: images always load and fonts are normal size.
		assertTrue(shown(R.id.icon_always_load) && shown(R.id.icon_normal_fonts));
		host.click(R.id.never_load).click(R.id.big_fonts).click(R.id.btn_menu);
		host.waitFor(MainMenuActivity.class);
		host.click(R.id.settings_display);
		host.waitFor(PPDisplaySettingsActivity.class);
		assertTrue(shown(R.id.icon_never_load) && !shown(R.id.icon_always_load) && !shown(R.id.icon_wifi_load));
		assertTrue(shown(R.id.icon_big_fonts) && !shown(R.id.icon_normal_fonts));
		// The stored values, read through the config helpers, confirm the choice was saved and not
		// only shown.
		assertEquals(ImageLoadSettings.NEVER_LOAD, ImageLoadSettings.getSettings(app));
		assertEquals("big", CharacterStyleConfig.getCharacterStyle());
		host.click(R.id.small_fonts).click(R.id.btn_menu);

		host.click(R.id.settings_send);
		host.waitFor(PPSendSettingsActivity.class);
		// Normal is the default send setting; choosing low stores 3.
		assertTrue(shown(R.id.icon_normal));
		host.click(R.id.low).click(R.id.btn_menu);
		host.click(R.id.settings_send);
		host.waitFor(PPSendSettingsActivity.class);
		assertTrue(shown(R.id.icon_low) && !shown(R.id.icon_normal));
		assertEquals(3, SendConfig.getSettings(app));
	}

	@Test
	public void notificationSwitchesAndQuietHoursArePerAccount() {
		openSettings();
		host.click(R.id.settings_message_noti);
		host.waitFor(PPMessageNotificationAccountListActivity.class);
		// The first account of type 1 and of type 2; the test changes settings on the first and
		// checks the second keeps its own.
		PPUser sina = ProjectAccountHelp.getUsersByType(app, 1).get(0);
		PPUser qq = ProjectAccountHelp.getUsersByType(app, 2).get(0);
		host.tap(host.withText(sina.getNick()));
		host.waitFor(PPMessageNotificationSettingsActivity.class);
		assertEquals(sina.getNick(), ((TextView) host.top().findViewById(R.id.windowTitle)).getText().toString());
		// Mentions start on; one click stores "0" for the Sina account while the Tencent one keeps
		// "1".
		assertTrue(((CheckBox) host.top().findViewById(R.id.checkbox_mentions)).isChecked());
		host.click(R.id.noti_mentions);
		assertEquals("0", MessageNotificationConfig.getUserConfig(sina).get("mentions"));
		assertEquals("1", MessageNotificationConfig.getUserConfig(qq).get("mentions"));

		// quiet hours: not all day, from 22:00 (the end stays at the end of the day)
		host.click(R.id.noti_time);
		host.waitFor(PPTimePeroidSettingActivity.class);
		// All day starts on; time_allday turns it off so that time_start can open a
		// TimePickerDialog.
		assertTrue(((CheckBox) host.top().findViewById(R.id.allDay_switch)).isChecked());
		host.click(R.id.time_allday).click(R.id.time_start);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Sets 22:00 and confirms; the start is stored as "start,end" with the end left at 23:59.
		picker.updateTime(22, 0);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(50);
		assertEquals("晚上 22:00", ((TextView) host.top().findViewById(R.id.start)).getText().toString());
		assertEquals("22:00,23:59", MessageNotificationConfig.getUserConfig(sina).get("time"));
		host.click(R.id.btn_menu);

		// the account's own switch hides its categories; the list's switch silences every account
		host.waitFor(PPMessageNotificationSettingsActivity.class);
		// Turning off the account's own switch stores notifyOpen "0" for that account and hides
		// its categories.
		host.click(R.id.noti_switch);
		assertFalse(shown(R.id.noti_categories_part));
		assertEquals("0", MessageNotificationConfig.getUserConfig(sina).get("notifyOpen"));
		host.click(R.id.btn_menu);
		host.waitFor(PPMessageNotificationAccountListActivity.class);
		// The list's switch silences the other account too; clicking it again turns notifications
		// back on, with both accounts in the list.
		host.click(R.id.noti_switch);
		assertFalse(shown(R.id.listFrame));
		assertEquals("0", MessageNotificationConfig.getUserConfig(qq).get("notifyOpen"));
		host.click(R.id.noti_switch);
		assertTrue(MessageNotificationConfig.getNotifyUserList().size() == 2);
	}

	@Test
	public void clearCacheDeletesTheDownloads() throws Exception {
		// A downloaded file under external storage and an offlineStore entry stand in the way of a
		// clear; both must be removed.
		File picture = new File(Environment.getExternalStorageDirectory(), "pp/ppdownload/a.thumb.jpg");
		picture.getParentFile().mkdirs();
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		app.getSharedPreferences("offlineStore", 0).edit().putString("35", "[]").commit();
		openSettings();

		// (refused while an offline download runs: MainMenuTest's offline download)
		host.click(R.id.settings_clearcache);
		assertTrue(host.runUntil(() -> "清除缓存成功!".equals(AppHost.latestToast()), 5000));
		assertFalse(picture.exists());
		assertTrue(app.getSharedPreferences("offlineStore", 0).getAll().isEmpty());
	}

	private Dialog updateDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns the latest dialog only while it shows the update prompt title; otherwise null,
		// so callers can poll for it.
		return d != null && d.isShowing() && host.screenText().contains("更新提示") ? d : null;
	}

	@Test
	public void aNewerReleaseIsOfferedUntilTheUserDeclinesAndCanBeDownloadedFromAbout() throws Exception {
		// Version 2 with a note and a package; the app reports version 1.0 on the about screen.
		StubServer.pp.releasedVersion = 2;
		StubServer.pp.releaseNotes.add("新的分享方式");
		StubServer.pp.releasedPackage = new byte[] { 'P', 'K', 3, 4 };
		openSettings();
		// the main menu checked by itself: "no" stops the automatic prompt
		assertTrue(host.runUntil(() -> updateDialog() != null, 5000));
		assertTrue(host.screenText().contains("新的分享方式"));
		// button2 declines, which stores the no-prompt flag.
		host.click(android.R.id.button2);
		assertTrue(UpdateSaveNoPrompt.getUpdateSaveNoPrompt());
		host.close();
		// After a relaunch and 1.5 seconds on the main menu, no prompt appears because the flag is
		// set.
		host = AppHost.launch();
		host.waitFor(MainMenuActivity.class);
		host.run(1500);
		assertEquals(null, updateDialog());

		// about: the version, and the manual check still offers it; "yes" downloads the package
		host.click(R.id.btn_menu).click(R.id.button6).click(R.id.about);
		host.waitFor(PPAboutActivity.class);
		assertEquals("1.0", ((TextView) host.top().findViewById(R.id.txt_edition)).getText().toString());
		host.click(R.id.btn_checkup_update);
		assertTrue(host.runUntil(() -> updateDialog() != null, 5000));
		// button1 accepts; catchFilePath is filled once the download is done, and the file holds
		// the released package's bytes.
		host.click(android.R.id.button1);
		assertTrue(host.runUntil(() -> !CacheOperate.getCacheOperate(app).getString("catchFilePath").isEmpty(), 5000));
		assertArrayEquals(new byte[] { 'P', 'K', 3, 4 },
				Files.readAllBytes(new File(CacheOperate.getCacheOperate(app).getString("catchFilePath")).toPath()));

		// With the release back at version 1, the manual check reports the app is up to date.
		StubServer.pp.releasedVersion = 1;
		host.click(R.id.btn_checkup_update);
		assertTrue(host.runUntil(() -> "您已经是最新版本".equals(AppHost.latestToast()), 5000));
	}

	@Test
	public void helpOpensFromSettings() {
		openSettings();
		host.click(R.id.settings_help);
		host.waitFor(PPHelpActivity.class);
		assertTrue(host.screenText().contains("[帮助]"));
		host.click(R.id.btn_menu);
		host.waitFor(MainMenuActivity.class);
	}

	private String composeText() {
		return ((TextView) host.top().findViewById(R.id.send_et)).getText().toString();
	}

	@Test
	public void shareAndFeedbackOpenTheComposeScreenWithTheirText() {
		openSettings();
		host.click(R.id.settings_feed_back);
		host.waitFor(PPMessageSendNowActivity.class);
		// The feedback text includes the Android release from Build.VERSION.RELEASE and the app
		// version.
		assertEquals("#示例应用意见反馈# @demo-app (android" + Build.VERSION.RELEASE + ") 1.0版", composeText());
		// Back brings up a dialog whose "取消" returns to the main menu.
		host.back();
		host.withText("取消").performClick();
		host.waitFor(MainMenuActivity.class);

		host.click(R.id.settings_sharepp);
		host.waitFor(PPMessageSendNowActivity.class);
		String share = "定时发送微博、多平台随心刷，示例应用全都有~！嘿，赶紧下载一个吧~ @demo-app http://app.example/index.html";
		assertEquals(share, composeText());
		// sending from the Sina account names the app's Sina account instead
		host.click(R.id.accountsView);
		// The account picker is a popup; the Sina account's row is found by name and its head view
		// clicked to select it.
		View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((View) MainMenuTest.withText(list, name + "_sina").getParent()).findViewById(R.id.head).performClick();
		host.run(100);
		// With the Sina account selected, the share text names a different app account.
		assertEquals(share.replace("@demo-app", "@示例应用"), composeText());
	}

	/** The row of my home's list that shows the text. */
	private View homeRow(String text) {
		// Only laid-out children are scanned, so the row must be on screen.
		ListView list = (ListView) host.top().findViewById(R.id.listview);
		for (int i = 0; i < list.getChildCount(); i++)
			if (MainMenuTest.withText(list.getChildAt(i), text) != null)
				return list.getChildAt(i);
		return null;
	}

	private void displaySettings(int imageRow, int fontRow) {
		host.click(R.id.btn_menu).click(R.id.button6).click(R.id.settings_display);
		host.waitFor(PPDisplaySettingsActivity.class);
		host.click(imageRow).click(fontRow).click(R.id.btn_menu);
		host.waitFor(MainMenuActivity.class);
		// button11 opens my home; waits for the seeded post's row.
		host.click(R.id.btn_menu).click(R.id.button11);
		assertTrue(host.runUntil(() -> homeRow("今天的晚霞") != null, 10000));
	}

	@Test
	public void theTimelineFollowsTheDisplaySettings() {
		String name = MainMenuTest.unique("disp");
		// A member bound to a fresh Tencent user, with one post carrying a three-byte image.
		PPBackend.Member member = StubServer.pp.addMember(name, name + "@mail.example", "pass123");
		String[] token = StubServer.tencent.signIn(name + "_qq");
		StubServer.pp.bind(member, "tencent", name + "_qq", token[0]).secret = token[1];
		StubServer.tencent.posts.add(name + "_qq", "今天的晚霞", new byte[] { 1, 2, 3 }, null, null, null, null, null);
		host = MainMenuTest.logInAs(name);

		displaySettings(R.id.never_load, R.id.big_fonts);
		View row = homeRow("今天的晚霞");
		assertEquals(View.GONE, row.findViewById(R.id.image).getVisibility());
		// Big fonts give a text size of 18 and hide the image view; small fonts give 14, and
		// always-load shows the image.
		assertEquals(18f, ((TextView) row.findViewById(R.id.text)).getTextSize(), 0.01f);

		displaySettings(R.id.always_load, R.id.small_fonts);
		row = homeRow("今天的晚霞");
		assertEquals(View.VISIBLE, row.findViewById(R.id.image).getVisibility());
		assertEquals(14f, ((TextView) row.findViewById(R.id.text)).getTextSize(), 0.01f);
	}
}
