/*
 * Parses JSON status, comment, user and list responses into PPMessage and PPUser beans.
 * parseSingleMessage does the core work: the timeline, favorites, nearby and hot-list parsers run
 * it on each element, and the comment parsers use it for the commented status. All methods share
 * one static date formatter and one tag pattern; the formatter's zone is set to GMT before each
 * parse. List parsers return pagination data in Object arrays whose layout differs per method.
 * JSON and date failures are printed and leave partial results.
 */
package com.galvatix.pp.net.office.json;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.net.office.sina.WeiboException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class S_MessageParser {
	/**
	 * English-locale pattern of day name, month name, day, time, zone and year for "created_at"
	 * values. The single instance serves every static method.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);

	/**
	 * Strips markup from "source" values. The first alternative matches any opening or closing tag
	 * that starts with a letter, up to the first ">". The second needs "<V" plus letters and a
	 * following space. For `<a href="x">App</a>` it removes `<a href="x">` and then `</a>`,
	 * leaving "App".
	 */
	private static Pattern htmlTagPattern = Pattern
			.compile("(</?[a-zA-Z].*?>)|(<[V][a-zA-Z].*?>) ");

	/**
	 * Stores the numeric "id" as text in both bid and account. Unlike parseSingleUser, it returns
	 * null instead of a partial user when any key is missing or mistyped.
	 */
	public static PPUser getUserFromJson(JSONObject jObj) {
		PPUser vb = new PPUser();
		try {
			vb.setBid(String.valueOf(jObj.getLong("id")));
			vb.setAccount(String.valueOf(jObj.getLong("id")));
			vb.setNick(jObj.getString("screen_name"));
			vb.setProvince_code(jObj.getString("province"));
			vb.setCity_code(jObj.getString("city"));
			vb.setLocation(jObj.getString("location"));
			vb.setIntroduction(jObj.getString("description"));
			vb.setUrl(jObj.getString("url"));
			vb.setHeadUrl(jObj.getString("profile_image_url"));
			vb.setDomain(jObj.getString("domain"));
			String sex = jObj.getString("gender");
			if (sex.equals("m")) {
				vb.setSex("男");
			} else if (sex.equals("f")) {
				vb.setSex("女");
			} else {
				vb.setSex("未知");
			}
			vb.setFanNum(jObj.getInt("followers_count"));
			vb.setIdolNum(jObj.getInt("friends_count"));
			vb.setTweetNum(jObj.getInt("statuses_count"));
			vb.setMyidol(jObj.getBoolean("following"));
			vb.setVip(jObj.getBoolean("verified"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return vb;
	}

	/**
	 * Reads the "comments" array into type-6 messages, each holding its author and, when present,
	 * the commented status. WeiboException is thrown when "comments" is absent. A JSON or date
	 * failure stops the loop and returns the comments already added.
	 */
	public static List<PPMessage> parseComments(String json)
			throws WeiboException {
		List<PPMessage> vbs = new ArrayList<PPMessage>();
		try {
			JSONObject jObj = new JSONObject(json);
			if (jObj.has("comments")) {
				JSONArray comments = jObj.getJSONArray("comments");
				for (int i = 0; i < comments.length(); i++) {
					JSONObject comm = comments.getJSONObject(i);
					PPMessage sb = new PPMessage();
					sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
					sb.setType(6);
					sb.setTimestamp(sdf.parse(comm.getString("created_at"))
							.getTime());
					sb.setId(comm.getLong("id"));
					sb.setText(comm.getString("text"));
					String f = comm.getString("source");
					// The matcher scans the original string while f is rebuilt, so removals do not
					// shift match positions. Each replace also drops any later identical copies of
					// that tag.
					Matcher m = htmlTagPattern.matcher(f);
					while (m.find()) {
						f = f.replace(m.group(), "");
					}
					sb.setFrom(f);
					JSONObject user = comm.getJSONObject("user");
					PPUser vb = parseSingleUser(user);
					sb.setUser(vb);
					// The commented status is parsed with type 7, so if it is itself a repost, its
					// type becomes 7 instead of 2.
					if (comm.has("status")) {
						JSONObject status = comm.getJSONObject("status");
						sb.setSource(parseSingleMessage(status.toString(), 7));
					}
					vbs.add(sb);
				}
			} else {
				throw new WeiboException("result data is incorrect");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return vbs;
	}

	/**
	 * Works like parseComments but leaves the message type unset and returns {list, Boolean
	 * hasNext}. hasNext is true only when "next_cursor" is present and nonzero.
	 */
	public static Object[] parseCommentsOfMessage(String json,
			boolean fromMessage) throws WeiboException {
		List<PPMessage> vbs = new ArrayList<PPMessage>();
		Boolean hasNext = false;
		try {
			JSONObject jObj = new JSONObject(json);
			if (jObj.has("next_cursor")) {
				int next_cursor = jObj.getInt("next_cursor");
				hasNext = next_cursor != 0;
			}
			if (jObj.has("comments")) {
				JSONArray comments = jObj.getJSONArray("comments");
				int j = 0;
				// With fromMessage false the first element is skipped, so a three-element array
				// yields two messages, and a one-element array yields none.
				if (fromMessage)
					j = 0;
				else
					j = 1;
				for (int i = j; i < comments.length(); i++) {
					JSONObject comm = comments.getJSONObject(i);
					PPMessage sb = new PPMessage();
					sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
					sb.setTimestamp(sdf.parse(comm.getString("created_at"))
							.getTime());
					sb.setId(comm.getLong("id"));
					sb.setText(comm.getString("text"));
					String f = comm.getString("source");
					Matcher m = htmlTagPattern.matcher(f);
					while (m.find()) {
						f = f.replace(m.group(), "");
					}
					sb.setFrom(f);
					JSONObject user = comm.getJSONObject("user");
					PPUser vb = parseSingleUser(user);
					sb.setUser(vb);
					if (comm.has("status")) {
						JSONObject status = comm.getJSONObject("status");
						sb.setSource(parseSingleMessage(status.toString(), 7));
					}
					vbs.add(sb);
				}
			} else {
				throw new WeiboException("result data is incorrect");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return new Object[] { vbs, hasNext };
	}

	/**
	 * Uses the first key present among "statuses", "reposts" and "comments" and passes type 1, 2
	 * or 7. That type changes the result only for entries carrying "retweeted_status". Deleted
	 * entries come back null and are added as they are, unlike in the favorites, nearby and
	 * hot-list parsers.
	 */
	public static List<PPMessage> parseHomeTimeLine(String json)
			throws WeiboException {
		List<PPMessage> vbs = new ArrayList<PPMessage>();
		try {
			JSONObject jObj = new JSONObject(json);
			if (jObj.has("statuses")) {
				JSONArray ja = jObj.getJSONArray("statuses");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject o = ja.getJSONObject(i);
					PPMessage sb = parseSingleMessage(o.toString(), 1);
					vbs.add(sb);
				}
			} else if (jObj.has("reposts")) {
				JSONArray ja = jObj.getJSONArray("reposts");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject o = ja.getJSONObject(i);
					PPMessage sb = parseSingleMessage(o.toString(), 2);
					vbs.add(sb);
				}
			} else if (jObj.has("comments")) {
				JSONArray ja = jObj.getJSONArray("comments");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject o = ja.getJSONObject(i);
					PPMessage sb = parseSingleMessage(o.toString(), 7);
					vbs.add(sb);
				}
			} else {
				throw new WeiboException("result data is incorrect");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vbs;
	}

	/**
	 * Returns null when the object has "deleted". Otherwise the message is type 1, and becomes 2,
	 * or 7 when messageType is 7, only if "retweeted_status" is present. For example, messageType
	 * 2 with no retweet gives type 1. On a JSON or date failure it returns the partly filled
	 * message, not null.
	 */
	public static PPMessage parseSingleMessage(String json, int messageType) {
		PPMessage sb = new PPMessage();
		try {
			JSONObject jObj = new JSONObject(json);
			if (!jObj.has("deleted")) {
				String created_at = jObj.getString("created_at");
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				sb.setTimestamp(sdf.parse(created_at).getTime());
				sb.setId(jObj.getLong("id"));
				sb.setText(jObj.getString("text"));
				String f = jObj.getString("source");
				Matcher m = htmlTagPattern.matcher(f);
				while (m.find()) {
					f = f.replace(m.group(), "");
				}
				sb.setFrom(f);
				if (jObj.has("thumbnail_pic")) {
					sb.setImageUrl(jObj.getString("thumbnail_pic"));
				}
				if (jObj.has("original_pic")) {
					sb.setBigImageUrl(jObj.getString("original_pic"));
				}
				if (jObj.has("reposts_count")) {
					sb.setCount(jObj.getInt("reposts_count"));
				}
				if (jObj.has("comments_count")) {
					sb.setMcount(jObj.getInt("comments_count"));
				}
				JSONObject user = jObj.getJSONObject("user");
				PPUser vb = parseSingleUser(user);
				sb.setUser(vb);
				sb.setType(1);
				if (jObj.has("retweeted_status")) {
					JSONObject rs = jObj.getJSONObject("retweeted_status");
					PPMessage r = new PPMessage();
					// Relies on the GMT zone set earlier in this call.
					r.setTimestamp(sdf.parse(rs.getString("created_at"))
							.getTime());
					r.setId(rs.getLong("id"));
					r.setText(rs.getString("text"));
					// Missing counts read as 0 here instead of failing, and the has-checks below
					// set them again when present.
					r.setCount(rs.optInt("reposts_count"));
					r.setMcount(rs.optInt("comments_count"));

					// A missing source gives an empty string, which the loop leaves as it is.
					f = rs.optString("source");
					m = htmlTagPattern.matcher(f);
					while (m.find()) {
						f = f.replace(m.group(), "");
					}
					r.setFrom(f);
					if (rs.has("thumbnail_pic")) {
						r.setImageUrl(rs.getString("thumbnail_pic"));
					}
					if (rs.has("original_pic")) {
						r.setBigImageUrl(rs.getString("original_pic"));
					}
					if (rs.has("reposts_count")) {
						r.setCount(rs.getInt("reposts_count"));
					}
					if (rs.has("comments_count")) {
						r.setMcount(rs.getInt("comments_count"));
					}
					r.setUser(parseSingleUser(rs.getJSONObject("user")));
					sb.setSource(r);
					if (messageType != 7)
						sb.setType(2);
					else
						sb.setType(7);
				}
			} else {
				sb = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sb;
	}

	/**
	 * Parses message authors, reading "id" as a string and setting type 1. On a missing key it
	 * returns the user filled up to that point, never null.
	 */
	private static PPUser parseSingleUser(JSONObject user) {
		PPUser u = new PPUser();
		try {
			u.setAccount(user.getString("id"));
			u.setNick(user.getString("screen_name"));
			u.setProvince_code(user.getString("province"));
			u.setCity_code(user.getString("city"));
			u.setLocation(user.getString("location"));
			u.setIntroduction(user.getString("description"));
			u.setUrl(user.getString("url"));
			u.setHeadUrl(user.getString("profile_image_url"));
			u.setDomain(user.getString("domain"));
			u.setType(1);
			String sex = user.getString("gender");
			if (sex.equals("m")) {
				u.setSex("男");
			} else if (sex.equals("f")) {
				u.setSex("女");
			} else {
				u.setSex("未知");
			}
			u.setFanNum(user.getInt("followers_count"));
			u.setIdolNum(user.getInt("friends_count"));
			u.setTweetNum(user.getInt("statuses_count"));
			u.setMyidol(user.getBoolean("following"));
			u.setVip(user.getBoolean("verified"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return u;
	}

	/**
	 * Returns {list, hasNextPage, page, id}, where page is always 0 and id is always "0".
	 * hasNextPage is false only when "favorites" is empty. Each favorite's message sits under
	 * "status", and deleted ones are skipped.
	 */
	public static Object[] parseFavoritesData(String json) {
		boolean hasNextPage = true;
		List<PPMessage> vbs = new ArrayList<PPMessage>();
		String id = "0";
		long page = 0;
		try {
			JSONObject jObj = new JSONObject(json);
			JSONArray all = jObj.getJSONArray("favorites");
			if (all.length() > 0) {
				for (int i = 0; i < all.length(); i++) {
					PPMessage vb = parseSingleMessage(all.getJSONObject(i)
							.getJSONObject("status").toString(), 1);
					if (vb != null) {
						vbs.add(vb);
					}
				}
			} else {
				hasNextPage = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new Object[] { vbs, hasNextPage, page, id };
	}

	/**
	 * Returns {list, hasNext, id}, with id always empty. hasNext is false only when "statuses"
	 * exists and is empty, so a response without it gives an empty list with true.
	 */
	public static Object[] parseNearWeibo(String json) {
		List<PPMessage> vbs = new ArrayList<PPMessage>();
		boolean hasNext = true;
		String id = "";
		try {
			JSONObject jObj = new JSONObject(json);
			if (jObj.has("statuses")) {
				JSONArray ja = jObj.getJSONArray("statuses");
				if (ja.length() > 0) {
					for (int i = 0; i < ja.length(); i++) {
						PPMessage vb = parseSingleMessage(ja.getString(i), 1);
						if (vb != null) {
							vbs.add(vb);
						}
					}
				} else {
					hasNext = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new Object[] { vbs, hasNext, id };
	}

	/**
	 * Expects a top-level JSON array; hasNext is always false and num is always 0.
	 */
	public static Object[] parseHotForwardWeibo(String json) {
		List<PPMessage> vbs = new ArrayList<PPMessage>();
		boolean hasNext = false;
		int num = 0;
		try {
			JSONArray jArr = new JSONArray(json);
			for (int i = 0; i < jArr.length(); i++) {
				PPMessage vb = parseSingleMessage(jArr.getString(i), 1);
				if (vb != null) {
					vbs.add(vb);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new Object[] { vbs, hasNext, num };
	}
}
