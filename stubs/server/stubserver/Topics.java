// Topics and short links of the microblog replacements: the posts that carry a topic (#name#), the hot
// topics of the day counted from the posts, the most reposted posts, and Sina's short links (t.cn):
// a link in a sent post is shortened, a click on it (http://t.cn/<code>) is counted with its referer,
// and the shares and comments that carry it are counted from the posts.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Topics implements StubServer.Host {

	private static final Pattern TOPIC = Pattern.compile("#([^#]+)#");
	private static final Pattern URL = Pattern.compile("https?://[A-Za-z0-9./?=&%_~+:;,@!$'*()-]+");

	/** A short link: the long address and its clicks, each as its referer. */
	public static final class Link {
		public final String code, url;
		public final List<String> referers = new ArrayList<>();

		Link(String code, String url) {
			this.code = code;
			this.url = url;
		}
	}

	private final Map<String, Link> links = new LinkedHashMap<>();

	/** The text with each long address (not already a t.cn one) replaced by its short link. */
	public synchronized String shorten(String text) {
		Matcher m = URL.matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String url = m.group();
			if (!url.matches("https?://t\\.cn/.*")) {
				Link link = null;
				for (Link l : links.values())
					if (l.url.equals(url))
						link = l;
				if (link == null) {
					link = new Link(Long.toString(links.size() + 1296, 36), url);
					links.put(link.code, link);
				}
				url = "http://t.cn/" + link.code;
			}
			m.appendReplacement(out, Matcher.quoteReplacement(url));
		}
		return m.appendTail(out).toString();
	}

	/** t.cn: a click on a short link, counted, then on to the long address. */
	@Override
	public synchronized void handle(Call c) {
		Link link = links.get(c.path.substring(1));
		if (link == null) {
			c.reply(404, "text/plain", "no such link");
			return;
		}
		String referer = c.header("Referer");
		link.referers.add(referer.isEmpty() ? "直接访问" : referer.replaceFirst("^https?://([^/]+).*", "$1"));
		c.redirect(link.url);
	}

	/** The Sina calls of topics and short links; false if the path is none of them. */
	boolean sina(Call c, Sina sina) throws Exception {
		switch (c.path) {
		case "/2/search/topics.json": {
			List<Posts.Post> found = withTopic(sina.posts, c.p("q"));
			int count = number(c.p("count"), 10), page = number(c.p("page"), 1);
			JSONArray statuses = new JSONArray();
			for (int i = (page - 1) * count; i < Math.min(found.size(), page * count); i++)
				statuses.put(sina.status(found.get(i)));
			c.json(new JSONObject().put("statuses", statuses).put("total_number", found.size()));
			return true;
		}
		case "/2/trends/daily.json": {
			Date now = new Date();
			JSONArray trends = new JSONArray();
			for (Map.Entry<String, Integer> t : hot(sina.posts).entrySet())
				trends.put(new JSONObject().put("name", t.getKey()).put("query", t.getKey()).put("amount", t.getValue()));
			c.json(new JSONObject().put("as_of", now.getTime() / 1000).put("trends",
					new JSONObject().put(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now), trends)));
			return true;
		}
		case "/2/statuses/hot/repost_daily.json": {
			JSONArray statuses = new JSONArray();
			for (Posts.Post p : mostReposted(sina.posts, number(c.p("count"), 20)))
				statuses.put(sina.status(p));
			c.json(statuses);
			return true;
		}
		}
		if (!c.path.startsWith("/2/short_url/"))
			return false;
		Link link = links.get(c.p("url_short").replaceFirst("^https?://t\\.cn/", ""));
		if (link == null) {
			c.reply(400, "application/json; charset=utf-8",
					"{\"error\":\"invalid url_short\",\"error_code\":21501,\"request\":\"" + c.path + "\"}");
			return true;
		}
		JSONObject url = new JSONObject().put("url_short", "http://t.cn/" + link.code).put("url_long", link.url);
		switch (c.path) {
		case "/2/short_url/expand.json":
			c.json(new JSONObject().put("urls", new JSONArray().put(url.put("result", true))));
			return true;
		case "/2/short_url/clicks.json":
			c.json(new JSONObject().put("urls", new JSONArray().put(url.put("clicks", link.referers.size()))));
			return true;
		case "/2/short_url/share/counts.json":
			c.json(new JSONObject().put("urls", new JSONArray().put(url.put("share_counts",
					carrying(sina.posts, link)))));
			return true;
		case "/2/short_url/comment/counts.json":
			c.json(new JSONObject().put("urls", new JSONArray().put(url.put("comment_counts",
					carrying(StubServer.timelines.sinaComments, link)))));
			return true;
		case "/2/short_url/referers.json": {
			JSONArray referers = new JSONArray();
			for (Map.Entry<String, Integer> r : tally(link.referers).entrySet())
				referers.put(new JSONObject().put("referer", r.getKey()).put("clicks", r.getValue()));
			c.json(new JSONObject().put("url_short", url.get("url_short")).put("referers", referers));
			return true;
		}
		case "/2/short_url/locations.json": {
			// a click's place is not known from a loopback address: each counts under "其他"
			JSONArray locations = new JSONArray();
			if (!link.referers.isEmpty())
				locations.put(new JSONObject().put("location", "其他").put("clicks", link.referers.size()));
			c.json(new JSONObject().put("url_short", url.get("url_short")).put("locations", locations));
			return true;
		}
		}
		return false;
	}

	/** The Tencent calls of topics; false if the path is none of them. */
	boolean tencent(Call c, Tencent tencent) throws Exception {
		switch (c.path) {
		case "/api/statuses/ht_timeline_ext": {
			List<Posts.Post> found = withTopic(tencent.posts, c.p("httext"));
			int reqnum = number(c.p("reqnum"), 20);
			long anchor = c.p("tweetid").isEmpty() ? 0 : Long.parseLong(c.p("tweetid"));
			List<Posts.Post> page = new ArrayList<>();
			for (Posts.Post p : found)
				if (anchor == 0 || c.p("pageflag").equals("0") || (c.p("pageflag").equals("1") ? p.id < anchor : p.id > anchor))
					page.add(p);
			boolean more = page.size() > reqnum;
			JSONArray info = new JSONArray();
			for (Posts.Post p : page.subList(0, Math.min(reqnum, page.size())))
				info.put(tencent.tweet(p));
			c.json(Tencent.envelope(0, 0, "ok", info.length() == 0 ? null
					: new JSONObject().put("info", info).put("hasnext", more ? 0 : 1).put("user", new JSONObject())));
			return true;
		}
		case "/api/trends/ht": {
			JSONArray info = new JSONArray();
			int n = 0;
			for (Map.Entry<String, Integer> t : hot(tencent.posts).entrySet())
				if (n++ < number(c.p("reqnum"), 20))
					info.put(new JSONObject().put("id", String.valueOf(n)).put("name", t.getKey())
							.put("favnum", 0).put("tweetnum", t.getValue()));
			c.json(Tencent.envelope(0, 0, "ok", new JSONObject().put("info", info).put("hasnext", 0)));
			return true;
		}
		case "/api/trends/t": {
			int reqnum = number(c.p("reqnum"), 20), pos = number(c.p("pos"), 0);
			List<Posts.Post> all = mostReposted(tencent.posts, Integer.MAX_VALUE);
			JSONArray info = new JSONArray();
			for (int i = pos * reqnum; i < Math.min(all.size(), (pos + 1) * reqnum); i++)
				info.put(tencent.tweet(all.get(i)));
			c.json(Tencent.envelope(0, 0, "ok", new JSONObject().put("info", info)
					.put("hasnext", all.size() > (pos + 1) * reqnum ? 1 : 0).put("pos", pos + 1).put("user", new JSONObject())));
			return true;
		}
		}
		return false;
	}

	/** The posts whose text carries the topic (#topic#, or the topic given with its #), newest first. */
	private static List<Posts.Post> withTopic(Posts posts, String topic) {
		String tag = "#" + topic.replaceAll("^#|#$", "") + "#";
		List<Posts.Post> found = new ArrayList<>();
		for (Posts.Post p : posts.all())
			if (p.text.contains(tag))
				found.add(p);
		return found;
	}

	/** The topics of the posts with the number of posts that carry each, most first. */
	private static Map<String, Integer> hot(Posts posts) {
		List<String> names = new ArrayList<>();
		for (Posts.Post p : posts.all()) {
			Matcher m = TOPIC.matcher(p.text);
			List<String> seen = new ArrayList<>();
			while (m.find())
				if (!seen.contains(m.group(1).trim()))
					seen.add(m.group(1).trim());
			names.addAll(seen);
		}
		return tally(names);
	}

	private static List<Posts.Post> mostReposted(Posts posts, int count) {
		List<Posts.Post> all = posts.all();
		all.removeIf(p -> p.original != null);
		all.sort((a, b) -> Integer.compare(b.reposts, a.reposts));
		return all.subList(0, Math.min(count, all.size()));
	}

	private static int carrying(Posts posts, Link link) {
		int n = 0;
		for (Posts.Post p : posts.all())
			if (p.text.contains("t.cn/" + link.code))
				n++;
		return n;
	}

	private static int number(String value, int otherwise) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static Map<String, Integer> tally(List<String> names) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (String n : names)
			counts.merge(n, 1, Integer::sum);
		List<Map.Entry<String, Integer>> sorted = new ArrayList<>(counts.entrySet());
		sorted.sort((a, b) -> b.getValue() - a.getValue());
		Map<String, Integer> out = new LinkedHashMap<>();
		for (Map.Entry<String, Integer> e : sorted)
			out.put(e.getKey(), e.getValue());
		return out;
	}
}
