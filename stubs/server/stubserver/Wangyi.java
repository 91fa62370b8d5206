// Replacement for the NetEase microblog API (api.t.163.com, OAuth 1.0 as t4j speaks it: the access
// token is had for an authorized request token, no verifier): its users, the tokens, and the API
// calls the app makes. The authenticate page is a plain stand-in: the account named in it (created
// on first use) authorizes the request token, and the page goes on to the address the app's sign-in
// screen watches for (authenticate?username=).
package stubserver;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class Wangyi extends OAuth1Site {

	Wangyi() {
		super(6300000001L, 6600000000000001L);
	}

	@Override
	public synchronized void handle(Call c) throws Exception {
		if (c.path.startsWith("/pic/")) {
			picture(c);
			return;
		}
		switch (c.path) {
		case "/oauth/request_token":
			c.reply(200, "text/plain", requestToken());
			return;
		case "/oauth/authenticate":
			authenticate(c);
			return;
		case "/oauth/access_token": {
			Token t = requestTokens.get(c.oauth("oauth_token"));
			if (t == null || t.user == null) {
				c.reply(401, "text/plain", "{\"error\":\"request token not authorized\",\"error_code\":\"401\"}");
				return;
			}
			accessToken(c);
			return;
		}
		}
		User me = signedIn(c);
		if (me == null) {
			c.reply(401, "application/json; charset=utf-8", "{\"error\":\"invalid token\",\"error_code\":\"401\",\"request\":\""
					+ c.path + "\"}");
			return;
		}
		switch (c.path) {
		case "/account/verify_credentials.json":
			c.json(userJson(me));
			return;
		case "/statuses/upload.json":
			upload(c);
			return;
		case "/statuses/update.json":
			update(c, me);
			return;
		}
	}

	private final Map<Long, byte[]> uploads = new LinkedHashMap<>();
	private long nextUpload = 1;

	/** statuses/upload: keeps the picture ("pic") and gives its address, which the app puts in the text. */
	private void upload(Call c) throws Exception {
		byte[] pic = c.files.get("pic");
		if (pic == null) {
			error(c, 400, "pic is required");
			return;
		}
		long n = nextUpload++;
		uploads.put(n, pic);
		c.json(new JSONObject().put("upload_image_url", "http://api.t.163.com/pic/" + n + ".jpg"));
	}

	/** statuses/update: a new post of the token's user; a picture uploaded before is named in its text. */
	private void update(Call c, User u) throws Exception {
		String text = c.p("status");
		Posts.Post last = posts.latest(String.valueOf(u.id));
		if (text.trim().isEmpty())
			error(c, 400, "status is required");
		else if (text.codePointCount(0, text.length()) > 163)
			error(c, 400, "status is too long");
		else if (last != null && last.text.equals(text))
			error(c, 400, "repeated status");
		else {
			Matcher m = Pattern.compile("http://api\\.t\\.163\\.com/pic/(\\d+)\\.jpg")
					.matcher(text);
			Posts.Post p = posts.add(String.valueOf(u.id), text, m.find() ? uploads.get(Long.valueOf(m.group(1))) : null,
					null, null, null, null, c.oauth("oauth_consumer_key"));
			u.statuses++;
			c.json(new JSONObject().put("id", String.valueOf(p.id)).put("text", p.text)
					.put("created_at", "" + new Date(p.time)).put("user", userJson(u)));
		}
	}

	/** An uploaded picture: /pic/<n>.jpg */
	private void picture(Call c) {
		byte[] pic = null;
		try {
			pic = uploads.get(Long.valueOf(c.path.replaceAll("\\D", "")));
		} catch (NumberFormatException e) {
			// not a picture's address
		}
		if (pic == null)
			c.reply(404, "text/plain", "no such picture");
		else
			c.reply(200, "image/jpeg", pic);
	}

	private static void error(Call c, int status, String error) {
		c.reply(status, "application/json; charset=utf-8", "{\"error\":\"" + error + "\",\"error_code\":\"" + status
				+ "\",\"request\":\"" + c.path + "\"}");
	}

	/**
	 * Without an account: the sign-in form. With one: the request token is authorized, and the page
	 * goes on to authenticate?username=, which says so.
	 */
	private void authenticate(Call c) {
		Token t = requestTokens.get(c.p("oauth_token"));
		String account = c.p("account").trim();
		if (!c.p("username").isEmpty()) {
			c.html("授权成功：" + c.p("username"));
		} else if (t == null) {
			c.html("授权失败：无效的oauth_token");
		} else if (account.isEmpty()) {
			c.html("<form method=\"get\" action=\"/oauth/authenticate\">"
					+ "<input type=\"hidden\" name=\"oauth_token\" value=\"" + c.p("oauth_token") + "\"/>"
					+ "网易通行证 <input name=\"account\"/> <input type=\"submit\" value=\"授权\"/></form>");
		} else {
			t.user = user(account);
			c.redirect("http://api.t.163.com/oauth/authenticate?username=" + t.user.id + "&oauth_token="
					+ c.p("oauth_token"));
		}
	}

	@Override
	String head(User u) {
		return "http://api.t.163.com/head/" + u.id + ".png";
	}

	private JSONObject userJson(User u) throws Exception {
		return new JSONObject().put("id", u.id).put("name", u.name).put("screen_name", u.name)
				.put("location", "").put("description", "").put("profile_image_url", head(u)).put("gender", 0)
				.put("url", "").put("created_at", "Tue May 01 10:00:00 +0800 2012").put("followers_count", u.followers)
				.put("friends_count", u.friends).put("favourites_count", 0).put("statuses_count", u.statuses)
				.put("geo_enable", false).put("reason", "").put("darenRec", JSONObject.NULL);
	}
}
