// The PP backend's calls on a member's weibo accounts and custom post sources (api/index.php,
// mod=member): unbind an account; add (custombind) and delete (customunbind) an app key of the
// member's own; store a token authorized with one (customtoken); and switch the key an account
// sends with (customswitch, appid 0: the built-in key). Part of PPBackend, which hands it the
// member of the session.
package stubserver;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

final class PPAccounts {

	private PPAccounts() {
	}

	static void handle(PPBackend pp, Call c, PPBackend.Member m, String route) throws Exception {
		if (!route.startsWith("/api/index.php member/"))
			return;
		switch (c.p("action")) {
		case "unbind": {
			List<String> ids = Arrays.asList(c.p("ids").split(","));
			boolean gone = m.binds.removeIf(b -> b.type.equals(c.p("type")) && ids.contains(String.valueOf(b.bid)));
			c.json(gone ? new JSONObject().put("error", false) : error(true, "该账号未绑定"));
			return;
		}
		case "custombind": {
			if (c.p("appname").trim().isEmpty() || c.p("appkey").trim().isEmpty() || c.p("appsecret").trim().isEmpty()) {
				c.json(error(true, "信息不能为空"));
				return;
			}
			for (PPBackend.CustomKey k : m.customKeys)
				if (k.type.equals(c.p("type")) && k.appkey.equals(c.p("appkey"))) {
					c.json(error(true, "该来源已经添加"));
					return;
				}
			PPBackend.CustomKey k = pp.addCustomKey(m, c.p("type"), c.p("appname"), c.p("appkey"), c.p("appsecret"),
					c.p("bindurl"));
			c.json(new JSONObject().put("error", false).put("appid", k.appid));
			return;
		}
		case "customunbind": {
			PPBackend.CustomKey k = key(m, c.p("appid"));
			if (k == null) {
				c.json(error(true, "来源不存在"));
				return;
			}
			m.customKeys.remove(k);
			for (PPBackend.Bind t : k.tokens)
				for (PPBackend.Bind b : m.binds)
					if (b.customBid == t.bid)
						b.customBid = 0;
			c.json(new JSONObject().put("error", false));
			return;
		}
		case "customtoken": {
			PPBackend.CustomKey key = null;
			for (PPBackend.CustomKey k : m.customKeys)
				if (k.type.equals(c.p("type")) && k.appkey.equals(c.p("appkey")) && k.appsecret.equals(c.p("appsecret")))
					key = k;
			PPBackend.Bind bind = bind(m, c.p("type"), c.p("openuid"));
			String owner = c.p("type").equals("sina") ? StubServer.sina.accountOfToken(c.p("token"))
					: StubServer.tencent.accountOfToken(c.p("token"));
			if (key == null || bind == null || !owner.equals(c.p("openuid"))) {
				c.json(error("true", "授权信息无效"));
				return;
			}
			key.tokens.removeIf(t -> t.account.equals(bind.account));
			// stored, not yet in use: the account keeps the key it sends with until a switch
			int using = bind.customBid;
			PPBackend.Bind token = pp.addCustomToken(m, key, bind.account, c.p("token"), c.p("tokensecret"));
			bind.customBid = using;
			// the app sends a Sina token's seconds left; kept as the time it ends
			long expires = c.p("expires").matches("\\d{1,18}") ? Long.parseLong(c.p("expires")) : 0;
			token.expires = expires > 0 && expires < 1000000000L ? System.currentTimeMillis() / 1000 + expires : expires;
			c.json(new JSONObject().put("error", "false").put("bindinfo", new JSONObject().put("bid", token.bid)));
			return;
		}
		case "customswitch": {
			PPBackend.Bind bind = bind(m, c.p("type"), c.p("account"));
			if (bind == null) {
				c.json(error(1, "该账号未绑定"));
				return;
			}
			if (c.p("appid").equals("0")) {
				bind.customBid = 0;
				c.json(new JSONObject().put("error", "false"));
				return;
			}
			PPBackend.CustomKey k = key(m, c.p("appid"));
			for (PPBackend.Bind t : k == null ? List.<PPBackend.Bind>of() : k.tokens)
				if (String.valueOf(t.bid).equals(c.p("bid")) && t.account.equals(bind.account)) {
					bind.customBid = t.bid;
					c.json(new JSONObject().put("error", "false"));
					return;
				}
			// no such token (any more): the app takes 2 as an expired authorization
			c.json(error(2, "授权已过期"));
			return;
		}
		}
	}

	private static PPBackend.CustomKey key(PPBackend.Member m, String appid) {
		for (PPBackend.CustomKey k : m.customKeys)
			if (String.valueOf(k.appid).equals(appid))
				return k;
		return null;
	}

	private static PPBackend.Bind bind(PPBackend.Member m, String type, String account) {
		for (PPBackend.Bind b : m.binds)
			if (b.type.equals(type) && b.account.equals(account))
				return b;
		return null;
	}

	private static JSONObject error(Object error, String msg) throws Exception {
		return new JSONObject().put("error", error).put("msg", msg);
	}
}
