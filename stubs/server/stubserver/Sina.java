// Replacement for the Sina microblog API (api.weibo.com and its upload/remind hosts): its users,
// their access tokens and their posts (with the pictures, served under /pic/). The OAuth2 sign-in
// page is a plain stand-in: it hands back a token for the account named in it (created on first use).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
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

	final Map<Long, User> users = new LinkedHashMap<>();
	private final Map<String, Long> tokens = new LinkedHashMap<>();
	/** The app (client_id) each token was granted to, and the names of the apps. */
	private final Map<String, String> tokenApps = new LinkedHashMap<>();
	/** sign-in codes (response_type=code) -> the token each stands for */
	private final Map<String, String> codes = new LinkedHashMap<>();
	private final Map<String, String> appNames = new LinkedHashMap<>();
	/** What the users post. */
	public final Posts posts = new Posts(3500000000000001L);
	private long nextId = 1800000001L;

	{
		users.put(1800000000L, new User(1800000000L, "demo-app")); // the app's own account
	}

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

	/** A new access token for the user named, granted to the app (client_id) given. */
	public synchronized String signIn(String screenName, String app) {
		String token = signIn(screenName);
		tokenApps.put(token, app);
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

	/** Registers an app (its key and the name its posts show as their source). */
	public synchronized void app(String key, String name) {
		appNames.put(key, name);
	}

	@Override
	public synchronized void handle(Call c) throws Exception {
		if (c.path.equals("/oauth2/authorize")) {
			authorize(c);
			return;
		}
		if (c.path.startsWith("/pic/")) {
			picture(c);
			return;
		}
		Long me = tokens.get(c.p("access_token"));
		if (me == null) {
			error(c, 403, 21332, "invalid_access_token");
			return;
		}
		if (StubServer.people.sina(c, String.valueOf(me)))
			return;
		if (StubServer.timelines.sina(c, String.valueOf(me)) || StubServer.reposts.sina(c, String.valueOf(me)))
			return;
		switch (c.path) {
		case "/2/remind/unread_count.json":
			StubServer.remind.sinaUnreadCount(c, String.valueOf(me));
			return;
		case "/2/remind/set_count.json":
			StubServer.remind.sinaSetCount(c, String.valueOf(me));
			return;
		case "/2/statuses/update.json":
		case "/2/statuses/upload.json":
			update(c, me);
			return;
		}
		StubServer.topics.sina(c, this);
	}

	/** statuses/update and (multipart, with "pic") statuses/upload: a new post of the token's user. */
	private void update(Call c, long me) throws Exception {
		String text = c.p("status");
		if (c.path.endsWith("upload.json") && c.files.get("pic") == null) {
			error(c, 400, 10016, "miss required parameter (pic)");
			return;
		}
		if (text.trim().isEmpty()) {
			error(c, 400, 20008, "content is null!");
			return;
		}
		if (length(text) > 140) {
			error(c, 400, 20012, "Text too long, please input text less than 140 characters!");
			return;
		}
		Posts.Post last = posts.latest(String.valueOf(me));
		if (last != null && last.text.equals(text)) {
			error(c, 400, 20019, "repeat content!");
			return;
		}
		Posts.Post p = posts.add(String.valueOf(me), StubServer.topics.shorten(text), c.files.get("pic"), null,
				Posts.coordinate(c.p("lat")), Posts.coordinate(c.p("long")), null, tokenApps.get(c.p("access_token")));
		users.get(me).statuses++;
		c.json(status(p));
	}

	/** Sina's count: a full-width character is one, two others are one. */
	static int length(String text) {
		int half = 0;
		for (int i = 0; i < text.length(); i++)
			half += text.charAt(i) < 0x100 ? 1 : 2;
		return (half + 1) / 2;
	}

	/** A post's picture: /pic/{thumbnail|large}/<id>.jpg */
	private void picture(Call c) {
		Posts.Post p = null;
		try {
			p = posts.get(Long.parseLong(c.path.replaceFirst(".*/", "").replace(".jpg", "")));
		} catch (NumberFormatException e) {
			// not a post's picture
		}
		if (p == null || p.picture == null)
			c.reply(404, "text/plain", "no such picture");
		else
			c.reply(200, "image/jpeg", p.picture);
	}

	private static final SimpleDateFormat CREATED_AT = new SimpleDateFormat(
			"EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);

	/** A post as Sina's status object (S, with its user U and the reposted status). */
	public synchronized JSONObject status(Posts.Post p) throws Exception {
		String created;
		synchronized (CREATED_AT) {
			created = CREATED_AT.format(new Date(p.time));
		}
		String app = appNames.get(p.source);
		JSONObject s = new JSONObject().put("created_at", created).put("id", p.id).put("idstr", String.valueOf(p.id))
				.put("mid", String.valueOf(p.id)).put("text", p.text)
				.put("source", "<a href=\"http://app.example\" rel=\"nofollow\">" + (app == null ? "微博" : app) + "</a>")
				.put("favorited", false).put("truncated", false).put("reposts_count", p.reposts)
				.put("comments_count", p.comments).put("user", userJson(users.get(Long.valueOf(p.author))));
		if (p.picture != null)
			s.put("thumbnail_pic", "http://upload.api.weibo.com/pic/thumbnail/" + p.id + ".jpg")
					.put("bmiddle_pic", "http://upload.api.weibo.com/pic/bmiddle/" + p.id + ".jpg")
					.put("original_pic", "http://upload.api.weibo.com/pic/large/" + p.id + ".jpg");
		if (p.lat != null)
			s.put("geo", new JSONObject().put("type", "Point").put("coordinates",
					new JSONArray().put(p.lat).put(p.lon)));
		if (p.original != null)
			s.put("retweeted_status", p.original.deleted
					? new JSONObject().put("id", p.original.id).put("deleted", "1").put("text", "此微博已被作者删除。")
					: status(p.original));
		return s;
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
		tokenApps.put(token, c.p("client_id"));
		if (c.p("response_type").equals("code")) {
			String code = UUID.randomUUID().toString().replace("-", "");
			codes.put(code, token);
			c.redirect(c.p("redirect_uri") + "?code=" + code);
			return;
		}
		c.redirect(c.p("redirect_uri") + "#access_token=" + token + "&remind_in=86400&expires_in=86400&uid="
				+ tokens.get(token));
	}

	/** The token a sign-in code stands for, once; null for an unknown or used code. */
	synchronized String tokenOfCode(String code) {
		return codes.remove(code);
	}

	synchronized User userOf(String uid) {
		return users.get(Long.valueOf(uid));
	}

	private static String head(User u) {
		return "http://api.weibo.com/head/" + u.id + ".png";
	}

	JSONObject userJson(User u) throws Exception {
		return new JSONObject().put("id", u.id).put("idstr", String.valueOf(u.id)).put("screen_name", u.screenName)
				.put("name", u.screenName).put("province", "11").put("city", "1").put("location", "北京 东城区")
				.put("description", "").put("url", "").put("profile_image_url", head(u)).put("domain", "")
				.put("gender", "n").put("followers_count", u.followers).put("friends_count", u.friends)
				.put("statuses_count", u.statuses).put("favourites_count", StubServer.timelines.sinaFavouriteCount(String.valueOf(u.id))).put("following", false)
				.put("follow_me", false).put("verified", false).put("verified_reason", "");
	}

	private static void error(Call c, int status, int code, String error) {
		c.reply(status, "application/json; charset=utf-8", "{\"error\":\"" + error + "\",\"error_code\":" + code
				+ ",\"request\":\"" + c.path + "\"}");
	}
}
