// Replacement for the picture library of the PP backend and for the image hosts: picture categories
// and pictures (seeded at start from stubs/pictures/pictures.txt and the image files beside it), the
// pictures each member collected, and every stored image file, served under /attachment/weibo/<path>
// and /data/attachment/weibo/<path> of each image host the app names. <path>.thumb.jpg is a
// thumbnail the server makes from the picture, as the PP backend does for what it stores.
package stubserver;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Pictures implements StubServer.Host {

	/**
	 * The hosts that serve only image files (media.example and files.example answer as the PP backend,
	 * which hands /data/attachment/ to this class).
	 */
	static final String[] IMAGE_HOSTS = { "img2.gallery.example", "img2.photos.example", "img2.media.example",
			"attachments.example", "images.example", "t.pp.example" };

	public static final class Picture {
		public final int pid, tid;
		public final String path, title;

		Picture(int pid, int tid, String path, String title) {
			this.pid = pid;
			this.tid = tid;
			this.path = path;
			this.title = title;
		}
	}

	/** tid -> name, in the order of the seed */
	private final Map<Integer, String> categories = new LinkedHashMap<>();
	private final List<Picture> pictures = new ArrayList<>();
	/** path under attachment/weibo/ -> the file's bytes */
	private final Map<String, byte[]> files = new HashMap<>();
	/** member uid -> the pids collected, newest last */
	private final Map<Integer, List<Integer>> collected = new HashMap<>();
	private int nextPid = 1;
	/** Requests for image files, as "host/path": what the app fetched. */
	public final List<String> fetched = new CopyOnWriteArrayList<>();

	Pictures() {
		try {
			Path dir = Paths.get("stubs/pictures");
			for (String line : Files.readAllLines(dir.resolve("pictures.txt"), StandardCharsets.UTF_8)) {
				String[] f = line.trim().split("\\s+", 5);
				if (f[0].equals("category"))
					categories.put(Integer.valueOf(f[1]), f[2]);
				else if (f[0].equals("picture"))
					addPicture(Integer.parseInt(f[1]), f[2], f[4], Files.readAllBytes(dir.resolve(f[3])));
			}
		} catch (Exception e) {
			throw new IllegalStateException("picture seed", e);
		}
	}

	public synchronized Picture addPicture(int tid, String path, String title, byte[] image) {
		Picture p = new Picture(nextPid++, tid, path, title);
		pictures.add(p);
		putFile(path, image);
		return p;
	}

	public synchronized List<Picture> pictures(int tid) {
		List<Picture> out = new ArrayList<>();
		for (Picture p : pictures)
			if (p.tid == tid)
				out.add(p);
		return out;
	}

	/** Stores an image file under attachment/weibo/<path> of every image host. */
	public synchronized void putFile(String path, byte[] bytes) {
		files.put(path, bytes);
	}

	public synchronized byte[] file(String path) {
		return files.get(path);
	}

	public synchronized List<Integer> collected(PPBackend.Member m) {
		return collected.computeIfAbsent(m.uid, k -> new ArrayList<>());
	}

	/** An image host: the file at /attachment/weibo/<path> or /data/attachment/weibo/<path>. */
	@Override
	public synchronized void handle(Call c) throws Exception {
		String path = c.path.replaceFirst("^(/data)?/attachment/weibo/", "");
		if (path.equals(c.path))
			return;
		fetched.add(c.host + c.path);
		byte[] bytes = files.get(path);
		if (bytes == null && path.endsWith(".thumb.jpg") && files.containsKey(path.replaceFirst("\\.thumb\\.jpg$", "")))
			bytes = thumbnail(files.get(path.replaceFirst("\\.thumb\\.jpg$", "")));
		if (bytes == null)
			c.reply(404, "text/plain", "no such file: " + path);
		else
			c.reply(200, path.endsWith(".gif") ? "image/gif" : path.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
	}

	/** The picture calls of the PP backend (m: the member of the session, null without one). */
	synchronized void handle(Call c, PPBackend.Member m) throws Exception {
		if (c.path.startsWith("/data/attachment/")) {
			handle(c);
			return;
		}
		String route = c.path + " " + c.p("action");
		switch (route) {
		case "/api/index.php cate":
			JSONObject data = new JSONObject();
			for (Map.Entry<Integer, String> e : categories.entrySet())
				data.put(String.valueOf(e.getKey()), new JSONObject().put("tid", e.getKey()).put("name", e.getValue()));
			c.json(new JSONObject().put("error", "0").put("data", data));
			return;
		case "/api/index.php list":
			list(c);
			return;
		}
		if (!c.path.equals("/member.php"))
			return;
		if (m == null) {
			c.reply(400, "text/plain", "not logged in");
			return;
		}
		List<Integer> mine = collected(m);
		Integer pid = c.p("pid").isEmpty() ? null : Integer.valueOf(c.p("pid"));
		switch (c.p("action")) {
		case "jionfav":
			if (byPid(pid) != null && !mine.contains(pid))
				mine.add(pid);
			c.json(new JSONObject().put("error", false));
			return;
		case "delfav":
			mine.remove(pid);
			c.json(new JSONObject().put("error", false));
			return;
		case "favorite":
			// 16 a page, as the collected-pictures viewer pages them
			int page = Math.max(1, parse(c.p("page"), 1));
			JSONObject list = new JSONObject();
			for (int i = (page - 1) * 16; i < Math.min(mine.size(), page * 16); i++) {
				Picture p = byPid(mine.get(i));
				list.put(String.valueOf(i), new JSONObject().put("pid", String.valueOf(p.pid)).put("path", p.path));
			}
			c.json(new JSONObject().put("list", list.length() == 0 ? (Object) new JSONArray() : list));
			return;
		}
	}

	/** One page of a category's pictures, or of those whose title holds the keyword. */
	private void list(Call c) throws Exception {
		String keyword = c.p("keyword").trim();
		int tid = parse(c.p("tid"), 0), size = Math.max(1, parse(c.p("size"), 20)), page = Math.max(1, parse(c.p("page"), 1));
		List<Picture> found = new ArrayList<>();
		for (Picture p : pictures)
			if ((tid == 0 || p.tid == tid) && (keyword.isEmpty() || p.title.contains(keyword)))
				found.add(p);
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++)
			data.put(new JSONObject().put("pid", String.valueOf(found.get(i).pid)).put("path", found.get(i).path));
		int last = (found.size() + size - 1) / size;
		Object pages = last <= 1 ? new JSONArray() : new JSONObject().put("curpage", page)
				.put("nextpage", page < last ? String.valueOf(page + 1) : "").put("lastpage", last);
		c.json(new JSONObject().put("error", "0").put("data", data).put("pages", pages));
	}

	private Picture byPid(Integer pid) {
		for (Picture p : pictures)
			if (pid != null && p.pid == pid)
				return p;
		return null;
	}

	private static int parse(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** A JPEG of at most 120 px a side made from the image. */
	private static byte[] thumbnail(byte[] image) throws Exception {
		BufferedImage in = ImageIO.read(new ByteArrayInputStream(image));
		double scale = Math.min(1, 120.0 / Math.max(in.getWidth(), in.getHeight()));
		int w = Math.max(1, (int) (in.getWidth() * scale)), h = Math.max(1, (int) (in.getHeight() * scale));
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.drawImage(in, 0, 0, w, h, null);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(out, "jpg", bytes);
		return bytes.toByteArray();
	}
}
