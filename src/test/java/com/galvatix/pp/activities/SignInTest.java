/*
 * Robolectric tests that drive the app from its launcher through the welcome, login-or-register,
 * registration and login screens. StubServer is started before every test and is seeded within
 * each test with members, bound weibo accounts and custom keys. Each test keeps its AppHost in
 * host, and leave closes it afterwards. A test that relaunches closes the old host first and then
 * reassigns the field. Member names come from unique, so each test seeds its own members.
 */
package com.galvatix.pp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bean.PPUser;
import com.bean.UserTokenInfo;
import com.galvatix.pp.R;
import com.galvatix.pp.config.CacheOperate;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.database.action.AppKeyDataBaseAction;
import com.galvatix.pp.net.office.sina.SinaOauthWebViewActivity;
import com.galvatix.pp.net.office.tencent.TencentOauthWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.AppHost;
import stubserver.PPBackend;
import stubserver.StubServer;

/** Start, registration and the three ways of signing in, from the launcher on, as a user does them. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * Counter appended by unique. It is static, so it keeps rising across the fresh instance JUnit
	 * makes for every test method, and two names made in the same nanosecond window still differ.
	 */
	private static int serial;
	private AppHost host;
	/**
	 * Application context used to read what the app saved: the cache, the home account and the
	 * app-key database.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		StubServer.start();
	}

	/**
	 * host stays null when a test fails before launching, so the close is guarded.
	 */
	@After
	public void leave() {
		if (host != null)
			host.close();
	}

	private static String unique(String name) {
		// Example: for "ann", with nanoTime ending in 12345 and serial at 3, the result is
		// "ann123453". The modulo keeps the time part to at most five digits before the serial is
		// appended.
		return name + System.nanoTime() % 100000 + serial++;
	}

	/**
	 * Launches, waits on the chooser and taps its login button. The LoginActivity returned is also
	 * host's top screen.
	 */
	private LoginActivity openLogin() {
		host = AppHost.launch();
		host.waitFor(PPLoginAndRegisterActivity.class);
		host.click(R.id.login_bt);
		return host.waitFor(LoginActivity.class);
	}

	private void logIn(String name, String password) {
		// Does not wait for the outcome, so each caller waits for the screen or toast it expects.
		host.type(R.id.actv_user, name).type(R.id.et_password, password).click(R.id.loginSubmit);
	}

	@Test
	public void newUserIsAskedToLogInOrRegister() {
		host = AppHost.launch();
		// The first screen is checked at once, before it moves on to the chooser.
		assertTrue(host.top() instanceof WelcomeActivity);
		host.waitFor(PPLoginAndRegisterActivity.class);
	}

	@Test
	public void registerChecksTheFormThenLogsTheNewMemberIn() {
		host = AppHost.launch();
		host.waitFor(PPLoginAndRegisterActivity.class);
		host.click(R.id.register_bt);
		host.waitFor(PPRegisterActivity.class);
		String name = unique("reg");

		// The two-letter nick is refused first. Only the start of that toast is matched.
		host.type(R.id.edittext_nick, "ab").type(R.id.edittext_email, "a@b.cn").type(R.id.edittext_pwd, "abc123");
		host.click(R.id.button_reg);
		assertTrue(AppHost.latestToast().startsWith("用户名格式不正确"));
		// The name is now valid and the email is malformed, so the email check is the one that
		// fails.
		host.type(R.id.edittext_nick, name).type(R.id.edittext_email, "not-a-mail");
		host.click(R.id.button_reg);
		assertEquals("邮箱格式不正确,请重新输入!", AppHost.latestToast());
		// Email valid, password letters only: the third check refuses it.
		host.type(R.id.edittext_email, name + "@mail.example").type(R.id.edittext_pwd, "abcdefg");
		host.click(R.id.button_reg);
		assertEquals("密码不能为纯字母或纯数字", AppHost.latestToast());
		// None of the refused attempts may have created the member on the server.
		assertEquals(null, StubServer.pp.member(name));

		host.type(R.id.edittext_pwd, "abc123");
		host.click(R.id.button_reg);
		// registered, then logged in: a new member has no weibo account yet, so after the guide the
		// main menu sends it to the bind screen
		host.waitFor(FilpNewActivity.class);
		assertEquals(name + "@mail.example", StubServer.pp.member(name).email);
		assertEquals(name, CacheOperate.getCacheOperate(app).getString("ppUserName"));
		// Three leftward swipes page through the guide to its last page, where the start button
		// is.
		host.swipe(-300).swipe(-300).swipe(-300).click(R.id.startBtn);
		host.waitFor(PPAccountManagerActivityNew.class);
	}

	@Test
	public void logInRefusesAWrongPasswordThenShowsTheGuideOnceAndSyncsTheKeys() {
		String name = unique("ann");
		// A member with a bound Tencent account, one custom app key and a token authorised through
		// that key, so the login has keys to sync.
		PPBackend.Member member = StubServer.pp.addMember(name, name + "@mail.example", "pass123");
		StubServer.pp.bind(member, "tencent", StubServer.tencent.user(name + "_qq").name, "t-token");
		PPBackend.CustomKey key = StubServer.pp.addCustomKey(member, "tencent", "my app", "k1", "s1", "http://b.example");
		StubServer.pp.addCustomToken(member, key, name + "_qq", "ct-token", "ct-secret");

		openLogin();
		logIn(name, "wrong99");
		// The boolean from runUntil is asserted, so the toast must appear within 5000 ms. The top
		// screen must still be the login screen.
		assertTrue(host.runUntil(() -> "密码错误".equals(AppHost.latestToast()), 5000));
		assertTrue(host.top() instanceof LoginActivity);

		logIn(name, "pass123");
		host.waitFor(FilpNewActivity.class);
		PPUser home = ProjectAccountHelp.getHomeAccount(app);
		// The bound Tencent account becomes the home account, and the test expects type 2 for it.
		assertEquals(name + "_qq", home.getAccount());
		assertEquals(2, home.getType());
		// the member's own app key and the token authorized with it came down, marked as in use
		AppKeyDataBaseAction keys = new AppKeyDataBaseAction(app);
		UserTokenInfo synced = keys.getActivateAppkeyInfo(name + "_qq");
		// Closed right after the read; the values checked below are already held in synced.
		keys.close();
		assertEquals("ct-token", synced.getUser_token());
		assertEquals("k1", synced.getApp_key());
		host.swipe(-300).swipe(-300).swipe(-300).click(R.id.startBtn);
		host.waitFor(MainMenuActivity.class);
		// Closed before host is reassigned, because leave only closes the last host.
		host.close();

		// the saved login logs in by itself next time, and the guide is not shown again
		host = AppHost.launch();
		host.waitFor(MainMenuActivity.class);
	}

	@Test
	public void anUnboundSinaAccountIsToldSoThenBoundAtTheNextLogIn() throws Exception {
		String name = unique("bob");
		StubServer.pp.addMember(name, name + "@mail.example", "pass123");
		openLogin();
		host.click(R.id.button_login_sina);
		host.waitFor(SinaOauthWebViewActivity.class);
		host.signInOnWebPage(name + "_sina");
		host.waitFor(LoginActivity.class);
		// The member has no binds yet, so the Sina web sign-in comes back to the login screen with
		// the not-bound toast.
		assertTrue(host.runUntil(() -> "此微博账号未绑定PP账号".equals(AppHost.latestToast()), 5000));

		logIn(name, "pass123");
		host.waitFor(FilpNewActivity.class);
		// The password login that follows binds the Sina account just used. The first bind is
		// Sina, its account is the stub user's numeric id, and it becomes the home account.
		PPBackend.Bind bind = StubServer.pp.member(name).binds.get(0);
		assertEquals("sina", bind.type);
		assertEquals(String.valueOf(StubServer.sina.user(name + "_sina").id), bind.account);
		assertEquals(bind.account, ProjectAccountHelp.getHomeAccount(app).getAccount());
	}

	@Test
	public void boundWeiboAccountsLogInToTheMainMenu() throws Exception {
		String name = unique("cat");
		PPBackend.Member member = StubServer.pp.addMember(name, name + "@mail.example", "pass123");
		StubServer.pp.bind(member, "sina", String.valueOf(StubServer.sina.user(name + "_sina").id), "");
		StubServer.pp.bind(member, "tencent", StubServer.tencent.user(name + "_qq").name, "");
		// Setting this flag before login lets the test reach the main menu with no guide, unlike
		// the tests above that swipe through it.
		app.getSharedPreferences("navigater", 0).edit().putString("navigaterFlag", "99").commit();

		openLogin();
		host.click(R.id.button_login_tencent);
		host.waitFor(TencentOauthWebViewActivity.class);
		host.signInOnWebPage(name + "_qq");
		host.waitFor(MainMenuActivity.class);
		assertEquals(name + "_qq", ProjectAccountHelp.getHomeAccount(app).getAccount());
		host.close();

		// the saved weibo login logs in by itself at the next start
		host = AppHost.launch();
		host.waitFor(MainMenuActivity.class);
		host.close();

		// Clearing the saved weibo token stops the automatic login, so openLogin finds the chooser
		// and the Sina button can be tried.
		CacheOperate.getCacheOperate(app).set("weiboToken", "");
		openLogin();
		host.click(R.id.button_login_sina);
		host.waitFor(SinaOauthWebViewActivity.class);
		host.signInOnWebPage(name + "_sina");
		host.waitFor(MainMenuActivity.class);
		// After the Sina login the cache holds weibo_type 1.
		assertEquals(1, CacheOperate.getCacheOperate(app).getInt("weibo_type"));
	}
}
