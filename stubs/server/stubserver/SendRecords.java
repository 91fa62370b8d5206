// The PP backend's send records, over the timed posts (TimedPosts): the records of one account on
// one day, 10 a page (list sendJson; /time/ serves Sina accounts, /timer/ Tencent ones), the days
// that have records (member sendlist), a timed forward (api send/save with relay_wid), changing a
// waiting record (api send/save with its id), sending one now (send/save with its id) and deleting
// one, with or without the post it became (send/delete). A record that is sent becomes a post of its
// account, or a repost of the post it forwards.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SendRecords {

	static final int PAGE = 10;

	/** Answers the send-record calls of route ("path mod/action"); false for any other route. */
	synchronized boolean handle(Call c, PPBackend.Member m, String route) throws Exception {
		String type = c.path.startsWith("/timer/") ? "tencent" : "sina";
		switch (route) {
		case "/time/index.php list/sendJson":
		case "/timer/index.php list/sendJson":
			list(c, m, type);
			return true;
		case "/api/index.php member/sendlist":
			days(c, m);
			return true;
		case "/time/index.php send/delete":
		case "/timer/index.php send/delete":
			delete(c, m, type);
			return true;
		case "/time/index.php send/save":
		case "/timer/index.php send/save":
			sendNow(c, m, type);
			return true;
		case "/api/index.php send/save":
			if (!c.p("relay_wid").isEmpty()) {
				forward(c, m);
				return true;
			}
			if (!c.p("id").isEmpty() && !c.p("id").equals("0")) {
				modify(c, m);
				return true;
			}
			return false;
		}
		return false;
	}

	/** The post a record becomes when it is sent: its text on its account, reposting what it forwards. */
	Posts.Post post(TimedPosts.Record r, Posts posts, byte[] picture) {
		Posts.Post target = r.relayWid.isEmpty() ? null : posts.get(Long.parseLong(r.relayWid));
		if (target != null && r.type.equals("sina") && target.original != null)
			target = target.original;
		Posts.Post p = posts.add(r.account, r.content, target == null ? picture : null, null, null, null, target, "");
		if (target != null) {
			p.type = 2;
			target.reposts++;
		}
		return p;
	}

	private static String day(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
	}

	/** The member's records of the account on the day, the latest first, a page of them. */
	private void list(Call c, PPBackend.Member m, String type) throws Exception {
		List<TimedPosts.Record> all = new ArrayList<>();
		for (TimedPosts.Record r : StubServer.pp.timed.of(m))
			if (r.type.equals(type) && r.account.equals(c.p("account")) && day(r.sendtime).equals(c.p("date")))
				all.add(r);
		all.sort((a, b) -> Long.compare(b.sendtime, a.sendtime));
		int page = Math.max(1, Integer.parseInt(c.p("page").isEmpty() ? "1" : c.p("page")));
		int last = Math.max(1, (all.size() + PAGE - 1) / PAGE);
		JSONArray rows = new JSONArray();
		for (TimedPosts.Record r : all.subList(Math.min(all.size(), (page - 1) * PAGE), Math.min(all.size(), page * PAGE))) {
			JSONObject row = new JSONObject().put("cid", String.valueOf(r.id)).put("content", r.content)
					.put("sendtime", String.valueOf(r.sendtime)).put("status", String.valueOf(r.status))
					.put("picture", r.picture.isEmpty() ? new JSONArray() : new JSONObject().put("path", r.picture));
			if (!r.relayWid.isEmpty())
				row.put("relay_url", (type.equals("sina") ? "http://weibo.com/" : "http://t.qq.com/") + r.relayUsername
						+ "/" + r.relayWid).put("relay_username", r.relayUsername).put("relay_nickname", r.relayNickname);
			rows.put(row);
		}
		Object pages = all.isEmpty() ? new JSONArray() : new JSONObject().put("curpage", page)
				.put("prevpage", page > 1 ? String.valueOf(page - 1) : "").put("nextpage", page < last ? String.valueOf(page + 1) : "")
				.put("lastpage", last);
		c.json(new JSONObject().put("rowset", rows).put("pages", pages));
	}

	/** The days on which the account has records, with how many. */
	private void days(Call c, PPBackend.Member m) throws Exception {
		JSONObject list = new JSONObject();
		for (TimedPosts.Record r : StubServer.pp.timed.of(m))
			if (r.type.equals(c.p("type")) && r.account.equals(c.p("account")))
				list.put(day(r.sendtime), list.optInt(day(r.sendtime)) + 1);
		c.json(new JSONObject().put("error", false).put("list", list.length() == 0 ? new JSONArray() : list));
	}

	private TimedPosts.Record record(PPBackend.Member m, String type, String id) {
		for (TimedPosts.Record r : StubServer.pp.timed.of(m))
			if (String.valueOf(r.id).equals(id) && (type == null || r.type.equals(type)))
				return r;
		return null;
	}

	/** record=1: the record only; record=0: also the post it became. */
	private void delete(Call c, PPBackend.Member m, String type) throws Exception {
		TimedPosts.Record r = record(m, type, c.p("id"));
		if (r == null) {
			c.json(new JSONObject().put("error", true).put("msg", "该记录不存在。"));
			return;
		}
		StubServer.pp.timed.records.remove(r);
		if (c.p("record").equals("0") && r.post != null)
			synchronized (r.type.equals("tencent") ? StubServer.tencent : StubServer.sina) {
				r.post.deleted = true;
				if (r.post.original != null)
					r.post.original.reposts--;
			}
		c.json(new JSONObject().put("error", false).put("msg", "删除成功"));
	}

	/** The waiting record with its new text, time and picture ("delete": none; "weibo/<path>" or a new upload's path). */
	private void modify(Call c, PPBackend.Member m) throws Exception {
		TimedPosts.Record r = record(m, null, c.p("id"));
		String error = change(r, c);
		if (error != null) {
			c.json(new JSONObject().put("error", true).put("msg", error));
			return;
		}
		c.json(new JSONObject().put("error", false).put("msg", "定时微博已修改"));
	}

	/** Changes the record as the call says; the reason it can't, or null. */
	private String change(TimedPosts.Record r, Call c) {
		long time = TimedPosts.time(c.p("date"), c.p("hour"), c.p("minute"));
		String picture = c.p("uploadpic").equals("delete") ? "" : c.p("uploadpic").replaceFirst("^weibo/", "");
		String error = r == null ? "该记录不存在。" : r.status == 1 ? "已发送的微博不能修改"
				: c.p("content").trim().isEmpty() ? "微博内容不能为空"
				: "1".equals(c.p("istimer")) && time * 1000 < System.currentTimeMillis() ? "定时时间不能早于现在"
				: !picture.isEmpty() && StubServer.pictures.file(picture) == null ? "图片不存在" : null;
		if (error != null)
			return error;
		r.content = c.p("content");
		if (time > 0)
			r.sendtime = time;
		r.picture = picture;
		return null;
	}

	/** A waiting record sent at once. */
	private void sendNow(Call c, PPBackend.Member m, String type) throws Exception {
		TimedPosts.Record r = record(m, type, c.p("id"));
		String error = change(r, c);
		if (error != null) {
			c.json(new JSONObject().put("error", true).put("msg", error));
			return;
		}
		r.sendtime = System.currentTimeMillis() / 1000;
		StubServer.pp.timed.sendDue();
		c.json(new JSONObject().put("error", false).put("msg", "发送成功"));
	}

	/** A timed forward of the post relay_wid by one of the member's accounts. */
	private void forward(Call c, PPBackend.Member m) throws Exception {
		String type = c.p("type").equals("tencent") ? "tencent" : "sina";
		PPBackend.Bind bind = null;
		for (PPBackend.Bind b : m.binds)
			if (b.type.equals(type) && b.account.equals(c.p("account")))
				bind = b;
		long time = TimedPosts.time(c.p("date"), c.p("hour"), c.p("minute"));
		Posts posts = type.equals("tencent") ? StubServer.tencent.posts : StubServer.sina.posts;
		String error = bind == null ? "没有绑定这个微博帐号" : time < 0 ? "定时时间有误"
				: time * 1000 < System.currentTimeMillis() ? "定时时间不能早于现在"
				: posts.get(Long.parseLong(c.p("relay_wid").replaceAll("\\D", "0"))) == null ? "转发的微博不存在" : null;
		if (error != null) {
			c.json(new JSONObject().put("error", true).put("msg", error));
			return;
		}
		TimedPosts.Record r = StubServer.pp.timed.add(m, type, bind.account);
		r.content = c.p("content");
		r.sendtime = time;
		r.picture = "";
		r.relayWid = c.p("relay_wid");
		r.relayUsername = c.p("relay_username");
		r.relayNickname = c.p("relay_nickname");
		c.json(new JSONObject().put("error", false).put("msg", "定时转发已保存"));
	}
}
