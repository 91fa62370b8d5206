// Replacement for the PP backend (t.timer.example and its other names): PP members, their sessions
// (cookie only; a call that needs one and has none gets HTTP 400, as the app's re-login expects),
// and the weibo accounts bound to them. Replies follow the PHP conventions the app's parsers read
// (an empty map is [], "error" as true/false).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PPBackend implements StubServer.Host {

	public static final class Member {
		public final int uid;
		public final String username, email;
		final String password;
		public final List<Bind> binds = new ArrayList<>();
		public final List<CustomKey> customKeys = new ArrayList<>();

		Member(int uid, String username, String email, String password) {
			this.uid = uid;
			this.username = username;
			this.email = email;
			this.password = password;
		}
	}

	/** A weibo account bound to a member; type as the app names it (sina, tencent, 163, sohu, renren, qq). */
	public static final class Bind {
		public final int bid;
		public final String type, account;
		public String token, secret;
		/** the custom-key token the account sends with (0: the built-in key) */
		public int customBid;
		/** when a custom-key token expires (seconds since 1970; 0: not told) */
		public long expires;

		Bind(int bid, String type, String account, String token, String secret) {
			this.bid = bid;
			this.type = type;
			this.account = account;
			this.token = token;
			this.secret = secret;
		}
	}

	/** An app key of the member's own (a custom post source) and the tokens authorized with it. */
	public static final class CustomKey {
		public final int appid;
		public final String type, appname, appkey, appsecret, bindurl;
		public final List<Bind> tokens = new ArrayList<>();

		CustomKey(int appid, String type, String appname, String appkey, String appsecret, String bindurl) {
			this.appid = appid;
			this.type = type;
			this.appname = appname;
			this.appkey = appkey;
			this.appsecret = appsecret;
			this.bindurl = bindurl;
		}
	}

	/** The timed posts of the members. */
	public final TimedPosts timed = new TimedPosts();

	/** The app version the update check offers (android_update.txt). */
	public int releasedVersion = 1;
	/** What the released version brings (the lines of android_update.txt) and its package. */
	public final List<String> releaseNotes = new ArrayList<>();
	public byte[] releasedPackage = new byte[0];

	private final Map<String, Member> members = new LinkedHashMap<>();
	private final Map<String, Member> sessions = new LinkedHashMap<>();
	private int nextUid = 1000, nextBid = 1, nextAppid = 1;

	public synchronized Member member(String username) {
		return members.get(username.toLowerCase());
	}

	@Override
	public synchronized void handle(Call c) throws Exception {
		if (c.path.equals("/android_update.txt")) {
			c.json(new JSONObject().put("version", releasedVersion).put("data", new JSONArray(releaseNotes)));
			return;
		}
		if (c.path.equals("/android_update.apk")) {
			c.reply(200, "application/vnd.android.package-archive", releasedPackage);
			return;
		}
		if (StubServer.library.handle(c, sessions.get(c.cookie("pp_auth"))))
			return;
		if (c.path.startsWith("/tongji/") || c.path.startsWith("/fenxi/")) {
			StubServer.stats.handle(c);
			return;
		}
		String route = c.path + " " + c.p("mod") + "/" + c.p("action");
		switch (route) {
		case "/member.php login/doregister":
			register(c);
			return;
		case "/api/index.php member/login":
			login(c, c.p("password"));
			return;
		case "/member.php login/dologin":
			login(c, null);
			return;
		case "/api/index.php member/isbind":
			isBind(c);
			return;
		}
		Member m = sessions.get(c.cookie("pp_auth"));
		if (c.p("mod").equals("picture") || c.path.startsWith("/data/attachment/")) {
			StubServer.pictures.handle(c, m);
			return;
		}
		if (m == null) {
			c.reply(400, "text/plain", "not logged in");
			return;
		}
		timed.sendDue();
		if (StubServer.records.handle(c, m, route) || timed.handle(c, m, route))
			return;
		switch (route) {
		case "/member.php bind/clientbind":
			clientBind(c, m);
			return;
		case "/api/index.php member/bindinfo":
			bindInfo(c, m);
			return;
		}
		PPAccounts.handle(this, c, m, route);
	}

	private void register(Call c) throws Exception {
		String name = c.p("username"), pass = c.p("password");
		String msg = null;
		if (name.isEmpty() || pass.isEmpty() || c.p("email").isEmpty())
			msg = "请填写完整的注册信息";
		else if (!pass.equals(c.p("pwdconfirm")))
			msg = "两次输入的密码不一致";
		else if (member(name) != null)
			msg = "该用户名已被注册";
		if (msg != null) {
			c.json(new JSONObject().put("error", "true").put("msg", msg));
			return;
		}
		addMember(name, c.p("email"), pass);
		c.json(new JSONObject().put("error", "false").put("msg", "注册成功"));
	}

	public synchronized Member addMember(String username, String email, String password) {
		Member m = new Member(nextUid++, username, email, password);
		members.put(username.toLowerCase(), m);
		return m;
	}

	public synchronized CustomKey addCustomKey(Member m, String type, String appname, String appkey,
			String appsecret, String bindurl) {
		CustomKey k = new CustomKey(nextAppid++, type, appname, appkey, appsecret, bindurl);
		m.customKeys.add(k);
		return k;
	}

	/** A token of an account authorized with the custom key; it becomes the one the account uses. */
	public synchronized Bind addCustomToken(Member m, CustomKey k, String account, String token, String secret) {
		Bind t = new Bind(nextBid++, k.type, account, token, secret);
		k.tokens.add(t);
		for (Bind b : m.binds)
			if (b.type.equals(k.type) && b.account.equals(account))
				b.customBid = t.bid;
		return t;
	}

	/** Binds a weibo account (type sina or tencent, account as the app names it) to the member. */
	public synchronized Bind bind(Member m, String type, String account, String token) {
		Bind b = new Bind(nextBid++, type, account, token, "");
		m.binds.add(b);
		return b;
	}

	/** plain: the password as typed; null: the MD5 form of the old login. */
	private void login(Call c, String plain) throws Exception {
		Member m = member(c.p("username"));
		boolean ok = m != null && (plain != null ? m.password.equals(plain)
				: md5(m.password).equalsIgnoreCase(c.p("password")));
		if (!ok) {
			c.json(new JSONObject().put("error", true).put("msg", m == null ? "用户名不存在" : "密码错误"));
			return;
		}
		c.json(startSession(c, m));
	}

	/** Login with a weibo account: the member that has it bound, if any. */
	private void isBind(Call c) throws Exception {
		String type = c.p("type");
		String account = type.equals("tencent") ? StubServer.tencent.accountOfToken(c.p("token"))
				: StubServer.sina.accountOfToken(c.p("token"));
		for (Member m : members.values())
			for (Bind b : m.binds)
				if (b.type.equals(type) && b.account.equals(account)) {
					b.token = c.p("token");
					b.secret = c.p("secret");
					c.json(startSession(c, m));
					return;
				}
		c.json(new JSONObject().put("error", "true").put("msg", "此微博账号未绑定PP账号").put("bindinfo", new JSONArray()));
	}

	private void clientBind(Call c, Member m) throws Exception {
		String type = c.p("type"), account = c.p("account"), token = c.p("oauth_token");
		String owner = type.equals("tencent") ? StubServer.tencent.accountOfToken(token)
				: type.equals("sina") ? StubServer.sina.accountOfToken(token)
				: type.equals("163") ? StubServer.wangyi.accountOfToken(token)
				: type.equals("sohu") ? StubServer.sohu.accountOfToken(token) : account;
		if (account.isEmpty() || !account.equals(owner)) {
			c.json(new JSONObject().put("error", true).put("msg", "授权信息无效"));
			return;
		}
		Bind bind = null;
		for (Bind b : m.binds)
			if (b.type.equals(type) && b.account.equals(account))
				bind = b;
		if (bind == null)
			bind = bind(m, type, account, token);
		bind.token = token;
		bind.secret = c.p("oauth_token_secret");
		c.json(new JSONObject().put("error", false).put("bid", String.valueOf(bind.bid)));
	}

	/** The member's custom keys with their tokens, and which token each account uses. */
	private void bindInfo(Call c, Member m) throws Exception {
		JSONObject custom = new JSONObject();
		for (CustomKey k : m.customKeys) {
			JSONArray tokens = new JSONArray();
			for (Bind t : k.tokens)
				tokens.put(new JSONObject().put("bid", String.valueOf(t.bid)).put("bind_username", t.account)
						.put("bind_access_token", t.token).put("bind_token_secret", t.secret).put("expires", String.valueOf(t.expires)));
			if (!custom.has(k.type))
				custom.put(k.type, new JSONObject());
			custom.getJSONObject(k.type).put(String.valueOf(k.appid), new JSONObject().put("appid", String.valueOf(k.appid))
					.put("appname", k.appname).put("appkey", k.appkey).put("appsecret", k.appsecret)
					.put("bindurl", k.bindurl).put("bind", tokens));
		}
		JSONObject info = new JSONObject().put("custom", custom);
		for (Bind b : m.binds)
			if (b.type.equals("sina") || b.type.equals("tencent")) {
				if (!info.has(b.type))
					info.put(b.type, new JSONArray());
				info.getJSONArray(b.type).put(new JSONObject().put("bind_username", b.account).put("mybid", String.valueOf(b.customBid)));
			}
		c.json(new JSONObject().put("bindinfo", info));
	}

	private JSONObject startSession(Call c, Member m) throws Exception {
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, m);
		// the backend answers under several names (t.timer.example, t.weibo-timer.example): one session for all
		c.setCookie("pp_auth", sid + "; domain=.example");
		Object bindinfo = new JSONArray();
		if (!m.binds.isEmpty()) {
			JSONObject byType = new JSONObject();
			for (Bind b : m.binds) {
				if (!byType.has(b.type))
					byType.put(b.type, new JSONArray());
				byType.getJSONArray(b.type).put(bindEntry(b));
			}
			bindinfo = byType;
		}
		return new JSONObject().put("error", false).put("msg", "登录成功").put("uid", m.uid)
				.put("username", m.username).put("bindinfo", bindinfo);
	}

	/** One entry of bindinfo, with the profile the weibo API holds for the account. */
	private JSONObject bindEntry(Bind b) throws Exception {
		JSONObject extra = b.type.equals("sina") ? StubServer.sina.bindExtra(b.account)
				: b.type.equals("tencent") ? StubServer.tencent.bindExtra(b.account)
				: b.type.equals("163") ? StubServer.wangyi.bindExtra(b.account)
				: b.type.equals("sohu") ? StubServer.sohu.bindExtra(b.account) : null;
		String nick = extra == null ? b.account : extra.optString("nick");
		String head = extra == null ? "" : extra.optString(b.type.equals("tencent") ? "head" : "bind_head");
		return new JSONObject().put("bid", String.valueOf(b.bid)).put("bind_username", b.account)
				.put("bind_nickname", nick).put("bind_head", head).put("bind_access_token", b.token)
				.put("bind_token_secret", b.secret == null ? "" : b.secret)
				.put("bind_extra", extra == null ? (Object) false : extra);
	}

	static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte x : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
			hex.append(String.format("%02x", x));
		return hex.toString();
	}

	/** The member of the call's PP session, or null. */
	synchronized Member session(Call c) {
		return sessions.get(c.cookie("pp_auth"));
	}
}
