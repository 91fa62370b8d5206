// Replacement for the Tencent microblog API (open.t.qq.com, OAuth 1.0a): its users, the request and
// access tokens, their posts (pictures served under /pic/), and the API calls the app makes (replies in the ret/errcode/msg/data envelope). The
// authorize page is a plain stand-in: it hands a verifier for the account named in it (created on
// first use) to the app.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Tencent implements StubServer.Host {

	public static final class User {
		public final String name, nick;
		public int fans, idols, tweets;

		User(String name, String nick) {
			this.name = name;
			this.nick = nick;
		}
	}

	/** A token of either stage: the request token gets a verifier and a user when authorized. */
	private static final class Token {
		final String secret = UUID.randomUUID().toString().replace("-", "");
		String verifier, name;
	}

	final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Token> requestTokens = new LinkedHashMap<>();
	private final Map<String, Token> accessTokens = new LinkedHashMap<>();
	private final Map<String, String> appNames = new LinkedHashMap<>();
	/** What the users post. */
	public final Posts posts = new Posts(210000000000001L);

	{
		user("demo-app"); // the app's own account
	}

	/** The user named, made on first use, as signing in at the authorize page does. */
	public synchronized User user(String name) {
		User u = users.get(name);
		if (u == null) {
			u = new User(name, name);
			users.put(name, u);
		}
		return u;
	}

	/** A new access token and its secret for the user named, as authorizing the app gives. */
	public synchronized String[] signIn(String name) {
		String token = UUID.randomUUID().toString().replace("-", "");
		Token t = new Token();
		t.name = user(name).name;
		accessTokens.put(token, t);
		return new String[] { token, t.secret };
	}

	/** The name (the app's account of a Tencent user) that the access token belongs to, or "". */
	synchronized String accountOfToken(String token) {
		Token t = accessTokens.get(token);
		return t == null ? "" : t.name;
	}

	/** The bind_extra of a PP bind entry for the name, or null. */
	synchronized JSONObject bindExtra(String name) throws Exception {
		User u = users.get(name);
		return u == null ? null : userJson(u);
	}

	/** Registers an app (its key and the name its posts show as "from"). */
	public synchronized void app(String key, String name) {
		appNames.put(key, name);
	}

	@Override
	public synchronized void handle(Call c) throws Exception {
		if (c.path.startsWith("/pic/")) {
			picture(c);
			return;
		}
		switch (c.path) {
		case "/cgi-bin/request_token": {
			String token = UUID.randomUUID().toString().replace("-", "");
			Token t = new Token();
			requestTokens.put(token, t);
			c.reply(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + t.secret
					+ "&oauth_callback_confirmed=true");
			return;
		}
		case "/cgi-bin/authorize":
			authorize(c);
			return;
		case "/cgi-bin/authorize_ok":
			c.html("授权成功，授权码 " + c.p("oauth_verifier"));
			return;
		case "/cgi-bin/access_token": {
			Token t = requestTokens.get(c.oauth("oauth_token"));
			if (t == null || t.verifier == null || !t.verifier.equals(c.oauth("oauth_verifier"))) {
				c.reply(401, "text/plain", "errcode=2&msg=invalid verifier");
				return;
			}
			requestTokens.remove(c.oauth("oauth_token"));
			String token = UUID.randomUUID().toString().replace("-", "");
			Token access = new Token();
			access.name = t.name;
			accessTokens.put(token, access);
			c.reply(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + access.secret + "&name="
					+ t.name);
			return;
		}
		}
		Token me = accessTokens.get(c.oauth("oauth_token"));
		if (me == null) {
			c.json(envelope(3, 3, "check sign error", null));
			return;
		}
		if (StubServer.people.tencent(c, me.name))
			return;
		if (StubServer.timelines.tencent(c, me.name) || StubServer.reposts.tencent(c, me.name))
			return;
		switch (c.path) {
		case "/api/user/info":
			c.json(envelope(0, 0, "ok", userJson(users.get(me.name))));
			return;
		case "/api/info/update":
			StubServer.remind.tencentUpdate(c, me.name);
			return;
		case "/api/t/add":
		case "/api/t/add_pic":
		case "/api/t/add_pic_url":
			add(c, me.name);
			return;
		}
		StubServer.topics.tencent(c, this);
	}

	/** t/add, t/add_pic (multipart, "pic") and t/add_pic_url (pic_url): a new post of the token's user. */
	private void add(Call c, String me) throws Exception {
		String text = c.p("content");
		byte[] pic = c.files.get("pic");
		String picUrl = c.path.endsWith("add_pic_url") ? c.p("pic_url") : null;
		if ((c.path.endsWith("add_pic") && pic == null) || "".equals(picUrl) || text.trim().isEmpty()) {
			c.json(envelope(1, 1, "param error", null));
			return;
		}
		if (text.getBytes(StandardCharsets.UTF_8).length > 420) {
			c.json(envelope(4, 8, "content too long", null));
			return;
		}
		Posts.Post last = posts.latest(me);
		if (last != null && last.text.equals(text)) {
			c.json(envelope(4, 13, "repeat content", null));
			return;
		}
		Posts.Post p = posts.add(me, text, pic, picUrl, Posts.coordinate(c.p("wei")), Posts.coordinate(c.p("jing")),
				null, c.oauth("oauth_consumer_key"));
		users.get(me).tweets++;
		c.json(envelope(0, 0, "ok", new JSONObject().put("id", String.valueOf(p.id)).put("time", p.time / 1000)));
	}

	/** A post's picture: /pic/<id>/<size> (the uploaded bytes, or the remote picture's address). */
	private void picture(Call c) {
		Posts.Post p = null;
		try {
			p = posts.get(Long.parseLong(c.path.split("/")[2]));
		} catch (RuntimeException e) {
			// not a post's picture
		}
		if (p != null && p.picture != null)
			c.reply(200, "image/jpeg", p.picture);
		else if (p != null && p.pictureUrl != null)
			c.redirect(p.pictureUrl);
		else
			c.reply(404, "text/plain", "no such picture");
	}

	/** A post as Tencent's tweet object (W, with the post it reposts as "source"). */
	public synchronized JSONObject tweet(Posts.Post p) throws Exception {
		User u = users.get(p.author);
		String app = appNames.get(p.source);
		JSONObject w = new JSONObject().put("id", String.valueOf(p.id)).put("name", u.name).put("nick", u.nick)
				.put("head", "http://open.t.qq.com/head/" + u.name).put("isvip", 0).put("location", "")
				.put("text", p.text).put("origtext", p.text).put("count", p.reposts).put("mcount", p.comments)
				.put("from", app == null ? "腾讯微博" : app).put("timestamp", p.time / 1000).put("type", p.type)
				.put("image", p.hasPicture() ? new JSONArray().put("http://open.t.qq.com/pic/" + p.id) : JSONObject.NULL)
				.put("geo", "").put("longitude", p.lon == null ? "0" : String.valueOf(p.lon))
				.put("latitude", p.lat == null ? "0" : String.valueOf(p.lat)).put("status", 0)
				.put("self", 0).put("source", JSONObject.NULL);
		if (p.original != null)
			w.put("source", tweet(p.original).put("source", JSONObject.NULL));
		return w;
	}

	/** Without an account: the sign-in form. With one: the verifier, on a page the app watches for. */
	private void authorize(Call c) {
		Token t = requestTokens.get(c.p("oauth_token"));
		String account = c.p("account").trim();
		if (t == null) {
			c.html("授权失败：无效的oauth_token");
		} else if (account.isEmpty()) {
			c.html("<form method=\"get\" action=\"/cgi-bin/authorize\">"
					+ "<input type=\"hidden\" name=\"oauth_token\" value=\"" + c.p("oauth_token") + "\"/>"
					+ "微博帐号 <input name=\"account\"/> <input type=\"submit\" value=\"授权\"/></form>");
		} else {
			t.name = user(account).name;
			t.verifier = String.valueOf(100000 + (int) (Math.random() * 900000));
			c.redirect("https://open.t.qq.com/cgi-bin/authorize_ok?oauth_token=" + c.p("oauth_token")
					+ "&oauth_verifier=" + t.verifier);
		}
	}

	static JSONObject envelope(int ret, int errcode, String msg, Object data) throws Exception {
		return new JSONObject().put("ret", ret).put("errcode", errcode).put("msg", msg).put("data",
				data == null ? JSONObject.NULL : data);
	}

	private static JSONObject userJson(User u) throws Exception {
		return new JSONObject().put("name", u.name).put("nick", u.nick).put("head", "http://open.t.qq.com/head/" + u.name)
				.put("openid", "").put("sex", 0).put("fansnum", u.fans).put("idolnum", u.idols).put("tweetnum", u.tweets)
				.put("introduction", "").put("isent", 0).put("isvip", 0).put("location", "")
				.put("province_code", "11").put("city_code", "1").put("verifyinfo", "").put("email", "");
	}
}
