// The PP backend's timed posts: the picture upload (mod=send&action=upload, kept among the attachments,
// its path in single quotes) and the timed record (api mod=send&action=save), kept per member. A record that comes due
// is posted to its account on the weibo replacement (Sina or Tencent) and marked sent.
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public final class TimedPosts {

	public static final class Record {
		public final int id;
		public final int member;
		/** sina or tencent */
		public final String type;
		public final String account;
		public String content;
		/** seconds */
		public long sendtime;
		/** the picture's relative path in the attachments, or "" */
		public String picture;
		/** 0 waiting, 1 sent, 2 failed */
		public int status;
		/** the post it forwards, for a timed forward */
		public String relayWid = "", relayUsername = "", relayNickname = "";
		/** the post it became when it was sent, or null */
		public Posts.Post post;

		Record(int id, int member, String type, String account) {
			this.id = id;
			this.member = member;
			this.type = type;
			this.account = account;
		}
	}

	public final List<Record> records = new ArrayList<>();
	private int nextId = 1;

	/** The member's records (oldest first). */
	public synchronized List<Record> of(PPBackend.Member m) {
		List<Record> list = new ArrayList<>();
		for (Record r : records)
			if (r.member == m.uid)
				list.add(r);
		return list;
	}

	/** Answers the timed-post calls of route ("path mod/action"); false for any other route. */
	synchronized boolean handle(Call c, PPBackend.Member m, String route) throws Exception {
		switch (route) {
		case "/time/index.php send/upload":
		case "/timer/index.php send/upload":
			byte[] picture = c.files.get("picture");
			if (picture == null)
				c.reply(200, "text/html; charset=utf-8", "<script>alert('请选择图片');</script>");
			else
				c.reply(200, "text/html; charset=utf-8", "<script type=\"text/javascript\">parent.uploadSuccess('"
						+ store(picture) + ".thumb.jpg');</script>");
			return true;
		case "/api/index.php send/save":
			save(c, m);
			return true;
		}
		return false;
	}

	/** A new timed record of one of the member's accounts. */
	private void save(Call c, PPBackend.Member m) throws Exception {
		String type = c.p("type").equals("tencent") ? "tencent" : "sina";
		PPBackend.Bind bind = null;
		for (PPBackend.Bind b : m.binds)
			if (b.type.equals(type) && b.account.equals(c.p("account")))
				bind = b;
		long time = time(c.p("date"), c.p("hour"), c.p("minute"));
		// a content library item names its picture as contentpic
		String picture = (c.p("uploadpic").isEmpty() ? c.p("contentpic") : c.p("uploadpic")).replaceFirst("^weibo/", "");
		String msg = bind == null ? "没有绑定这个微博帐号"
				: c.p("content").trim().isEmpty() ? "微博内容不能为空"
				: time < 0 ? "定时时间有误"
				: time * 1000 < System.currentTimeMillis() ? "定时时间不能早于现在"
				: !picture.isEmpty() && StubServer.pictures.file(picture) == null ? "图片不存在" : null;
		if (msg != null) {
			c.json(new JSONObject().put("error", true).put("msg", msg));
			return;
		}
		Record r = new Record(nextId++, m.uid, type, bind.account);
		r.content = c.p("content");
		r.sendtime = time;
		r.picture = picture;
		records.add(r);
		c.json(new JSONObject().put("error", false).put("msg", "定时微博已保存"));
	}

	/** A new waiting record of the account (send records: a timed forward). */
	public synchronized Record add(PPBackend.Member m, String type, String account) {
		Record r = new Record(nextId++, m.uid, type, account);
		records.add(r);
		return r;
	}

	private int nextPicture = 1;

	/** Keeps an uploaded picture among the attachments; its new relative path (yyyy/MM/dd/t<n>.jpg). */
	private String store(byte[] picture) {
		String path = new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "/t" + nextPicture++ + ".jpg";
		StubServer.pictures.putFile(path, picture);
		return path;
	}

	/** Seconds of date (yyyy-MM-d) hour:minute, or -1. */
	static long time(String date, String hour, String minute) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			f.setLenient(false);
			return f.parse(date + " " + hour + ":" + minute).getTime() / 1000;
		} catch (ParseException e) {
			return -1;
		}
	}

	/** Posts every waiting record whose time has come to its account's weibo replacement. */
	public synchronized void sendDue() {
		for (Record r : records)
			if (r.status == 0 && r.sendtime * 1000 <= System.currentTimeMillis()) {
				byte[] picture = r.picture.isEmpty() ? null : StubServer.pictures.file(r.picture);
				Posts posts = r.type.equals("tencent") ? StubServer.tencent.posts : StubServer.sina.posts;
				r.post = StubServer.records.post(r, posts, picture);
				r.status = 1;
			}
	}
}
