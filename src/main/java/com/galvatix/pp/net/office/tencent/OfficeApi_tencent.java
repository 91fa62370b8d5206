/*
 * Implements the OfficeApi operations against the Tencent Weibo open API. It uses the SDK's API
 * classes and raw OAuth 1.0 requests for timelines, mentions, comments, reposts, posting, private
 * messages, friendships, favorites, topics, searches and unread counts. One OAuthV1 object holds
 * both the consumer key pair and the access token pair, and most public methods call setTokens on
 * it before building a request, so a request is signed with whatever credentials were set last.
 * Each request method creates a fresh API or request object and shuts its connection down in a
 * finally block. Responses are parsed into JSONObject and handed to the T_* parsers. Most methods
 * turn a JSON parse failure into PPJsonException carrying the raw text and map other failures
 * through PPExceptionUtil, while the posting, messaging and unread methods catch errors and report
 * them through NetWorkBackMessage or default values.
 */
package com.galvatix.pp.net.office.tencent;

import android.content.Context;
import android.util.Log;

import com.bean.NetWorkBackMessage;
import com.bean.PPMessage;
import com.bean.PPUser;
import com.bean.WeiboMessage;
import com.galvatix.pp.activities.PPRecentTopicsActivity;
import com.galvatix.pp.config.AppKeyManger;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.exception.PPException;
import com.galvatix.pp.net.exception.PPExceptionUtil;
import com.galvatix.pp.net.exception.PPJsonException;
import com.galvatix.pp.net.json.PPIdolsParser;
import com.galvatix.pp.net.office.json.T_IdolsAndFansParser;
import com.galvatix.pp.net.office.json.T_MessageParser;
import com.galvatix.pp.net.office.json.T_TopicParser;
import com.galvatix.pp.net.office.json.T_UserParser;
import com.tencent.weibo.api.FriendsAPI;
import com.tencent.weibo.api.InfoAPI;
import com.tencent.weibo.api.PrivateAPI;
import com.tencent.weibo.api.StatusesAPI;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Request;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯开放平台API
 */
public class OfficeApi_tencent extends OfficeApi {

	/**
	 * Single credential holder shared by every request in this class. The consumer key pair comes
	 * from the constructor or setAppInfo and the token pair from setTokens, and each stays until
	 * it is overwritten.
	 */
	private OAuthV1 mOauth = new OAuthV1();

	/**
	 * Loads the consumer key pair from AppKeyManger.TENCENT_APP, element 0 as key and element 1 as
	 * secret. The token pair stays unset until a method calls setTokens.
	 */
	public OfficeApi_tencent(Context context) {
		super();
		mOauth.setOauthConsumerKey(AppKeyManger.TENCENT_APP[0]);
		mOauth.setOauthConsumerSecret(AppKeyManger.TENCENT_APP[1]);
	}

	/**
	 * Overwrites the consumer key pair on the shared mOauth and does not restore it, so later
	 * calls sign with the key pair passed to oAuthSendMessage or oAuthRepostMessage.
	 */
	private void setAppInfo(String APP_KEY, String APP_SECRET) {
		mOauth.setOauthConsumerKey(APP_KEY);
		mOauth.setOauthConsumerSecret(APP_SECRET);
	}

	/**
	 * Only the two token strings reach mOauth; the user argument is not read beyond a debug log
	 * line. Must run before a request so that the signature uses the caller's tokens.
	 */
	private void setTokens(PPUser user, String accessToken,
			String accessTokenSecret) {
		Log.d("setTokens", "setTokens");
		mOauth.setOauthToken(accessToken);
		mOauth.setOauthTokenSecret(accessTokenSecret);
	}

