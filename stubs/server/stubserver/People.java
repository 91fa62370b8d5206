// People and their messages on the two microblog APIs the app reads (Sina and Tencent): who follows
// whom (with the users' follower and followee counts kept in step), profiles as seen by the caller,
// the followee and follower lists, user search and Tencent's mutual friends, and Tencent's private
// messages (each side of a conversation can delete a message for itself). Sina.handle and
// Tencent.handle hand each signed-in call here first; sina()/tencent() answer the paths of this area.
// State is guarded by the lock of the host it belongs to (Sina or Tencent), which their handle holds.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class People {

	/** A Tencent private message; each side that deletes it no longer sees it. */
	public static final class PrivateMessage {
		public final long id, time;
		public final String from, to, text;
		final Set<String> deletedBy = new HashSet<>();

		PrivateMessage(long id, long time, String from, String to, String text) {
			this.id = id;
			this.time = time;
			this.from = from;
			this.to = to;
			this.text = text;
		}

		public boolean seenBy(String name) {
			return (from.equals(name) || to.equals(name)) && !deletedBy.contains(name);
		}
	}

	/** follower -> followees, in the order followed; Sina by uid, Tencent by name */
	private final Map<String, LinkedHashSet<String>> sinaFollows = new LinkedHashMap<>();
	private final Map<String, LinkedHashSet<String>> tencentFollows = new LinkedHashMap<>();
	private final List<PrivateMessage> privateMessages = new ArrayList<>();
	private long nextMessageId = 7100000001L, lastMessageTime;

	// ----- for the tests: set up and read what a user would have done -----

	/** A Tencent user with a nick of its own (the sign-in page makes users whose nick is the name). */
	public Tencent.User tencentUser(String name, String nick) {
		synchronized (StubServer.tencent) {
			Tencent.User u = new Tencent.User(name, nick);
			StubServer.tencent.users.put(name, u);
			return u;
		}
	}

	/** The Sina user with uid follower follows the one with uid followee. */
	public void sinaFollow(long follower, long followee) {
		synchronized (StubServer.sina) {
			follow(sinaFollows, String.valueOf(follower), String.valueOf(followee), true);
		}
	}

	public boolean sinaFollows(long follower, long followee) {
		synchronized (StubServer.sina) {
			return follows(sinaFollows, String.valueOf(follower), String.valueOf(followee));
		}
	}

	/** The Tencent user follower listens to followee. */
	public void tencentFollow(String follower, String followee) {
		synchronized (StubServer.tencent) {
			follow(tencentFollows, follower, followee, true);
		}
	}

	public boolean tencentFollows(String follower, String followee) {
		synchronized (StubServer.tencent) {
			return follows(tencentFollows, follower, followee);
		}
	}

	/** A Tencent private message sent by from to to. */
	public PrivateMessage sendPrivate(String from, String to, String text) {
		synchronized (StubServer.tencent) {
			return addPrivate(from, to, text);
		}
	}

	/** The private messages the Tencent user name still sees, oldest first. */
	public List<PrivateMessage> privateMessagesOf(String name) {
		synchronized (StubServer.tencent) {
			List<PrivateMessage> list = new ArrayList<>();
			for (PrivateMessage m : privateMessages)
				if (m.seenBy(name))
					list.add(m);
			return list;
		}
	}

	// ----- follow relations -----

	private void follow(Map<String, LinkedHashSet<String>> follows, String follower, String followee, boolean on) {
		Set<String> set = follows.computeIfAbsent(follower, k -> new LinkedHashSet<>());
		if (on ? !set.add(followee) : !set.remove(followee))
			return;
		int d = on ? 1 : -1;
		if (follows == sinaFollows) {
			StubServer.sina.users.get(Long.valueOf(follower)).friends += d;
			StubServer.sina.users.get(Long.valueOf(followee)).followers += d;
		} else {
			StubServer.tencent.users.get(follower).idols += d;
			StubServer.tencent.users.get(followee).fans += d;
		}
	}

	private static boolean follows(Map<String, LinkedHashSet<String>> follows, String follower, String followee) {
		Set<String> set = follows.get(follower);
		return set != null && set.contains(followee);
	}

	/** Whom the user follows, the latest first. */
	private static List<String> followees(Map<String, LinkedHashSet<String>> follows, String user) {
		List<String> list = new ArrayList<>(follows.getOrDefault(user, new LinkedHashSet<>()));
		Collections.reverse(list);
		return list;
	}

	/** Who follows the user, the latest first. */
	private static List<String> followers(Map<String, LinkedHashSet<String>> follows, String user) {
		List<String> list = new ArrayList<>();
		for (Map.Entry<String, LinkedHashSet<String>> e : follows.entrySet())
			if (e.getValue().contains(user))
				list.add(e.getKey());
		Collections.reverse(list);
		return list;
	}

	private static int toInt(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	// ----- Sina -----

	/** Answers a call of this area for the Sina user me (a uid); false for other paths. */
	boolean sina(Call c, String me) throws Exception {
		Sina sina = StubServer.sina;
		switch (c.path) {
		case "/2/users/show.json": {
			Sina.User u = sinaUser(c.p("uid"), c.p("screen_name"));
			if (u == null)
				sinaError(c, 400, 20003, "User does not exists!");
			else
				c.json(sinaUserJson(u, me));
			return true;
		}
		case "/2/friendships/create.json":
		case "/2/friendships/destroy.json": {
			Sina.User u = sinaUser(c.p("uid"), c.p("screen_name"));
			boolean create = c.path.endsWith("create.json");
			if (u == null)
				sinaError(c, 400, 20003, "User does not exists!");
			else if (String.valueOf(u.id).equals(me))
				sinaError(c, 400, 20504, "can not follow yourself");
			else if (create == follows(sinaFollows, me, String.valueOf(u.id)))
				sinaError(c, 400, create ? 20506 : 20522, create ? "already followed" : "not followed");
			else {
				follow(sinaFollows, me, String.valueOf(u.id), create);
				c.json(sinaUserJson(u, me));
			}
			return true;
		}
		case "/2/friendships/friends.json":
		case "/2/friendships/followers.json": {
			Sina.User of = sinaUser(c.p("uid"), c.p("screen_name"));
			if (of == null) {
				sinaError(c, 400, 20003, "User does not exists!");
				return true;
			}
			List<String> all = c.path.endsWith("friends.json") ? followees(sinaFollows, String.valueOf(of.id))
					: followers(sinaFollows, String.valueOf(of.id));
			int cursor = Math.max(0, toInt(c.p("cursor"), 0)), count = Math.max(1, toInt(c.p("count"), 50));
			JSONArray users = new JSONArray();
			for (int i = cursor; i < Math.min(all.size(), cursor + count); i++)
			{
				JSONObject u = sinaUserJson(sina.users.get(Long.valueOf(all.get(i))), me);
				Posts.Post latest = sina.posts.latest(all.get(i));
				if (latest != null)
					u.put("status", new JSONObject().put("id", latest.id).put("idstr", String.valueOf(latest.id))
							.put("text", latest.text).put("created_at", sina.status(latest).get("created_at")));
				users.put(u);
			}
			c.json(new JSONObject().put("users", users).put("previous_cursor", cursor)
					.put("next_cursor", cursor + count < all.size() ? cursor + count : 0)
					.put("total_number", all.size()));
			return true;
		}
		case "/2/place/nearby_timeline.json": {
			List<Posts.Post> near = near(sina.posts, c.p("lat"), c.p("long"), c.p("range"));
			int count = Math.max(1, toInt(c.p("count"), 20)), page = Math.max(1, toInt(c.p("page"), 1));
			JSONArray statuses = new JSONArray();
			for (int i = (page - 1) * count; i < Math.min(near.size(), page * count); i++)
				statuses.put(sina.status(near.get(i)));
			c.json(new JSONObject().put("statuses", statuses).put("total_number", near.size()));
			return true;
		}
		case "/2/search/suggestions/users.json": {
			String q = c.p("q").trim().toLowerCase();
			int count = Math.max(1, toInt(c.p("count"), 10));
			JSONArray found = new JSONArray();
			for (Sina.User u : sina.users.values())
				if (!q.isEmpty() && u.screenName.toLowerCase().contains(q) && found.length() < count)
					found.put(new JSONObject().put("uid", u.id).put("screen_name", u.screenName)
							.put("followers_count", u.followers));
			c.json(found);
			return true;
		}
		}
		return false;
	}

	private static Sina.User sinaUser(String uid, String screenName) {
		if (!uid.isEmpty()) {
			try {
				return StubServer.sina.users.get(Long.valueOf(uid));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		for (Sina.User u : StubServer.sina.users.values())
			if (u.screenName.equals(screenName))
				return u;
		return null;
	}

	/** A full user as the caller me sees it: whether me follows it and it follows me. */
	private JSONObject sinaUserJson(Sina.User u, String me) throws Exception {
		String id = String.valueOf(u.id);
		return StubServer.sina.userJson(u).put("following", follows(sinaFollows, me, id))
				.put("follow_me", follows(sinaFollows, id, me));
	}

	private static void sinaError(Call c, int status, int code, String error) {
		c.reply(status, "application/json; charset=utf-8", "{\"error\":\"" + error + "\",\"error_code\":" + code
				+ ",\"request\":\"" + c.path + "\"}");
	}

	// ----- Tencent -----

	/** Answers a call of this area for the Tencent user me (a name); false for other paths. */
	boolean tencent(Call c, String me) throws Exception {
		Tencent tencent = StubServer.tencent;
		String path = c.path.replaceFirst("^/api", "");
		switch (path) {
		case "/user/other_info": {
			Tencent.User u = tencent.users.get(c.p("name"));
			if (u == null)
				c.json(Tencent.envelope(1, 4, "user not exist", null));
			else
				c.json(Tencent.envelope(0, 0, "ok", tencentUserJson(u, me)));
			return true;
		}
		case "/friends/add":
		case "/friends/del": {
			Tencent.User u = tencent.users.get(c.p("name"));
			boolean add = path.endsWith("add");
			if (u == null)
				c.json(Tencent.envelope(1, 4, "user not exist", null));
			else if (u.name.equals(me))
				c.json(Tencent.envelope(4, 80103, "can not listen to yourself", null));
			else {
				follow(tencentFollows, me, u.name, add);
				c.json(Tencent.envelope(0, 0, "ok", null));
			}
			return true;
		}
		case "/friends/idollist":
		case "/friends/fanslist":
		case "/friends/user_idollist":
		case "/friends/user_fanslist": {
			String of = path.startsWith("/friends/user_") ? c.p("name") : me;
			if (tencent.users.get(of) == null) {
				c.json(Tencent.envelope(1, 4, "user not exist", null));
				return true;
			}
			List<String> all = path.endsWith("idollist") ? followees(tencentFollows, of) : followers(tencentFollows, of);
			int start = Math.max(0, toInt(c.p("startindex"), 0)), reqnum = Math.max(1, toInt(c.p("reqnum"), 30));
			JSONArray info = new JSONArray();
			for (int i = start; i < Math.min(all.size(), start + reqnum); i++)
				info.put(tencentListUserJson(tencent.users.get(all.get(i)), me));
			// past the end there is no info (null), as the contacts loader's paging expects
			c.json(Tencent.envelope(0, 0, "ok", new JSONObject().put("timestamp", System.currentTimeMillis() / 1000)
					.put("hasnext", start + reqnum < all.size() ? 0 : 1)
					.put("info", info.length() == 0 ? JSONObject.NULL : info)));
			return true;
		}
		case "/friends/mutual_list": {
			String of = c.p("name").isEmpty() ? me : c.p("name");
			List<String> all = new ArrayList<>();
			for (String idol : followees(tencentFollows, of))
				if (follows(tencentFollows, idol, of))
					all.add(idol);
			int start = Math.max(0, toInt(c.p("startindex"), 0)), reqnum = Math.max(1, toInt(c.p("reqnum"), 30));
			JSONArray info = new JSONArray();
			for (int i = start; i < Math.min(all.size(), start + reqnum); i++) {
				Tencent.User u = tencent.users.get(all.get(i));
				info.put(new JSONObject().put("name", u.name).put("nick", u.nick).put("headurl", tencentHead(u)));
			}
			c.json(Tencent.envelope(0, 0, "ok", new JSONObject().put("hasnext", start + reqnum < all.size() ? 0 : 1)
					.put("info", info)));
			return true;
		}
		case "/search/user": {
			String keyword = c.p("keyword").trim().toLowerCase();
			int size = Math.max(1, toInt(c.p("pagesize"), 10)), page = Math.max(1, toInt(c.p("page"), 1));
			List<Tencent.User> all = new ArrayList<>();
			for (Tencent.User u : tencent.users.values())
				if (!keyword.isEmpty() && (u.name.toLowerCase().contains(keyword) || u.nick.toLowerCase().contains(keyword)))
					all.add(u);
			JSONArray info = new JSONArray();
			for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++)
				info.put(tencentListUserJson(all.get(i), me));
			// no (more) users: no data, as the real API answers
			c.json(Tencent.envelope(0, 0, "ok", info.length() == 0 ? null
					: new JSONObject().put("totalnum", all.size()).put("info", info)));
			return true;
		}
		case "/lbs/get_around_new": {
			List<Posts.Post> near = near(tencent.posts, c.p("latitude"), c.p("longitude"), "");
			// pageinfo: where the next page starts, as the API hands it back ("" for the first page)
			int start = c.p("pageinfo").startsWith("p") ? Math.max(0, toInt(c.p("pageinfo").substring(1), 0)) : 0;
			int size = Math.max(1, toInt(c.p("pagesize"), 20));
			JSONArray info = new JSONArray();
			for (int i = start; i < Math.min(near.size(), start + size); i++)
				info.put(tencent.tweet(near.get(i)));
			c.json(Tencent.envelope(0, 0, "ok", new JSONObject().put("hasnext", start + size < near.size() ? 1 : 0)
					.put("pageinfo", "p" + (start + size)).put("info", info)));
			return true;
		}
		case "/private/recv":
		case "/private/send":
			privateList(c, me, path.endsWith("send"));
			return true;
		case "/private/add": {
			Tencent.User to = tencent.users.get(c.p("name"));
			if (to == null)
				c.json(Tencent.envelope(4, 4, "user not exist", null));
			else if (c.p("content").trim().isEmpty())
				c.json(Tencent.envelope(1, 1, "content is empty", null));
			else if (to.name.equals(me))
				c.json(Tencent.envelope(4, 17, "can not send to yourself", null));
			else {
				PrivateMessage m = addPrivate(me, to.name, c.p("content"));
				c.json(Tencent.envelope(0, 0, "ok", new JSONObject().put("id", String.valueOf(m.id)).put("time", m.time)));
			}
			return true;
		}
		case "/private/del": {
			PrivateMessage found = null;
			for (PrivateMessage m : privateMessages)
				if (String.valueOf(m.id).equals(c.p("id")) && m.seenBy(me))
					found = m;
			if (found == null)
				c.json(Tencent.envelope(1, 1, "no such message", null));
			else {
				found.deletedBy.add(me);
				c.json(Tencent.envelope(0, 0, "ok", new JSONObject().put("id", String.valueOf(found.id))));
			}
			return true;
		}
		}
		return false;
	}

	private PrivateMessage addPrivate(String from, String to, String text) {
		// whole seconds, as the API counts time, and one per message, so "newer than" is exact
		lastMessageTime = Math.max(System.currentTimeMillis() / 1000, lastMessageTime + 1);
		PrivateMessage m = new PrivateMessage(nextMessageId++, lastMessageTime, from, to, text);
		privateMessages.add(m);
		return m;
	}

	/**
	 * The outbox or inbox of me, newest first: pageflag 0 the first page, 1 the page older than
	 * pagetime, 2 the page newer than pagetime.
	 */
	private void privateList(Call c, String me, boolean sent) throws Exception {
		String flag = c.p("pageflag");
		long pagetime = toInt(c.p("pagetime"), 0);
		int reqnum = Math.max(1, toInt(c.p("reqnum"), 20));
		List<PrivateMessage> box = new ArrayList<>();
		for (int i = privateMessages.size() - 1; i >= 0; i--) {
			PrivateMessage m = privateMessages.get(i);
			if (!m.seenBy(me) || !(sent ? m.from : m.to).equals(me))
				continue;
			if ("1".equals(flag) && m.time >= pagetime || "2".equals(flag) && m.time <= pagetime)
				continue;
			box.add(m);
		}
		JSONArray info = new JSONArray();
		Tencent tencent = StubServer.tencent;
		for (PrivateMessage m : box.subList(0, Math.min(reqnum, box.size()))) {
			Tencent.User from = tencent.users.get(m.from), to = tencent.users.get(m.to);
			info.put(new JSONObject().put("id", String.valueOf(m.id)).put("name", from.name).put("nick", from.nick)
					.put("head", tencentHead(from)).put("isvip", 0).put("text", m.text).put("origtext", m.text)
					.put("timestamp", m.time).put("type", 1).put("image", JSONObject.NULL).put("count", 0)
					.put("mcount", 0).put("from", "PP").put("fromurl", "").put("geo", "").put("source", JSONObject.NULL)
					.put("toname", to.name).put("tonick", to.nick).put("tohead", tencentHead(to)));
		}
		c.json(Tencent.envelope(0, 0, "ok", box.isEmpty() ? null
				: new JSONObject().put("hasnext", box.size() > reqnum ? 0 : 1).put("timestamp", System.currentTimeMillis() / 1000)
						.put("info", info)));
	}

	private static String tencentHead(Tencent.User u) {
		return "http://open.t.qq.com/head/" + u.name;
	}

	/** user/other_info as the caller me sees it. */
	private JSONObject tencentUserJson(Tencent.User u, String me) throws Exception {
		return new JSONObject().put("name", u.name).put("nick", u.nick).put("head", tencentHead(u)).put("openid", "")
				.put("sex", 0).put("fansnum", u.fans).put("idolnum", u.idols).put("tweetnum", u.tweets)
				.put("favnum", StubServer.timelines.tencentFavouriteCount(u.name)).put("introduction", "").put("isent", 0).put("isvip", 0).put("location", "")
				.put("province_code", "11").put("city_code", "1").put("verifyinfo", "").put("email", "")
				.put("ismyidol", follows(tencentFollows, me, u.name) ? 1 : 0)
				.put("ismyfans", follows(tencentFollows, u.name, me) ? 1 : 0).put("ismyblack", 0);
	}

	/** A user in the idol, fan and search lists, as the caller me sees it. */
	private JSONObject tencentListUserJson(Tencent.User u, String me) throws Exception {
		Posts.Post latest = StubServer.tencent.posts.latest(u.name);
		return new JSONObject().put("name", u.name).put("nick", u.nick).put("head", tencentHead(u)).put("sex", 0)
				.put("fansnum", u.fans).put("idolnum", u.idols).put("isvip", 0).put("location", "")
				.put("province_code", "11").put("city_code", "1")
				.put("isidol", follows(tencentFollows, me, u.name)).put("isfans", follows(tencentFollows, u.name, me))
				.put("tweet", latest == null ? new JSONArray()
						: new JSONArray().put(new JSONObject().put("id", String.valueOf(latest.id)).put("text", latest.text)
								.put("from", "PP").put("timestamp", latest.time / 1000)));
	}

	/** The posts with a place within range metres (2 km when not given) of lat/lon, newest first. */
	private static List<Posts.Post> near(Posts posts, String lat, String lon, String range) {
		List<Posts.Post> list = new ArrayList<>();
		Double la = Posts.coordinate(lat), lo = Posts.coordinate(lon);
		if (la == null || lo == null)
			return list;
		double metres = toInt(range, 2000);
		for (Posts.Post p : posts.all())
			if (p.lat != null && p.lon != null && distance(la, lo, p.lat, p.lon) <= metres)
				list.add(p);
		return list;
	}

	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}
}
