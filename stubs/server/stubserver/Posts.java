// The posts of one microblog replacement (Sina, Tencent, ...), in memory: each post with its author's
// account, text, picture (uploaded bytes, or the address of a remote one), time, optional place and
// the post it reposts. The hosts render them in their own reply shapes (Sina.status, Tencent.tweet).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Posts {

	public static final class Post {
		public final long id;
		/** The account of the author (a Sina uid, a Tencent name, ...). */
		public final String author;
		public final String text;
		/** The uploaded picture, or null. */
		public final byte[] picture;
		/** The address of a remote picture (Tencent add_pic_url), or null. */
		public final String pictureUrl;
		/** Milliseconds. */
		public final long time;
		/** The place, or null. */
		public final Double lat, lon;
		/** The post this one reposts or comments on, or null. */
		public final Post original;
		/** The app (consumer key) it was sent with, or "". */
		public final String source;
		/** Tencent's type: 1 original, 2 repost, 4 reply, 7 comment ... */
		public int type = 1;
		public int reposts, comments;
		public boolean deleted;

		Post(long id, String author, String text, byte[] picture, String pictureUrl, Double lat, Double lon,
				Post original, String source) {
			this.id = id;
			this.author = author;
			this.text = text;
			this.picture = picture;
			this.pictureUrl = pictureUrl;
			this.time = System.currentTimeMillis();
			this.lat = lat;
			this.lon = lon;
			this.original = original;
			this.source = source == null ? "" : source;
		}

		public boolean hasPicture() {
			return picture != null || pictureUrl != null;
		}
	}

	private final Map<Long, Post> posts = new LinkedHashMap<>();
	private long nextId;

	Posts(long firstId) {
		nextId = firstId;
	}

	public synchronized Post add(String author, String text, byte[] picture, String pictureUrl, Double lat,
			Double lon, Post original, String source) {
		Post p = new Post(nextId++, author, text, picture, pictureUrl, lat, lon, original, source);
		posts.put(p.id, p);
		return p;
	}

	/** The post with the id, or null (also for a deleted one). */
	public synchronized Post get(long id) {
		Post p = posts.get(id);
		return p == null || p.deleted ? null : p;
	}

	/** The posts of the author that are not deleted, newest first. */
	public synchronized List<Post> by(String author) {
		List<Post> list = new ArrayList<>();
		for (Post p : all())
			if (p.author.equals(author))
				list.add(p);
		return list;
	}

	/** Every post that is not deleted, newest first. */
	public synchronized List<Post> all() {
		List<Post> list = new ArrayList<>();
		for (Post p : posts.values())
			if (!p.deleted)
				list.add(0, p);
		return list;
	}

	/** The author's newest post, or null. */
	public synchronized Post latest(String author) {
		List<Post> list = by(author);
		return list.isEmpty() ? null : list.get(0);
	}

	/** A number from a request parameter, or null when it is empty, not a number or 0 (no place). */
	static Double coordinate(String value) {
		try {
			double d = Double.parseDouble(value);
			return d == 0 ? null : d;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
