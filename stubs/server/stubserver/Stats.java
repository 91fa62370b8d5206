// Replacement for the PP stats service ("tongji", on t.appstats.example, api.example, stats.example and
// analytics-host.example, and under /tongji/ and /fenxi/ of the PP backend): a member logs in to it,
// authorises Sina accounts through Sina's code sign-in, switches the account it looks at, and reads
// the fan and followee counts of an account by hour (today, yesterday) and by day (the week). The
// counts come from the microblog replacements: each read records the account's counts of that moment,
// and the history is what was recorded. State is guarded by the PP backend's lock.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Stats implements StubServer.Host {

	/** The counts of an account at a time. */
	private static final class Sample {
		final long time;
		final int fans, idols;

		Sample(long time, int fans, int idols) {
			this.time = time;
			this.fans = fans;
			this.idols = idols;
		}
	}

	private final Map<String, PPBackend.Member> sessions = new LinkedHashMap<>();
	/** member -> the Sina uids it has authorised, and the one it looks at */
	private final Map<PPBackend.Member, Set<String>> authorised = new LinkedHashMap<>();
	private final Map<PPBackend.Member, String> current = new LinkedHashMap<>();
	/** "sina:<uid>" or "tencent:<name>" -> its counts as recorded, oldest first */
	private final Map<String, List<Sample>> history = new LinkedHashMap<>();

	/** Records the counts an account had at a time (what a reader of the past saw). */
	public void record(String type, String account, long time, int fans, int idols) {
		synchronized (StubServer.pp) {
			add(type, account, time, fans, idols);
		}
	}

	private void add(String type, String account, long time, int fans, int idols) {
		List<Sample> list = history.computeIfAbsent(type + ":" + account, k -> new ArrayList<>());
		int i = list.size();
		while (i > 0 && list.get(i - 1).time > time)
			i--;
		list.add(i, new Sample(time, fans, idols));
	}

	public boolean authorised(PPBackend.Member m, String uid) {
		synchronized (StubServer.pp) {
			return authorised.getOrDefault(m, Set.of()).contains(uid);
		}
	}

	/** Under the PP backend's lock, which also calls here for its own host. */
	@Override
	public void handle(Call c) throws Exception {
		synchronized (StubServer.pp) {
			answer(c);
		}
	}

	private void answer(Call c) throws Exception {
		switch (c.path) {
		case "/tongji/member/dologin": {
			PPBackend.Member m = StubServer.pp.member(c.p("username"));
			if (m == null || !m.password.equals(c.p("password"))) {
				c.json(new JSONObject().put("error", true).put("msg", "用户名或密码错误"));
				return;
			}
			String session = UUID.randomUUID().toString();
			sessions.put(session, m);
			c.setCookie("tongji_auth", session);
			c.json(new JSONObject().put("error", false).put("msg", "登录成功"));
			return;
		}
		case "/tongji/sina/account/data": {
			PPBackend.Member m = sessions.get(c.cookie("tongji_auth"));
			if (m == null) {
				c.reply(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><body>请先登录</body></html>");
				return;
			}
			JSONArray accounts = new JSONArray();
			for (String uid : authorised.getOrDefault(m, Set.of()))
				accounts.put(new JSONObject().put("uid", Long.parseLong(uid)));
			c.json(accounts);
			return;
		}
		case "/tongji/sina/authorize/url":
			c.json(new JSONObject().put("data", "https://api.weibo.com/oauth2/authorize?client_id=tongji"
					+ "&redirect_uri=http://stats.example/tongji/sina/authorize/token&response_type=code"));
			return;
		case "/tongji/sina/authorize/token": {
			if (!c.p("error_uri").isEmpty() || c.p("inajax").isEmpty()) {
				// the page the sign-in lands on; the app takes the code from its address
				c.html("授权完成");
				return;
			}
			String token = StubServer.sina.tokenOfCode(c.p("code"));
			if (token == null) {
				c.json(new JSONObject().put("error_code", 21325).put("msg", "授权码无效"));
				return;
			}
			c.json(new JSONObject().put("error_code", 0).put("msg", "ok").put("access", token)
					.put("expires_in", "86400").put("uid", StubServer.sina.accountOfToken(token)));
			return;
		}
		case "/tongji/sina/authorize/account": {
			PPBackend.Member m = sessions.get(c.cookie("tongji_auth"));
			if (m == null || !c.p("uid").equals(StubServer.sina.accountOfToken(c.p("access")))) {
				c.json(new JSONObject().put("error_code", 21332).put("msg", "授权无效"));
				return;
			}
			authorised.computeIfAbsent(m, k -> new LinkedHashSet<>()).add(c.p("uid"));
			c.json(new JSONObject().put("error_code", 0).put("msg", "授权成功"));
			return;
		}
		case "/tongji/sina/account/change": {
			for (Map.Entry<PPBackend.Member, Set<String>> a : authorised.entrySet())
				if (a.getValue().contains(c.p("uid"))) {
					current.put(a.getKey(), c.p("uid"));
					c.json(new JSONObject().put("error", false).put("msg", "切换成功"));
					return;
				}
			c.json(new JSONObject().put("error", true).put("msg", "该账号未授权"));
			return;
		}
		}
		PPBackend.Member m = StubServer.pp.session(c);
		if (c.path.startsWith("/tongji/sina/trend/")) {
			String uid = m == null ? null : current.get(m);
			if (uid == null) {
				c.json(new JSONObject().put("error_code", 10003).put("msg", "未授权"));
				return;
			}
			sinaTrend(c, uid);
		} else if (c.path.equals("/fenxi/index.php") && m != null) {
			fans(c, m);
		}
	}

	/** /tongji/sina/trend/{todaydata|yesterdaydata|monthdata} of the account switched to. */
	private void sinaTrend(Call c, String uid) throws Exception {
		Sina.User u = StubServer.sina.userOf(uid);
		List<Sample> list = now("sina", uid, u.followers, u.friends);
		JSONArray data = new JSONArray();
		boolean month = c.path.endsWith("/monthdata");
		for (int back = month ? 6 : 2; back >= 0; back--) {
			Calendar d = midnight(-back);
			JSONObject hour = new JSONObject();
			Sample last = null;
			for (int h = 0; h <= lastHour(back); h++) {
				Sample s = at(list, d.getTimeInMillis() + (h + 1) * 3600_000L - 1);
				if (s != null)
					hour.put(String.format("%02d", h), (last = s).fans);
			}
			if (month && !hour.has("00"))
				continue; // a day of the week is shown once its counts are known from its start
			data.put(new JSONObject().put("short", new SimpleDateFormat("MM.dd").format(d.getTime()))
					.put("date", new SimpleDateFormat("yyyyMMdd").format(d.getTime()))
					.put("fans", last == null ? 0 : last.fans).put("idol", last == null ? 0 : last.idols)
					.put("hour", hour).put("trend", new JSONArray()));
		}
		c.json(new JSONObject().put("error_code", 0).put("data", data));
	}

	/** /fenxi/index.php?mod=fans&do={today|yesterday|week}: a bound account's counts, by hour or day. */
	private void fans(Call c, PPBackend.Member m) throws Exception {
		String account = c.p("account");
		PPBackend.Bind bind = null;
		for (PPBackend.Bind b : m.binds)
			if (b.account.equals(account))
				bind = b;
		JSONArray rows = new JSONArray();
		if (bind == null) {
			c.json(rows);
			return;
		}
		List<Sample> list;
		if (bind.type.equals("sina")) {
			Sina.User u = StubServer.sina.userOf(account);
			list = now("sina", account, u.followers, u.friends);
		} else {
			Tencent.User u = StubServer.tencent.user(account);
			list = now(bind.type, account, u.fans, u.idols);
		}
		boolean week = c.p("do").equals("week");
		Sample before = null;
		int first = week ? 6 : c.p("do").equals("yesterday") ? 1 : 0, last = c.p("do").equals("yesterday") ? 1 : 0;
		for (int back = first; back >= last; back--) {
			Calendar d = midnight(-back);
			for (int h = week ? lastHour(back) : 0; h <= lastHour(back); h++) {
				Sample s = at(list, d.getTimeInMillis() + (h + 1) * 3600_000L - 1);
				if (s == null)
					continue;
				JSONObject row = new JSONObject().put("date", new SimpleDateFormat("M月d日").format(d.getTime()))
						.put("fansnum", String.valueOf(s.fans)).put("idolnum", String.valueOf(s.idols))
						.put("fansgrow", String.valueOf(before == null ? 0 : s.fans - before.fans))
						.put("idolgrow", String.valueOf(before == null ? 0 : s.idols - before.idols))
						.put("timestamp", String.valueOf(d.getTimeInMillis() / 1000))
						.put("shortDate", new SimpleDateFormat("MM.dd").format(d.getTime()));
				if (!week)
					row.put("hour", String.format("%02d", h));
				rows.put(row);
				before = s;
			}
		}
		c.json(rows);
	}

	/** The account's history with its counts of now recorded. */
	private List<Sample> now(String type, String account, int fans, int idols) {
		add(type, account, System.currentTimeMillis(), fans, idols);
		return history.get(type + ":" + account);
	}

	/** The last sample at or before the time, or null. */
	private static Sample at(List<Sample> list, long time) {
		Sample found = null;
		for (Sample s : list)
			if (s.time <= time)
				found = s;
		return found;
	}

	/** The last hour of a day that is over (23), or of today the hour it is now. */
	private static int lastHour(int daysBack) {
		return daysBack > 0 ? 23 : Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	private static Calendar midnight(int days) {
		Calendar d = Calendar.getInstance();
		d.set(Calendar.HOUR_OF_DAY, 0);
		d.set(Calendar.MINUTE, 0);
		d.set(Calendar.SECOND, 0);
		d.set(Calendar.MILLISECOND, 0);
		d.add(Calendar.DAY_OF_MONTH, days);
		return d;
	}
}
