// Reposting and looking up one post on the two microblog APIs the app forwards on: Sina's
// statuses/repost, statuses/queryid (a post's address ends in its id in base 62, as mid) and
// statuses/show; Tencent's t/re_add and t/show. A repost is a post of the reposter whose original is
// the post reposted (Sina: the root post when that one is itself a repost). Called by Sina and
// Tencent while they hold their lock.
package stubserver;

import org.json.JSONObject;

public final class Reposts {

	private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/** The last part of a Sina post's address: its id in groups of 7 digits from the right, 4 base-62 digits each. */
	public static String mid(long id) {
		String digits = String.valueOf(id);
		StringBuilder out = new StringBuilder();
		for (int end = digits.length(); end > 0; end -= 7) {
			long group = Long.parseLong(digits.substring(Math.max(0, end - 7), end));
			StringBuilder part = new StringBuilder();
			do {
				part.insert(0, DIGITS.charAt((int) (group % 62)));
				group /= 62;
			} while (group > 0);
			while (end - 7 > 0 && part.length() < 4)
				part.insert(0, '0');
			out.insert(0, part);
		}
		return out.toString();
	}

	/** The id of a base-62 mid, or -1. */
	static long id(String mid) {
		StringBuilder digits = new StringBuilder();
		for (int end = mid.length(); end > 0; end -= 4) {
			long group = 0;
			for (char ch : mid.substring(Math.max(0, end - 4), end).toCharArray()) {
				int d = DIGITS.indexOf(ch);
				if (d < 0)
					return -1;
				group = group * 62 + d;
			}
			String part = String.valueOf(group);
			while (end - 4 > 0 && part.length() < 7)
				part = "0" + part;
			digits.insert(0, part);
		}
		try {
			return Long.parseLong(digits.toString());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Answers a Sina call for the user me (a uid); false for other paths. */
	boolean sina(Call c, String me) throws Exception {
		Sina sina = StubServer.sina;
		switch (c.path) {
		case "/2/statuses/repost.json": {
			Posts.Post target = sina.posts.get(toLong(c.p("id")));
			String text = c.p("status");
			if (target == null)
				error(c, 400, 20101, "target weibo does not exist!");
			else if (Sina.length(text) > 140)
				error(c, 400, 20012, "Text too long, please input text less than 140 characters!");
			else {
				Posts.Post root = target.original != null ? target.original : target;
				Posts.Post p = sina.posts.add(me, text.isEmpty() ? "转发微博" : text, null, null, null, null, root, null);
				root.reposts++;
				sina.users.get(Long.valueOf(me)).statuses++;
				c.json(sina.status(p));
			}
			return true;
		}
		case "/2/statuses/queryid.json": {
			long id = "1".equals(c.p("isBase62")) ? id(c.p("mid")) : toLong(c.p("mid"));
			if (sina.posts.get(id) == null)
				error(c, 400, 20101, "target weibo does not exist!");
			else
				c.json(new JSONObject().put("id", String.valueOf(id)));
			return true;
		}
		case "/2/statuses/show.json": {
			Posts.Post p = sina.posts.get(toLong(c.p("id")));
			if (p == null)
				error(c, 400, 20101, "target weibo does not exist!");
			else
				c.json(sina.status(p));
			return true;
		}
		}
		return false;
	}

	/** Answers a Tencent call for the user me (a name); false for other paths. */
	boolean tencent(Call c, String me) throws Exception {
		Tencent tencent = StubServer.tencent;
		switch (c.path) {
		case "/api/t/re_add": {
			Posts.Post target = tencent.posts.get(toLong(c.p("reid")));
			String text = c.p("content");
			if (target == null)
				c.json(Tencent.envelope(4, 10, "source tweet not exists", null));
			else if (text.getBytes("UTF-8").length > 420)
				c.json(Tencent.envelope(4, 8, "content too long", null));
			else {
				Posts.Post p = tencent.posts.add(me, text, null, null, null, null, target, c.oauth("oauth_consumer_key"));
				p.type = 2;
				target.reposts++;
				tencent.users.get(me).tweets++;
				c.json(Tencent.envelope(0, 0, "ok",
						new JSONObject().put("id", String.valueOf(p.id)).put("time", p.time / 1000)));
			}
			return true;
		}
		case "/api/t/show": {
			Posts.Post p = tencent.posts.get(toLong(c.p("id")));
			if (p == null)
				c.json(Tencent.envelope(4, 10, "tweet not exists", null));
			else
				c.json(Tencent.envelope(0, 0, "ok", tencent.tweet(p)));
			return true;
		}
		}
		return false;
	}

	private static long toLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static void error(Call c, int status, int code, String error) {
		c.reply(status, "application/json; charset=utf-8", "{\"error\":\"" + error + "\",\"error_code\":" + code
				+ ",\"request\":\"" + c.path + "\"}");
	}
}
