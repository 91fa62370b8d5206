// Replacement for the Sina microblog API (api.weibo.com and its upload/remind hosts): its users and
// their access tokens. The OAuth2 sign-in page is a plain stand-in: it hands back a token for the
// account named in it (created on first use).
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public final class Sina implements StubServer.Host {

	public static final class User {
		public final long id;
		public final String screenName;
		public int followers, friends, statuses;

		User(long id, String screenName) {
			this.id = id;
			this.screenName = screenName;
		}
	}

	private final Map<Long, User> users = new LinkedHashMap<>();
	private final Map<String, Long> tokens = new LinkedHashMap<>();
	private long nextId = 1800000001L;

	/** The user named, made on first use, as signing in at the authorize page does. */
	public synchronized User user(String screenName) {
		for (User u : users.values())
			if (u.screenName.equals(screenName))
				return u;
		User u = new User(nextId++, screenName);
		users.put(u.id, u);
		return u;
	}

	/** A new access token for the user named. */
	public synchronized String signIn(String screenName) {
		String token = "2.00" + UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user(screenName).id);
		return token;
	}

	/** The uid (the app's account of a Sina user) that the token belongs to, or "". */
	synchronized String accountOfToken(String token) {
		Long id = tokens.get(token);
		return id == null ? "" : String.valueOf(id);
	}

	/** The bind_extra of a PP bind entry for the uid, or null. */
	synchronized JSONObject bindExtra(String account) throws Exception {
		User u = users.get(Long.valueOf(account));
		return u == null ? null : new JSONObject().put("id", String.valueOf(u.id)).put("name", u.screenName)
				.put("nick", u.screenName).put("domain", "").put("bind_head", head(u)).put("description", "")
				.put("fansnum", u.followers).put("idolnum", u.friends).put("email", "").put("tweetnum", u.statuses);
	}

	@Override
	public synchronized void handle(Call c) throws Exception {
		if (c.path.equals("/oauth2/authorize")) {
			authorize(c);
			return;
		}
		Long me = tokens.get(c.p("access_token"));
		if (me == null) {
			error(c, 403, 21332, "invalid_access_token");
			return;
		}
		switch (c.path) {
		case "/2/users/show.json":
			User u = c.p("uid").isEmpty() ? find(c.p("screen_name")) : users.get(Long.valueOf(c.p("uid")));
			if (u == null)
				error(c, 400, 20003, "User does not exists!");
			else
				c.json(userJson(u));
			return;
		}
	}

	/** Without an account: the sign-in form. With one: back to redirect_uri with a token for it. */
	private void authorize(Call c) {
		String account = c.p("account").trim();
		if (account.isEmpty()) {
			c.html("<form method=\"get\" action=\"/oauth2/authorize\">"
					+ "<input type=\"hidden\" name=\"client_id\" value=\"" + c.p("client_id") + "\"/>"
					+ "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + c.p("redirect_uri") + "\"/>"
					+ "<input type=\"hidden\" name=\"response_type\" value=\"" + c.p("response_type") + "\"/>"
					+ "微博帐号 <input name=\"account\"/> <input type=\"submit\" value=\"授权\"/></form>");
			return;
		}
		String token = signIn(account);
		c.redirect(c.p("redirect_uri") + "#access_token=" + token + "&remind_in=86400&expires_in=86400&uid="
				+ tokens.get(token));
	}

	private User find(String screenName) {
		for (User u : users.values())
			if (u.screenName.equals(screenName))
				return u;
		return null;
	}

	private static String head(User u) {
		return "http://api.weibo.com/head/" + u.id + ".png";
	}

	JSONObject userJson(User u) throws Exception {
		return new JSONObject().put("id", u.id).put("idstr", String.valueOf(u.id)).put("screen_name", u.screenName)
				.put("name", u.screenName).put("province", "11").put("city", "1").put("location", "北京 东城区")
				.put("description", "").put("url", "").put("profile_image_url", head(u)).put("domain", "")
				.put("gender", "n").put("followers_count", u.followers).put("friends_count", u.friends)
				.put("statuses_count", u.statuses).put("favourites_count", 0).put("following", false)
				.put("follow_me", false).put("verified", false).put("verified_reason", "");
	}

	private static void error(Call c, int status, int code, String error) {
		c.reply(status, "application/json; charset=utf-8", "{\"error\":\"" + error + "\",\"error_code\":" + code
				+ ",\"request\":\"" + c.path + "\"}");
	}
}
