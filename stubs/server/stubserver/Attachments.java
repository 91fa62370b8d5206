// The PP backend's picture attachments (the pictures uploaded with timed posts), kept in memory under
// their relative paths and served on the attachment hosts the app names as
// /data/attachment/weibo/<path> and its thumbnail <path>.thumb.jpg.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Attachments implements StubServer.Host {

	private static final String BASE = "/data/attachment/weibo/";

	private final Map<String, byte[]> files = new LinkedHashMap<>();
	private int next = 1;

	/** Keeps the picture and returns its new relative path (yyyy/MM/dd/<n>.jpg). */
	public synchronized String add(byte[] picture) {
		String path = new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "/" + next++ + ".jpg";
		files.put(path, picture);
		return path;
	}

	/** The picture at the relative path, or null. */
	public synchronized byte[] get(String path) {
		return files.get(path);
	}

	@Override
	public synchronized void handle(Call c) {
		byte[] file = null;
		if (c.path.startsWith(BASE)) {
			String path = c.path.substring(BASE.length());
			file = files.get(path.endsWith(".thumb.jpg") ? path.substring(0, path.length() - 10) : path);
		}
		if (file == null)
			c.reply(404, "text/plain", "no such attachment");
		else
			c.reply(200, "image/jpeg", file);
	}
}
