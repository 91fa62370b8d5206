// Replacement for the Sohu microblog API (api.t.sohu.com, OAuth 1.0a as signpost speaks it, callback
// "oob"): its users, the request and access tokens, and the API calls the app makes. The authorize
// page is a plain stand-in: the account named in it (created on first use) gets a verifier, handed
// to the app on the oob page its sign-in screen watches for.
package stubserver;

import java.util.Date;

import org.json.JSONObject;

public final class Sohu extends OAuth1Site {

	Sohu() {
		super(7100000001L, 7700000000000001L);
	}

	@Override
	public synchronized void handle(Call c) throws Exception {
		if (c.path.startsWith("/pic/")) {
			picture(c);
			return;
		}
		switch (c.path) {
		case "/oauth/request_token":
			c.reply(200, "text/plain", requestToken() + "&oauth_callback_confirmed=true");
			return;
		case "/oauth/authorize":
			authorize(c);
			return;
		case "/client/oob.jsp":
			c.html("授权码 " + c.p("oauth_verifier"));
			return;
		case "/oauth/access_token": {
			Token t = requestTokens.get(c.oauth("oauth_token"));
			if (t == null || t.verifier == null || !t.verifier.equals(c.oauth("oauth_verifier"))) {
				c.reply(401, "text/plain", "oauth_problem=verifier_invalid");
				return;
			}
			accessToken(c);
			return;
		}
		}
		User me = signedIn(c);
		if (me == null) {
			c.reply(401, "application/json; charset=utf-8", "{\"code\":401,\"error\":\"invalid token\",\"request\":\""
					+ c.path + "\"}");
			return;
		}
		switch (c.path) {
		case "/users/show.json":
			c.json(userJson(me));
			return;
		case "/statuses/update.json":
		case "/statuses/upload.json":
			update(c, me);
			return;
		}
	}

	/** statuses/update and (multipart, with "pic") statuses/upload: a new post of the token's user. */
	private void update(Call c, User u) throws Exception {
		String text = c.p("status");
		byte[] pic = c.files.get("pic");
		Posts.Post last = posts.latest(String.valueOf(u.id));
		if (text.trim().isEmpty() || (c.path.endsWith("upload.json") && pic == null))
			error(c, 400, "status and pic are required");
		else if (text.codePointCount(0, text.length()) > 140)
			error(c, 400, "status is too long");
		else if (last != null && last.text.equals(text))
			error(c, 400, "repeated status");
		else {
			Posts.Post p = posts.add(String.valueOf(u.id), text, pic, null, null, null, null,
					c.oauth("oauth_consumer_key"));
			u.statuses++;
			JSONObject s = new JSONObject().put("id", String.valueOf(p.id)).put("text", p.text)
					.put("created_at", "" + new Date(p.time)).put("user", userJson(u));
			if (pic != null)
				s.put("original_pic", "http://api.t.sohu.com/pic/" + p.id + ".jpg");
			c.json(s);
		}
	}

	/** A post's picture: /pic/<id>.jpg */
	private void picture(Call c) {
		Posts.Post p = null;
		try {
			p = posts.get(Long.parseLong(c.path.replaceAll("\\D", "")));
		} catch (NumberFormatException e) {
			// not a post's picture
		}
		if (p == null || p.picture == null)
			c.reply(404, "text/plain", "no such picture");
		else
			c.reply(200, "image/jpeg", p.picture);
	}

	private static void error(Call c, int status, String error) {
		c.reply(status, "application/json; charset=utf-8", "{\"code\":" + status + ",\"error\":\"" + error
				+ "\",\"request\":\"" + c.path + "\"}");
	}

	/** Without an account: the sign-in form. With one: the verifier, on the oob page. */
	private void authorize(Call c) {
		Token t = requestTokens.get(c.p("oauth_token"));
		String account = c.p("account").trim();
		if (t == null) {
			c.html("授权失败：无效的oauth_token");
		} else if (account.isEmpty()) {
			c.html("<form method=\"get\" action=\"/oauth/authorize\">"
					+ "<input type=\"hidden\" name=\"oauth_token\" value=\"" + c.p("oauth_token") + "\"/>"
					+ "搜狐通行证 <input name=\"account\"/> <input type=\"submit\" value=\"授权\"/></form>");
		} else {
			t.user = user(account);
			t.verifier = String.valueOf(100000 + (int) (Math.random() * 900000));
			c.redirect("http://api.t.sohu.com/client/oob.jsp?oauth_token=" + c.p("oauth_token") + "&oauth_verifier="
					+ t.verifier);
		}
	}

	@Override
	String head(User u) {
		return "http://api.t.sohu.com/head/" + u.id + ".png";
	}

	private JSONObject userJson(User u) throws Exception {
		return new JSONObject().put("id", u.id).put("screen_name", u.name).put("name", u.name)
				.put("location", "").put("description", "").put("profile_image_url", head(u))
				.put("followers_count", u.followers).put("friends_count", u.friends).put("favourites_count", 0)
				.put("statuses_count", u.statuses);
	}
}
