// Replacement for the unread counts of the Sina and Tencent APIs: for each account, how many new
// posts of the home timeline, mentions, comments and private messages wait unread. Sina's
// remind/unread_count.json reads them and remind/set_count.json clears one kind; Tencent's
// info/update reads them (op=0) or reads and clears one kind (op=1).
package stubserver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class Remind {

	/** What waits unread for one account. */
	public static final class Counts {
		public int home, mentions, comments, privates;
	}

	private final Map<String, Counts> counts = new HashMap<>();

	/** The counts of the account (the app's account: a Sina uid, a Tencent name). */
	public synchronized Counts of(String account) {
		return counts.computeIfAbsent(account, a -> new Counts());
	}

	/** GET rm.api.weibo.com/2/remind/unread_count.json */
	synchronized void sinaUnreadCount(Call c, String me) throws Exception {
		Counts n = of(me);
		c.json(new JSONObject().put("status", n.home).put("follower", 0).put("cmt", n.comments).put("dm", n.privates)
				.put("mention_status", n.mentions).put("mention_cmt", 0).put("group", 0).put("notice", 0)
				.put("invite", 0).put("badge", 0).put("photo", 0));
	}

	/** POST rm.api.weibo.com/2/remind/set_count.json: type status, cmt, dm or mention_status. */
	synchronized void sinaSetCount(Call c, String me) throws Exception {
		Counts n = of(me);
		switch (c.p("type")) {
		case "status":
			n.home = 0;
			break;
		case "cmt":
			n.comments = 0;
			break;
		case "dm":
			n.privates = 0;
			break;
		case "mention_status":
			n.mentions = 0;
			break;
		default:
			c.reply(400, "application/json; charset=utf-8", "{\"error\":\"invalid type\",\"error_code\":10008}");
			return;
		}
		c.json(new JSONObject().put("result", true));
	}

	/** GET open.t.qq.com/api/info/update: op 1 clears the type (5 home, 6 mentions, 7 private) after reading. */
	synchronized void tencentUpdate(Call c, String me) throws Exception {
		Counts n = of(me);
		JSONObject data = new JSONObject().put("home", n.home).put("private", n.privates).put("fans", 0)
				.put("mentions", n.mentions).put("create", 0);
		if ("1".equals(c.p("op")))
			switch (c.p("type")) {
			case "5":
				n.home = 0;
				break;
			case "6":
				n.mentions = 0;
				break;
			case "7":
				n.privates = 0;
				break;
			}
		c.json(Tencent.envelope(0, 0, "ok", data));
	}
}
