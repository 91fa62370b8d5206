// Reading the posts of the two microblog APIs the app reads (Sina and Tencent): the home timeline (the
// user's own posts and those of the accounts it follows), a user's timeline, the posts that mention
// the user (@name in the text), comments (Sina keeps them apart from the posts, Tencent keeps them as
// posts of type 7 on the post they comment), comments to the user, deleting one's posts and comments,
// favourites and the counts of reposts and comments. It works on the post store of each host
// (Posts) and is called by Sina and Tencent while they hold their lock.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Timelines {

	/** Sina's comments, each with the post it comments as its original. */
	public final Posts sinaComments = new Posts(4100000000000001L);
	/** user -> favourite post id -> when it was added (ms), in the order added; Sina by uid, Tencent by name */
	private final Map<String, LinkedHashMap<Long, Long>> sinaFavourites = new LinkedHashMap<>();
	private final Map<String, LinkedHashMap<Long, Long>> tencentFavourites = new LinkedHashMap<>();

	// ----- for the tests and the hosts' user objects -----

	/** How many posts the Sina user (uid) keeps as favourites. */
	public int sinaFavouriteCount(String uid) {
		synchronized (StubServer.sina) {
			return favouritePosts(sinaFavourites, uid, StubServer.sina.posts).size();
		}
	}

	/** How many posts the Tencent user keeps as favourites. */
	public int tencentFavouriteCount(String name) {
		synchronized (StubServer.tencent) {
			return favouritePosts(tencentFavourites, name, StubServer.tencent.posts).size();
		}
	}

	/** The Sina user (uid) keeps the post as a favourite, as favorites/create does. */
	public void sinaFavourite(String uid, long id) {
		synchronized (StubServer.sina) {
			sinaFavourites.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(id, System.currentTimeMillis());
		}
	}

	/** The Tencent user keeps the post as a favourite, as fav/addt does. */
	public void tencentFavourite(String name, long id) {
		synchronized (StubServer.tencent) {
			tencentFavourites.computeIfAbsent(name, k -> new LinkedHashMap<>()).put(id, System.currentTimeMillis());
		}
	}

	/** The comments of the Sina post with the id that are not deleted, newest first. */
	public List<Posts.Post> sinaCommentsOf(long id) {
		synchronized (StubServer.sina) {
			return filter(sinaComments.all(), p -> p.original != null && p.original.id == id);
		}
	}

	// ----- Sina -----

	/** Answers a reading call for the Sina user me (a uid); false for other paths. */
	boolean sina(Call c, String me) throws Exception {
		Sina sina = StubServer.sina;
		Posts posts = sina.posts;
		String myName = sina.users.get(Long.valueOf(me)).screenName;
		switch (c.path) {
		case "/2/statuses/home_timeline.json":
			sinaStatuses(c, "statuses", filter(posts.all(), p -> p.author.equals(me)
					|| StubServer.people.sinaFollows(Long.parseLong(me), Long.parseLong(p.author))));
			return true;
		case "/2/statuses/user_timeline.json": {
			Sina.User u = c.p("uid").isEmpty() && c.p("screen_name").isEmpty() ? sina.users.get(Long.valueOf(me))
					: c.p("uid").isEmpty() ? byName(c.p("screen_name")) : sina.users.get(toLong(c.p("uid"), 0));
			if (u == null) {
				sinaError(c, 400, 20003, "User does not exists!");
				return true;
			}
			String uid = String.valueOf(u.id);
			boolean originals = "1".equals(c.p("feature"));
			sinaStatuses(c, "statuses", filter(posts.all(), p -> p.author.equals(uid) && (!originals || p.original == null)));
			return true;
		}
		case "/2/statuses/mentions.json":
			sinaStatuses(c, "statuses", filter(posts.all(), p -> !p.author.equals(me) && mentions(p.text, myName)));
			return true;
		case "/2/statuses/count.json": {
			JSONArray counts = new JSONArray();
			for (String id : c.p("ids").split(",")) {
				Posts.Post p = posts.get(toLong(id, 0));
				if (p != null)
					counts.put(new JSONObject().put("id", p.id).put("reposts", p.reposts).put("comments", p.comments));
			}
			c.json(counts);
			return true;
		}
		case "/2/statuses/destroy.json": {
			Posts.Post p = posts.get(toLong(c.p("id"), 0));
			if (p == null)
				sinaError(c, 400, 20101, "target weibo does not exist!");
			else if (!p.author.equals(me))
				sinaError(c, 403, 20112, "not your own weibo!");
			else {
				JSONObject s = sina.status(p);
				p.deleted = true;
				sina.users.get(Long.valueOf(me)).statuses--;
				if (p.original != null)
					p.original.reposts--;
				c.json(s);
			}
			return true;
		}
		case "/2/comments/to_me.json":
			sinaComments(c, filter(sinaComments.all(), p -> !p.author.equals(me) && p.original != null
					&& (p.original.author.equals(me) || mentions(p.text, myName))));
			return true;
		case "/2/comments/show.json": {
			long id = toLong(c.p("id"), 0);
			if (posts.get(id) == null) {
				sinaError(c, 400, 20101, "target weibo does not exist!");
				return true;
			}
			sinaComments(c, filter(sinaComments.all(), p -> p.original != null && p.original.id == id));
			return true;
		}
		case "/2/comments/create.json": {
			Posts.Post status = posts.get(toLong(c.p("id"), 0));
			String text = c.p("comment");
			if (status == null)
				sinaError(c, 400, 20101, "target weibo does not exist!");
			else if (text.trim().isEmpty())
				sinaError(c, 400, 20008, "content is null!");
			else {
				Posts.Post comment = sinaComments.add(me, text, null, null, null, null, status, null);
				status.comments++;
				c.json(sinaComment(comment));
			}
			return true;
		}
		case "/2/comments/destroy.json": {
			Posts.Post comment = sinaComments.get(toLong(c.p("cid"), 0));
			if (comment == null)
				sinaError(c, 400, 20201, "target weibo comment does not exist!");
			else if (!comment.author.equals(me) && !comment.original.author.equals(me))
				sinaError(c, 403, 20203, "not your own comment!");
			else {
				JSONObject json = sinaComment(comment);
				comment.deleted = true;
				comment.original.comments--;
				c.json(json);
			}
			return true;
		}
		case "/2/favorites.json": {
			List<Posts.Post> favourites = favouritePosts(sinaFavourites, me, posts);
			JSONArray list = new JSONArray();
			for (Posts.Post p : page(favourites, c))
				list.put(sinaFavourite(p, me));
			c.json(new JSONObject().put("favorites", list).put("total_number", favourites.size()));
			return true;
		}
		case "/2/favorites/create.json":
		case "/2/favorites/destroy.json": {
			Posts.Post p = posts.get(toLong(c.p("id"), 0));
			boolean create = c.path.endsWith("create.json");
			LinkedHashMap<Long, Long> mine = sinaFavourites.computeIfAbsent(me, k -> new LinkedHashMap<>());
			if (p == null)
				sinaError(c, 400, 20101, "target weibo does not exist!");
			else if (create == mine.containsKey(p.id))
				sinaError(c, 400, create ? 20704 : 20705, create ? "this status has been collected!"
						: "this status has not been collected!");
			else {
				if (create)
					mine.put(p.id, System.currentTimeMillis());
				JSONObject json = sinaFavourite(p, me);
				if (!create)
					mine.remove(p.id);
				c.json(json);
			}
			return true;
		}
		}
		return false;
	}

	/** A page of posts as {key:[S]}: since_id and max_id (inclusive) bound the ids, then count and page. */
	private void sinaStatuses(Call c, String key, List<Posts.Post> newestFirst) throws Exception {
		JSONArray list = new JSONArray();
		for (Posts.Post p : page(bounded(newestFirst, c), c))
			list.put(StubServer.sina.status(p));
		c.json(new JSONObject().put(key, list).put("total_number", newestFirst.size()));
	}

	/** A page of comments as {comments:[C], next_cursor}: next_cursor is the next older comment's id, or 0. */
	private void sinaComments(Call c, List<Posts.Post> newestFirst) throws Exception {
		List<Posts.Post> bounded = bounded(newestFirst, c);
		List<Posts.Post> page = page(bounded, c);
		JSONArray list = new JSONArray();
		for (Posts.Post p : page)
			list.put(sinaComment(p));
		int next = bounded.indexOf(page.isEmpty() ? null : page.get(page.size() - 1)) + 1;
		c.json(new JSONObject().put("comments", list).put("total_number", newestFirst.size())
				.put("previous_cursor", 0).put("next_cursor", page.isEmpty() || next >= bounded.size() ? 0 : bounded.get(next).id));
	}

	private static List<Posts.Post> bounded(List<Posts.Post> newestFirst, Call c) {
		long since = toLong(c.p("since_id"), 0), max = toLong(c.p("max_id"), 0);
		return filter(newestFirst, p -> p.id > since && (max == 0 || p.id <= max));
	}

	private static List<Posts.Post> page(List<Posts.Post> list, Call c) {
		int count = (int) Math.max(1, toLong(c.p("count"), 20)), page = (int) Math.max(1, toLong(c.p("page"), 1));
		int from = Math.min(list.size(), (page - 1) * count);
		return list.subList(from, Math.min(list.size(), from + count));
	}

	/** A comment as Sina's comment object C: its author U and the status S it comments. */
	private JSONObject sinaComment(Posts.Post comment) throws Exception {
		Sina sina = StubServer.sina;
		JSONObject status = comment.original.deleted
				? new JSONObject().put("id", comment.original.id).put("deleted", "1").put("text", "此微博已被作者删除。")
				: sina.status(comment.original);
		return new JSONObject().put("created_at", createdAt(comment.time)).put("id", comment.id)
				.put("idstr", String.valueOf(comment.id)).put("mid", String.valueOf(comment.id)).put("text", comment.text)
				.put("source", "<a href=\"http://app.example\" rel=\"nofollow\">PP</a>")
				.put("user", sina.userJson(sina.users.get(Long.valueOf(comment.author)))).put("status", status);
	}

	private JSONObject sinaFavourite(Posts.Post p, String me) throws Exception {
		Long time = sinaFavourites.get(me).get(p.id);
		return new JSONObject().put("status", StubServer.sina.status(p).put("favorited", true))
				.put("tags", new JSONArray()).put("favorited_time", createdAt(time));
	}

	private static final SimpleDateFormat CREATED_AT = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);

	private static String createdAt(long time) {
		synchronized (CREATED_AT) {
			return CREATED_AT.format(new Date(time));
		}
	}

	private static Sina.User byName(String screenName) {
		for (Sina.User u : StubServer.sina.users.values())
			if (u.screenName.equals(screenName))
				return u;
		return null;
	}

	private static void sinaError(Call c, int status, int code, String error) {
		c.reply(status, "application/json; charset=utf-8", "{\"error\":\"" + error + "\",\"error_code\":" + code
				+ ",\"request\":\"" + c.path + "\"}");
	}

	// ----- Tencent -----

	/** Answers a reading call for the Tencent user me (a name); false for other paths. */
	boolean tencent(Call c, String me) throws Exception {
		Tencent tencent = StubServer.tencent;
		Posts posts = tencent.posts;
		switch (c.path) {
		case "/api/statuses/home_timeline":
			tweets(c, filter(posts.all(), p -> p.author.equals(me) || StubServer.people.tencentFollows(me, p.author)));
			return true;
		case "/api/statuses/broadcast_timeline":
		case "/api/statuses/user_timeline": {
			String name = c.p("name").isEmpty() ? me : c.p("name");
			if (!tencent.users.containsKey(name)) {
				c.json(Tencent.envelope(1, 1, "user not exists", null));
				return true;
			}
			tweets(c, filter(posts.all(), p -> p.author.equals(name)));
			return true;
		}
		case "/api/statuses/mentions_timeline":
			// the posts naming me, and the comments and reposts of my posts
			tweets(c, filter(posts.all(), p -> !p.author.equals(me) && (mentions(p.text, me)
					|| p.original != null && p.original.author.equals(me) && p.type != 1)));
			return true;
		case "/api/t/re_list": {
			long root = toLong(c.p("rootid"), 0);
			String flag = c.p("flag");
			// flag 0: reposts, 1: comments, 2: both
			tweets(c, filter(posts.all(), p -> p.original != null && p.original.id == root
					&& ("2".equals(flag) || p.type == ("1".equals(flag) ? 7 : 2))));
			return true;
		}
		case "/api/t/comment": {
			Posts.Post original = posts.get(toLong(c.p("reid"), 0));
			String text = c.p("content");
			if (original == null)
				c.json(Tencent.envelope(4, 10, "source tweet not exists", null));
			else if (text.trim().isEmpty())
				c.json(Tencent.envelope(1, 1, "param error", null));
			else {
				Posts.Post p = posts.add(me, text, null, null, null, null, original, c.oauth("oauth_consumer_key"));
				p.type = 7;
				original.comments++;
				tencent.users.get(me).tweets++;
				c.json(Tencent.envelope(0, 0, "ok",
						new JSONObject().put("id", String.valueOf(p.id)).put("time", p.time / 1000)));
			}
			return true;
		}
		case "/api/t/del": {
			Posts.Post p = posts.get(toLong(c.p("id"), 0));
			if (p == null)
				c.json(Tencent.envelope(4, 10, "tweet not exists", null));
			else if (!p.author.equals(me))
				c.json(Tencent.envelope(4, 12, "not your own tweet", null));
			else {
				p.deleted = true;
				tencent.users.get(me).tweets--;
				if (p.original != null && p.type == 7)
					p.original.comments--;
				else if (p.original != null)
					p.original.reposts--;
				c.json(Tencent.envelope(0, 0, "ok", new JSONObject().put("id", String.valueOf(p.id))));
			}
			return true;
		}
		case "/api/fav/addt":
		case "/api/fav/delt": {
			Posts.Post p = posts.get(toLong(c.p("id"), 0));
			boolean add = c.path.endsWith("addt");
			LinkedHashMap<Long, Long> mine = tencentFavourites.computeIfAbsent(me, k -> new LinkedHashMap<>());
			if (p == null)
				c.json(Tencent.envelope(4, 10, "tweet not exists", null));
			else if (add == mine.containsKey(p.id))
				c.json(Tencent.envelope(4, add ? 11 : 12, add ? "already collected" : "not collected", null));
			else {
				if (add)
					mine.put(p.id, System.currentTimeMillis());
				else
					mine.remove(p.id);
				c.json(Tencent.envelope(0, 0, "ok", new JSONObject().put("id", String.valueOf(p.id))));
			}
			return true;
		}
		case "/api/fav/list_t": {
			List<Posts.Post> all = favouritePosts(tencentFavourites, me, posts);
			int from = 0;
			if ("1".equals(c.p("pageflag")))
				for (int i = 0; i < all.size(); i++)
					if (String.valueOf(all.get(i).id).equals(c.p("lastid")))
						from = i + 1;
			int reqnum = (int) Math.max(1, toLong(c.p("reqnum"), 20));
			List<Posts.Post> page = all.subList(from, Math.min(all.size(), from + reqnum));
			JSONArray info = new JSONArray();
			JSONObject user = new JSONObject();
			for (Posts.Post p : page) {
				info.put(tencent.tweet(p).put("storetime", tencentFavourites.get(me).get(p.id) / 1000));
				user.put(p.author, tencent.users.get(p.author).nick);
			}
			long nexttime = page.isEmpty() ? 0 : tencentFavourites.get(me).get(page.get(page.size() - 1).id) / 1000;
			c.json(Tencent.envelope(0, 0, "ok", new JSONObject().put("hasnext", from + reqnum < all.size() ? 0 : 1)
					.put("nexttime", nexttime).put("info", info).put("user", user)));
			return true;
		}
		}
		return false;
	}

	/**
	 * A page of posts in Tencent's list envelope: pageflag 0 the newest, 1 those older and 2 those
	 * newer than pagetime (seconds; lastid, when given, orders posts of the same second), reqnum of
	 * them; hasnext 0 when more are left that way.
	 */
	private void tweets(Call c, List<Posts.Post> newestFirst) throws Exception {
		String pageflag = c.p("pageflag");
		long pagetime = toLong(c.p("pagetime"), 0), lastid = toLong(c.p("lastid").isEmpty() ? c.p("twitterid")
				: c.p("lastid"), 0);
		List<Posts.Post> list = filter(newestFirst, p -> {
			long t = p.time / 1000;
			if ("1".equals(pageflag))
				return t < pagetime || t == pagetime && lastid != 0 && p.id < lastid;
			if ("2".equals(pageflag))
				return t > pagetime || t == pagetime && lastid != 0 && p.id > lastid;
			return true;
		});
		int reqnum = (int) Math.max(1, toLong(c.p("reqnum"), 20));
		if (list.isEmpty()) {
			c.json(Tencent.envelope(0, 0, "have no tweet", null));
			return;
		}
		Tencent tencent = StubServer.tencent;
		JSONArray info = new JSONArray();
		JSONObject user = new JSONObject();
		for (Posts.Post p : list.subList(0, Math.min(reqnum, list.size()))) {
			info.put(tencent.tweet(p));
			user.put(p.author, tencent.users.get(p.author).nick);
			if (p.original != null)
				user.put(p.original.author, tencent.users.get(p.original.author).nick);
		}
		c.json(Tencent.envelope(0, 0, "ok", new JSONObject().put("hasnext", list.size() > reqnum ? 0 : 1)
				.put("timestamp", System.currentTimeMillis() / 1000).put("info", info).put("user", user)));
	}

	// ----- both -----

	/** Whether the text names the user as @name (the name ends where a name's characters end). */
	static boolean mentions(String text, String name) {
		int at = text.indexOf("@" + name);
		while (at >= 0) {
			int end = at + 1 + name.length();
			if (end >= text.length() || !(Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_'
					|| text.charAt(end) == '-'))
				return true;
			at = text.indexOf("@" + name, at + 1);
		}
		return false;
	}

	/** The user's favourites that are not deleted, the latest added first. */
	private static List<Posts.Post> favouritePosts(Map<String, LinkedHashMap<Long, Long>> favourites, String user,
			Posts posts) {
		List<Posts.Post> list = new ArrayList<>();
		for (Long id : favourites.getOrDefault(user, new LinkedHashMap<>()).keySet()) {
			Posts.Post p = posts.get(id);
			if (p != null)
				list.add(0, p);
		}
		return list;
	}

	private static List<Posts.Post> filter(List<Posts.Post> list, Predicate<Posts.Post> keep) {
		List<Posts.Post> out = new ArrayList<>();
		for (Posts.Post p : list)
			if (keep.test(p))
				out.add(p);
		return out;
	}

	private static long toLong(String s, long otherwise) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
