/*
 * Robolectric tests that drive the app through AppHost while StubServer keeps the member, bind and
 * custom-key records that the tests seed beforehand and check afterwards. Most tests make a member
 * under a unique name and log in with logIn, or take an already bound member from
 * MainMenuTest.logIn. Each test then walks the screens, polls with runUntil for server replies,
 * toasts and screen text, and finally checks both the server records and the app's local stores
 * (ProjectAccountHelp, the app-key database, the cache). The shared host field holds the running
 * app; it is closed after each test.
 */
package com.galvatix.pp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bean.PPUser;
import com.bean.UserTokenInfo;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendNowActivity;
import com.galvatix.pp.config.AppKeyManger;
import com.galvatix.pp.config.CacheOperate;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.database.action.AppKeyDataBaseAction;
import com.galvatix.pp.net.office.sina.SinaOauthWebViewActivity;
import com.galvatix.pp.net.office.sohu.SohuOauthWebViewActivity;
import com.galvatix.pp.net.office.tencent.TencentOauthWebViewActivity;
import com.galvatix.pp.views.HorizontalScrollViewForList;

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

/** The account jobs: binding and unbinding weibo accounts, switching the current one, post sources, logging out. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * Shared by every call to unique; it goes up by one per call, so two names made in the same
	 * nanoTime window still differ.
	 */
	private static int serial;
	/**
	 * Set by logIn, by MainMenuTest.logIn or by a relaunch inside a test, and closed in leave.
	 */
	private AppHost host;
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before each test, before any launch.
	 */
	@Before
	public void server() throws Exception {
		StubServer.start();
		// The navigaterFlag preference is set to 99 before any launch in the test.
		app.getSharedPreferences("navigater", 0).edit().putString("navigaterFlag", "99").commit();
	}

	/**
	 * host stays null if a test fails before it launches the app, hence the check.
	 */
	@After
	public void leave() {
		if (host != null)
			host.close();
	}

	/**
	 * For example "dan" with nanoTime ending in 42317 and serial 0 gives "dan423170".
	 */
	private static String unique(String name) {
		return name + System.nanoTime() % 100000 + serial++;
	}

	/** Logs the member in from the launcher; with no weibo account bound, that ends at the bind screen. */
	private void logIn(String name) {
		// Waits only for the login form, not for the result of submitting it; each caller waits
		// for the screen it expects next (the account manager when nothing is bound, otherwise the
		// main menu).
		host = AppHost.launch();
		host.waitFor(PPLoginAndRegisterActivity.class);
		host.click(R.id.login_bt);
		host.waitFor(LoginActivity.class);
		// The password matches the one every test gives addMember.
		host.type(R.id.actv_user, name).type(R.id.et_password, "pass123").click(R.id.loginSubmit);
	}

	/** Binds one account through the add button of its row and its sign-in page. */
	private void bind(int addButton, Class<? extends Activity> signInPage, String account) throws Exception {
		// Ends back on the account manager and polls for up to 10 seconds until the bound account
		// shows there in brackets, which is how screenText renders each text.
		host.click(addButton);
		host.waitFor(signInPage);
		host.signInOnWebPage(account);
		host.waitFor(PPAccountManagerActivityNew.class);
		assertTrue(account + " not shown: " + host.screenText(),
				host.runUntil(() -> host.screenText().contains("[" + account + "]"), 10000));
	}

	/**
	 * The server's first bind of that type for the member, or null; the tests use it both to read
	 * stored ids and to poll for an unbind.
	 */
	private PPBackend.Bind bound(String member, String type) {
		for (PPBackend.Bind b : StubServer.pp.member(member).binds)
			if (b.type.equals(type))
				return b;
		return null;
	}

	/**
	 * Binds four kinds of account in turn. For each one it checks the id the server stored, the
	 * follow prompt shown for two of the kinds, the local account list and the home account chosen
	 * at the end.
	 */
	@Test
	public void bindsAnAccountOfEachKindThroughItsSignInPage() throws Exception {
		String name = unique("dan");
		StubServer.pp.addMember(name, name + "@mail.example", "pass123");
		logIn(name);
		host.waitFor(PPAccountManagerActivityNew.class);

		// The 163 row opens the same sign-in activity as the Sohu row.
		bind(R.id.button_add_wangyi, SohuOauthWebViewActivity.class, name + "_163");
		// For 163 and Sohu the server keeps the provider's numeric user id as text; for Tencent it
		// keeps the account name itself (see the last assert of this block).
		assertEquals(String.valueOf(StubServer.wangyi.user(name + "_163").id), bound(name, "163").account);
		bind(R.id.button_add_sohu, SohuOauthWebViewActivity.class, name + "_sohu");
		assertEquals(String.valueOf(StubServer.sohu.user(name + "_sohu").id), bound(name, "sohu").account);

		bind(R.id.button_add_sina, SinaOauthWebViewActivity.class, name + "_sina");
		// for Sina and Tencent the app asks to follow its own account (Sina's by its uid)
		assertTrue(host.screenText().contains(app.getString(R.string.attention_ask)));
		// button1 is the dialog's positive button, which accepts the follow request.
		host.click(android.R.id.button1);
		long sinaId = StubServer.sina.user(name + "_sina").id;
		// Polls the server's follow records, by numeric id, until the new account follows the
		// demo-app account.
		assertTrue(host.runUntil(() -> StubServer.people.sinaFollows(sinaId, StubServer.sina.user("demo-app").id), 5000));
		assertTrue(host.runUntil(() -> "关注成功".equals(AppHost.latestToast()), 5000));
		assertEquals(String.valueOf(sinaId), bound(name, "sina").account);
		bind(R.id.button_add_tencent, TencentOauthWebViewActivity.class, name + "_qq");
		assertTrue(host.screenText().contains(app.getString(R.string.attention_ask)));
		host.click(android.R.id.button1);
		assertTrue(host.runUntil(() -> StubServer.people.tencentFollows(name + "_qq", "demo-app"), 5000));
		assertTrue(host.runUntil(() -> "关注成功".equals(AppHost.latestToast()), 5000));
		assertEquals(name + "_qq", bound(name, "tencent").account);

		// All four binds are now also held locally.
		assertEquals(4, ProjectAccountHelp.getBindAccountList(app).size());
		// Type 4 in the local store holds the Sohu account, with the same bid the server gave it.
		assertEquals("" + bound(name, "sohu").bid, ProjectAccountHelp.getUsersByType(app, 4).get(0).getBid());
		// Renren and QQ stay hidden
		assertTrue(!host.top().findViewById(R.id.renrenAccountArea).isShown());
		assertTrue(!host.top().findViewById(R.id.qqAccountArea).isShown());

		// done: back at the main menu, on the index page of the home account
		host.click(R.id.btn_menu);
		host.waitFor(MainMenuActivity.class);
		// Gives the main menu time to load before its text is read.
		host.run(300);
		assertTrue(host.screenText().contains("[我的首页] [提到我的]"));
		// the home account is the first Sina or Tencent one bound, as the header lists only those
		assertEquals(name + "_sina", ProjectAccountHelp.getHomeAccount(app).getNick());
		assertEquals(name + "_sina", header());
	}

	/** A tap on the head of an account row's item. */
	private void tapHead(int row, int position) {
		((HorizontalScrollViewForList) host.top().findViewById(row)).getItemAtPosition(position).findViewById(R.id.head)
				.performClick();
		host.run(50);
	}

	/**
	 * Delete icon of the first item in a row; in edit mode only real accounts show it.
	 */
	private View deleteIcon(int row) {
		return ((HorizontalScrollViewForList) host.top().findViewById(row)).getItemAtPosition(0).findViewById(R.id.icon_delete);
	}

	/**
	 * Starts from a member bound to one Sina and one Tencent account, removes both, and checks
	 * that leaving with none bound first asks and then returns to the login screen.
	 */
	@Test
	public void unbindingForgetsTheAccountAndLeavingWithNoneAsksThenGoesToLogIn() {
		String name = MainMenuTest.unique("eve");
		host = MainMenuTest.logIn(name);
		// Kept so the last line can check that the main menu is finishing.
		Activity menu = host.top();
		// Main menu, then button6, then the accounts entry of the settings.
		host.click(R.id.btn_menu).click(R.id.button6).click(R.id.settings_accounts);
		host.waitFor(PPAccountManagerActivityNew.class);
		assertTrue(host.screenText().contains("[" + name + "_sina]") && host.screenText().contains("[" + name + "_qq]"));

		// outside edit mode a tap on a head does nothing; in edit mode it asks first
		tapHead(R.id.sinaAccountList, 0);
		// Both binds are still there on the server after the tap outside edit mode.
		assertEquals(2, StubServer.pp.member(name).binds.size());
		// btn_function switches the account manager into edit mode.
		host.click(R.id.btn_function);
		assertTrue(deleteIcon(R.id.sinaAccountList).isShown());
		assertTrue(!deleteIcon(R.id.wangyiAccountList).isShown()); // the add placeholder has none
		tapHead(R.id.sinaAccountList, 0);
		assertTrue(host.screenText().contains(app.getString(R.string.delete_account_confirm)));
		// button2 is the negative button; cancelling keeps both binds.
		host.click(android.R.id.button2);
		assertEquals(2, StubServer.pp.member(name).binds.size());
		tapHead(R.id.sinaAccountList, 0);
		host.click(android.R.id.button1);
		// Waits first for the server to drop the bind, then for the row to vanish.
		assertTrue(host.runUntil(() -> bound(name, "sina") == null, 5000));
		assertTrue(host.runUntil(() -> !host.screenText().contains("[" + name + "_sina]"), 5000));
		// Type 1 in the local store holds Sina accounts.
		assertTrue(ProjectAccountHelp.getUsersByType(app, 1).isEmpty());
		// With the Sina account gone, the Tencent account becomes the home account.
		assertEquals(name + "_qq", ProjectAccountHelp.getHomeAccount(app).getAccount());

		tapHead(R.id.tencentAccountList, 0);
		host.click(android.R.id.button1);
		assertTrue(host.runUntil(() -> StubServer.pp.member(name).binds.isEmpty(), 5000));
		// The local list empties only after the server's list does, so both are polled.
		assertTrue(host.runUntil(() -> ProjectAccountHelp.getBindAccountList(app).isEmpty(), 5000));

		// with no Sina or Tencent account left, leaving asks, and then goes back to logging in
		host.click(R.id.btn_menu);
		assertTrue(host.screenText().contains(app.getString(R.string.toast_oauth_mgr_exit)));
		// Declining keeps the user on the account manager.
		host.click(android.R.id.button2);
		assertTrue(host.top() instanceof PPAccountManagerActivityNew);
		host.click(R.id.btn_menu).click(android.R.id.button1);
		host.waitFor(PPLoginAndRegisterActivity.class);
		// Confirming also finishes the main menu opened before.
		assertTrue(menu.isFinishing());
	}

	/** A new member with a Tencent account bound, with a token the Tencent replacement issued. */
	private PPBackend.Member memberWithTencent(String name) {
		// The member gets the same password that logIn types.
		PPBackend.Member m = StubServer.pp.addMember(name, name + "@mail.example", "pass123");
		// signIn returns the pair {token, secret}; the token is stored on the bind and the secret
		// is set on it afterwards.
		String[] token = StubServer.tencent.signIn(name + "_qq");
		StubServer.pp.bind(m, "tencent", name + "_qq", token[0]).secret = token[1];
		return m;
	}

	/**
	 * Name of the app key marked active for the account in the local key database, or null when
	 * none is; the database is closed before returning.
	 */
	private String inUse(String account) {
		AppKeyDataBaseAction keys = new AppKeyDataBaseAction(app);
		UserTokenInfo info = keys.getActivateAppkeyInfo(account);
		keys.close();
		return info == null ? null : info.getApp_name();
	}

	/**
	 * Seeds key one as authorized for the account (while the built-in key stays in use) and key
	 * two as not yet authorized. Then it switches, authorizes, deletes and adds sources on the
	 * custom-source screen.
	 */
	@Test
	public void customSourcesAreSwitchedAuthorizedAddedAndDeleted() throws Exception {
		String name = unique("fay");
		PPBackend.Member m = memberWithTencent(name);
		PPBackend.Bind bind = m.binds.get(0);
		PPBackend.CustomKey one = StubServer.pp.addCustomKey(m, "tencent", "key one", "k1", "s1", "");
		StubServer.pp.addCustomToken(m, one, name + "_qq", "ct1", "cs1");
		bind.customBid = 0; // authorized, but the built-in key is the one in use
		PPBackend.CustomKey two = StubServer.pp.addCustomKey(m, "tencent", "key two", "k2", "s2", "");
		logIn(name);
		host.waitFor(MainMenuActivity.class);
		host.run(300);
		host.click(R.id.btn_menu).click(R.id.button6).click(R.id.settings_custom_source);
		host.waitFor(PPCustomFromManagerActivity.class);
		// The list is loaded from the server, so the test polls for it.
		assertTrue(host.runUntil(() -> host.screenText().contains("[key two] [未授权]"), 5000));
		assertTrue(host.screenText(), host.screenText().contains("[" + name + "_qq]")
				&& host.screenText().contains("[PP（默认）] [已授权] [key one] [已授权] [key two]"));
		// the add button stays hidden
		assertTrue(!host.top().findViewById(R.id.btn_function).isShown());

		// switch to an authorized source
		host.tap(host.withText("key one"));
		// After the switch, the server's bind points at key one's token and the local database
		// marks key one as active.
		assertTrue(host.runUntil(() -> "切换来源成功!".equals(AppHost.latestToast()), 5000));
		assertEquals(one.tokens.get(0).bid, bind.customBid);
		assertEquals("key one", inUse(name + "_qq"));

		// authorize an unauthorized one: the account signs in with that key
		host.tap(host.withText("key two"));
		// Tapping a source without a token opens the Tencent sign-in with that key.
		host.waitFor(TencentOauthWebViewActivity.class);
		host.signInOnWebPage(name + "_qq");
		host.waitFor(PPCustomFromManagerActivity.class);
		assertTrue(host.runUntil(() -> "提交授权信息成功！".equals(AppHost.latestToast()), 5000));
		// The server now holds exactly one token for key two, under the account's name.
		assertEquals(1, two.tokens.size());
		assertEquals(name + "_qq", two.tokens.get(0).account);
		assertTrue(host.runUntil(() -> host.screenText().contains("[key two] [已授权]"), 5000));

		// a long press deletes a source of the member's own
		host.longPress(host.withText("key two"));
		// Confirms the deletion in the dialog that the long press opened.
		host.click(android.R.id.button1);
		assertTrue(host.runUntil(() -> "删除自定义来源成功！".equals(AppHost.latestToast()), 5000));
		assertTrue(!m.customKeys.contains(two));
		assertTrue(host.runUntil(() -> !host.screenText().contains("key two"), 5000));
		// the built-in one cannot be deleted
		host.longPress(host.withText("PP（默认）"));
		// The latest dialog is still the closed delete confirmation, so this checks that the long
		// press opened no new one.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());

		// behind the hidden add button: a new source, stored on the server and listed
		host.top().findViewById(R.id.btn_function).performClick();
		host.waitFor(PPAddKeyActivity.class);
		// An empty key is refused on the spot, with a toast, and the form stays open.
		host.type(R.id.keyname, "key three").type(R.id.key, "").type(R.id.secret, "s3").click(R.id.savebtn);
		assertEquals("信息不能为空", AppHost.latestToast());
		host.type(R.id.key, "k3").click(R.id.savebtn);
		host.waitFor(PPCustomFromManagerActivity.class);
		assertEquals("添加授权成功！", AppHost.latestToast());
		// The new key is the last one in the member's list on the server.
		assertEquals("k3", m.customKeys.get(m.customKeys.size() - 1).appkey);
		assertTrue(host.runUntil(() -> host.screenText().contains("[key three] [未授权]"), 5000));
		// the same key again: the server refuses it, and nothing is kept here either
		host.top().findViewById(R.id.btn_function).performClick();
		host.waitFor(PPAddKeyActivity.class);
		host.type(R.id.keyname, "key three").type(R.id.key, "k3").type(R.id.secret, "s3").click(R.id.savebtn);
		// The server refuses a key it already holds, and the app shows its connection-error toast.
		assertTrue(host.runUntil(() -> "服务器连接异常！".equals(AppHost.latestToast()), 5000));
		int type = ProjectAccountHelp.getHomeAccount(app).getType();
		// Exactly one local key of the home account's type has appkey k3, so the refused duplicate
		// was not added.
		assertEquals(1, AppKeyManger.getAppKeyBeanByType(type).stream().filter(b -> b.getAppkey().equals("k3")).count());
	}

	/** Opens the account header's list and taps the first account of the row (Sina or Tencent). */
	private void switchTo(int row) {
		// The header opens a popup that lists the accounts; Robolectric's shadow of the
		// application gives the latest popup.
		host.click(R.id.accountsView);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		((HorizontalScrollViewForList) pop.getContentView().findViewById(row)).getItemAtPosition(0).findViewById(R.id.head)
				.performClick();
		host.run(100);
		// Picking an account also closes the popup.
		assertTrue(!pop.isShowing());
	}

	/**
	 * Nick shown in the account header of the top screen.
	 */
	private String header() {
		return ((TextView) host.top().findViewById(R.id.accountsView).findViewById(R.id.nick)).getText().toString();
	}

	/**
	 * The Tencent account is the home account right after MainMenuTest.logIn.
	 */
	@Test
	public void theAccountChosenInAnyHeaderBecomesTheHomeAccountEverywhere() {
		String name = MainMenuTest.unique("gus");
		host = MainMenuTest.logIn(name);
		assertEquals(name + "_qq", header());

		switchTo(R.id.sinaAccountList);
		assertEquals(name + "_sina", header());
		PPUser home = ProjectAccountHelp.getHomeAccount(app);
		// Type 1 means a Sina account, as in the local store.
		assertEquals(1, home.getType());
		assertEquals(name + "_sina", home.getNick());

		// another screen's header shows it, and a switch there comes back to the index page
		host.click(R.id.btn_menu).click(R.id.button6).click(R.id.settings_custom_source);
		host.waitFor(PPCustomFromManagerActivity.class);
		assertEquals(name + "_sina", header());
		switchTo(R.id.tencentAccountList);
		assertEquals(name + "_qq", header());
		// Type 2 means a Tencent account.
		assertEquals(2, ProjectAccountHelp.getHomeAccount(app).getType());
		host.click(R.id.btn_menu);
		host.waitFor(MainMenuActivity.class);
		// The screen reached through button10 shows the same home account in its header.
		host.click(R.id.btn_menu).click(R.id.button10);
		assertEquals(name + "_qq", header());
	}

	/**
	 * Opens a dialog whose positive button logs out and whose negative button exits.
	 */
	private void openLogout() {
		host.click(R.id.btn_menu).click(R.id.button6).click(R.id.logout);
		assertTrue(host.screenText().contains("[退出还是注销？] [注销] [退出]"));
	}

	@Test
	public void exitEndsTheProgramAndLogOutClearsTheAccountsForTheNextStart() {
		String name = MainMenuTest.unique("hal");
		host = MainMenuTest.logIn(name);
		Activity menu = host.top();
		openLogout();
		host.click(android.R.id.button2);
		assertTrue(menu.isFinishing());
		// No activity is left on top after exiting.
		assertEquals(null, host.top());
		// exit keeps the login
		host = AppHost.launch();
		// The relaunch goes straight to the main menu because the login was kept.
		host.waitFor(MainMenuActivity.class);
		host.run(300);

		openLogout();
		host.click(android.R.id.button1);
		host.waitFor(PPLoginAndRegisterActivity.class);
		assertTrue(ProjectAccountHelp.getBindAccountList(app).isEmpty());
		assertEquals("", CacheOperate.getCacheOperate(app).getString("ppUserName"));
		// Exactly one local key of type 1 remains after logging out.
		assertEquals(1, AppKeyManger.getAppKeyBeanByType(1).size());
		host.close();
		host = AppHost.launch();
		// The next start ends at the login screen again, not at the main menu.
		host.run(1500);
		host.waitFor(PPLoginAndRegisterActivity.class);
	}

	/**
	 * The from-button of the compose screen opened from the feedback entry picks the custom
	 * source; the chosen source sets customBid on the server and changes the label shown.
	 */
	@Test
	public void theComposeScreensFromButtonPicksTheSourceItSendsWith() {
		String name = unique("ida");
		PPBackend.Member m = memberWithTencent(name);
		PPBackend.CustomKey one = StubServer.pp.addCustomKey(m, "tencent", "key one", "k1", "s1", "");
		StubServer.pp.addCustomToken(m, one, name + "_qq", "ct1", "cs1");
		m.binds.get(0).customBid = 0;
		logIn(name);
		host.waitFor(MainMenuActivity.class);
		host.run(300);
		host.click(R.id.btn_menu).click(R.id.button6).click(R.id.settings_feed_back);
		host.waitFor(PPMessageSendNowActivity.class);
		// The built-in source shows the app's own name on the from-button.
		assertTrue(host.screenText().contains("[来自皮皮精灵]"));

		host.click(R.id.ll_showfrom_layout);
		host.waitFor(PPCustomFromActivity.class);
		assertTrue(host.runUntil(() -> host.screenText().contains("[自定义来源]")
				&& host.screenText().contains("[PP（默认）] [已授权] [key one] [已授权]"), 5000));
		host.tap(host.withText("key one"));
		host.waitFor(PPMessageSendNowActivity.class);
		// Choosing key one points the server's bind at key one's token.
		assertEquals(one.tokens.get(0).bid, m.binds.get(0).customBid);
		assertTrue(host.runUntil(() -> host.screenText().contains("[来自key one]"), 3000));

		// picking the source in use keeps it; the built-in one shows the app's own name again
		host.click(R.id.ll_showfrom_layout);
		host.waitFor(PPCustomFromActivity.class);
		host.run(300);
		host.tap(host.withText("key one"));
		host.waitFor(PPMessageSendNowActivity.class);
		assertEquals(one.tokens.get(0).bid, m.binds.get(0).customBid);
		host.click(R.id.ll_showfrom_layout);
		host.waitFor(PPCustomFromActivity.class);
		host.run(300);
		host.tap(host.withText("PP（默认）"));
		host.waitFor(PPMessageSendNowActivity.class);
		// Choosing the built-in source sets customBid back to 0.
		assertEquals(0, m.binds.get(0).customBid);
		assertTrue(host.runUntil(() -> host.screenText().contains("[来自皮皮精灵]"), 3000));
	}

	/**
	 * Covers two refusals: a source whose token the server has dropped since the app last synced,
	 * and a sign-in with a source's key as some other account.
	 */
	@Test
	public void aSourceTheServerNoLongerHoldsOrAnotherAccountsAuthorizationIsRefused() throws Exception {
		String name = unique("jon");
		PPBackend.Member m = memberWithTencent(name);
		PPBackend.CustomKey one = StubServer.pp.addCustomKey(m, "tencent", "key one", "k1", "s1", "");
		StubServer.pp.addCustomToken(m, one, name + "_qq", "ct1", "cs1");
		m.binds.get(0).customBid = 0;
		PPBackend.CustomKey two = StubServer.pp.addCustomKey(m, "tencent", "key two", "k2", "s2", "");
		logIn(name);
		host.waitFor(MainMenuActivity.class);
		host.run(300);
		// The server drops the token only after login, so the app's list still shows key one as
		// authorized.
		one.tokens.clear(); // revoked since the last sync
		host.click(R.id.btn_menu).click(R.id.button6).click(R.id.settings_custom_source);
		host.waitFor(PPCustomFromManagerActivity.class);
		assertTrue(host.runUntil(() -> host.screenText().contains("[key one] [已授权]"), 5000));

		host.tap(host.withText("key one"));
		// The switch fails with the expired-authorization toast; the server bind stays on the
		// built-in key and no key is active locally.
		assertTrue(host.runUntil(() -> "授权已过期，请重新授权！".equals(AppHost.latestToast()), 5000));
		assertEquals(0, m.binds.get(0).customBid);
		assertTrue(host.screenText().contains("[key one] [未授权]"));
		assertEquals(null, inUse(name + "_qq"));

		// signing in as another account with a source's key stores nothing
		host.tap(host.withText("key two"));
		host.waitFor(TencentOauthWebViewActivity.class);
		// Signs in as an account that differs from the bound one.
		host.signInOnWebPage(name + "_other");
		host.waitFor(PPCustomFromManagerActivity.class);
		assertTrue(host.runUntil(() -> host.screenText().contains(
				app.getString(R.string.oauth_isnot_current_user, name + "_qq")), 5000));
		assertTrue(two.tokens.isEmpty());
		// Closes the message; key two stays unauthorized.
		host.click(android.R.id.button1);
		assertTrue(host.screenText().contains("[key two] [未授权]"));
	}

	/**
	 * Checks three cases: backing out of the sign-in page binds nothing, binding the same Sohu
	 * account twice keeps a single row with the newer token, and an unbind the server refuses
	 * leaves the row in place.
	 */
	@Test
	public void aCancelledSignInOrTheSameAccountAgainAddsNoRowAndARefusedUnbindKeepsIt() throws Exception {
		String name = unique("kit");
		StubServer.pp.addMember(name, name + "@mail.example", "pass123");
		logIn(name);
		host.waitFor(PPAccountManagerActivityNew.class);
		host.click(R.id.button_add_wangyi);
		host.waitFor(SohuOauthWebViewActivity.class);
		// Back on the sign-in page cancels it.
		host.back();
		host.waitFor(PPAccountManagerActivityNew.class);
		// Leaves time for any request to reach the server before the empty check.
		host.run(500);
		assertTrue(StubServer.pp.member(name).binds.isEmpty());

		bind(R.id.button_add_sohu, SohuOauthWebViewActivity.class, name + "_sohu");
		// Token of the first bind, to tell it apart from the one the second bind brings.
		String first = bound(name, "sohu").token;
		bind(R.id.button_add_sohu, SohuOauthWebViewActivity.class, name + "_sohu");
		// the new token replaces the old one on the server and here
		assertTrue(host.runUntil(() -> !first.equals(ProjectAccountHelp.getUsersByType(app, 4).get(0).getToken()), 5000));
		assertEquals(bound(name, "sohu").token, ProjectAccountHelp.getUsersByType(app, 4).get(0).getToken());
		assertEquals(1, StubServer.pp.member(name).binds.size());
		assertEquals(1, ProjectAccountHelp.getUsersByType(app, 4).size());
		// Counts the rows that show the account; split with limit -1 keeps a trailing empty piece,
		// so "x [n] y" gives two pieces, that is one row, even when the match ends the text.
		assertEquals(1, host.screenText().split("\\[" + name + "_sohu\\]", -1).length - 1);

		// unbound meanwhile elsewhere: the server refuses, and the row stays
		StubServer.pp.member(name).binds.clear();
		host.click(R.id.btn_function);
		tapHead(R.id.sohuAccountList, 0);
		host.click(android.R.id.button1);
		// Leaves time for the refused request to come back before checking that the row stays.
		host.run(1000);
		assertTrue(host.screenText().contains("[" + name + "_sohu]"));
		assertEquals(1, ProjectAccountHelp.getUsersByType(app, 4).size());
	}

	/**
	 * Opens the custom-source screen from the main menu and waits briefly for its list.
	 */
	private void openCustomSources() {
		host.click(R.id.btn_menu).click(R.id.button6).click(R.id.settings_custom_source);
		host.waitFor(PPCustomFromManagerActivity.class);
		host.run(300);
	}

	/**
	 * A Sina source without a callback address is refused, while one with an address signs in,
	 * stores a token under the account's numeric uid, and after a restart still shows as
	 * authorized along with its expiry.
	 */
	@Test
	public void aSinaSourceIsAuthorizedThroughItsOwnCallbackAndShowsWhenItExpires() throws Exception {
		String name = unique("lou");
		PPBackend.Member m = StubServer.pp.addMember(name, name + "@mail.example", "pass123");
		String uid = String.valueOf(StubServer.sina.user(name + "_sina").id);
		// Sina's signIn returns a single token, unlike Tencent's pair.
		StubServer.pp.bind(m, "sina", uid, StubServer.sina.signIn(name + "_sina"));
		// This key has an empty callback address.
		StubServer.pp.addCustomKey(m, "sina", "no url", "k1", "s1", "");
		PPBackend.CustomKey withUrl = StubServer.pp.addCustomKey(m, "sina", "with url", "k2", "s2", "http://my-app.example/cb");
		logIn(name);
		host.waitFor(MainMenuActivity.class);
		host.run(300);
		openCustomSources();

		// a Sina source needs its callback address
		host.tap(host.withText("no url"));
		// The error shows at once; no sign-in page opens.
		assertTrue(host.runUntil(() -> host.screenText().contains(app.getString(R.string.custom_from_error)), 3000));
		host.click(android.R.id.button1);

		host.tap(host.withText("with url"));
		host.waitFor(SinaOauthWebViewActivity.class);
		host.signInOnWebPage(name + "_sina");
		host.waitFor(PPCustomFromManagerActivity.class);
		assertTrue(host.runUntil(() -> "提交授权信息成功！".equals(AppHost.latestToast()), 5000));
		assertEquals(uid, withUrl.tokens.get(0).account);
		// Right after authorizing, the row shows one day until expiry.
		assertTrue(host.screenText(), host.runUntil(() -> host.screenText().contains("[with url] [约1天0小时0分钟过期] [已授权]"), 5000));
		host.close();

		// the next start syncs the sources from the server: still authorized, with the same end
		host = AppHost.launch();
		host.waitFor(MainMenuActivity.class);
		host.run(300);
		openCustomSources();
		// Only the start of the expiry text is matched, so any minute count beginning with 5
		// passes after the restart.
		assertTrue(host.screenText(), host.runUntil(() -> host.screenText().contains("[with url] [约0天23小时5"), 5000));
		assertTrue(host.screenText().contains("过期] [已授权]"));
	}
}