	@Override
	public PPMessage getPPMessageByUrl(PPUser loginUser, String url) {
		// The message id is the last slash-separated segment of the url, so "a/b/12345" gives
		// "12345". Since split drops trailing empty parts, "a/b/" gives "b", and a url made only
		// of slashes splits to an empty array and returns null.
		setTokens(loginUser, loginUser.getToken(), loginUser.getToken_secret());

		String[] arr = url.split("/");
		if (arr.length < 1) {
			return null;
		}
		String mid = arr[arr.length - 1];

		TAPI api = new TAPI("1.0");
		try {
			String data = api.show(mOauth, "json", mid);
			JSONObject json = new JSONObject(data);
			// Only the first parsed message is returned. An empty parse result throws, and that or
			// any request or JSON error is printed and ends in null.
			return T_MessageParser.parse(json).get(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			api.shutdownConnection();
		}

		return null;
	}

	@Override
	public List<PPMessage> getFriendHomeLine(PPUser loginUser, int pageFlag,
			PPMessage lastMsg, String accountName, int reqnum) {
		setTokens(loginUser, loginUser.getToken(), loginUser.getToken_secret());

		List<PPMessage> users = new ArrayList<PPMessage>();
		StatusesAPI api = new StatusesAPI("1.0");
		try {
			String format = "json";
			String pageflag = "0";
			String lastid = "0";
			String pagetime = "0";
			// A nonzero pageFlag pages from lastMsg, so lastMsg must then be non-null; otherwise
			// the exception is caught below and null is returned. The millisecond timestamp
			// becomes seconds minus one, so 1234567890123 gives "1234567889", one second before
			// lastMsg's time.
			if (pageFlag != 0) {
				pageflag = "1";
				long timeStamp = lastMsg.getTimestamp() / 1000 - 1;
				pagetime = String.valueOf(timeStamp);
			}
			// lastid is sent whenever lastMsg is given, even with pageFlag 0, where pagetime stays
			// "0".
			if (lastMsg != null) {
				lastid = lastMsg.getId() + "";
			}
			String reqnumVlaue = String.valueOf(reqnum);
			String twitterType = "0";
			String contentType = "0";
			// accountName goes to userTimeline unchanged; the empty string after it and the two
			// "0" type strings are fixed for every call.
			String data = api.userTimeline(mOauth, format, pageflag, pagetime,
					reqnumVlaue, lastid, accountName, "", twitterType,
					contentType);
			JSONObject json = new JSONObject(data);
			users = T_MessageParser.parse(json);
		} catch (Exception e) {
			e.printStackTrace();
			// Failure returns null rather than an empty list, so callers must handle both null and
			// an empty result.
			return null;
		} finally {
			api.shutdownConnection();
		}
		return users;
	}

	@Override
	public void getIdolsByOfficialApi(PPUser loginUser,
			List<PPUser> destinationList, int currentlistCount)
			throws PPException {
		setTokens(loginUser, loginUser.getToken(), loginUser.getToken_secret());
		FriendsAPI api = new FriendsAPI("1.0");
		String data = null;
		// Reads the idol list 200 entries at a time and appends them to destinationList. The start
		// index is the list's current size, so entries already in destinationList shift the
		// offset: with 50 entries, the first request starts at index 50.
		boolean isHasNext = true;
		try {
			while (isHasNext) {
				try {
					String reqnum = String.valueOf(200);
					String startindex = String.valueOf(currentlistCount);
					String install = "0";
					data = api.idollist(mOauth, "json", reqnum, startindex, install);
					JSONObject json = new JSONObject(data);

					destinationList.addAll(PPIdolsParser.parseTencentIdols(data));
					// Recomputing the offset from the list size after each page moves the next
					// request past what was just added, for example 0, then 200, then 400 when
					// every page is full.
					currentlistCount = destinationList.size();
					try {
						// Paging continues only while data.info is present and not JSON null. A
						// missing info key, an info value read as the text "null", or a data value
						// that is not an object all stop the loop.
						JSONObject dataJson = json.getJSONObject("data");
						if (dataJson.has("info")) {
							if (dataJson.get("info") == null
									|| dataJson.getString("info").equals("null")) {
								isHasNext = false;
							}
						} else {
							isHasNext = false;
						}
					} catch (JSONException e) {
						isHasNext = false;
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure carries the raw response text, and any other failure is
					// mapped by PPExceptionUtil. Either one ends the loop and leaves the entries
					// from earlier pages in destinationList.
					throw new PPJsonException(data);
				} catch (Exception e) {
					e.printStackTrace();
					throw PPExceptionUtil.getPPExceptionOfTencent(e);
				}
			}
		} finally {
			api.shutdownConnection();
		}
	}

	@Override
	public NetWorkBackMessage<Boolean> oAuthSendMessage(PPUser user,
			String APP_KEY, String APP_SECRET, String accessToken,
			String tokenSecret, String sendMessage, double[] gps,
			String picturePath, boolean oauth) {
		// gps must hold at least two values, latitude then longitude. Both are sent as decimal
		// strings built by string concatenation.
		double lat = gps[0];
		double lon = gps[1];
		setAppInfo(APP_KEY, APP_SECRET);
		setTokens(user, accessToken, tokenSecret);
		// nm starts as a failure and only changes when user is non-null. With a null user no
		// request is made, and a failure is returned with no reason set.
		NetWorkBackMessage<Boolean> nm = new NetWorkBackMessage<Boolean>();
		NetWorkBackMessage<String> nwbm = new NetWorkBackMessage<String>();
		nm.setSuccess(false);

		String pic_url;
		// A path containing "http:" or "https:" is used as is. Otherwise the prefix and path are joined with
		// exactly one slash: "/a.jpg" and "a.jpg" both give prefix + "/a.jpg". With a null path
		// the url ends in "/null", but that branch then posts text only.
		if (picturePath != null && (picturePath.contains("http:") || picturePath.contains("https:"))) {
			pic_url = picturePath;
		} else {
			String prePicUrl = "http://attachments.example/data/attachment/weibo";
			if (picturePath != null && (picturePath.startsWith("/"))) {
				pic_url = prePicUrl + picturePath;
			} else {
				pic_url = prePicUrl + "/" + picturePath;
			}
		}

		if (user != null) {
			String result = "";
			TAPI api = new TAPI("1.0");
			try {
				// A null or empty picturePath posts text only through add. Otherwise addPic gets
				// the raw picturePath when oauth is true and the composed pic_url when it is
				// false.
				if (picturePath == null || picturePath.equals("")) {
					result = api.add(mOauth, "json", sendMessage,
							"203.0.113.10", lat + "", lon + "", "0");
				} else {
					if (oauth) {
						result = api.addPic(mOauth, "json", sendMessage,
								"203.0.113.10", lat + "", lon + "",
								picturePath, "0");
					} else {
						result = api.addPic(mOauth, "json", sendMessage,
								"203.0.113.10", lat + "", lon + "",
								pic_url, "0");
					}
				}
			} catch (Exception e) {
				// A request error leaves result as the empty string, which getTencentResult cannot
				// parse, so the reported reason is its final fallback.
				e.printStackTrace();
			} finally {
				api.shutdownConnection();
			}

			nwbm = getTencentResult(result);
			// The Boolean back message mirrors the success flag, and the reason string comes from
			// getTencentResult's mapping.
			nm.setSuccess(nwbm.getSuccess());
			nm.setReason(nwbm.getReason());
			nm.setBackMessage(nwbm.getSuccess());
		}
		return nm;
	}

	/**
	 * 转发
	 */
	@Override
	public NetWorkBackMessage<String> oAuthRepostMessage(PPUser user,
			String APP_KEY, String APP_SECRET, String accessToken,
			String tokenSecret, String sendMessage, PPMessage wm) {
		// Reposts wm by its id with sendMessage as the added text. This also replaces the consumer
		// key pair on the shared mOauth.
		setAppInfo(APP_KEY, APP_SECRET);
		setTokens(user, accessToken, tokenSecret);
		NetWorkBackMessage<String> nm = new NetWorkBackMessage<String>();
		nm.setSuccess(false);
		TAPI api = new TAPI("1.0");
		String t_result;
		try {
			t_result = api.reAdd(mOauth, "json", sendMessage,
					"203.0.113.10", wm.getId() + "");
		} catch (Exception e) {
			e.printStackTrace();
			nm.setSuccess(false);
			nm.setReason("网络连接失败");
			return nm;
		} finally {
			api.shutdownConnection();
		}
		nm = getTencentResult(t_result);
		return nm;
	}

	@Override
	public List<PPMessage> getHomeTimeLine(Context mContext, PPUser user,
			PPMessage startMessage) throws PPException {
		setTokens(user, user.getToken(), user.getToken_secret());
		StatusesAPI api = new StatusesAPI("1.0");

		String format = "json";
		String pageflag = "0";
		String pagetime = "0";
		String reqnum = "20";
		String type = "0";
		String contenttype = "0";

		// With no startMessage the first page is read. Otherwise the request sends pageflag "1"
		// and startMessage's time in seconds, so 1234567890123 ms gives "1234567890". Unlike
		// getFriendHomeLine, no second is subtracted and no last id is sent.
		if (startMessage != null) {
			pageflag = "1";
			pagetime = startMessage.getTimestamp() / 1000 + "";
		}
		String data = null;
		try {
			data = api.homeTimeline(mOauth, format, pageflag, pagetime, reqnum,
					type, contenttype);
			// Pattern shared by most methods below: parse the response, let PPExceptionUtil detect
			// an error body and throw its mapped exception, and otherwise parse the messages. A
			// JSON failure throws PPJsonException with the raw text, and any other exception is
			// mapped by PPExceptionUtil.
			JSONObject json = new JSONObject(data);
			if(PPExceptionUtil.checkTencentException(json)){
				throw PPExceptionUtil.getPPExceptionOfTencent(json);
			}
			return T_MessageParser.parse(json);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new PPJsonException(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw PPExceptionUtil.getPPExceptionOfTencent(e);
		} finally {
			api.shutdownConnection();
		}
	}

	@Override
	public List<PPMessage> getTencentSendPPMessage(Context mContext, String type,
			PPUser loginUser, PPMessage startMessage) throws PPException {
		setTokens(loginUser, loginUser.getToken(), loginUser.getToken_secret());
		StatusesAPI api = new StatusesAPI("1.0");
		
		String data = null;
		try{
			// type is passed to broadcastTimeline unchanged. The first page sends "0" for page
			// flag, time and last id; later pages send "1", startMessage's time in seconds and its
			// id, 20 per page.
			if (startMessage == null) {
				data = api.broadcastTimeline(mOauth, "json", "0", "0", "20", "0", type, "0");	
			} else {
				data = api.broadcastTimeline(mOauth, "json", "1",
						startMessage.getTimestamp() / 1000 + "", "20", startMessage.getId() + "",
						type, "0");
			}
			JSONObject json = new JSONObject(data);
			if(PPExceptionUtil.checkTencentException(json)){
				throw PPExceptionUtil.getPPExceptionOfTencent(json);
			}
			return T_MessageParser.parse(json);
		}  catch (JSONException e) {
			e.printStackTrace();
			throw new PPJsonException(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw PPExceptionUtil.getPPExceptionOfTencent(e);
		} finally {
			api.shutdownConnection();
		}
	}

	@Override
	public List<PPMessage> getMentionMeFirstPage(Context mContext, PPUser user)
			throws PPException {
		setTokens(user, user.getToken(), user.getToken_secret());
		StatusesAPI api = new StatusesAPI("1.0");
		String data = null;
		try {
			// 获取最新的@我页面信息
			data = api.mentionsTimeline(mOauth, "json", "0", "0",
					"20", "0", "0", "0");
			JSONObject json = new JSONObject(data);
			if(PPExceptionUtil.checkTencentException(json)){
				throw PPExceptionUtil.getPPExceptionOfTencent(json);
			}
			// Parsed with the plain message parser. getCommentMeFirstPage sends the same request
			// but parses with the arguments 7 and true.
			return T_MessageParser.parse(json);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new PPJsonException(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw PPExceptionUtil.getPPExceptionOfTencent(e);
		} finally {
			api.shutdownConnection();
		}
	}

	@Override
	public List<PPMessage> getMentionMePage(Context mContext, PPUser user,
			PPMessage msg, boolean isPageUp) throws PPException {
		setTokens(user, user.getToken(), user.getToken_secret());
		StatusesAPI api = new StatusesAPI("1.0");

		String flag = "2";//翻页
		// isPageUp sends page flag "2", otherwise "1". msg is required in both cases, because its
		// time in seconds and its id anchor the page.
		if (!isPageUp) {
			flag = "1";
		}
		String data = null;
		try {
			data = api.mentionsTimeline(mOauth, "json", flag,msg.getTimestamp() / 1000 + "", "20",
					msg.getId() + "", "0", "0");
			JSONObject json = new JSONObject(data);
			if(PPExceptionUtil.checkTencentException(json)){
				throw PPExceptionUtil.getPPExceptionOfTencent(json);
			}
			return T_MessageParser.parse(json);
		}  catch (JSONException e) {
			e.printStackTrace();
			throw new PPJsonException(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw PPExceptionUtil.getPPExceptionOfTencent(e);
		} finally {
			api.shutdownConnection();
		}
	}

	/**
	 * 获取与我相关的页面，评论我的
	 */
	@Override
	public List<PPMessage> getCommentToMePage(Context mContext, PPUser user,
			PPMessage msg, boolean isPageUp) throws PPException {
		setTokens(user, user.getToken(), user.getToken_secret());
		StatusesAPI api = new StatusesAPI("1.0");
		String flag = "2";
		if (!isPageUp) {
			flag = "1";
		}
		String data = null;
		try {
			// Sends the same mentionsTimeline request as getMentionMePage with the same flag rule;
			// only the parser call differs, passing 7 and true.
			data = api.mentionsTimeline(mOauth, "json", flag,msg.getTimestamp() / 1000 + "", "20",
					msg.getId() + "", "0", "0");
			JSONObject json = new JSONObject(data);
			if(PPExceptionUtil.checkTencentException(json)){
				throw PPExceptionUtil.getPPExceptionOfTencent(json);
			}
			return T_MessageParser.parse(json, 7, true);
		}  catch (JSONException e) {
			e.printStackTrace();
			throw new PPJsonException(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw PPExceptionUtil.getPPExceptionOfTencent(e);
		} finally {
			api.shutdownConnection();
		}
	}

	@Override
	public List<PPMessage> getCommentMeFirstPage(Context mContext, PPUser user)
			throws PPException {
		setTokens(user, user.getToken(), user.getToken_secret());
		StatusesAPI api = new StatusesAPI("1.0");
		String data = null;
		try {
			// Same first-page request as getMentionMeFirstPage, parsed with the arguments 7 and
			// true as in getCommentToMePage.
			data = api.mentionsTimeline(mOauth, "json","0", "0", "20", "0", "0", "0");
			JSONObject json = new JSONObject(data);
			if(PPExceptionUtil.checkTencentException(json)){
				throw PPExceptionUtil.getPPExceptionOfTencent(json);
			}
			return T_MessageParser.parse(json, 7, true);
		}  catch (JSONException e) {
			e.printStackTrace();
			throw new PPJsonException(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw PPExceptionUtil.getPPExceptionOfTencent(e);
		} finally {
			api.shutdownConnection();
		}
	}

	@Override
	public Object[] getCommentsOfMessage(Context mcContext, PPUser user,
			PPMessage originalMsg, PPMessage lastMsg) throws PPException {
		setTokens(user, user.getToken(), user.getToken_secret());
		TAPI api = new TAPI("1.0");
		String data = null;
		try {
			String format = "json";
			String flag = "1";
			// rootid starts as the message's own id and is recomputed below.
			String rootid = originalMsg.getId() + "";
			String pageflag = "0";
			String pagetime = "0";
			String reqnum = "20";
			String twitterid = "0";

			// For a message of type 7 that has a source, comments are read for the source
			// message's id. Every other case uses the message's own id.
			if (originalMsg.getType() == 7) {
				if (originalMsg.getSource() == null) {
					rootid = originalMsg.getId() + "";
				} else {
					rootid = originalMsg.getSource().getId() + "";
				}
			} else {
				rootid = originalMsg.getId() + "";
			}
			// lastMsg pages onward by sending flag "1", its time in seconds and its id as
			// twitterid. Without lastMsg the first 20 comments are read.
			if (lastMsg != null) {
				pageflag = "1";
				pagetime = (lastMsg.getTimestamp() / 1000) + "";
				twitterid = lastMsg.getId() + "";
			}
			data = api.reList(mOauth, format, flag, rootid,
					pageflag, pagetime, reqnum,
					twitterid);
			JSONObject json = new JSONObject(data);
			if(PPExceptionUtil.checkTencentException(json)){
				throw PPExceptionUtil.getPPExceptionOfTencent(json);
			}
			// Returns the parser's Object array as it is.
			return T_MessageParser.parseCommentsOfMessage(json);
		}  catch (JSONException e) {
			e.printStackTrace();
			throw new PPJsonException(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw PPExceptionUtil.getPPExceptionOfTencent(e);
		} finally {
			api.shutdownConnection();
		}
	}

	@Override
	public boolean deleteWeiBo(Context mContext, PPUser user, PPMessage msg,
			int nowType) throws PPException {
		setTokens(user, user.getToken(), user.getToken_secret());
		TAPI api = new TAPI("1.0");
		String data = null;
		try {
			String format = "json";
			String id = msg.getId() + "";
			data = api.del(mOauth, format, id);
			JSONObject json = new JSONObject(data);
			if(PPExceptionUtil.checkTencentException(json)){
				throw PPExceptionUtil.getPPExceptionOfTencent(json);
			}
			// Success means the response has a msg value equal to "ok". A missing msg gives false
			// rather than an exception.
			if (!json.has("msg")) {
				return false;
			} else {
				return json.getString("msg").equals("ok");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new PPJsonException(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw PPExceptionUtil.getPPExceptionOfTencent(e);
		} finally {
			api.shutdownConnection();
		}
	}

	@Override
	public NetWorkBackMessage<String> mention(PPUser user, PPMessage ppmsg,
			String content, String appkey, String app_secret,
			String token, String token_secret) {
		// The request is signed with the token pair stored on user.
		setTokens(user, user.getToken(), user.getToken_secret());
		TAPI api = new TAPI("1.0");
		// Starts as a failure with a fixed failure message, and only a response whose ret reads
		// "0" switches it to success.
		NetWorkBackMessage<String> backMessage = new NetWorkBackMessage<String>();
		backMessage.setSuccess(false);
		backMessage.setBackMessage("评论失败");
		try {
			String format = "json";
			String clientip = "203.0.113.10";
			PPMessage originalppMsg = ppmsg;
			// For a type 6 message that has a source, the comment goes to the source message's id;
			// otherwise it goes to ppmsg's own id.
			if (ppmsg.getType() == 6 && ppmsg.getSource() != null) {
				originalppMsg = ppmsg.getSource();
			}
			String reid = originalppMsg.getId() + "";
			JSONObject json = new JSONObject(api.comment(mOauth, format,content, clientip, reid));
			if (json.has("ret")) {
				if (json.getString("ret").equals("0")) {
					backMessage.setSuccess(true);
					backMessage.setBackMessage("评论成功");
					return backMessage;
				}
			}
		} catch (Exception e) {
			// Request and parse errors are printed, and the preset failure message is returned.
			e.printStackTrace();
		} finally {
			api.shutdownConnection();
		}
		return backMessage;
	}

	@Override
	public HashMap<String, String> getUnread(Context mContext, PPUser user,
			String isHome) {
		setTokens(user, user.getToken(), user.getToken_secret());
		// Defaults of "0" for home, mentions and comments are returned unchanged when the request
		// or the parse fails. A null isHome throws inside the try and also yields the defaults.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("home", "0");
		map.put("mentions", "0");
		map.put("comments", "0");
		InfoAPI api = new InfoAPI("1.0");
		try {
			String format = "json";
			String op = "0";
			// An isHome of "0" sends op "0" and any other value sends op "1". isHome itself is
			// also passed as the last argument of update.
			if (!isHome.equals("0")) {
				op = "1";
			}
			JSONObject json = new JSONObject(api.update(mOauth, format,op, isHome));
			if (json.has("ret")) {
				if (json.getString("ret").equals("0")) {
					// On ret "0", private is always added, either from data or as "0"; mentions is
					// replaced only when present, and comments is forced to "0". A failure partway
					// through keeps the keys already written.
					JSONObject data = json.getJSONObject("data");
					if (data.has("home")) {
						map.put("home", data.getString("home"));
					} else {
						map.put("home", "0");
					}
					if (data.has("private")) {
						map.put("private", data.getString("private"));
					} else {
						map.put("private", "0");
					}
					if (data.has("mentions")) {
						map.put("mentions", data.getString("mentions"));
					}
					map.put("comments", "0");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return map;
		} finally {
			api.shutdownConnection();
		}
		return map;
	}

	/**
	 * Maps a raw response to a NetWorkBackMessage<String> by reading errcode, msg and ret in that
	 * order. A missing key or unparsable text stops the reading there and leaves the later values
	 * empty. For example, {"errcode":"12","msg":"x","ret":"4"} gives the reason checkOuth("12",
	 * "").
	 */
	private NetWorkBackMessage<String> getTencentResult(String result) {
		NetWorkBackMessage<String> nm = new NetWorkBackMessage<String>();
		nm.setSuccess(false);
		String errcode = "";
		String ret = "";
		try {
			JSONObject json = new JSONObject(result);
			errcode = json.getString("errcode");
			String msg = json.getString("msg");
			ret = json.getString("ret");
			Log.e("errcode   msg", "errcode " + errcode + " msg " + msg
					+ " ret " + ret);
			// The "SUCCESS" back message only marks that all three keys were read. It is set even
			// when errcode reports an error.
			nm.setBackMessage("SUCCESS");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An errcode of "0" wins over any ret. A ret of "1" to "3" gives a fixed reason, "4" looks
		// the errcode up through checkOuth, and anything else, including an empty or unparsable
		// response, gives the network failure reason.
		if ("0".equals(errcode)) {
			nm.setSuccess(true);
			nm.setReason("发送成功");
		} else if ("1".equals(ret)) {
			nm.setReason("发送失败，参数错误");
		} else if ("2".equals(ret)) {
			nm.setReason("发送失败，频率受限");
		} else if ("3".equals(ret)) {
			nm.setReason("签名错误，请重新授权");
		} else if ("4".equals(ret)) {
			nm.setReason(checkOuth(errcode, ""));
		} else {
			nm.setReason("网络连接失败");
		}

		return nm;
	}

	@Override
	public List<WeiboMessage> getAllPrivateMessageList(PPUser loginUser,
			String pageflag, String sendt, String recivet) throws Exception {
		// 先取得发件箱的私信
		List<WeiboMessage> totalList = getPrivateMessageList(loginUser,pageflag, sendt, true);
		// Both requests share pageflag, but each gets its own page time. The returned list is the
		// inbox with the outbox items appended after it, and exceptions from either call propagate
		// to the caller.
		List<WeiboMessage> reciveList = getPrivateMessageList(loginUser,pageflag, recivet, false);
		for (WeiboMessage weimessage : totalList) {
			reciveList.add(weimessage);
		}
		return reciveList;
	}

	@Override
	public List<WeiboMessage> getPrivateMessageList(PPUser loginUser,
			String pageflag, String pagetime, Boolean send) throws Exception {
		setTokens(loginUser, loginUser.getToken(), loginUser.getToken_secret());
		List<WeiboMessage> weiboMessageRecive = new ArrayList<WeiboMessage>();

		// Users of type 1 get an empty list and no request is made. Otherwise 20 messages are
		// read, from the outbox when send is true or the inbox when it is false, always with
		// lastid "0", so paging rests on pageflag and pagetime alone.
		if (loginUser.getType() != 1) {
			PrivateAPI api = new PrivateAPI("1.0");
			String backStr = null;
			String reqnum = "20";
			String format = "json";
			String lastid = "0";
			String pagetm = pagetime;
			String pageFlg = pageflag;
			try {
				if (send) {
					backStr = api.send(mOauth, format, pageFlg, pagetm, reqnum,
							lastid, "0");
				} else {
					backStr = api.recv(mOauth, format, pageFlg, pagetm, reqnum,
							lastid, "0");
				}
				// parse2 fills weiboMessageRecive in place. There is no catch here, so request and
				// parse errors reach the caller after the connection is shut down.
				T_MessageParser.parse2(weiboMessageRecive, backStr);
			} finally {
				api.shutdownConnection();
			}
			Log.d("************", "网络读取私信列表长度:"
					+ weiboMessageRecive.size());
		}
		return weiboMessageRecive;
	}

	@Override
	public NetWorkBackMessage<String> sendPrivateMessage(String context,
			PPUser loginUser, String toAccount) {
		setTokens(loginUser, loginUser.getToken(), loginUser.getToken_secret());
		NetWorkBackMessage<String> nm = new NetWorkBackMessage<String>();
		OAuthV1Request api = new OAuthV1Request();
		String backStr = "";
		// The form fields are posted directly. toAccount is sent as the name field, and the two
		// location fields are sent as empty strings.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("format", "json"));
		parameters.add(new BasicNameValuePair("content", context));
		parameters.add(new BasicNameValuePair("clientip", "203.0.113.10"));
		parameters.add(new BasicNameValuePair("jing", ""));
		parameters.add(new BasicNameValuePair("wei", ""));
		parameters.add(new BasicNameValuePair("name", toAccount));
		try {
			backStr = api.postContent("https://open.t.qq.com/api/private/add",
					parameters, mOauth);
			JSONObject json = new JSONObject(backStr);
			// ret "0" means success. Any other ret runs getTencentResult and copies its reason
			// into the back message rather than the reason field. A response without ret, or any
			// exception, reports a fixed network failure message.
			if (json.has("ret")) {
				if (json.getString("ret").equals("0")) {
					nm.setSuccess(true);
					nm.setBackMessage("私信发送成功");
					return nm;
				} else {
					NetWorkBackMessage<String> nm_ret = new NetWorkBackMessage<String>();
					nm_ret = getTencentResult(backStr);
					nm.setSuccess(nm_ret.getSuccess());
					nm.setBackMessage(nm_ret.getReason());
					return nm;
				}
			} else {
				nm.setSuccess(false);
				nm.setBackMessage("网络连接失败");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			nm.setSuccess(false);
			nm.setBackMessage("网络连接失败");
			return nm;
		} catch (Exception e) {
			e.printStackTrace();
			nm.setSuccess(false);
			nm.setBackMessage("网络连接失败");
			return nm;
		} finally {
			api.shutdownConnection();
		}
		return nm;
	}

	@Override
	public List<PPUser> getMutual_list(PPUser loginUser, int page) {
		setTokens(loginUser, loginUser.getToken(), loginUser.getToken_secret());
		OAuthV1Request api = new OAuthV1Request();
		String data = "";
		List<PPUser> users = new ArrayList<PPUser>();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("format", "json"));
			params.add(new BasicNameValuePair("name", loginUser.getAccount()));
			// page is zero-based: startindex is 30 times page, so page 2 asks for 30 entries
			// starting at index 60.
			int reqnum = 30;
			params.add(new BasicNameValuePair("startindex", String.valueOf(reqnum * page)));
			params.add(new BasicNameValuePair("reqnum",String.valueOf(reqnum)));
			params.add(new BasicNameValuePair("install", "0"));
			data = api.getResource("https://open.t.qq.com/api/friends/mutual_list",params, mOauth);
			JSONObject json = new JSONObject(data);
			if (json.has("data")) {
				json = json.getJSONObject("data");
				if (json.has("info")) {
					JSONArray jarr = json.getJSONArray("info");
					int length = jarr.length();
					// Each entry keeps only name, nick and head url and is marked type 2. Any
					// error is printed and the users parsed so far are returned, so a failure
					// midway gives a partial list.
					for (int i = 0; i < length; i++) {
						JSONObject userJson = (JSONObject) jarr.get(i);
						PPUser tempUser = new PPUser();
						tempUser.setAccount(userJson.getString("name"));
						tempUser.setNick(userJson.getString("nick"));
						tempUser.setHeadUrl(userJson.getString("headurl"));
						tempUser.setType(2);
						users.add(tempUser);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			api.shutdownConnection();
		}
		return users;
	}

	@Override
	public NetWorkBackMessage<String> delPrivateMessage(PPUser loginUser,
			WeiboMessage delMessage) {
		setTokens(loginUser, loginUser.getToken(), loginUser.getToken_secret());
		NetWorkBackMessage<String> rm = new NetWorkBackMessage<String>();

		// Type 1 users get a fixed failure and no request is made. Otherwise the post result goes
		// through getTencentResult, and a request error leaves the empty string, which yields the
		// network failure reason.
		if (loginUser.getType() == 1) {
			rm.setBackMessage("新浪暂不支持私信");
			rm.setReason("新浪暂不支持私信");
			rm.setSuccess(false);

		} else {
			String str = "";
			OAuthV1Request api = new OAuthV1Request();
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("format", "json"));
			parameters.add(new BasicNameValuePair("id", delMessage.getId()));
			try {
				str = api.postContent("https://open.t.qq.com/api/private/del",
						parameters, mOauth);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				api.shutdownConnection();
			}
			rm = getTencentResult(str);
		}
		return rm;
	}

	@Override
	/** 批量删除私信列表 */
	public NetWorkBackMessage<String> delPrivateMessages(PPUser loginUser,
			List<WeiboMessage> messageList) {
		setTokens(loginUser, loginUser.getToken(), loginUser.getToken_secret());

		String result = "";
		List<NameValuePair> parameters;
		OAuthV1Request api = new OAuthV1Request();
		try {
			// Sends one delete post per message, all on the same request object, and only the last
			// response is kept and mapped. An error stops the loop, so later messages are not
			// sent, and the result is the last response received before it. An empty list gives
			// the network failure reason.
			for (WeiboMessage msg : messageList) {
				parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("format", "json"));
				parameters.add(new BasicNameValuePair("id", msg.getId()));
				result = api.postContent("https://open.t.qq.com/api/private/del",
						parameters, mOauth);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			api.shutdownConnection();
		}

		return getTencentResult(result);
	}

	@Override
	public List<PPMessage> searchTencentTopics(PPUser loginUser,
			PPMessage messageOfPaging, String key, String pageflag) throws PPException {
		setTokens(loginUser, loginUser.getToken(), loginUser.getToken_secret());
		OAuthV1Request api = new OAuthV1Request();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("format", "json")); // 返回数据的格式
		params.add(new BasicNameValuePair("reqnum", "30")); // 要求返回数目
		// Paging anchors are sent only when messageOfPaging is given: its id as tweetid and its
		// time in seconds. pageflag is passed through as given.
		if (messageOfPaging != null) {
			params.add(new BasicNameValuePair("tweetid",messageOfPaging.getId() + ""));
			params.add(new BasicNameValuePair("time",(messageOfPaging.getTimestamp() / 1000) + ""));
		}
		params.add(new BasicNameValuePair("pageflag", pageflag));
		params.add(new BasicNameValuePair("httext", key));// 要搜索的话题关键字
		List<PPMessage> users = new ArrayList<PPMessage>();
		String data = null;
		try {
			data = api.getResource("https://open.t.qq.com/api/statuses/ht_timeline_ext",params, mOauth);
			JSONObject json = new JSONObject(data);
			
			if (PPExceptionUtil.checkTencentException(json)) {
				throw PPExceptionUtil.getPPExceptionOfTencent(json);
			}
			users = T_MessageParser.parse(json);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new PPJsonException(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw PPExceptionUtil.getPPExceptionOfTencent(e);
		} finally {
			api.shutdownConnection();
		}
		return users;
	}
	//https://open.t.qq.com/api/search/user
	@Override
	public List<PPUser> searchUser(PPUser loginUser, String keyword) throws PPException{
		List<PPUser> users = new LinkedList<PPUser>();
		setTokens(loginUser, loginUser.getToken(), loginUser.getToken_secret());
		OAuthV1Request api = new OAuthV1Request();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("format", "json")); // 返回数据的格式
		params.add(new BasicNameValuePair("keyword", keyword)); // 要搜索的关键字
		params.add(new BasicNameValuePair("pagesize", "15"));
		// Pages are 1-based, and the loop runs while count is below maxFindCount, so at most pages
		// 1 and 2 are requested, 15 users each and up to 30 in all.
		int count = 1;
		params.add(new BasicNameValuePair("page", String.valueOf(count)));
		String data = null;
		int maxFindCount = 3;
		try {
			while(count < maxFindCount){
				// 当前请求的页码
				params.set(params.size() - 1, new BasicNameValuePair("page", String.valueOf(count)));
				try {
					data = api.getResource(
							"https://open.t.qq.com/api/search/user", params,
							mOauth);
					// An empty response skips parsing but still advances to the next page.
					if(data != null && !data.equals("") && data.length() > 0){
						JSONObject json = new JSONObject(data);
						if(json.has("data")){
							// 没有更多结果
							if(json.getString("data").length() < 10){
								break;
							}
						}
						if (PPExceptionUtil.checkTencentException(json)) {
							throw PPExceptionUtil.getPPExceptionOfTencent(json);
						}
						List<PPUser> temp = T_UserParser.parse(json);
						users.addAll(temp);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					throw new PPJsonException(data);
				} catch (Exception e) {
					e.printStackTrace();
					throw PPExceptionUtil.getPPExceptionOfTencent(e);
				}
				count++;
			}
		} finally {
			api.shutdownConnection();
		}
		return users;
	}

	@Override
	public PPUser getUserInfo(PPUser loginUser, PPUser user) throws PPException {
		setTokens(loginUser, loginUser.getToken(), loginUser.getToken_secret());
		UserAPI api = new UserAPI("1.0");
		String data = null;
		try {
			// The user is looked up by account. The result is the new object returned by
			// parseSingleUser, not the argument updated in place.
			data = api.otherInfo(mOauth, "json", user.getAccount(), "");
			JSONObject json = new JSONObject(data);
			if(PPExceptionUtil.checkTencentException(json)){
				throw PPExceptionUtil.getPPExceptionOfTencent(json);
			}
			user = T_UserParser.parseSingleUser(json);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new PPJsonException(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw PPExceptionUtil.getPPExceptionOfTencent(e);
		} finally{
			api.shutdownConnection();
		}
		return user;
	}

	@Override
	public boolean createFriendShip(PPUser loginUser, PPUser idol, boolean isAdd) throws PPException {
		// Passing idol here does not change the tokens, since setTokens uses only the token
		// strings, and those come from loginUser.
		setTokens(idol, loginUser.getToken(), loginUser.getToken_secret());
		FriendsAPI api = new FriendsAPI("1.0");
		String data = null;
		try {
			// isAdd calls add for the idol's account; otherwise del is called for it.
			if (isAdd) {
				data = api.add(mOauth, "json", idol.getAccount(),"");
			} else {
				data = api.del(mOauth, "json", idol.getAccount(),"");
			}
			JSONObject json = new JSONObject(data);
			if(PPExceptionUtil.checkTencentException(json)){
				throw PPExceptionUtil.getPPExceptionOfTencent(json);
			}
			// A ret of 0 gives true and any other integer gives false. A missing or non-numeric
			// ret throws JSONException, which becomes PPJsonException.
			int ret = json.getInt("ret");
			if(ret == 0){
				return true;
			}else{
				return false;
			}
		}catch (JSONException e) {
			e.printStackTrace();
			throw new PPJsonException(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw PPExceptionUtil.getPPExceptionOfTencent(e);
		} finally{
			api.shutdownConnection();
		}
	}

	@Override
	public List<PPRecentTopicsActivity.Topic> getHotTopics(PPUser loginUser) throws PPException {
		setTokens(loginUser, loginUser.getToken(), loginUser.getToken_secret());
		OAuthV1Request api = new OAuthV1Request();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("format", "json")); // 返回数据的格式
		// Asks for 20 topics from position 0, with no paging.
		params.add(new BasicNameValuePair("reqnum", "20")); // 要求返回数目
		params.add(new BasicNameValuePair("pos", "0"));
		String data = null;
		try {
			data = api.getResource(
					"https://open.t.qq.com/api/trends/ht", params,
					mOauth);
			JSONObject json = new JSONObject(data);
			if(PPExceptionUtil.checkTencentException(json)){
				throw PPExceptionUtil.getPPExceptionOfTencent(json);
			}
			return T_TopicParser.parse(json);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new PPJsonException(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw PPExceptionUtil.getPPExceptionOfTencent(e);
		} finally{
			api.shutdownConnection();
		}
	}

	@Override
	public Object[] getIdolsOrFansList(PPUser loginUser, PPUser userIdolsOrFans, int type, int startindex) throws PPException {
		setTokens(loginUser, loginUser.getToken(), loginUser.getToken_secret());
		OAuthV1Request api = new OAuthV1Request();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("format", "json")); // 返回数据的格式
		String url="";
		params.add(new BasicNameValuePair("reqnum", "20")); // 要求返回数目
		params.add(new BasicNameValuePair("startindex", String.valueOf(startindex)));
		// When userIdolsOrFans equals loginUser by PPUser.equals, the own-list endpoints are used
		// without a name; otherwise the per-user endpoints are used with the target's account.
		// type 2 selects fans and any other value selects idols. startindex is sent as given, 20
		// per page.
		if(userIdolsOrFans.equals(loginUser)){
			if(type == 2){
				url = "https://open.t.qq.com/api/friends/fanslist";//粉丝
			}else{
				url = "https://open.t.qq.com/api/friends/idollist";//偶像
			}
		}else{
			if(type == 2){
				url = "https://open.t.qq.com/api/friends/user_fanslist";//粉丝
			}else{
				url = "https://open.t.qq.com/api/friends/user_idollist";//偶像
			}
			params.add(new BasicNameValuePair("name", userIdolsOrFans.getAccount()));
		}
		String data = null;
		try {
			data = api.getResource(url, params, mOauth);
			JSONObject json = new JSONObject(data);
			if(PPExceptionUtil.checkTencentException(json)){
				throw PPExceptionUtil.getPPExceptionOfTencent(json);
			}
			return T_IdolsAndFansParser.parse(json);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new PPJsonException(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw PPExceptionUtil.getPPExceptionOfTencent(e);
		} finally{
			api.shutdownConnection();
		}
	}

	@Override
	public Object[] getFavoritesList(PPUser loginUser, int account, int pageFlag,
			long pageTimestamp, String pageInfo) throws PPException {
		setTokens(loginUser, loginUser.getToken(), loginUser.getToken_secret());
		
		OAuthV1Request api = new OAuthV1Request();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("format", "json")); // 返回数据的格式
		// pageFlag, pageTimestamp and pageInfo are sent unchanged, with pageInfo as lastid. Unlike
		// the timeline methods, no division by 1000 is applied here.
		params.add(new BasicNameValuePair("pageflag", String.valueOf(pageFlag)));
		params.add(new BasicNameValuePair("pagetime", String.valueOf(pageTimestamp)));
		params.add(new BasicNameValuePair("reqnum", "20"));
		params.add(new BasicNameValuePair("lastid", pageInfo));
		String data = null;
		try {
			data = api.getResource("https://open.t.qq.com/api/fav/list_t",
					params, mOauth);
			JSONObject json = new JSONObject(data);
			if(PPExceptionUtil.checkTencentException(json)){
				throw PPExceptionUtil.getPPExceptionOfTencent(json);
			}
			return T_MessageParser.parseFavoritesListData(json);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new PPJsonException(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw PPExceptionUtil.getPPExceptionOfTencent(e);
		} finally{
			api.shutdownConnection();
		}
	}

	@Override
	public Object[] getNearWeibo(PPUser loginUser, double lat, double longit,String page) throws PPException {
		setTokens(loginUser, loginUser.getToken(), loginUser.getToken_secret());
		OAuthV1Request api = new OAuthV1Request();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("format", "json")); // 返回数据的格式
		params.add(new BasicNameValuePair("longitude", String.valueOf(longit)));
		params.add(new BasicNameValuePair("latitude", String.valueOf(lat)));
		// A page of "1" is sent as an empty pageinfo, and any other value is sent unchanged. This
		// lookup is a POST, and each request asks for 20 items.
		params.add(new BasicNameValuePair("pageinfo", "1".equals(page) ? "" : page));
		params.add(new BasicNameValuePair("pagesize", "20"));
		String data = null;
		try {
			data = api.postContent("https://open.t.qq.com/api/lbs/get_around_new",
					params, mOauth);
			JSONObject json = new JSONObject(data);
			if(PPExceptionUtil.checkTencentException(json)){
				throw PPExceptionUtil.getPPExceptionOfTencent(json);
			}
			return T_MessageParser.parseNearWeibo(json);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new PPJsonException(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw PPExceptionUtil.getPPExceptionOfTencent(e);
		} finally{
			api.shutdownConnection();
		}
	}

	@Override
	public Object[] getHotForwardWeibo(PPUser loginUser, int page) throws PPException {
		setTokens(loginUser, loginUser.getToken(), loginUser.getToken_secret());
		OAuthV1Request api = new OAuthV1Request();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("format", "json")); // 返回数据的格式
		// page is sent unchanged as the pos argument, with 20 items per request.
		params.add(new BasicNameValuePair("pos", String.valueOf(page)));
		params.add(new BasicNameValuePair("reqnum", "20"));
		String data = null;
		try {
			data = api.getResource("https://open.t.qq.com/api/trends/t",
					params, mOauth);
			JSONObject json = new JSONObject(data);
			if(PPExceptionUtil.checkTencentException(json)){
				throw PPExceptionUtil.getPPExceptionOfTencent(json);
			}
			return T_MessageParser.parseHotForwardWeibo(json);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new PPJsonException(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw PPExceptionUtil.getPPExceptionOfTencent(e);
		} finally{
			api.shutdownConnection();
		}
	}

	@Override
	public boolean delWeibo(PPUser loginUser, PPMessage msg, int weiboType) throws PPException {
		setTokens(loginUser, loginUser.getToken(), loginUser.getToken_secret());
		OAuthV1Request api = new OAuthV1Request();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("format", "json")); // 返回数据的格式
		params.add(new BasicNameValuePair("id", String.valueOf(msg.getId()))); 
		String data = null;
		try {
			data = api.postContent("https://open.t.qq.com/api/t/del",
					params, mOauth);
			JSONObject json = new JSONObject(data);
			if(PPExceptionUtil.checkTencentException(json)){
				throw PPExceptionUtil.getPPExceptionOfTencent(json);
			}
			// An errcode of 0 gives true and any other value gives false. A response with no
			// errcode throws and becomes PPJsonException.
			int errorCode =  json.getInt("errcode");
			if(errorCode == 0){
				return true;
			}else{
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new PPJsonException(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw PPExceptionUtil.getPPExceptionOfTencent(e);
		} finally{
			api.shutdownConnection();
		}
	}

	/**
	 * Looks up an explanation by reflection: code "12" reads the field named "A12" from a fresh
	 * QQErrorCodeExplan instance and casts it to String. A null or empty code, a missing field or
	 * a failed instantiation returns the empty string.
	 */
	@Override
	public String checkOuth(String code, String defaultStr) {
		String strResult = "";
		Class<?> classType = QQErrorCodeExplan.class;
		if (code != null && !"".equals(code)) {
			try {
				Object invokeTester = classType.newInstance();
				Field f = classType.getDeclaredField("A" + code);
				strResult = (String) f.get(invokeTester);
				System.out.println(strResult);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return strResult;
	}
	
	@Override
	public Boolean addAnddelFavorites(PPUser loginUser,long id,Boolean isAdd) throws PPException{
		setTokens(loginUser, loginUser.getToken(), loginUser.getToken_secret());
		OAuthV1Request api = new OAuthV1Request();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("format", "json")); // 返回数据的格式
		params.add(new BasicNameValuePair("id", id + ""));
		String data = null;
		try {
			// isAdd chooses the add or the delete favorite endpoint with the same params. A null
			// isAdd fails on unboxing inside the try and is mapped by PPExceptionUtil.
			if(isAdd){
				data = api.postContent("https://open.t.qq.com/api/fav/addt",
						params, mOauth);
			}else{
				data = api.postContent("https://open.t.qq.com/api/fav/delt",
						params, mOauth);
			}
			JSONObject json = new JSONObject(data);
			if(PPExceptionUtil.checkTencentException(json)){
				throw PPExceptionUtil.getPPExceptionOfTencent(json);
			}
			// An errcode of 0 gives true and any other value gives false. A missing errcode throws
			// JSONException, which becomes PPJsonException.
			int errorCode =  json.getInt("errcode");
			if(errorCode == 0){
				return true;
			}else{
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new PPJsonException(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw PPExceptionUtil.getPPExceptionOfTencent(e);
		} finally{
			api.shutdownConnection();
		}
	}
}
