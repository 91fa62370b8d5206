// The accounts of a microblog replacement that signs its calls with OAuth 1.0 (NetEase, Sohu): its
// users, the request tokens it hands out, the access tokens had for authorized ones, and what the
// users post. Each site answers its own paths and sign-in page (Wangyi, Sohu).
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public abstract class OAuth1Site implements StubServer.Host {

	public static final class User {
		public final long id;
		public final String name;
		public int followers, friends, statuses;

		User(long id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/** A token of either stage: the request token gets its user (and a verifier, where the site gives one) when authorized. */
	static final class Token {
		final String secret = UUID.randomUUID().toString().replace("-", "");
		String verifier;
		User user;
	}

	private final Map<Long, User> users = new LinkedHashMap<>();
	final Map<String, Token> requestTokens = new LinkedHashMap<>();
	private final Map<String, Token> accessTokens = new LinkedHashMap<>();
	/** What the users post. */
	public final Posts posts;
	private long nextId;

	OAuth1Site(long firstUser, long firstPost) {
		nextId = firstUser;
		posts = new Posts(firstPost);
	}

	/** The address of the user's picture. */
	abstract String head(User u);

	/** The user named, made on first use, as signing in at the sign-in page does. */
	public synchronized User user(String name) {
		for (User u : users.values())
			if (u.name.equals(name))
				return u;
		User u = new User(nextId++, name);
		users.put(u.id, u);
		return u;
	}

	/** A new access token and its secret for the user named, as authorizing the app gives. */
	public synchronized String[] signIn(String name) {
		String token = UUID.randomUUID().toString().replace("-", "");
		Token t = new Token();
		t.user = user(name);
		accessTokens.put(token, t);
		return new String[] { token, t.secret };
	}

	/** The id (the app's account of the site's user) that the access token belongs to, or "". */
	synchronized String accountOfToken(String token) {
		Token t = accessTokens.get(token);
		return t == null ? "" : String.valueOf(t.user.id);
	}

	/** The bind_extra of a PP bind entry for the id, or null. */
	synchronized JSONObject bindExtra(String account) throws Exception {
		User u = users.get(Long.valueOf(account));
		return u == null ? null : new JSONObject().put("nick", u.name).put("domain", "").put("bind_head", head(u))
				.put("description", "").put("fansnum", u.followers).put("idolnum", u.friends).put("email", "")
				.put("tweetnum", u.statuses);
	}

	/** request_token: a new request token and its secret, in the reply's form. */
	String requestToken() {
		String token = UUID.randomUUID().toString().replace("-", "");
		Token t = new Token();
		requestTokens.put(token, t);
		return "oauth_token=" + token + "&oauth_token_secret=" + t.secret;
	}

	/** access_token: the authorized request token is used up for an access token of its user. */
	void accessToken(Call c) {
		Token t = requestTokens.remove(c.oauth("oauth_token"));
		String token = UUID.randomUUID().toString().replace("-", "");
		Token access = new Token();
		access.user = t.user;
		accessTokens.put(token, access);
		c.reply(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + access.secret);
	}

	/** The user whose access token signs the call, or null. */
	User signedIn(Call c) {
		Token t = accessTokens.get(c.oauth("oauth_token"));
		return t == null ? null : t.user;
	}
}
