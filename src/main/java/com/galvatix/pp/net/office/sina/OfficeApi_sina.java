/*
 * Adapts the app's OfficeApi operations to the Weibo open API, turning each call into one or more
 * HTTP requests and mapping the JSON replies onto the app's PPMessage, PPUser and analysis result
 * types. Every method builds a fresh WeiboParameters set, always starting with the caller's access
 * token, then sends it through the shared Weibo singleton and hands the raw response text to an S_
 * or PP parser. Read methods mostly wrap WeiboException in PPSinaException. Posting methods
 * instead catch every exception and report through a NetWorkBackMessage, whose reason may come
 * from checkOuth. Paging uses either page numbers or since_id/max_id, and some max_id pages drop
 * their first entry.
 */
package com.galvatix.pp.net.office.sina;

import android.content.Context;
import android.util.Log;

import com.bean.NetWorkBackMessage;
import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.activities.PPRecentTopicsActivity;
import com.galvatix.pp.activities.PPShortLinkAnalysisActivity;
import com.galvatix.pp.activities.PPShortLinkSourceAnalysisActivity;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.exception.PPException;
import com.galvatix.pp.net.exception.PPSinaException;
import com.galvatix.pp.net.json.PPIdolsParser;
import com.galvatix.pp.net.office.json.S_IdolsAndFansParser;
import com.galvatix.pp.net.office.json.S_MessageParser;
import com.galvatix.pp.net.office.json.S_TopicParser;
import com.galvatix.pp.net.office.json.S_UserParser;
import com.galvatix.pp.utils.ImageGetForHttp;
import com.galvatix.pp.utils.ImageUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficeApi_sina extends OfficeApi {

	/**
	 * Context used for requests by most methods; the methods that take their own Context parameter
	 * pass that one to the request instead (getUnread is an exception and still uses this field).
	 */
	private Context mContext;

	public OfficeApi_sina(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Turns an error body into a user-facing text by looking up a String field named "A" plus the
	 * error code on SinaErrorCodeExplan; for example error_code 20019 reads field A20019. If the
	 * body is valid JSON without error_code, an empty string is returned. If no field matches,
	 * defaultStr plus the error-code label and the code is returned. Any other failure, such as a
	 * body that is not JSON, returns defaultStr unchanged.
	 */
	@Override
	public String checkOuth(String str, String defaultStr) {
		String error_code = "";
		try {
			JSONObject json = new JSONObject(str);
			if (json.has("error_code")) {
				error_code = json.getString("error_code");
				// The value comes from a new SinaErrorCodeExplan instance, so the matching field
				// must be a String instance field that this class can access.
				Class<SinaErrorCodeExplan> classType = SinaErrorCodeExplan.class;
				Field fld = classType.getDeclaredField("A" + error_code);
				return (String) fld.get(new SinaErrorCodeExplan());
			} else {
				return "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			// error_code stays empty until the JSON read succeeds, so a missing field is reported
			// with the code only when one was actually read.
			if (!error_code.equals("")) {
				return defaultStr + "错误码:" + error_code;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return defaultStr;
	}

	/**
	 * Two requests are made: the last path segment of the link is turned into a numeric id, then
	 * that status is fetched and parsed. Returns null if the id lookup throws, and also returns
	 * null if the show request fails.
	 */
	@Override
	public PPMessage getPPMessageByUrl(PPUser loginUser, String url) {
		String mid;
		try {
			mid = getIDByMID(loginUser, url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", loginUser.getToken());
		params.add("id", mid);
		PPMessage ppmessage = null;
		try {
			String result = weibo.request(mContext,
					"https://api.weibo.com/2/statuses/show.json", params,
					"GET", weibo.getAccessToken());
			// The second argument to parseSingleMessage is passed through as 1; its meaning lies
			// in the parser.
			ppmessage = S_MessageParser.parseSingleMessage(result, 1);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return ppmessage;
	}

	/**
	 * Takes the text after the last "/" as a base62 mid and asks queryid.json to convert it to a
	 * numeric id. For example, ".../1234567/AbCdEf" sends mid "AbCdEf". Network and JSON failures
	 * reach the caller, which turns them into a null result.
	 */
	private String getIDByMID(PPUser loginUser, String url)
			throws WeiboException, JSONException {
		String id;
		String[] arr = url.split("/");
		if (arr.length < 1) {
			id = null;
		} else {
			String mid = arr[arr.length - 1];
			Weibo weibo = Weibo.getInstance();
			WeiboParameters params = new WeiboParameters();
			params.add("access_token", loginUser.getToken());
			params.add("isBase62", "1");
			params.add("type", "1");
			params.add("mid", mid);
			String back = weibo.request(mContext,
					"https://api.weibo.com/2/statuses/queryid.json", params,
					"GET", weibo.getAccessToken());
			id = new JSONObject(back).getString("id");
		}
		return id;
	}

	/**
	 * Loads 20 statuses of the user whose uid is given in mentionName. With pageFlag 0 it fetches
	 * page 1, and message may then be null. Otherwise it pages back from message's id with max_id.
	 * On a WeiboException the empty list built before the request is returned.
	 */
	@Override
	public List<PPMessage> getFriendHomeLine(PPUser loginUser, int pageFlag,
			PPMessage message, String mentionName, int pageCount) {
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", loginUser.getToken());
		params.add("count", "20");
		params.add("uid", mentionName);
		List<PPMessage> statusList = new ArrayList<PPMessage>();
		try {
			if (pageFlag == 0) {
				params.add("page", "1");
				String repose = weibo.request(mContext,
						"https://api.weibo.com/2/statuses/user_timeline.json",
						params, "GET", weibo.getAccessToken());
				Log.e("zzzzzzzzzzzzzzzzzzzzzz", "repose " + repose);
				statusList = S_MessageParser.parseHomeTimeLine(repose);
			} else {
				// No page number is sent here; paging relies on max_id alone.
				params.add("max_id", String.valueOf(message.getId()));
				String repose = weibo.request(mContext,
						"https://api.weibo.com/2/statuses/user_timeline.json",
						params, "GET", weibo.getAccessToken());
				Log.e("zzzzzzzzzzzzzzzzzzzzzz", "repose " + repose);
				List<PPMessage> tempList = S_MessageParser
						.parseHomeTimeLine(repose);
				// Drops the first entry of the max_id page, so a page of 20 parsed messages yields
				// 19. An empty page leaves statusList as the empty list created above.
				if (tempList.size() > 0) {
					// subList returns a view backed by tempList, not a separate list.
					statusList = tempList.subList(1, tempList.size());
				}
			}
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return statusList;
	}

	/**
	 * Appends every page of the user's followed accounts to the caller's list, 200 per request,
	 * starting at startIndex and following next_cursor until it is 0. A WeiboException on any page
	 * is rethrown as PPSinaException after earlier pages have already been added. A JSON error
	 * ends the loop quietly and keeps what was gathered so far.
	 */
	@Override
	public void getIdolsByOfficialApi(PPUser loginUser, List<PPUser> list,
			int startIndex) throws PPException {
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", loginUser.getToken());
		params.add("count", "200");
		params.add("uid", loginUser.getAccount());
		params.add("cursor", startIndex + "");

		boolean isHasNext = true;
		while (isHasNext) {
			try {
				String data = weibo.request(mContext,
						"https://api.weibo.com/2/friendships/friends.json",
						params, "GET", weibo.getAccessToken());
				list.addAll(PPIdolsParser.parseSinaIdols(data));
				// The old cursor is removed before the new one is added so the next request
				// carries only one cursor value.
				params.remove("cursor");
				// The next cursor is the next_cursor value the server returned for this page.
				params.add("cursor", new JSONObject(data).getInt("next_cursor") + "");
				JSONObject json = new JSONObject(data);
				if (json.getInt("next_cursor") == 0) {
					isHasNext = false;
				} else {
					continue;
				}
			} catch (WeiboException e) {
				e.printStackTrace();
				throw new PPSinaException(e);
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
	}

	/**
	 * mapLocation must hold at least two values, longitude at index 0 and latitude at index 1. A
	 * non-empty picpath sends the post to upload.json with a picture, otherwise update.json sends
	 * text only. Any exception, including a failed image download, yields success false. The
	 * reason then starts as the failure text and is replaced by checkOuth's reading of the
	 * exception message, which can be an empty string when that message is JSON without
	 * error_code.
	 */
	@Override
	public NetWorkBackMessage<Boolean> oAuthSendMessage(PPUser user,
			String appKey, String appSecret, String token, String token_secret,
			String msg, double[] mapLocation, String picpath, boolean isLocalUrl) {
		double lon = mapLocation[0];
		double lat = mapLocation[1];
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		// Unlike the other requests in this class, this method signs with an AccessToken built
		// from the passed token and appSecret rather than weibo.getAccessToken().
		AccessToken accessToken = new AccessToken(token, appSecret);
		params.add("access_token", token);
		params.add("status", msg);
		params.add("lat", lat + "");
		params.add("long", lon + "");
		NetWorkBackMessage<Boolean> nm = new NetWorkBackMessage<Boolean>();
		try {
			if (picpath != null && !picpath.equals("")) {
				if (isLocalUrl) {
					// For a local file, the path string itself is sent as the pic value.
					params.add("pic", picpath);
					weibo.request(mContext,
							"https://upload.api.weibo.com/2/statuses/upload.json",
							params, "POST", accessToken);
				} else {
					String pic_url;
					String prePicUrl = "http://attachments.example/data/attachment/weibo";
					// A remote path containing "http:" or "https:" is used as it is. Other paths are joined to
					// prePicUrl with exactly one slash, so "/a.jpg" and "a.jpg" both become
					// prePicUrl + "/a.jpg".
					if (picpath != null && (picpath.contains("http:") || picpath.contains("https:"))) {
						pic_url = picpath;
					} else if (picpath != null && picpath.startsWith("/")) {
						pic_url = prePicUrl + picpath;
					} else {
						pic_url = prePicUrl + "/" + picpath;
					}
					// A remote image is downloaded and resized first, and the pic value is the
					// string ImageUtil.resizeBitmapString returns.
					params.add(
							"pic",
							ImageUtil.resizeBitmapString(
									ImageGetForHttp.downLoadImage(mContext,
											pic_url))
							);
					weibo.request(mContext,
							"https://upload.api.weibo.com/2/statuses/upload.json",
							params, "POST", accessToken);
				}
			} else
				weibo.request(mContext,
						"https://api.weibo.com/2/statuses/update.json", params,
						"POST", accessToken);
			nm.setSuccess(true);
			nm.setReason("发送成功");

		} catch (Exception e) {
			e.printStackTrace();
			nm.setSuccess(false);
			nm.setReason("发送失败");
			if (e != null) {
				String messageStr = e.getMessage();
				if (messageStr != null) {
					nm.setReason(checkOuth(messageStr, "发送失败"));
				}

			}
		}
		return nm;
	}

	/**
	 * Reposts the original status when the message is itself a repost (it has a source), so a
	 * repost of a repost points at the root. Failure handling matches oAuthSendMessage: success
	 * false, with the reason taken from checkOuth on the exception message.
	 */
	@Override
	public NetWorkBackMessage<String> oAuthRepostMessage(PPUser user,
			String appKey, String appSecret, String token, String token_secret,
			String msg, PPMessage message) {
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", token);
		params.add("status", msg);
		if (message.getSource() == null)
			params.add("id", message.getId() + "");
		else
			params.add("id", message.getSource().getId() + "");

		NetWorkBackMessage<String> nm = new NetWorkBackMessage<String>();
		try {
			weibo.request(mContext,
					"https://api.weibo.com/2/statuses/repost.json", params,
					"POST", weibo.getAccessToken());
			nm.setSuccess(true);
			nm.setReason("发送成功");

		} catch (Exception e) {
			e.printStackTrace();
			nm.setSuccess(false);
			nm.setReason("发送失败");
			if (e != null) {
				String messageStr = e.getMessage();
				if (messageStr != null) {
					nm.setReason(checkOuth(messageStr, "发送失败"));
				}
			}
		}
		return nm;
	}

	/**
	 * With no lastMessage it loads page 1 of the home timeline, otherwise the 20 statuses at or
	 * below lastMessage's id, with no entry dropped. Repost and comment counts are then filled in
	 * by a second request, and if that fails the parsed messages are still returned, just without
	 * counts. Only the timeline request's failure is rethrown as PPSinaException.
	 */
	@Override
	public List<PPMessage> getHomeTimeLine(Context context, PPUser ppUser,
			PPMessage lastMessage) throws PPException {
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", ppUser.getToken());
		params.add("count", "20");
		if (lastMessage == null) {
			params.add("page", "1");
		} else {
			params.add("max_id", String.valueOf(lastMessage.getId()));
		}
		String response = null;
		try {
			response = weibo
					.request(
							context,
							"https://api.weibo.com/2/statuses/home_timeline.json",
							params, "GET", weibo.getAccessToken());
			List<PPMessage> messages = S_MessageParser
					.parseHomeTimeLine(response);
			try {
				messages = processMentionAndForwardCount(messages, ppUser,
						context);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return messages;
		} catch (WeiboException e1) {
			e1.printStackTrace();
			throw new PPSinaException(e1);
		}
	}

	/**
	 * Mutates the given messages in place and returns the same list. The ids are joined with
	 * commas, for example ids 11 and 12 become "11,12" once the trailing comma is cut. An empty
	 * list sends an empty ids value. Every failure, network or JSON, propagates to the caller.
	 */
	private List<PPMessage> processMentionAndForwardCount(
			List<PPMessage> messages, PPUser ppUser, Context context)
			throws Exception {
		StringBuilder sb = new StringBuilder();
		for (PPMessage message : messages) {
			sb.append(message.getId());
			sb.append(",");
		}
		String result = sb.toString();
		// Strips only the final comma; with no messages the string is empty and is left as is.
		if (result.length() > 1) {
			result = result.substring(0, result.length() - 1);
		}
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", ppUser.getToken());
		params.add("ids", result);
		String response = null;

		response = weibo
				.request(context,
						"https://api.weibo.com/2/statuses/count.json", params,
						"GET", weibo.getAccessToken());
		JSONArray jarry = new JSONArray(response);
		int length = jarry.length();
		// Each returned count entry is matched against every message by id, so duplicate ids in
		// the list all receive the same counts. Messages with no matching entry keep their
		// previous counts.
		for (int i = 0; i < length; i++) {
			JSONObject json = jarry.getJSONObject(i);
			long id = json.getLong("id");
			for (PPMessage message : messages) {
				if (id == message.getId()) {
					message.setCount(json.getInt("reposts"));
					message.setMcount(json.getInt("comments"));
				}
			}
		}
		return messages;
	}

	/**
	 * pageCount is zero-based, so pageCount 0 requests page 1. pageIndex selects the feed: 1 is
	 * the user's own original statuses (feature 1), 2 is reposts by the user, and 64 is comments
	 * written by the user. Any other value, and any exception, gives an empty list, so the
	 * declared WeiboException is never thrown from here.
	 */
	@Override
	public List<PPMessage> getSinaSendPPMessage(Context mContext, int pageIndex,
			PPUser loginUser, int pageCount) throws WeiboException {
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", loginUser.getToken());
		params.add("count", "20");
		params.add("page", (pageCount + 1) + "");
		List<PPMessage> list;
		try {
			switch (pageIndex) {
			case 1:
				params.add("feature", "1");
				params.add("uid", loginUser.getAccount());
				String result = weibo
						.request(mContext,
								"https://api.weibo.com/2/statuses/user_timeline.json",
								params, "GET", weibo.getAccessToken());
				list = S_MessageParser.parseHomeTimeLine(result);
				break;
			case 2:
				String result1 = weibo
						.request(mContext,
								"https://api.weibo.com/2/statuses/repost_by_me.json",
								params, "GET", weibo.getAccessToken());
				list = S_MessageParser.parseHomeTimeLine(result1);
				break;
			case 64:
				params.add("filter_by_source", "0");
				String result2 = weibo
						.request(mContext,
								"https://api.weibo.com/2/comments/by_me.json",
								params, "GET", weibo.getAccessToken());
				list = S_MessageParser.parseComments(result2);
				break;
			default:
				list = new ArrayList<PPMessage>();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<PPMessage>();
		}
		return list;
	}

	/**
	 * Always the newest 20 mentions; use getMentionMePage for later pages.
	 */
	@Override
	public List<PPMessage> getMentionMeFirstPage(Context context, PPUser ppUser)
			throws PPException {
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", ppUser.getToken());
		params.add("count", "20");
		params.add("page", "1");
		try {
			String response = weibo.request(context,
					"https://api.weibo.com/2/statuses/mentions.json", params,
					"GET", weibo.getAccessToken());
			List<PPMessage> ppMassages = S_MessageParser
					.parseHomeTimeLine(response);
			return ppMassages;
		} catch (WeiboException e) {
			e.printStackTrace();
			throw new PPSinaException(e);
		}
	}

	/**
	 * mMessage must not be null. With isPageUp, since_id returns mentions newer than mMessage and
	 * the list is returned whole. Otherwise max_id pages backwards and the first parsed entry is
	 * removed, so 20 results become 19. Failures are rethrown as PPSinaException.
	 */
	@Override
	public List<PPMessage> getMentionMePage(Context context, PPUser ppUser,
			PPMessage mMessage, boolean isPageUp) throws PPException {
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", ppUser.getToken());
		params.add("count", "20");
		if (isPageUp) {
			params.add("since_id", String.valueOf(mMessage.getId()));
		} else {
			params.add("max_id", String.valueOf(mMessage.getId()));
		}
		try {
			String response = weibo.request(context,
					"https://api.weibo.com/2/statuses/mentions.json", params,
					"GET", weibo.getAccessToken());
			List<PPMessage> ppMassages = S_MessageParser
					.parseHomeTimeLine(response);
			if (!isPageUp && ppMassages != null && !ppMassages.isEmpty()) {
				ppMassages.remove(0);
			}
			return ppMassages;
		} catch (WeiboException e) {
			e.printStackTrace();
			throw new PPSinaException(e);
		}
	}

	/**
	 * Same paging rules as getMentionMePage, applied to comments received and parsed with
	 * parseComments.
	 */
	@Override
	public List<PPMessage> getCommentToMePage(Context context, PPUser ppUser,
			PPMessage mMessage, boolean isPageUp) throws PPException {
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", ppUser.getToken());
		params.add("count", "20");
		if (isPageUp) {
			params.add("since_id", String.valueOf(mMessage.getId()));
		} else {
			params.add("max_id", String.valueOf(mMessage.getId()));
		}
		try {
			String response = weibo.request(context,
					"https://api.weibo.com/2/comments/to_me.json", params,
					"GET", weibo.getAccessToken());
			List<PPMessage> ppMassages = S_MessageParser.parseComments(response);
			if (!isPageUp && ppMassages != null && !ppMassages.isEmpty()) {
				ppMassages.remove(0);
			}
			return ppMassages;
		} catch (WeiboException e) {
			e.printStackTrace();
			throw new PPSinaException(e);
		}
	}

	/**
	 * Always the newest 20 received comments; later pages come from getCommentToMePage.
	 */
	@Override
	public List<PPMessage> getCommentMeFirstPage(Context context, PPUser ppUser)
			throws PPException {
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", ppUser.getToken());
		params.add("count", "20");
		params.add("page", "1");
		try {
			String response = weibo.request(context,
					"https://api.weibo.com/2/comments/to_me.json", params,
					"GET", weibo.getAccessToken());
			List<PPMessage> ppMassages = S_MessageParser.parseComments(response);
			return ppMassages;
		} catch (WeiboException e) {
			e.printStackTrace();
			throw new PPSinaException(e);
		}
	}

	/**
	 * For a type 6 message the comments of its source status are loaded when a source exists; for
	 * other types the message's own id is always used. A non-null mLastCommentMessage pages
	 * backwards with max_id. The parser is told whether this is the first page, and its result
	 * array is returned unchanged.
	 */
	@Override
	public Object[] getCommentsOfMessage(Context context, PPUser ppUser,
			PPMessage messageWeiBo, PPMessage mLastCommentMessage)
			throws PPException {
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", ppUser.getToken());
		params.add("count", "20");
		Log.e("xxxxxxxxxx", "xxxx " + messageWeiBo.getType());
		if (messageWeiBo.getType() == 6) {
			params.add(
					"id",
					String.valueOf(messageWeiBo.getSource() == null ? messageWeiBo
							.getId() : messageWeiBo.getSource().getId()));
		} else {
			Log.e("xxxxxxxxxx", "xxxx message.getId())"
					+ messageWeiBo.getId());
			if (messageWeiBo.getSource() != null) {
				Log.e("xxxxxxxxxx",
						"xxxx message.getSource().getId())"
								+ messageWeiBo.getSource().getId());
			}
			params.add("id", String.valueOf(messageWeiBo.getId()));
		}
		if (mLastCommentMessage != null) {
			params.add("max_id", String.valueOf(mLastCommentMessage.getId()));
		}

		try {
			String response = weibo.request(context,
					"https://api.weibo.com/2/comments/show.json", params,
					"GET", weibo.getAccessToken());
			return S_MessageParser
					.parseCommentsOfMessage(response, mLastCommentMessage == null);
		} catch (WeiboException e) {
			e.printStackTrace();
			throw new PPSinaException(e);
		}
	}

	/**
	 * Starts as a failure and is switched to success only when create.json returns a non-null
	 * body. For type 6 or 7 the comment goes on the source status, which must then be non-null,
	 * otherwise the resulting exception is reported as a plain failure. Exception messages
	 * containing "repeat" or "content is null" get specific texts. When both appear, the check for
	 * "content is null" runs last, so its text is kept.
	 */
	@Override
	public NetWorkBackMessage<String> mention(PPUser user, PPMessage m,
			String content, String appkey, String app_secret, String token,
			String token_secret) {
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", user.getToken());
		NetWorkBackMessage<String> backMessage = new NetWorkBackMessage<String>();
		backMessage.setSuccess(false);
		backMessage.setBackMessage("评论失败");
		try
		{
			Log.e("xxxxxxxxxx","message.getType() " + m.getType());
			if (m.getType() == 6 || m.getType() == 7)
				params.add("id", m.getSource().getId() + "");
			else
				params.add("id", m.getId() + "");
			params.add("comment", content);
			String response = weibo.request(mContext,
					"https://api.weibo.com/2/comments/create.json", params,
					"POST", weibo.getAccessToken());
			if (response != null) {
				backMessage.setSuccess(true);
				backMessage.setBackMessage("评论成功");
			}
		}
		catch (Exception e)
		{
			if (e != null) {
				backMessage.setSuccess(false);
				backMessage.setBackMessage("评论失败");
				String messageStr = e.getMessage();
				if (messageStr != null && messageStr.contains("repeat"))
				{
					backMessage.setBackMessage("不能评论重复内容");
				}
				if (messageStr != null && messageStr.contains("content is null"))
				{
					backMessage.setBackMessage("评论内容不能为空");
				}
			}
			e.printStackTrace();
		}
		return backMessage;

	}

	/**
	 * Every key starts at "0" so a failed request still returns a full map. If parsing fails
	 * partway, keys already read keep their server values and the rest stay "0". The home,
	 * mentions and comments keys come from the status, mention_status and cmt fields.
	 */
	@Override
	public HashMap<String, String> getUnread(Context context, PPUser ppUser,
			String cursor) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("home", "0");
		map.put("mentions", "0");
		map.put("comments", "0");
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", ppUser.getToken());
		params.add("uid", ppUser.getAccount());
		try {
			String response = weibo.request(mContext,
					"https://rm.api.weibo.com/2/remind/unread_count.json",
					params, "GET", weibo.getAccessToken());
			JSONObject json = new JSONObject(response);
			map.put("home", json.getString("status"));
			map.put("mentions", json.getString("mention_status"));
			map.put("comments", json.getString("cmt"));
		} catch (WeiboException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Resets the server-side unread counter named by type, sending the app key as source. Failures
	 * reach the caller as WeiboException.
	 */
	public void cleanUnRead(String type, PPUser ppUser) throws WeiboException {
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", ppUser.getToken());
		params.add("source", Weibo.getAppKey());
		params.add("type", type);
		weibo.request(mContext,
				"https://rm.api.weibo.com/2/remind/set_count.json", params,
				"POST", weibo.getAccessToken());
	}

	/**
	 * Searches with 30 results per page and uses the page number as given; results are parsed as
	 * ordinary statuses.
	 */
	@Override
	public List<PPMessage> searchSinaTopics(Context context, PPUser user,
			String key, int page) throws PPException {
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", user.getToken());
		params.add("q", key);
		params.add("count", "30");
		params.add("page", String.valueOf(page));

		try {
			String data = weibo.request(context,
					"https://api.weibo.com/2/search/topics.json", params,
					"GET", weibo.getAccessToken());
			List<PPMessage> messages = S_MessageParser.parseHomeTimeLine(data);
			return messages;
		} catch (WeiboException e) {
			e.printStackTrace();
			throw new PPSinaException(e);
		}
	}

	/**
	 * Sends the key as the query for user suggestions, asking for up to 30 matches.
	 */
	@Override
	public List<PPUser> searchUser(PPUser ppUser, String key)
			throws PPException {
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", ppUser.getToken());
		params.add("q", key);
		params.add("count", "30");
		try {
			String data = weibo.request(mContext,
					"https://api.weibo.com/2/search/suggestions/users.json",
					params, "GET", weibo.getAccessToken());
			List<PPUser> ppUsers = S_UserParser.parse(data);
			return ppUsers;
		} catch (WeiboException e) {
			e.printStackTrace();
			throw new PPSinaException(e);
		}
	}

	/**
	 * Looks the user up by screen name when the account id is null or empty, otherwise by uid.
	 */
	@Override
	public PPUser getUserInfo(PPUser loginUser, PPUser user)
			throws PPException {
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", loginUser.getToken());
		if (user.getAccount() == null || "".equals(user.getAccount())) {
			params.add("screen_name", user.getNick());
		} else {
			params.add("uid", user.getAccount());
		}

		try {
			String data = weibo.request(mContext,
					"https://api.weibo.com/2/users/show.json", params, "GET",
					weibo.getAccessToken());
			return S_UserParser.parseSingleUser(data);
		} catch (WeiboException e) {
			e.printStackTrace();
			throw new PPSinaException(e);
		}
	}

	/**
	 * isAdd chooses follow (create) or unfollow (destroy). True means the reply parsed into a user
	 * and false means it did not; request failures are rethrown instead.
	 */
	@Override
	public boolean createFriendShip(PPUser loginUser, PPUser user, boolean isAdd)
			throws PPException {
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", loginUser.getToken());
		params.add("uid", user.getAccount());
		String url;
		if (isAdd)
			url = "https://api.weibo.com/2/friendships/create.json";
		else
			url = "https://api.weibo.com/2/friendships/destroy.json";

		try {
			String data = weibo.request(mContext, url, params, "POST",
					weibo.getAccessToken());
			PPUser u = S_UserParser.parseSingleUser(data);
			if (u != null) {
				return true;
			} else {
				return false;
			}
		} catch (WeiboException e) {
			e.printStackTrace();
			throw new PPSinaException(e);
		}
	}

	/**
	 * Fetches the daily trends and hands the whole reply to S_TopicParser.
	 */
	@Override
	public List<PPRecentTopicsActivity.Topic> getHotTopics(PPUser user) throws PPException {
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", user.getToken());
		params.add("uid", user.getAccount());
		String url = "https://api.weibo.com/2/trends/daily.json";
		try {
			String data = weibo.request(mContext, url, params, "GET",
					weibo.getAccessToken());
			return S_TopicParser.parse(data);
		} catch (WeiboException e) {
			e.printStackTrace();
			throw new PPSinaException(e);
		}
	}

	/**
	 * viewType 2 lists the user's followers; any other value lists the accounts the user follows.
	 * The cursor comes from the caller, and the parser's array result is returned as is.
	 */
	@Override
	public Object[] getIdolsOrFansList(PPUser loginUser, PPUser user,
			int viewType, int cursor) throws PPException {
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", loginUser.getToken());
		params.add("uid", user.getAccount());
		params.add("count", "20");
		params.add("cursor", String.valueOf(cursor));
		params.add("trim_status", "0");
		String url;
		if (viewType == 2) {
			url = "https://api.weibo.com/2/friendships/followers.json";
		} else {
			url = "https://api.weibo.com/2/friendships/friends.json";
		}
		try {
			return S_IdolsAndFansParser.parse(weibo.request(mContext, url,
					params, "GET", weibo.getAccessToken()));
		} catch (WeiboException e) {
			e.printStackTrace();
			throw new PPSinaException(e);
		}
	}

	/**
	 * Only requestPage is sent; the reply is parsed by parseFavoritesData.
	 */
	@Override
	public Object[] getFavoritesList(PPUser loginUser, int requestPage,
			int pageFlag,long pageTimestamp, String lastid) throws PPException {
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", loginUser.getToken());
		params.add("count", "20");
		params.add("page", String.valueOf(requestPage));
		
		try {
			String data = weibo.request(mContext,
					"https://api.weibo.com/2/favorites.json", params, "GET",
					weibo.getAccessToken());
			return S_MessageParser.parseFavoritesData(data);
		} catch (WeiboException e) {
			e.printStackTrace();
			throw new PPSinaException(e);
		}
	}

	/**
	 * The page value is sent exactly as given in the string.
	 */
	@Override
	public Object[] getNearWeibo(PPUser loginUser, double latitude,
			double longitude, String page) throws PPException {
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", loginUser.getToken());
		params.add("count", "20");
		params.add("lat", String.valueOf(latitude));
		params.add("long", String.valueOf(longitude));
		params.add("page", page);
		try {
			String data = weibo
					.request(mContext,
							"https://api.weibo.com/2/place/nearby_timeline.json",
							params, "GET", weibo.getAccessToken());
			return S_MessageParser.parseNearWeibo(data);
		} catch (WeiboException e) {
			e.printStackTrace();
			throw new PPSinaException(e);
		}
	}

	/**
	 * Requests 50 of the day's most reposted statuses.
	 */
	@Override
	public Object[] getHotForwardWeibo(PPUser loginUser, int page)
			throws PPException {
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", loginUser.getToken());
		params.add("count", "50");
		try {
			String data = weibo
					.request(mContext,
							"https://api.weibo.com/2/statuses/hot/repost_daily.json",
							params, "GET", weibo.getAccessToken());
			return S_MessageParser.parseHotForwardWeibo(data);
		} catch (WeiboException e) {
			e.printStackTrace();
			throw new PPSinaException(e);
		}
	}

	/**
	 * mNowType 3 deletes a comment by cid; any other value deletes a status by id. Returns true
	 * whenever the request does not throw.
	 */
	@Override
	public boolean delWeibo(PPUser loginUser, PPMessage message, int mNowType)
			throws PPException {
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", loginUser.getToken());
		String url;
		if (mNowType == 3) {
			url = "https://api.weibo.com/2/comments/destroy.json";
			params.add("cid", message.getId() + "");
		} else {
			url = "https://api.weibo.com/2/statuses/destroy.json";
			params.add("id", String.valueOf(message.getId()));
		}
		try {
			weibo.request(mContext, url, params, "POST",
					weibo.getAccessToken());
			return true;
		} catch (WeiboException e) {
			e.printStackTrace();
			throw new PPSinaException(e);
		}
	}

	/**
	 * nowPageType 1 and 2 both delete a status and 3 deletes a comment. For any other value no
	 * request is made, response stays null, and false is returned.
	 */
	@Override
	public boolean deleteWeiBo(Context mContext, PPUser loginUser,
			PPMessage message, int nowPageType) throws PPSinaException {
		Weibo weibo = Weibo.getInstance();
		String response = null;
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", loginUser.getToken());
		Log.e("xxxxxxxxxxxxxxxx", "message.getId()  " + message.getId() + "");
		try {
			switch (nowPageType) {
			case 1:
				params.add("id", String.valueOf(message.getId()));
				response = weibo
						.request(mContext,
								"https://api.weibo.com/2/statuses/destroy.json",
								params, "POST", weibo.getAccessToken());
				break;
			case 2:
				params.add("id", String.valueOf(message.getId()));
				response = weibo
						.request(mContext,
								"https://api.weibo.com/2/statuses/destroy.json",
								params, "POST", weibo.getAccessToken());
				break;
			case 3:
				params.add("cid", String.valueOf(message.getId()));
				response = weibo
						.request(mContext,
								"https://api.weibo.com/2/comments/destroy.json",
								params, "POST", weibo.getAccessToken());
				break;
			}
			Log.e("xxxxxxxxxxxxxxxx", "response  " + response);
			return response == null ? false : true;
		} catch (WeiboException e) {
			e.printStackTrace();
			throw new PPSinaException(e);
		}
	}

	/**
	 * Runs four separate requests on the same parameters, and each fills one field of the result
	 * from the first entry of its "urls" array. Each request has its own catch, so one failure
	 * only sets that field to the failure text and the later requests still run. The first three
	 * catch every exception, but the last catches only WeiboException and JSONException, so other
	 * exceptions from it propagate.
	 */
	@Override
	public PPShortLinkAnalysisActivity.ShortLink analysisShortLink(
			PPUser loginUser, String shortLink) throws PPException {
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", loginUser.getToken());
		params.add("url_short", shortLink);
		PPShortLinkAnalysisActivity.ShortLink sl = new PPShortLinkAnalysisActivity.ShortLink(
				shortLink);
		try {
			String data = weibo
					.request(mContext,
							"https://api.weibo.com/2/short_url/expand.json",
							params, "GET", weibo.getAccessToken());
			sl.setLongUrl(new JSONObject(data).getJSONArray("urls")
					.getJSONObject(0).getString("url_long"));
		} catch (Exception e) {
			Log.d(getClass().getSimpleName(),
					"***sina short url convert to long url error***");
			e.printStackTrace();
			sl.setLongUrl("分析失败");
		}
		try {
			String data = weibo
					.request(mContext,
							"https://api.weibo.com/2/short_url/clicks.json",
							params, "GET", weibo.getAccessToken());
			sl.setTotalClick(new JSONObject(data).getJSONArray("urls")
					.getJSONObject(0).getString("clicks"));
		} catch (Exception e) {
			Log.d(getClass().getSimpleName(),
					"***sina get short url total click count error***");
			e.printStackTrace();
			sl.setTotalClick("分析失败");
		}
		try {
			String data = weibo
					.request(mContext,
							"https://api.weibo.com/2/short_url/share/counts.json",
							params, "GET", weibo.getAccessToken());
			sl.setMentionWeiboCount(new JSONObject(data).getJSONArray("urls")
					.getJSONObject(0).getString("share_counts"));
		} catch (Exception e) {
			Log.d(getClass().getSimpleName(),
					"***sina get short url mention weibo count error***");
			e.printStackTrace();
			sl.setMentionWeiboCount("分析失败");
		}
		try {
			String data = weibo
					.request(mContext,
							"https://api.weibo.com/2/short_url/comment/counts.json",
							params, "GET", weibo.getAccessToken());
			sl.setMentionCommentCount(new JSONObject(data).getJSONArray("urls")
					.getJSONObject(0).getString("comment_counts"));
		} catch (WeiboException e) {
			Log.d(getClass().getSimpleName(),
					"***sina get short url mention comment count error***");
			e.printStackTrace();
			sl.setMentionCommentCount("分析失败");
		} catch (JSONException e) {
			e.printStackTrace();
			sl.setMentionCommentCount("分析失败");
		}
		return sl;
	}

	/**
	 * The returned list always has a null element at index 0, so real results start at index 1.
	 * Mode 2 reports clicks by location; any other mode reports clicks by referer. An empty label
	 * is shown as the unknown text. A WeiboException is rethrown, while a JSON error returns the
	 * rows parsed so far.
	 */
	@Override
	public List<PPShortLinkSourceAnalysisActivity.SourceAnalysisResult> sourceAnalysis(PPUser loginUser,
			String msg, int mode) throws PPException {
		List<PPShortLinkSourceAnalysisActivity.SourceAnalysisResult> list = new ArrayList<PPShortLinkSourceAnalysisActivity.SourceAnalysisResult>();
		list.add(null);
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", loginUser.getToken());
		params.add("url_short", msg);
		try {
			String requestUrl;
			if (mode == 2) {
				requestUrl = "https://api.weibo.com/2/short_url/locations.json";
			} else {
				requestUrl = "https://api.weibo.com/2/short_url/referers.json";
			}
			String data = weibo.request(mContext, requestUrl, params, "GET",
					weibo.getAccessToken());
			JSONObject json = new JSONObject(data);
			JSONArray array;
			if (mode == 2) {
				array = json.getJSONArray("locations");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					String location = obj.getString("location");
					if (location == null || "".equals(location)) {
						location = "未知";
					}
					list.add(new PPShortLinkSourceAnalysisActivity.SourceAnalysisResult(location, obj
							.getString("clicks")));
				}
			} else {
				array = json.getJSONArray("referers");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					String referer = obj.getString("referer");
					if (referer == null || "".equals(referer)) {
						referer = "未知";
					}
					list.add(new PPShortLinkSourceAnalysisActivity.SourceAnalysisResult(referer, obj
							.getString("clicks")));
				}
			}
		} catch (WeiboException e) {
			e.printStackTrace();
			throw new PPSinaException(e);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 添加或删除收藏：成功返回 true，失败返回 false
	@Override
	public Boolean addAnddelFavorites(PPUser loginUser, long id, Boolean isaddFavorites)
			throws PPException {
		// The same id parameter serves both adding and removing a favorite.
		String url = isaddFavorites ? "https://api.weibo.com/2/favorites/create.json"
				: "https://api.weibo.com/2/favorites/destroy.json";
		Weibo weibo = Weibo.getInstance();
		WeiboParameters params = new WeiboParameters();
		params.add("access_token",loginUser.getToken());
		params.add("id",id+"");
		params.add("uid",loginUser.getAccount()+"");
		try {
			weibo.request(mContext, url, params, "POST",
					weibo.getAccessToken());
			Log.e("xxxxxxxxxxx", "messageId " + id);
			return true;
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return false;
	}
}
