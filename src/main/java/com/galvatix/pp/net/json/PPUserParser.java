/*
 * Turns a JSON string of bound accounts, grouped under provider keys, into PPUser objects. An
 * instance holds the JSON text, given to the constructor or to setJson, and parse walks the
 * tencent, sina, sohu, 163 and renren arrays in that order, appending one user per element to the
 * caller's list. Each user is tagged with a type code: tencent 2, sina 1, 163 3, sohu 4, renren 5.
 * getAllBindUserByType is a static, stricter path that reads one provider array, chosen by that
 * same code, and lets JSON errors reach the caller.
 */
package com.galvatix.pp.net.json;

import com.bean.PPUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPUserParser {
	public static final String TAG = "PPUserJson";
	/**
	 * The text parse reads; null or empty yields no new users.
	 */
	private String json;
	private String type;

	public PPUserParser() {

	}

	public PPUserParser(String json, String type) {
		this.json = json;
		this.type = type;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Appends to weiUsers, or to a new list if it is null, and returns that same list. Any
	 * JSONException is caught and printed, so the result then holds only the users added before
	 * the failure: entries from earlier providers survive a malformed later one, but the rest are
	 * lost.
	 */
	public List<PPUser> parse(List<PPUser> weiUsers) {
		if (weiUsers == null)
			weiUsers = new ArrayList<PPUser>();
		try {
			// Returning early keeps null or empty text from failing in the JSONObject constructor.
			if (json == null || json.equals(""))
				return weiUsers;
			JSONObject obj = new JSONObject(json);

			if (obj.has("tencent")) {
				JSONArray tencent;
				if ((tencent = obj.getJSONArray("tencent")) != null) {
					int tencentLength = tencent.length();
					for (int i = 0; i < tencentLength; i++) {
						// Each element first takes account, nick and head from its bind_* fields;
						// a bind_extra object, when present, overrides them.
						JSONObject t = tencent.getJSONObject(i);
						PPUser tUser = new PPUser();
						tUser.setAccount(t.getString("bind_username"));
						tUser.setNick(t.getString("bind_nickname"));
						String headUrl = t.getString("bind_head");
						if (headUrl.length() > 5 && !headUrl.contains("/50"))
							headUrl += "/50";
						tUser.setHeadUrl(headUrl);
						// A bind_extra equal to the text "false" means there is no extra profile;
						// any other value is read as a nested object, and if that read fails the
						// whole parse stops.
						if (t.has("bind_extra")
								&& !t.getString("bind_extra").equals("false")) {
							JSONObject extra = t.getJSONObject("bind_extra");
							tUser.setAccount(extra.getString("name"));
							tUser.setHeadUrl(t.getString("bind_head"));
							if (extra.has("domain"))
								tUser.setDomain(extra.getString("domain"));
							tUser.setNick(extra.getString("nick"));
							String sex = "";
							// sex 1 gives 男 and 2 gives 女; 0 and any other number leave the empty
							// string.
							switch (extra.getInt("sex")) {
							case 1:
								sex = "男";
								break;
							case 2:
								sex = "女";
								break;
							case 0:
								break;
							}
							tUser.setSex(sex);

							tUser.setType(2);
							// The extra record's head replaces both earlier head values under the
							// same "/50" rule, so the outer bind_head survives only when there is
							// no bind_extra.
							headUrl = extra.getString("head");
							if (headUrl.length() > 5 && !headUrl.contains("/50"))
								headUrl += "/50";
							tUser.setHeadUrl(headUrl);

							if (extra.has("email"))
								tUser.setEmail(extra.getString("email"));
							tUser.setCity_code(extra.getString("city_code"));
							// Keys read without a has() check, such as fansnum, isent, isvip and
							// tweetnum, are required; a missing one throws and stops the parse,
							// while ismyblack, ismyfans and ismyidol are simply left unset when
							// absent.
							tUser.setFanNum(extra.getInt("fansnum"));
							tUser.setIdolNum(extra.getInt("idolnum"));
							tUser.setIntroduction(extra
									.getString("introduction"));
							tUser.setIsent(extra.getInt("isent") == 1);
							if (extra.has("ismyblack"))
								tUser.setMyBlack(extra.getInt("ismyblack") == 1);
							if (extra.has("ismyfans"))
								tUser.setMyfans(extra.getInt("ismyfans") == 1);
							if (extra.has("ismyidol"))
								tUser.setMyidol(extra.getInt("ismyidol") == 1);
							tUser.setVip(extra.getInt("isvip") == 1);
							tUser.setCity_code(extra.getString("location"));
							tUser.setTweetNum(extra.getInt("tweetnum"));
							tUser.setVerifyInfo(extra.getString("verifyinfo"));
						}
						// bid and both token fields are optional and come from the outer record,
						// never from bind_extra.
						if (t.has("bid"))
							tUser.setBid(t.getString("bid"));
						if (t.has("bind_access_token"))
							tUser.setToken(t.getString("bind_access_token"));
						if (t.has("bind_token_secret"))
							tUser.setToken_secret(t
									.getString("bind_token_secret"));
						// Tencent entries are flagged as bound even without bind_extra; the other
						// providers set this flag only inside their extra block.
						tUser.setIs_bind_pp(true);
						weiUsers.add(tUser);
					}
				}
			}

			if (obj.has("sina")) {
				JSONArray sina;
				if ((sina = obj.getJSONArray("sina")) != null) {
					int sinaLength = sina.length();
					for (int i = 0; i < sinaLength; i++) {
						JSONObject t = sina.getJSONObject(i);
						PPUser sUser = new PPUser();
						sUser.setAccount(t.getString("bind_username"));
						sUser.setNick(t.getString("bind_nickname"));
						sUser.setHeadUrl(t.getString("bind_head"));
						if (t.has("bind_extra")
								&& !t.getString("bind_extra").equals("false")) {
							JSONObject extra = t.getJSONObject("bind_extra");
							// The account becomes the extra id, and the nick falls back to name
							// when nick is absent.
							sUser.setAccount(extra.getString("id"));
							if (extra.has("nick"))
								sUser.setNick(extra.getString("nick"));
							else
								sUser.setNick(extra.getString("name"));
							// Here domain is required, unlike the sohu, 163 and renren blocks,
							// which check for it.
							sUser.setDomain(extra.getString("domain"));
							sUser.setType(1);
							// The head comes from the extra object's own bind_head key and, unlike
							// tencent, gets no "/50" suffix.
							sUser.setHeadUrl(extra.getString("bind_head"));
							sUser.setSex("");
							sUser.setIs_bind_pp(true);
							sUser.setIntroduction(extra
									.getString("description"));
							sUser.setFanNum(extra.getInt("fansnum"));
							sUser.setIdolNum(extra.getInt("idolnum"));
							sUser.setEmail(extra.getString("email"));
							sUser.setTweetNum(extra.getInt("tweetnum"));
							if (extra.has("issent"))
								sUser.setIsent(extra.getInt("issent") == 1);
							if (extra.has("isvip"))
								sUser.setVip(extra.getInt("isvip") == 1);
						}
						if (t.has("bid"))
							sUser.setBid(t.getString("bid"));
						if (t.has("bind_access_token"))
							sUser.setToken(t.getString("bind_access_token"));
						if (t.has("bind_token_secret"))
							sUser.setToken_secret(t
									.getString("bind_token_secret"));
						weiUsers.add(sUser);
					}
				}
			}

			// The sohu, 163 and renren blocks share one layout and differ only in key and type
			// code (4, 3, 5); their account and nick stay as read from the outer record.
			if (obj.has("sohu")) {
				JSONArray sina;
				if ((sina = obj.getJSONArray("sohu")) != null) {
					int sinaLength = sina.length();
					for (int i = 0; i < sinaLength; i++) {
						JSONObject t = sina.getJSONObject(i);
						PPUser sUser = new PPUser();
						sUser.setAccount(t.getString("bind_username"));
						sUser.setNick(t.getString("bind_nickname"));
						sUser.setHeadUrl(t.getString("bind_head"));
						if (t.has("bind_extra")
								&& !t.getString("bind_extra").equals("false")) {
							JSONObject extra = t.getJSONObject("bind_extra");

							if (extra.has("domain"))
								sUser.setDomain(extra.getString("domain"));

							sUser.setType(4);
							sUser.setHeadUrl(extra.getString("bind_head"));
							sUser.setSex("");
							sUser.setIs_bind_pp(true);
							sUser.setIntroduction(extra
									.getString("description"));
							sUser.setFanNum(extra.getInt("fansnum"));
							sUser.setIdolNum(extra.getInt("idolnum"));
							sUser.setEmail(extra.getString("email"));
							sUser.setTweetNum(extra.getInt("tweetnum"));
							if (extra.has("issent"))
								sUser.setIsent(extra.getInt("issent") == 1);
							if (extra.has("isvip"))
								sUser.setVip(extra.getInt("isvip") == 1);
						}
						if (t.has("bid"))
							sUser.setBid(t.getString("bid"));
						if (t.has("bind_access_token"))
							sUser.setToken(t.getString("bind_access_token"));
						if (t.has("bind_token_secret"))
							sUser.setToken_secret(t
									.getString("bind_token_secret"));
						weiUsers.add(sUser);
					}
				}
			}

			// Same layout as the sohu block, with type code 3.
			if (obj.has("163")) {
				JSONArray sina;
				if ((sina = obj.getJSONArray("163")) != null) {
					int sinaLength = sina.length();
					for (int i = 0; i < sinaLength; i++) {
						JSONObject t = sina.getJSONObject(i);
						PPUser sUser = new PPUser();
						sUser.setAccount(t.getString("bind_username"));
						sUser.setNick(t.getString("bind_nickname"));
						sUser.setHeadUrl(t.getString("bind_head"));
						if (t.has("bind_extra")
								&& !t.getString("bind_extra").equals("false")) {
							JSONObject extra = t.getJSONObject("bind_extra");

							if (extra.has("domain"))
								sUser.setDomain(extra.getString("domain"));

							sUser.setType(3);
							sUser.setHeadUrl(extra.getString("bind_head"));
							sUser.setSex("");
							sUser.setIs_bind_pp(true);
							sUser.setIntroduction(extra
									.getString("description"));
							sUser.setFanNum(extra.getInt("fansnum"));
							sUser.setIdolNum(extra.getInt("idolnum"));
							sUser.setEmail(extra.getString("email"));
							sUser.setTweetNum(extra.getInt("tweetnum"));
							if (extra.has("issent"))
								sUser.setIsent(extra.getInt("issent") == 1);
							if (extra.has("isvip"))
								sUser.setVip(extra.getInt("isvip") == 1);
						}
						if (t.has("bid"))
							sUser.setBid(t.getString("bid"));
						if (t.has("bind_access_token"))
							sUser.setToken(t.getString("bind_access_token"));
						if (t.has("bind_token_secret"))
							sUser.setToken_secret(t
									.getString("bind_token_secret"));
						weiUsers.add(sUser);
					}
				}
			}

			// Same layout as the sohu block, with type code 5.
			if (obj.has("renren")) {
				JSONArray sina;
				if ((sina = obj.getJSONArray("renren")) != null) {
					int sinaLength = sina.length();
					for (int i = 0; i < sinaLength; i++) {
						JSONObject t = sina.getJSONObject(i);
						PPUser sUser = new PPUser();
						sUser.setAccount(t.getString("bind_username"));
						sUser.setNick(t.getString("bind_nickname"));
						sUser.setHeadUrl(t.getString("bind_head"));
						if (t.has("bind_extra")
								&& !t.getString("bind_extra").equals("false")) {
							JSONObject extra = t.getJSONObject("bind_extra");

							if (extra.has("domain"))
								sUser.setDomain(extra.getString("domain"));

							sUser.setType(5);
							sUser.setHeadUrl(extra.getString("bind_head"));
							sUser.setSex("");
							sUser.setIs_bind_pp(true);
							sUser.setIntroduction(extra
									.getString("description"));
							sUser.setFanNum(extra.getInt("fansnum"));
							sUser.setIdolNum(extra.getInt("idolnum"));
							sUser.setEmail(extra.getString("email"));
							sUser.setTweetNum(extra.getInt("tweetnum"));
							if (extra.has("issent"))
								sUser.setIsent(extra.getInt("issent") == 1);
							if (extra.has("isvip"))
								sUser.setVip(extra.getInt("isvip") == 1);
						}
						if (t.has("bid"))
							sUser.setBid(t.getString("bid"));
						if (t.has("bind_access_token"))
							sUser.setToken(t.getString("bind_access_token"));
						if (t.has("bind_token_secret"))
							sUser.setToken_secret(t
									.getString("bind_token_secret"));
						weiUsers.add(sUser);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return weiUsers;
	}

	/**
	 * Builds users for one provider, picked by the codes parse assigns: 1 sina, 2 tencent, 3 163,
	 * 4 sohu. Unlike parse, bid and both token fields are required, and every JSONException
	 * reaches the caller, so one bad element fails the whole call.
	 */
	public static List<PPUser> getAllBindUserByType(String data, int type)
			throws JSONException {
		List<PPUser> users = new ArrayList<PPUser>();
		JSONObject json = new JSONObject(data);
		JSONArray array = null;
		switch (type) {
		case 1:
			array = json.getJSONArray("sina");
			break;
		case 2:
			array = json.getJSONArray("tencent");
			break;
		case 3:
			array = json.getJSONArray("163");
			break;
		case 4:
			array = json.getJSONArray("sohu");
			break;
		}
		int slen = array.length();
		for (int i = 0; i < slen; i++) {
			JSONObject e = array.getJSONObject(i);
			PPUser user = new PPUser();
			user.setBid(e.getString("bid"));
			user.setAccount(e.getString("bind_username"));
			user.setNick(e.getString("bind_nickname"));
			String headUrl;
			// Only sina heads are kept as given; the other providers get the same "/50" rule parse
			// applies to tencent.
			if (type == 1) {
				headUrl = e.getString("bind_head");
			} else {
				headUrl = e.getString("bind_head");
				if (headUrl.length() > 5 && !headUrl.contains("/50"))
					headUrl += "/50";
			}
			user.setHeadUrl(headUrl);
			user.setType(type);

			user.setToken(e.getString("bind_access_token"));
			user.setToken_secret(e.getString("bind_token_secret"));
			users.add(user);
		}
		return users;
	}
}
