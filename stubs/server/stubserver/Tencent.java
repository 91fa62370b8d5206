// Replacement for the Tencent microblog API (open.t.qq.com, OAuth 1.0a): its users, the request and
// access tokens, and the API calls the app makes (replies in the ret/errcode/msg/data envelope). The
// authorize page is a plain stand-in: it hands a verifier for the account named in it (created on
// first use) to the app.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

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

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Token> requestTokens = new LinkedHashMap<>();
	private final Map<String, Token> accessTokens = new LinkedHashMap<>();

	/** The user named, made on first use, as signing in at the authorize page does. */
	public synchronized User user(String name) {
		User u = users.get(name);
		if (u == null) {
			u = new User(name, name);
			users.put(name, u);
		}
		return u;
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

	@Override
	public synchronized void handle(Call c) throws Exception {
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
		switch (c.path) {
		case "/api/user/info":
			c.json(envelope(0, 0, "ok", userJson(users.get(me.name))));
			return;
		}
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
