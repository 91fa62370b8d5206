/*
 * Turns JSON account payloads from two sources into PPUser beans, and an integer type picks the
 * source: 1 reads keys such as "id", "screen_name" and "gender", and 2 reads keys such as "name",
 * "nick" and "sex". The json and type fields come from the constructor or the setters, and
 * getAccount, getUser and parse read them. getWeiUserFromTencent ignores both fields and uses its
 * own argument. Every method catches JSONException, prints it and returns what it had built, so
 * callers get null, a partly filled user or a partly filled list instead of an exception.
 */
package com.galvatix.pp.net.json;

import com.bean.PPUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiUserParser {
	public final static String TAG = "WeiboUserJson";
	/**
	 * The raw response text read by getAccount, getUser and parse.
	 */
	private String json;
	/**
	 * Selects the source. getUser treats any value other than 1 like 2, while getAccount acts only
	 * on 2.
	 */
	private int type;

	public WeiUserParser() {
	}

	public WeiUserParser(String json, int type) {
		this.json = json;
		this.type = type;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns the "name" inside "data" only when type is 2 and the top-level "ret" is 0. Any other
	 * type, a nonzero or missing ret, or malformed JSON gives null.
	 */
	public String getAccount() {
		String account = null;
		if (2 == type) {
			JSONObject jObj = null;
			try {
				jObj = new JSONObject(json);
				String name = null;
				if (isCorrectData(jObj)) {
					name = jObj.getJSONObject("data").getString("name");
				}
				account = name;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return account;
	}

	/**
	 * Builds a type-2 user from the "data" object of the json argument. Only "email" and "openid"
	 * may be absent. The first other missing key stops filling, and the user comes back filled up
	 * to that point. Null is returned only when the text fails to parse or has no "data", because
	 * both happen before the bean exists.
	 */
	public PPUser getWeiUserFromTencent(String json) {
		PPUser vb = null;
		try {
			JSONObject data = new JSONObject(json).getJSONObject("data");
			vb = new PPUser();
			if (data.has("email")) {
				vb.setEmail(data.getString("email"));
			}
			vb.setFanNum(data.getInt("fansnum"));
			String headUrl = data.getString("head");
			// Appends the size suffix to the avatar. A head of "abc123" becomes "abc123/50". A
			// head that already contains "/50", or has five characters or fewer such as "", is
			// stored unchanged.
			if (headUrl.length() > 5 && !headUrl.contains("/50")) {
				vb.setHeadUrl(headUrl + "/50");
			} else {
				vb.setHeadUrl(headUrl);
			}
			if (data.has("openid")) {
				vb.setBid(data.getString("openid"));
			}
			vb.setIdolNum(data.getInt("idolnum"));
			vb.setIntroduction(data.getString("introduction"));
			vb.setIsent(data.getInt("isent") == 1);
			vb.setVip(data.getInt("isvip") == 1);
			vb.setLocation(data.getString("location"));
			vb.setAccount(data.getString("name"));
			vb.setNick(data.getString("nick"));
			vb.setProvince_code(data.getString("province_code"));
			vb.setCity_code(data.getString("city_code"));
			// Every user parsed here is flagged as bound.
			vb.setIs_bind_pp(true);
			// Codes 1 and 2 map to their two labels. Any other code, including 0, leaves an empty
			// string, unlike getUser, which gives 0 the third label.
			int sex = data.getInt("sex");
			String sexStr = "";
			switch (sex) {
			case 1:
				sexStr = "男";
				break;
			case 2:
				sexStr = "女";
				break;
			default:
				break;
			}
			vb.setSex(sexStr);
			vb.setTweetNum(data.getInt("tweetnum"));
			vb.setVerifyInfo(data.getString("verifyinfo"));
			vb.setType(2);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vb;
	}

	/**
	 * Reads the "info" object and fills it by type. Type 1 uses id, screen_name and gender keys
	 * with booleans; any other type uses name, nick and sex keys with 0/1 integers. The bean and
	 * its type are set before the try, so a JSON failure still returns a non-null user holding the
	 * fields read so far.
	 */
	public PPUser getUser() {
		PPUser vb = new PPUser();
		vb.setType(type);
		try {
			JSONObject info = new JSONObject(json).getJSONObject("info");
			vb.setLocation(info.getString("location"));
			vb.setDomain(info.getString("domain"));
			if (vb.getType() == 1) {
				// The numeric "id" is stored as text, so 1234567890 becomes "1234567890". The URL
				// line below then appends this text to a fixed base.
				vb.setAccount(String.valueOf(info.getLong("id")));
				vb.setIntroduction(info.getString("description"));
				vb.setFanNum(info.getInt("followers_count"));
				vb.setIdolNum(info.getInt("friends_count"));
				// "follow_me" may be absent and then reads as false, whereas a missing "following"
				// throws and ends filling.
				vb.setMyfans(info.optBoolean("follow_me"));
				vb.setMyidol(info.getBoolean("following"));
				vb.setUrl("http://weibo.com/" + vb.getAccount());
				String sex = info.getString("gender");
				// "m" and "f" get their labels; any other value, including an empty one, gets the
				// third label.
				if ("m".equals(sex)) {
					vb.setSex("男");
				} else if ("f".equals(sex)) {
					vb.setSex("女");
				} else
					vb.setSex("未知");
				vb.setTweetNum(info.getInt("statuses_count"));
				vb.setVip(info.getBoolean("verified"));
				vb.setNick(info.getString("screen_name"));
			} else {
				vb.setAccount(info.getString("name"));
				vb.setFanNum(info.getInt("fansnum"));
				vb.setIdolNum(info.getInt("idolnum"));
				vb.setIntroduction(info.getString("introduction"));
				// ismyfans counts any nonzero value as true, while ismyidol needs exactly 1, so a
				// value of 2 sets the first flag but not the second.
				vb.setMyfans(info.getInt("ismyfans") != 0);
				vb.setMyidol(info.getInt("ismyidol") == 1);
				vb.setUrl("http://t.qq.com/" + vb.getAccount());
				int sex = info.getInt("sex");
				// unknown codes leave the sex untouched
				switch (sex) {
				case 0:
					vb.setSex("未知");
					break;
				case 1:
					vb.setSex("男");
					break;
				case 2:
					vb.setSex("女");
					break;
				default:
					break;
				}
				vb.setTweetNum(info.getInt("tweetnum"));
				vb.setVip(info.getInt("isvip") != 0);
				vb.setNick(info.getString("nick"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vb;
	}

	/**
	 * Appends users from the "tencent" array, then the "sina" array, to vbs, and makes a new list
	 * when vbs is null, so callers must use the returned list. Both arrays must exist before
	 * either loop runs. A JSONException anywhere stops parsing: users already added stay, and the
	 * one in progress is dropped.
	 */
	public List<PPUser> parse(List<PPUser> vbs) {
		if (vbs == null) {
			vbs = new ArrayList<PPUser>();
		}
		try {
			JSONObject jObj = new JSONObject(json);
			JSONArray tencent_json = jObj.getJSONArray("tencent");
			JSONArray sina_json = jObj.getJSONArray("sina");
			for (int i = 0; i < tencent_json.length(); i++) {
				JSONObject o = tencent_json.getJSONObject(i);
				// The profile lives in "bind_extra", while "bid" and the token pair below are read
				// from the outer entry o.
				JSONObject o_b = o.getJSONObject("bind_extra");
				PPUser vb = new PPUser();
				vb.setAccount(o_b.getString("name"));
				if (o_b.has("domain")) {
					vb.setDomain(o_b.getString("domain"));
				}
				vb.setNick(o_b.getString("nick"));
				int sex = o_b.getInt("sex");
				String sexStr = "";
				switch (sex) {
				case 1:
					sexStr = "男";
					break;
				case 2:
					sexStr = "女";
					break;
				default:
					break;
				}
				vb.setSex(sexStr);
				vb.setType(2);
				String headUrl = o_b.getString("head");
				if (headUrl.length() > 5 && !headUrl.contains("/50")) {
					vb.setHeadUrl(headUrl + "/50");
				} else {
					vb.setHeadUrl(headUrl);
				}
				if (o_b.has("email")) {
					vb.setEmail(o_b.getString("email"));
				}
				vb.setBid(o.getString("bid"));
				vb.setToken(o.getString("bind_access_token"));
				vb.setToken_secret(o.getString("bind_token_secret"));
				vb.setCity_code(o_b.getString("city_code"));
				vb.setFanNum(o_b.getInt("fansnum"));
				vb.setIdolNum(o_b.getInt("idolnum"));
				vb.setIntroduction(o_b.getString("introduction"));
				// "isent" is required here, while the three relationship flags after it are set
				// only when present, so otherwise the PPUser defaults stand.
				vb.setIsent(o_b.getInt("isent") == 1);
				if (o_b.has("ismyblack")) {
					vb.setMyBlack(o_b.getInt("ismyblack") == 1);
				}
				if (o_b.has("ismyfans")) {
					vb.setMyfans(o_b.getInt("ismyfans") == 1);
				}
				if (o_b.has("ismyidol")) {
					vb.setMyidol(o_b.getInt("ismyidol") == 1);
				}
				vb.setVip(o_b.getInt("isvip") == 1);
				vb.setLocation(o_b.getString("location"));
				vb.setTweetNum(o_b.getInt("tweetnum"));
				vb.setVerifyInfo(o_b.getString("verifyinfo"));
				vb.setIs_bind_pp(true);
				vbs.add(vb);
			}
			for (int i = 0; i < sina_json.length(); i++) {
				JSONObject o = sina_json.getJSONObject(i);
				JSONObject o_b = o.getJSONObject("bind_extra");
				PPUser vb = new PPUser();
				// Here "id" becomes the account and "name" becomes the nick, which is the reverse
				// of how "name" is used in the loop above. The avatar comes from "bind_head" with
				// no size suffix.
				vb.setAccount(o_b.getString("id"));
				vb.setNick(o_b.getString("name"));
				vb.setDomain(o_b.getString("domain"));
				vb.setType(1);
				vb.setHeadUrl(o_b.getString("bind_head"));
				vb.setSex("");
				vb.setBid(o.getString("bid"));
				vb.setIs_bind_pp(true);
				vb.setToken(o.getString("bind_access_token"));
				vb.setToken_secret(o.getString("bind_token_secret"));
				vb.setIntroduction(o_b.getString("description"));
				vb.setFanNum(o_b.getInt("fansnum"));
				vb.setIdolNum(o_b.getInt("idolnum"));
				vb.setEmail(o_b.getString("email"));
				vb.setTweetNum(o_b.getInt("tweetnum"));
				// This loop reads the key "issent", not "isent", and sets the flag only when the
				// key is present.
				if (o_b.has("issent")) {
					vb.setIsent(o_b.getInt("issent") == 1);
				}
				if (o_b.has("isvip")) {
					vb.setVip(o_b.getInt("isvip") == 1);
				}
				vbs.add(vb);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vbs;
	}

	/**
	 * True only when "ret" exists as an integer equal to 0. A missing or non-integer ret prints
	 * the exception and gives false.
	 */
	private boolean isCorrectData(JSONObject jObj) {
		boolean isCorrect = false;
		try {
			int ret = jObj.getInt("ret");

			if (ret == 0)
				isCorrect = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isCorrect;
	}

	/**
	 * True only for type 1; type 2 and any other value give false.
	 */
	public boolean isSinaUser() {
		if (1 == type)
			return true;
		else
			return false;
	}

}
