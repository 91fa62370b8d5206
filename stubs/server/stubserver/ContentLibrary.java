// The PP backend's content library: categories (some with children), the items filed under them
// (text, and a picture for some), each member's favourite items, and the pictures themselves under
// /data/attachment/weibo/ (on the PP host and the attachment hosts). Seeded at start from
// stubs/library/library.json and the pictures beside it; in memory after that.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ContentLibrary {

	public static final class Category {
		public final int tid;
		public final String name;
		public final boolean active;
		/** the parent's tid, 0 for a top category */
		public final int parent;

		Category(int tid, String name, boolean active, int parent) {
			this.tid = tid;
			this.name = name;
			this.active = active;
			this.parent = parent;
		}
	}

	public static final class Item {
		public final int cid, tid;
		public final String content;
		/** the picture's path under /data/attachment/weibo/, or null */
		public final String picture;

		Item(int cid, int tid, String content, String picture) {
			this.cid = cid;
			this.tid = tid;
			this.content = content;
			this.picture = picture;
		}
	}

	private static final String PICTURES = "/data/attachment/weibo/library/";
	private final Path dir;
	private final Map<Integer, Category> categories = new LinkedHashMap<>();
	private final List<Item> items = new ArrayList<>();
	private final Map<Integer, List<Integer>> favourites = new LinkedHashMap<>();
	private int nextCid = 1;

	ContentLibrary(Path seed) {
		dir = seed.getParent();
		try {
			JSONObject json = new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
			JSONArray cats = json.getJSONArray("categories");
			for (int i = 0; i < cats.length(); i++) {
				JSONObject c = cats.getJSONObject(i);
				addCategory(c.getInt("tid"), c.getString("name"), c.getBoolean("active"), 0);
				JSONArray children = c.optJSONArray("children");
				for (int k = 0; children != null && k < children.length(); k++)
					addCategory(children.getJSONObject(k).getInt("tid"), children.getJSONObject(k).getString("name"),
							true, c.getInt("tid"));
			}
			JSONArray list = json.getJSONArray("items");
			for (int i = 0; i < list.length(); i++) {
				JSONObject it = list.getJSONObject(i);
				items.add(new Item(it.getInt("cid"), it.getInt("tid"), it.getString("content"), it.optString("picture", null)));
				nextCid = Math.max(nextCid, it.getInt("cid") + 1);
			}
		} catch (Exception e) {
			throw new IllegalStateException("content library seed " + seed, e);
		}
	}

	public synchronized Category addCategory(int tid, String name, boolean active, int parent) {
		Category c = new Category(tid, name, active, parent);
		categories.put(tid, c);
		return c;
	}

	public synchronized Item addItem(int tid, String content, String picture) {
		Item it = new Item(nextCid++, tid, content, picture);
		items.add(it);
		return it;
	}

	public synchronized Item item(int cid) {
		for (Item it : items)
			if (it.cid == cid)
				return it;
		return null;
	}

	/** The items of a category, its children's included, in the order they were filed. */
	public synchronized List<Item> items(int tid) {
		List<Item> out = new ArrayList<>();
		for (Item it : items) {
			Category c = categories.get(it.tid);
			if (it.tid == tid || (c != null && c.parent == tid))
				out.add(it);
		}
		return out;
	}

	/** Marks an item as one of the member's favourites (the member does so on the PP web site). */
	public synchronized void favourite(PPBackend.Member m, int cid) {
		favourites.computeIfAbsent(m.uid, k -> new ArrayList<>()).add(cid);
	}

	/** Answers the library's calls and pictures; false for any other call. m: the session's member, or null. */
	synchronized boolean handle(Call c, PPBackend.Member m) throws Exception {
		if (c.path.startsWith(PICTURES)) {
			Path file = dir.resolve("pictures").resolve(c.path.substring(PICTURES.length()).replaceFirst("\\.thumb\\.jpg$", ""))
					.normalize();
			if (file.startsWith(dir.resolve("pictures")) && Files.isRegularFile(file))
				c.reply(200, "image/png", Files.readAllBytes(file));
			else
				c.reply(404, "text/plain", "no picture " + c.path);
			return true;
		}
		if (!c.p("mod").equals("library"))
			return false;
		String route = c.path + " " + c.p("action");
		switch (route) {
		case "/api/index.php topcate":
			topCategories(c);
			return true;
		case "/timer/index.php types":
		case "/time/index.php types":
			types(c);
			return true;
		case "/timer/index.php list":
		case "/time/index.php list":
			if (!c.p("op").equals("favorite"))
				page(c, items(Integer.parseInt(c.p("tid"))), 20);
			else if (m == null)
				c.reply(400, "text/plain", "not logged in");
			else {
				List<Item> mine = new ArrayList<>();
				for (int cid : favourites.getOrDefault(m.uid, new ArrayList<>()))
					mine.add(item(cid));
				page(c, mine, 20);
			}
			return true;
		case "/api/index.php list":
			List<Item> found = new ArrayList<>();
			for (Item it : items)
				if (!c.p("keyword").isEmpty() && it.content.toLowerCase().contains(c.p("keyword").toLowerCase()))
					found.add(it);
			page(c, found, 20);
			return true;
		}
		return false;
	}

	private void topCategories(Call c) throws Exception {
		JSONArray data = new JSONArray();
		for (Category cat : categories.values())
			if (cat.parent == 0)
				data.put(new JSONObject().put("tid", String.valueOf(cat.tid)).put("name", cat.name)
						.put("active_sina", cat.active ? 1 : 0));
		c.json(new JSONObject().put("error", false).put("data", data));
	}

	/** Every top category with its children (an empty map written as [], as PHP does). */
	private void types(Call c) throws Exception {
		JSONObject out = new JSONObject();
		for (Category cat : categories.values()) {
			if (cat.parent != 0)
				continue;
			JSONObject child = new JSONObject();
			for (Category k : categories.values())
				if (k.parent == cat.tid)
					child.put(String.valueOf(k.tid), new JSONObject().put("tid", k.tid).put("name", k.name));
			out.put(String.valueOf(cat.tid), new JSONObject().put("tid", cat.tid).put("name", cat.name)
					.put("active_tencent", cat.active ? "1" : "0").put("child", child.length() == 0 ? new JSONArray() : child));
		}
		c.json(out);
	}

	/** One page (page from 1, offset rows each) as rowset and pages; pages is [] when all fit on one page. */
	private void page(Call c, List<Item> all, int size) throws Exception {
		int per = c.p("offset").isEmpty() ? size : Integer.parseInt(c.p("offset"));
		int page = c.p("page").isEmpty() ? 1 : Integer.parseInt(c.p("page"));
		int last = Math.max(1, (all.size() + per - 1) / per);
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * per; i >= 0 && i < Math.min(all.size(), page * per); i++) {
			Item it = all.get(i);
			rows.put(new JSONObject().put("cid", String.valueOf(it.cid)).put("content", it.content).put("video", false)
					.put("picture", it.picture == null ? (Object) false : new JSONObject().put("path", it.picture)));
		}
		Object pages = last == 1 ? new JSONArray()
				: new JSONObject().put("curpage", page).put("prevpage", page > 1 ? (Object) (page - 1) : "")
						.put("nextpage", page < last ? (Object) (page + 1) : "").put("lastpage", last);
		c.json(new JSONObject().put("error", false).put("rowset", rows).put("pages", pages));
	}
}
