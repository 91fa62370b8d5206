/*
 * Client for the app's server API. Most public methods build a list of PPHttpParameter name/value
 * pairs and pick an endpoint from the user's integer type. They then send the request through
 * postContent or getResource, which append from=android, log the URL and parameter names, and hand
 * off to the shared PPHttpClient. Results come back as a raw response string, a boolean or int
 * read from the reply's JSON "error" and "msg" fields, or a NetWorkBackMessage holding a success
 * flag and a reason. Some methods let exceptions escape, while others print them and return a
 * fallback such as networkError JSON, "", null, false or a sentinel int. Saves that replace a
 * picture must first call sendImgAndGetUrl and then put the path it returns into the save request.
 */
package com.galvatix.pp.net;

import android.content.Context;
import android.util.Log;

import com.bean.AppKeyBean;
import com.bean.NetWorkBackMessage;
import com.bean.OAuth;
import com.bean.PPHttpParameter;
import com.bean.PPMessage;
import com.bean.PPUser;
import com.bean.PicHallCatDetailModel;
import com.bean.SmallAnalyse;
import com.galvatix.pp.application.MyApplication;
import com.galvatix.pp.net.exception.ErrorCode;
import com.galvatix.pp.net.exception.NetworkException;
import com.galvatix.pp.net.exception.PPException;
import com.galvatix.pp.net.exception.PPHttpException;
import com.galvatix.pp.net.json.PPUserParser;
import com.galvatix.pp.utils.ImageGetForHttp;
import com.galvatix.pp.utils.MD5Util;
import com.galvatix.pp.utils.MicroAnalysisParseUtil;
import com.galvatix.pp.utils.TimerFormatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPHttpRequest {
	/**
	 * Shared failure text: it is the reason in failed NetWorkBackMessage results and is embedded
	 * in the fallback JSON strings returned by loginOld, regist and getRecentReplayFriend.
	 */
	private final String networkError = "服务器连接异常";
	/**
	 * Created once in the constructor and reused by every getResource and postContent call; the
	 * static httpGet path does not use it.
	 */
	PPHttpClient httpClient;

	public PPHttpRequest() {
		httpClient = new PPHttpClient();
	}

	/**
	 * 获取信息列表
	 * 
	 * @param user
	 * @param page
	 * @param date
	 * @return
	 * @throws Exception
	 */
	public String getSendRecords(PPUser user, int page, Calendar date)
			throws Exception {
		String url = "";
		// Only type 1 selects the time path; every other value, including unknown types, falls
		// through to the timer path.
		if (user.getType() == 1) {
			url = "http://t.timer.example/time/index.php?mod=list&action=sendJson";
		} else {
			url = "http://t.timer.example/timer/index.php?mod=list&action=sendJson";
		}
		List<PPHttpParameter> params = new ArrayList<PPHttpParameter>();
		params.add(new PPHttpParameter("account", user.getAccount()));
		params.add(new PPHttpParameter("inajax", "1"));
		params.add(new PPHttpParameter("page", String.valueOf(page)));
		// The Calendar is reduced to a day string with zero-padded month and day, so month 3 day 5
		// ends in "-03-05"; the time of day is dropped.
		params.add(new PPHttpParameter("date", TimerFormatter.formatByPattern(
				"yyyy-MM-dd", date)));
		// The body comes back unparsed; connection and HTTP failures from postContent escape as
		// exceptions to the caller.
		return postContent(url, params);
	}

	/**
	 * 获取转发列表信息
	 * 
	 * @param user
	 * @param page
	 * @param date
	 * @return
	 * @throws Exception
	 */
	public String getForwardRecords(PPUser user, int page, Calendar date)
			throws Exception {
		String url = "";
		if (user.getType() == 1) {
			url = "http://t.timer.example/time/index.php?mod=list&action=relayJson";
		} else {
			url = "http://t.timer.example/timer/index.php?mod=list&action=relayJson";
		}
		// Builds the same four parameters as getSendRecords; only the action in the URL differs,
		// so the two should change together.
		List<PPHttpParameter> params = new ArrayList<PPHttpParameter>();
		params.add(new PPHttpParameter("account", user.getAccount()));
		params.add(new PPHttpParameter("inajax", "1"));
		params.add(new PPHttpParameter("page", String.valueOf(page)));
		params.add(new PPHttpParameter("date", TimerFormatter.formatByPattern(
				"yyyy-MM-dd", date)));
		return postContent(url, params);
	}

	/**
	 * 删除已发信息
	 * 
	 * @param user
	 * @param mess
	 * @param deleteSyn
	 * @throws Exception
	 */
	public boolean deleteSendRecord(PPUser user, PPMessage mess,
			boolean deleteSyn) throws Exception {
		String url = null;
		if (user.getType() == 1) {
			url = "http://t.timer.example/time/index.php?mod=send&action=delete&inajax=1";
		} else {
			url = "http://t.timer.example/timer/index.php?mod=send&action=delete&inajax=1";
		}
		List<PPHttpParameter> postparams = new ArrayList<PPHttpParameter>();
		// The account comes from the message's own user, not from the user argument, which only
		// chooses the endpoint.
		postparams.add(new PPHttpParameter("account", mess.getUser()
				.getAccount()));
		postparams.add(new PPHttpParameter("id", String.valueOf(mess.getId())));
		// The flag is inverted on the wire: deleteSyn true sends record=0 and false sends
		// record=1.
		postparams.add(new PPHttpParameter("record", deleteSyn ? "0" : "1"));
		String backstring = postContent(url, postparams);
		// The reply must be a JSON object with a boolean "error" and a string "msg"; if either is
		// missing, JSONException leaves the method instead of a false result.
		JSONObject json = new JSONObject(backstring);
		Boolean back = !json.getBoolean("error");
		// a message about the record's existence counts as success
		if (json.getString("msg").contains("存在。")) {
			back = true;
		}
		return back;
	}

	/**
	 * 删除转发信息
	 * 
	 * @param user
	 * @param mess
	 * @param deleteSyn
	 * @return
	 * @throws Exception
	 */
	public boolean deleteForwardRecord(PPUser user, PPMessage mess,
			boolean deleteSyn) throws Exception {
		String url = null;
		if (user.getType() == 1) {
			url = "http://t.timer.example/time/index.php?mod=relay&action=delete&inajax=1";
		} else {
			url = "http://t.timer.example/timer/index.php?mod=relay&action=delete&inajax=1";
		}
		List<PPHttpParameter> postparams = new ArrayList<PPHttpParameter>();
		postparams.add(new PPHttpParameter("account", mess.getUser()
				.getAccount()));
		postparams.add(new PPHttpParameter("id", String.valueOf(mess.getId())));
		postparams.add(new PPHttpParameter("record", deleteSyn ? "0" : "1"));
		String backstring = postContent(url, postparams);
		// A bare "success" reply returns true before any JSON parsing; any other reply must be
		// JSON, and unlike deleteSendRecord its msg text is not checked.
		if (backstring.equals("success")) {
			return true;
		}
		JSONObject json = new JSONObject(backstring);
		return !json.getBoolean("error");
	}

	/**
	 * 解除绑定不再使用的账号
	 * 
	 * @param user
	 * @throws Exception
	 */
	public boolean deleteBindedUser(PPUser user) throws Exception {
		// The type value comes from getPPTypeStr, so a type outside 1 to 6 puts an empty type=
		// into the URL.
		String url = "http://t.timer.example/api/index.php?action=unbind&mod=member&type="
				+ getPPTypeStr(user.getType()) + "&inajax=1";
		List<PPHttpParameter> params = new ArrayList<PPHttpParameter>();
		// The user's bid is sent under the name "ids", and the request is a GET via getResource
		// rather than a POST.
		params.add(new PPHttpParameter("ids", user.getBid()));
		String responseData = getResource(url, params);
		Log.e("deleteBindedUser", "responseData " + responseData);
		JSONObject json = new JSONObject(responseData);
		return !json.getBoolean("error");
	}

	/**
	 * 发布信息
	 * 
	 * @param user
	 * @param content
	 * @param date
	 * @param hour
	 * @param minute
	 * @param istimer
	 * @param cid
	 * @param oldpicUrl
	 * @param picpath
	 * @return
	 * @throws Exception
	 */
	public boolean sendNow(PPUser user, String content, String date,
			String hour, String minute, String istimer, String cid,
			String oldpicUrl, String picpath) throws Exception {
		int where = user.getType();
		String account = user.getAccount();
		String url = null;
		// The test here is type 2 picks the timer path and anything else the time path, the
		// reverse test of getSendRecords; types 1 and 2 still land on the same endpoints in both.
		if (where == 2) {
			url = "http://t.timer.example/timer/index.php?mod=send&action=save";
		} else {
			url = "http://t.timer.example/time/index.php?mod=send&action=save";
		}
		List<PPHttpParameter> list = new ArrayList<PPHttpParameter>();
		list.add(new PPHttpParameter("account", account));
		list.add(new PPHttpParameter("inajax", "1"));
		list.add(new PPHttpParameter("date", date));
		list.add(new PPHttpParameter("hour", hour));
		list.add(new PPHttpParameter("minute", minute));
		list.add(new PPHttpParameter("istimer", istimer));
		list.add(new PPHttpParameter("id", cid));
		list.add(new PPHttpParameter("content", content));
		/**
		 * 旧的图片url不存在，如果本地路径不存在，就是删除图片
		 */
		if ((oldpicUrl == null || oldpicUrl.equals(""))
				|| oldpicUrl.equals("weibo/null")) {
			if (picpath == null || picpath.equals("")) {
				list.add(new PPHttpParameter("uploadpic", "delete"));
			} else {
				/**
				 * 本地路径 覆盖
				 */
				String Imageurl = sendImgAndGetUrl(picpath, where);
				// sendImgAndGetUrl reports failure by returning the string "false" rather than
				// throwing, so that value is turned into NetworkException here and no save request
				// is sent.
				if (Imageurl.equals("false")) {
					throw new NetworkException();
				}
				list.add(new PPHttpParameter("uploadpic", Imageurl));
			}
		} else {
			/**
			 * 不作为
			 */
			list.add(new PPHttpParameter("uploadpic", oldpicUrl));
		}
		String backJson = postContent(url, list);
		JSONObject json = new JSONObject(backJson);
		boolean error = json.getBoolean("error");
		// A server-side error becomes NetworkException carrying the reply's msg, so true is the
		// only value this method returns normally.
		if (error) {
			throw new NetworkException(json.getString("msg"));
		}
		return true;
	}

	/**
	 * 获取绑定的账号
	 * 
	 * @param user
	 * @return
	 * @throws Exception
	 */
	public List<PPUser> getBindUserByType(PPUser user) throws Exception {
		String url = "";
		// Type 1 asks for one site's bound accounts and every other type for the other site's
		// list; the choice is only in the URL's type value.
		if (user.getType() == 1)
			url = "http://t.timer.example/member.php?mod=account&action=select&inajax=1&type=sina";
		else
			url = "http://t.timer.example/member.php?mod=account&action=select&inajax=1&type=tencent";
		String responseData = getResource(url, null);
		// Parsing and any filtering by type are left to PPUserParser, which gets the raw body and
		// the user's type.
		return PPUserParser.getAllBindUserByType(responseData, user.getType());
	}

	/**
	 * 上传oauth信息
	 * 
	 * @param oauth
	 * @return
	 * @throws Exception
	 */
	public String uploadOauthInfo(OAuth oauth) throws Exception {
		String oauthuploadurl = "http://t.timer.example/member.php?mod=bind&action=clientbind";
		PPUser user = oauth.getAccount();
		List<PPHttpParameter> params = new ArrayList<PPHttpParameter>();
		params.add(new PPHttpParameter("account", user.getAccount()));
		String app = null;
		String type = null;
		// Types 1 to 6 map to a site string and an app name; only type 1 uses app "time". Any
		// other type leaves both null, and they are still added as parameters.
		switch (user.getType()) {
		case 1:// com.sina.weibo
			type = "sina";
			app = "time";
			break;
		case 2:
			type = "tencent";
			app = "timer";
			break;
		case 3:
			type = "163";
			app = "timer";
			break;
		case 4:
			type = "sohu";
			app = "timer";
			break;
		case 5:
			type = "renren";
			app = "timer";
			break;
		case 6:
			type = "qq";
			app = "timer";
			break;
		}
		params.add(new PPHttpParameter("app", app));
		params.add(new PPHttpParameter("oauth_token", oauth
				.getOauth_token()));
		params.add(new PPHttpParameter("oauth_token_secret", oauth
				.getOauth_token_secret()));
		params.add(new PPHttpParameter("type", type));
		// The raw reply is returned; exceptions from postContent propagate to the caller.
		String responseData = postContent(oauthuploadurl, params);
		return responseData;
	}

	public String loginOld(String username, String password) {
		// The fallback is shaped like a server error reply, so callers can parse the return value
		// the same way whether or not the post went out.
		String responseData = "{error:\"true\",msg:\"" + networkError + "\"}";
		List<PPHttpParameter> params = new ArrayList<PPHttpParameter>();
		params.add(new PPHttpParameter("username", username));
		// The password is hashed with MD5Util before sending; login below sends the password
		// exactly as given.
		password = MD5Util.EncoderByMd5(password);
		params.add(new PPHttpParameter("password", password));
		try {
			responseData = postContent(
					"http://t.timer.example/member.php?mod=login&action=dologin&inajax=1",
					params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseData;
	}

	/**
	 * 登陆
	 * 
	 * @param username
	 * @param password
	 * @return
	 */
	public NetWorkBackMessage<String> login(String username, String password) {
		// Success here only means postContent returned; the body may still carry a server-side
		// error that the caller has to parse.
		NetWorkBackMessage<String> message = new NetWorkBackMessage<String>();
		List<PPHttpParameter> params = new ArrayList<PPHttpParameter>();
		params.add(new PPHttpParameter("username", username));
		params.add(new PPHttpParameter("password", password));
		try {
			String responseData = postContent(
					"http://t.timer.example/api/index.php?mod=member&action=login&type=sina&from=android&more=1&inajax=1",
					params);
			message.setBackMessage(responseData);
			message.setSuccess(true);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the back message is the plain networkError text, not JSON, so callers
			// must check isSuccess before parsing it.
			message.setBackMessage(networkError);
			message.setSuccess(false);
		}
		return message;
	}

	/**
	 * 注册账号
	 * 
	 * @param email
	 * @param password
	 * @param pwdConfirm
	 * @param usrname
	 * @return
	 */
	public String regist(String email, String password, String pwdConfirm,
			String usrname) {
		// Same fallback pattern as loginOld: the error-shaped JSON is kept whenever the post
		// throws.
		String responseData = "{error:\"true\",msg:\"" + networkError + "\"}";
		List<PPHttpParameter> params = new ArrayList<PPHttpParameter>();
		params.add(new PPHttpParameter("email", email));
		params.add(new PPHttpParameter("password", password));
		params.add(new PPHttpParameter("pwdconfirm", pwdConfirm));
		params.add(new PPHttpParameter("username", usrname));
		try {
			responseData = postContent(
					"http://t.timer.example/member.php?mod=login&action=doregister",
					params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseData;
	}

	public String getAllAccount() {
		String result = null;
		String url = "http://t.timer.example/member.php?mod=account&action=select&inajax=1";
		List<PPHttpParameter> paramList = new ArrayList<PPHttpParameter>();
		String jsonStr;
		try {
			jsonStr = postContent(url, paramList);
			// A reply of exactly "-1" is treated as having no accounts and returns null, as does
			// any request exception.
			if (jsonStr.equals("-1")) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		// The parse only validates the body: result is set to the original string when it is a
		// JSON object and stays null otherwise.
		try {
			JSONObject json = new JSONObject(jsonStr);
			result = jsonStr;
		} catch (Exception e) {
		}
		return result;
	}

	public NetWorkBackMessage<String> sendMessage(PPUser user, String content,
			String date, String hour, String minute, String istimer,
			String picpath) {
		NetWorkBackMessage<String> nm = new NetWorkBackMessage<String>();
		String url = "";
		// Type 2 selects one api type value in the URL; every other type selects the other.
		if (user.getType() == 2) {
			url = "http://t.timer.example/api/index.php?mod=send&action=save&type=tencent";
		} else {
			url = "http://t.timer.example/api/index.php?mod=send&action=save&type=sina";
		}
		List<PPHttpParameter> list = new ArrayList<PPHttpParameter>();
		list.add(new PPHttpParameter("account", user.getAccount()));
		list.add(new PPHttpParameter("inajax", "1"));
		list.add(new PPHttpParameter("date", date));
		list.add(new PPHttpParameter("hour", hour));
		list.add(new PPHttpParameter("minute", minute));
		list.add(new PPHttpParameter("istimer", istimer));
		list.add(new PPHttpParameter("content", content));
		// uploadpic is only added when picpath is non-empty, and the value is sent as given;
		// nothing is uploaded here.
		if (!(picpath == null || picpath.equals(""))) {
			list.add(new PPHttpParameter("uploadpic", picpath));
		}
		try {
			String backJson = postContent(url, list);
			JSONObject json = new JSONObject(backJson);
			// Success and reason come straight from the reply's error and msg; any exception,
			// including a missing key, gives success false with networkError as the reason.
			nm.setSuccess(!json.getBoolean("error"));
			nm.setReason(json.getString("msg"));
		} catch (Exception e) {
			e.printStackTrace();
			nm.setSuccess(false);
			nm.setReason(networkError);
		}
		return nm;
	}

	public NetWorkBackMessage<String> sendModifyMessage(PPUser myUser,
			String content, String date, String hour, String minute,
			String istimer, String cid, String oldpicUrl, String picpath) {
		List<PPHttpParameter> list = new ArrayList<PPHttpParameter>();
		NetWorkBackMessage<String> nm = new NetWorkBackMessage<String>();
		String url = "";
		String IDStr = "id";
		String uploadpicStr = "uploadpic";
		String deleteStr = "delete";
		int where = myUser.getType();
		String account = myUser.getAccount();
		if (where == 2) {
			url = "http://t.timer.example/api/index.php?mod=send&action=save&type=tencent";
		} else {
			url = "http://t.timer.example/api/index.php?mod=send&action=save&type=sina";
		}
		list.add(new PPHttpParameter("account", account));
		list.add(new PPHttpParameter("inajax", "1"));
		list.add(new PPHttpParameter("date", date));
		list.add(new PPHttpParameter("hour", hour));
		list.add(new PPHttpParameter("minute", minute));
		list.add(new PPHttpParameter("istimer", istimer));
		list.add(new PPHttpParameter(IDStr, cid));
		list.add(new PPHttpParameter("content", content));
		/**
		 * 旧的图片url不存在，如果本地路径不存在，就是删除图片
		 */
		String sendImageUrl;
		// Unlike sendNow, only null or empty counts as a missing old URL here; the three-way
		// picture choice is otherwise the same.
		if (oldpicUrl == null || oldpicUrl.equals("")) {
			if (picpath == null || picpath.equals("")) {
				sendImageUrl = deleteStr;
			} else {
				/**
				 * 本地路径 覆盖
				 */
				sendImageUrl = sendImgAndGetUrl(picpath, where);
				// A failed upload returns early with a picture-specific reason, so the save
				// request is never posted.
				if (sendImageUrl.equals("false")) {
					nm.setSuccess(false);
					nm.setReason("图片发送失败,请检查网络!");
					return nm;
				}
			}
		} else {
			/**
			 * 不作为
			 */
			if (oldpicUrl.startsWith("/")) {
				sendImageUrl = "weibo" + oldpicUrl;
			} else {
				sendImageUrl = "weibo" + "/" + oldpicUrl;
			}
		}
		// The back message records the picture path sent, or "" when deleting. It is set before
		// the post, so it is filled in even when the save then fails.
		nm.setBackMessage(sendImageUrl.equals(deleteStr) ? "" : sendImageUrl);
		list.add(new PPHttpParameter(uploadpicStr, sendImageUrl));
		try {
			String backJson = postContent(url, list);
			JSONObject json = new JSONObject(backJson);
			nm.setSuccess(!json.getBoolean("error"));
			nm.setReason(json.getString("msg"));
		} catch (Exception e) {
			e.printStackTrace();
			nm.setSuccess(false);
			nm.setReason(networkError);
		}
		return nm;
	}

	public boolean sendContentLibraryMessage(PPUser myUser, String content,
			String date, String hour, String minute, String istimer, String cid,
			String oldpicUrl, String picpath, boolean isOffContent)
			throws Exception {
		List<PPHttpParameter> list = new ArrayList<PPHttpParameter>();
		String url = "";
		String IDStr = "id";
		String uploadpicStr = "uploadpic";
		// Offline content renames the id and picture keys to contentid and contentpic and adds
		// diff=30, which ends up first in the parameter list.
		if (isOffContent) {
			IDStr = "contentid";
			uploadpicStr = "contentpic";
			PPHttpParameter offline = new PPHttpParameter("diff", "30");
			list.add(offline);
		}
		int where = myUser.getType();
		String account = myUser.getAccount();
		if (where == 2) {
			url = "http://t.timer.example/api/index.php?mod=send&action=save&type=tencent";
		} else {
			url = "http://t.timer.example/api/index.php?mod=send&action=save&type=sina";
		}
		list.add(new PPHttpParameter("account", account));
		list.add(new PPHttpParameter("inajax", "1"));
		list.add(new PPHttpParameter("date", date));
		list.add(new PPHttpParameter("hour", hour));
		list.add(new PPHttpParameter("minute", minute));
		list.add(new PPHttpParameter("istimer", istimer));
		list.add(new PPHttpParameter(IDStr, cid));
		list.add(new PPHttpParameter("content", content));
		// oldpicUrl is sent unchanged under the chosen key; picpath is never used and nothing is
		// uploaded.
		list.add(new PPHttpParameter(uploadpicStr, oldpicUrl));
		String backJson = postContent(url, list);
		JSONObject json = new JSONObject(backJson);
		// An error reply throws with the server's msg, so the return below can only give true.
		if (json.getBoolean("error")) {
			throw new Exception(json.getString("msg"));
		}
		return !json.getBoolean("error");
	}

	/**
	 * 统一上传图片
	 * 
	 * @param picpath
	 * @param where
	 * @return
	 */
	public String sendImgAndGetUrl(String picpath, int where) {
		Boolean isDel = false;
		// Remote images are first downloaded to a local file; isDel marks that temporary file so
		// it is deleted on both the failure and success paths below.
		if (picpath.contains("http://") || picpath.contains("https://")) {
			picpath = ImageGetForHttp.downLoadImage(MyApplication.getInstance()
					.getApplicationContext(), picpath);
			isDel = true;
		}
		String sendUrl = "";
		if (where == 2) {
			sendUrl = "http://t.timer.example/timer/index.php?mod=send&action=upload&index=1";
		} else {
			sendUrl = "http://t.timer.example/time/index.php?mod=send&action=upload&index=1";
		}
		// The single parameter's value is the local file path, either picpath as given or the
		// downloaded copy.
		PPHttpParameter param = new PPHttpParameter("picture", picpath);
		List<PPHttpParameter> list = new ArrayList<PPHttpParameter>();
		list.add(param);
		String Imageurl;
		try {
			// The stored path is taken from between the first two single quotes of the reply, then
			// the thumbnail suffix is stripped: a reply containing 'up/a.thumb.jpg' yields
			// "up/a.jpg". A reply with no quote fails the [1] index and lands in the catch.
			Imageurl = postContent(sendUrl, list).split("'")[1].replace(
					".thumb.jpg", "");
		} catch (Exception e) {
			e.printStackTrace();
			if (isDel) {
				new File(picpath).delete();
			}
			// Callers compare against this exact "false" string to detect a failed upload.
			return "false";
		}
		if (isDel) {
			File file = new File(picpath);
			if (file != null && file.exists()) {
				file.delete();
			}
		}
		return Imageurl;
	}

	public String replay(Context context, PPUser currentuser, PPMessage wm,
			String content, String istimer, String date, String hour,
			String minute) {
		int type = currentuser.getType();
		String backjson = "";
		String account = currentuser.getAccount();
		String url = "";
		// Type 2 selects one api type value and all other types the other; the action also goes in
		// the body as action=save.
		if (type == 2) {
			url = "http://t.timer.example/api/index.php?mod=send&action=save&type=tencent";
		} else {
			url = "http://t.timer.example/api/index.php?mod=send&action=save&type=sina";
		}
		List<PPHttpParameter> list = new ArrayList<PPHttpParameter>();
		list.add(new PPHttpParameter("account", account));
		list.add(new PPHttpParameter("action", "save"));
		list.add(new PPHttpParameter("inajax", "1"));
		list.add(new PPHttpParameter("istimer", istimer));
		// Adds a random integer from 0 to 999; (int) truncation of Math.random()*1000 never
		// reaches 1000.
		list.add(new PPHttpParameter("random", ((int) (Math.random() * 1000))
				+ ""));
		list.add(new PPHttpParameter("diff", "5"));
		list.add(new PPHttpParameter("date", date));
		list.add(new PPHttpParameter("hour", hour));
		list.add(new PPHttpParameter("minute", minute));
		// Relay fields come from the original message: its author's nickname and account and,
		// below, its id as relay_wid.
		list
				.add(new PPHttpParameter("relay_nickname", wm.getUser()
						.getNick()));
		list.add(new PPHttpParameter("relay_username", wm.getUser()
				.getAccount()));
		list.add(new PPHttpParameter("content", content));
		list.add(new PPHttpParameter("relay_wid", wm.getId() + ""));
		// Any failure is only printed, and the method returns "" instead of a reply.
		try {
			backjson = postContent(url, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return backjson;
	}

	public String sendReplayNow(Context context, PPUser currentuser,
			PPMessage wm, String content, String istimer, String date,
			String hour, String minute) {
		int type = currentuser.getType();
		String backjson = "";
		String account = currentuser.getAccount();
		String url = "";
		// Posts to the relay module rather than the api save endpoint, again choosing the timer
		// path only for type 2.
		if (type == 2) {
			url = "http://t.timer.example/timer/index.php?mod=relay";
		} else {
			url = "http://t.timer.example/time/index.php?mod=relay";
		}
		List<PPHttpParameter> list = new ArrayList<PPHttpParameter>();
		list.add(new PPHttpParameter("account", account));
		list.add(new PPHttpParameter("action", "save"));
		list.add(new PPHttpParameter("inajax", "1"));
		list.add(new PPHttpParameter("istimer", istimer));
		list.add(new PPHttpParameter("random", ((int) (Math.random() * 1000))
				+ ""));
		list.add(new PPHttpParameter("diff", "5"));
		list.add(new PPHttpParameter("date", date));
		list.add(new PPHttpParameter("hour", hour));
		list.add(new PPHttpParameter("minute", minute));
		// Unlike replay, relay fields come from the message's stored relay_* values, and its own
		// id is sent as id so the existing relay is targeted.
		list.add(new PPHttpParameter("relay_nickname", wm.getRelay_nickname()));
		list
				.add(new PPHttpParameter("relay_username", wm
						.getRelay_username()));
		list.add(new PPHttpParameter("content", content));
		list.add(new PPHttpParameter("relay_wid", wm.getRelay_wid()));
		list.add(new PPHttpParameter("id", wm.getId() + ""));

		try {
			backjson = postContent(url, list);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return backjson;
	}

	/**
	 * @param context
	 * @param currentuser
	 * @param wm
	 * @param content
	 * @param istimer
	 * @param date
	 * @param hour
	 * @param minute
	 * @return
	 * 
	 */
	public String modifyReplay(Context context, PPUser currentuser,
			PPMessage wm, String content, String istimer, String date,
			String hour, String minute) {
		// The request built here matches sendReplayNow parameter for parameter, including the
		// random value, diff=5 and the id of the message.
		int type = currentuser.getType();
		String backjson = "";
		String account = currentuser.getAccount();
		String url = "";
		if (type == 2) {
			url = "http://t.timer.example/timer/index.php?mod=relay";
		} else {
			url = "http://t.timer.example/time/index.php?mod=relay";
		}
		List<PPHttpParameter> list = new ArrayList<PPHttpParameter>();
		list.add(new PPHttpParameter("account", account));
		list.add(new PPHttpParameter("action", "save"));
		list.add(new PPHttpParameter("inajax", "1"));
		list.add(new PPHttpParameter("istimer", istimer));
		list.add(new PPHttpParameter("random", ((int) (Math.random() * 1000))
				+ ""));
		list.add(new PPHttpParameter("diff", "5"));
		list.add(new PPHttpParameter("date", date));
		list.add(new PPHttpParameter("hour", hour));
		list.add(new PPHttpParameter("minute", minute));
		list.add(new PPHttpParameter("relay_nickname", wm.getRelay_nickname()));
		list
				.add(new PPHttpParameter("relay_username", wm
						.getRelay_username()));
		list.add(new PPHttpParameter("content", content));
		list.add(new PPHttpParameter("relay_wid", wm.getRelay_wid()));
		list.add(new PPHttpParameter("id", wm.getId() + ""));

		try {
			backjson = postContent(url, list);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return backjson;
	}

	/**
	 * 获得升级信息
	 * 
	 * @throws Exception
	 */
	public String checkIfNeedUpdate() throws Exception {
		String url = "http://mobile.timer.example/android_update.txt";
		String back = "";
		// Uses the static httpGet, not the shared client, and trims the body so surrounding
		// whitespace does not reach the caller.
		back = httpGet(url).trim();
		return back;
	}

	/**
	 * Plain GET of the given url, lines joined without separators.
	 * 
	 * @param url
	 * @return
	 * @throws PPException
	 */
	private static String httpGet(String url) throws PPException {
		StringBuilder sb = new StringBuilder();
		// A fresh client per call; the finally block shuts down its connection manager on every
		// exit, including the throwing ones.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		try {
			HttpResponse response = httpclient.execute(httpget);
			int responseId = response.getStatusLine().getStatusCode();
			// Any status other than 200 becomes PPHttpException carrying the numeric status, and
			// the body is not read.
			if (responseId != 200) {
				throw new PPHttpException(responseId);
			}
			HttpEntity entity = response.getEntity();
			BufferedReader br = new BufferedReader(new InputStreamReader(entity
					.getContent(), "utf-8"));
			// readLine drops line terminators, so a body of "a", newline, "b" comes back as "ab".
			String result = br.readLine();
			while (result != null) {
				sb.append(result);
				result = br.readLine();
			}
		} catch (ConnectTimeoutException e) {
			throw new PPHttpException(ErrorCode.HTTP.ERROR_CONNECT_TIMEOUT);
		} catch (Exception e) {
			e.printStackTrace();
			// Any PPException caught here is rethrown unchanged; every other exception is replaced
			// with the generic request-failed code after its stack trace is printed.
			if (e instanceof PPException) {
				throw (PPException) e;
			} else {
				throw new PPHttpException(ErrorCode.HTTP.ERROR_REQUEST_FAILED);
			}
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return sb.toString();
	}

	/**
	 * 微分析
	 * 
	 * @param user
	 * @param type
	 * @return
	 * @throws PPException
	 */
	public List<SmallAnalyse> smallAnalyse(PPUser user, int type)
			throws PPException {
		String doParam = "";
		String url = "http://t.timer.example/fenxi/index.php?mod=fans";
		String url_sina = "http://t.timer.example/tongji/sina/trend/";
		String key = "";
		List<PPHttpParameter> list = new ArrayList<PPHttpParameter>();
		List<SmallAnalyse> smallAnalyseList = new ArrayList<SmallAnalyse>();
		// Type 0, 1 and 2 pick the request value and the reply key; type 2 pairs do=week with the
		// monthdata key. Any other type leaves both empty.
		switch (type) {
		case 0:// 今天
			doParam = "today";
			key = "todaydata";
			break;
		case 1:// 昨天
			doParam = "yesterday";
			key = "yesterdaydata";
			break;
		case 2:// 本月
			doParam = "week";
			key = "monthdata";
			break;
		}
		// Non-type-1 users query the fans endpoint with GET parameters; type 1 takes the else
		// branch, which appends the key to the trend path.
		if (user.getType() != 1) {
			list.add(new PPHttpParameter("account", user.getAccount()));
			list.add(new PPHttpParameter("do", doParam));
			list.add(new PPHttpParameter("random", ((int) (Math.random() * 1000))
					+ ""));
			list.add(new PPHttpParameter("json", "json"));
			list.add(new PPHttpParameter("action", "growXML"));
			String backjson = getResource(url, list);
			try {
				// The reply must be a JSON array of objects with string fields date, fansnum,
				// fansgrow, idolnum and idolgrow. A missing field throws and is caught below, so
				// the entries already built are kept.
				JSONArray jarry = new JSONArray(backjson);
				int length = jarry.length();
				Calendar c = Calendar.getInstance();
				for (int i = 0; i < length; i++) {
					JSONObject json = jarry.getJSONObject(i);
					String date = json.getString("date");
					String fansnum = json.getString("fansnum");
					String fansgrow = json.getString("fansgrow");
					String idolnum = json.getString("idolnum");
					String idolgrow = json.getString("idolgrow");
					String hour = "";
					if (json.has("hour")) {
						hour = json.getString("hour");
						// For today, entries later than the current hour are skipped: at 14:30,
						// hour 15 is dropped and hour 14 kept.
						if (type == 0) {// 今天只取当前小时之前的数据
							int hourint = json.getInt("hour");
							if (hourint > c.get(Calendar.HOUR_OF_DAY)) {
								continue;
							}
						}
					}
					String timestamp = "";
					if (json.has("timestamp")) {
						timestamp = json.getString("timestamp");
					}
					String shortDate = "";
					if (json.has("shortDate")) {
						shortDate = json.getString("shortDate");
					}
					String week = "";
					if (json.has("week")) {
						week = json.getString("week");
					}
					smallAnalyseList.add(new SmallAnalyse(date, hour, fansnum,
							fansgrow, idolnum, idolgrow, timestamp, shortDate,
							week));
				}
			} catch (JSONException e) {
				// Malformed JSON only prints its trace, so the caller gets a partial or empty list
				// rather than an exception.
				e.printStackTrace();
			}
		} else {
			// The key becomes the last path segment, e.g. "todaydata"; with an unknown type the
			// request goes to the bare trend path.
			String response = getResource(url_sina + key, null);
			try {
				JSONObject json = new JSONObject(response);
				// The reply is only used when error_code is present; without it the list stays
				// empty. A nonzero code throws, and this catch only handles JSONException.
				if (json.has("error_code")) {
					if (json.getInt("error_code") != 0) {
						throw new PPHttpException(ErrorCode.HTTP.ERROR_DATA_ERROR);
					}
					switch (type) {
					// Today reads element 2 of "data" and yesterday element 1, each as one day's
					// object; the month view passes the whole reply to parseMonthdata.
					case 0: {
						JSONArray jarray = json.getJSONArray("data");
						JSONObject jobject = jarray.getJSONObject(2);
						MicroAnalysisParseUtil.parseOneDay(smallAnalyseList,
								jobject);
					}
						break;
					case 1: {
						JSONArray jarray = json.getJSONArray("data");
						JSONObject jobject = jarray.getJSONObject(1);
						MicroAnalysisParseUtil.parseOneDay(smallAnalyseList,
								jobject);
					}
						break;
					case 2:
						MicroAnalysisParseUtil.parseMonthdata(smallAnalyseList,
								json);
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return smallAnalyseList;
	}

	/**
	 * 获取内容库
	 * 
	 * @param type
	 * @param tid
	 * @param page
	 * @param account
	 * @param pageMssageNo
	 * @return
	 * @throws Exception
	 */
	public String getContentStore(int type, int tid, int page, String account,
			int pageMssageNo) throws Exception {
		List<PPHttpParameter> list = new ArrayList<PPHttpParameter>();
		// Type 2 selects the timer path and all others the time path; mod and action go in the
		// POST body rather than the URL.
		String url = type == 2 ? "http://t.timer.example/timer/index.php"
				: "http://t.timer.example/time/index.php";
		list.add(new PPHttpParameter("mod", "library"));
		list.add(new PPHttpParameter("action", "list"));
		list.add(new PPHttpParameter("inajax", "1"));
		list.add(new PPHttpParameter("account", account));
		list.add(new PPHttpParameter("tid", tid + ""));
		list.add(new PPHttpParameter("page", page + ""));
		// The per-page message count is sent as "offset", next to the page number.
		list.add(new PPHttpParameter("offset", pageMssageNo + ""));
		return postContent(url, list);
	}

	/**
	 * 搜索
	 * 
	 * @param selectStr
	 * @param i
	 * @return
	 * @throws Exception
	 */
	public String getSearchContentStore(String selectStr, int i)
			throws Exception {
		List<PPHttpParameter> list = new ArrayList<PPHttpParameter>();
		String url = "http://t.timer.example/api/index.php";
		list.add(new PPHttpParameter("mod", "library"));
		list.add(new PPHttpParameter("action", "list"));
		// The type value is fixed, so the search runs against one site's library whatever the
		// caller's account; i is the page number.
		list.add(new PPHttpParameter("type", "tencent"));
		list.add(new PPHttpParameter("keyword", selectStr));
		list.add(new PPHttpParameter("inajax", "1"));
		list.add(new PPHttpParameter("page", i + ""));
		return postContent(url, list);
	}

	/**
	 * 上传安装统计
	 * 
	 * @throws Exception
	 */
	public void installStatical() throws Exception {
		String url = "http://t.timer.example/client/index.php";
		List<PPHttpParameter> params = new ArrayList<PPHttpParameter>();
		params.add(new PPHttpParameter("mod", "index"));
		params.add(new PPHttpParameter("action", "install"));
		params.add(new PPHttpParameter("from", "android"));
		params.add(new PPHttpParameter("platform", "pp"));
		// The reply is ignored; only exceptions tell the caller that recording the install failed.
		postContent(url, params);
	}

	public String getContentStoreTypeMap() throws NetworkException {
		String url = "http://t.timer.example/api/index.php?mod=library&action=topcate&type=tencent&inajax=1&from=android";
		// Every failure, checked or not, is replaced by a NetworkException with a fixed message;
		// the original cause is only printed.
		try {
			return getResource(url, null);
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException("网络发生异常,请求失败!");
		}
	}

	public String getContentStoreTypeChild() {
		String url = "http://t.timer.example/timer/index.php?mod=library&action=types&inajax=1";
		String resource = "";
		// Only PPException is caught here, returning ""; runtime exceptions from the request still
		// propagate.
		try {
			resource = getResource(url, null);
		} catch (PPException e) {
			e.printStackTrace();
		}
		return resource;
	}

	public String getPictureStorageTypeList() throws NetworkException {
		String url = "http://t.timer.example/api/index.php?mod=picture&action=cate&type=tencent&inajax=1&from=android";
		try {
			// Same wrapping as getContentStoreTypeMap: any failure becomes a NetworkException with
			// the fixed message.
			return getResource(url, null);
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException("网络发生异常,请求失败!");
		}
	}

	/**
	 * 获取图库列表
	 * 
	 * @param keyword
	 * @param type_id
	 * @param pagenum
	 * @param pagesize
	 * @return
	 * @throws NetworkException 
	 */
	public String getPictureStorageContent(String keyword, String type_id,
			int pagenum, int pagesize) throws NetworkException {
		String url = "http://t.timer.example/api/index.php";
		List<PPHttpParameter> params = new ArrayList<PPHttpParameter>();
		params.add(new PPHttpParameter("mod", "picture"));
		params.add(new PPHttpParameter("action", "list"));
		params.add(new PPHttpParameter("type", "tencent"));
		params.add(new PPHttpParameter("inajax", "1"));
		// keyword and tid are passed through unchecked, along with the page number and page size
		// as decimal strings.
		params.add(new PPHttpParameter("keyword", keyword));
		params.add(new PPHttpParameter("tid", type_id));
		params.add(new PPHttpParameter("page", pagenum+""));
		params.add(new PPHttpParameter("size", pagesize+""));
		try {
			return postContent(url, params);
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException("网络发生异常,请求失败!");
		}
	}

	public String getMyPicStore(String account, String type) throws NetworkException{
		String url = "http://t.timer.example/member.php";
		List<PPHttpParameter> params = new ArrayList<PPHttpParameter>();
		params.add(new PPHttpParameter("mod", "picture"));
		params.add(new PPHttpParameter("type", type));
		params.add(new PPHttpParameter("account", account));
		params.add(new PPHttpParameter("inajax", "1"));
		try {
			// Posts mod=picture with type, account and inajax=1 and returns the raw body; failures
			// become NetworkException with the fixed message.
			return postContent(url, params);
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException("网络发生异常,请求失败!");
		}
	}

	public String savePic2MyPicStore(String account,String type,String fileName) throws NetworkException{
		String url = "http://t.timer.example/member.php";
		List<PPHttpParameter> params = new ArrayList<PPHttpParameter>();
		params.add(new PPHttpParameter("mod", "picture"));
		params.add(new PPHttpParameter("action", "swfupload"));
		params.add(new PPHttpParameter("type", type));
		params.add(new PPHttpParameter("account", account));
		params.add(new PPHttpParameter("operation", "upload"));
		// The Filedata value is the fileName string given by the caller.
		params.add(new PPHttpParameter("Filedata", fileName));
		try {
			return postContent(url, params);
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException("网络发生异常,请求失败!");
		}
	}

	/**
	 * 增强Get功能
	 * 
	 * @param url
	 * @param params
	 * @return
	 * @throws PPException
	 */
	public String getResource(String url, List<PPHttpParameter> params)
			throws PPException {
		// addFrom appends to the caller's list in place, so passing the same list to a second
		// request sends from twice.
		addFrom(params);
		Log.e("PPHttpRequest", "getResource:  start: " + url);
		Log.e("PPHttpRequest", "getResource:  url: " + url);
		// Only parameter names are logged, never their values.
		if (params != null)
			for (PPHttpParameter p : params) {
				Log.e("PPHttpRequest", "getResource:  param:(" + p.getName()
						+ ")");
			}
		Log.e("PPHttpRequest", "getResource:  end");
		// The URL and any parameters go to the shared PPHttpClient as a GET; its PPException
		// propagates unchanged.
		String response = httpClient.httpGet(url, params);
		return response;
	}

	/**
	 * 增强Post功能
	 * 
	 * @param url
	 * @param params
	 * @return
	 * @throws PPException
	 */
	public String postContent(String url, List<PPHttpParameter> params)
			throws PPException {
		// As in getResource, from=android is appended to the caller's list before sending.
		addFrom(params);
		Log.e("PPHttpRequest", "postContent:  start: " + url);
		Log.e("PPHttpRequest", "postContent:  url: " + url);
		if (params != null)
			for (PPHttpParameter p : params) {
				Log.e("PPHttpRequest", "postContent:  param:(" + p.getName()
						+ ")");
			}
		Log.e("PPHttpRequest", "postContent:  end");
		String repose = httpClient.httpPost(url, params);
		// Unlike getResource, the full reply body is logged after the post.
		Log.e("PPHttpRequest", "postContent:  repose : " + repose);
		return repose;
	}

	/**
	 * Replaces \\uXXXX escapes in the text with their characters.
	 * 
	 * @param str
	 * @return
	 */
	public String unicodeToString(String str) {
		// Group 1 is the whole escape (backslash, u, four hex digits) and group 2 is the digits;
		// with three digits or fewer the text does not match and is left alone.
		Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
		Matcher matcher = pattern.matcher(str);
		char ch;
		while (matcher.find()) {
			// The four hex digits are read as one UTF-16 unit: "0041" parses to 65 and becomes
			// 'A'.
			ch = (char) Integer.parseInt(matcher.group(2), 16);
			// replace swaps every copy of that escape at once. The matcher still scans the
			// original string, so a repeat found later is simply already gone from str.
			str = str.replace(matcher.group(1), ch + "");
		}
		return str;
	}

	private List<PPHttpParameter> addFrom(List<PPHttpParameter> params) {
		// With null input a new list is made, and only the returned reference holds it; with a
		// list, the caller's list is changed in place.
		if (params == null) {
			params = new ArrayList<PPHttpParameter>();
		}
		params.add(new PPHttpParameter("from", "android"));
		return params;
	}

	/**
	 * @取得最近的@好友
	 * @param where
	 * @param account
	 * @return
	 * 
	 */
	public String getRecentReplayFriend(int where, String account) {
		// Returned as is when the GET throws, so callers always get JSON-shaped text.
		String responseData = "{error:\"true\",msg:\"" + networkError + "\"}";
		List<PPHttpParameter> params = new ArrayList<PPHttpParameter>();
		// Type 2 maps to one site value and every other type to the other, as in sendMessage.
		params.add(new PPHttpParameter("type", where == 2 ? "tencent"
				: "sina"));
		params.add(new PPHttpParameter("account", account));
		params.add(new PPHttpParameter("inajax", "1"));
		params.add(new PPHttpParameter("mod", "relay"));
		params.add(new PPHttpParameter("action", "friend"));
		try {
			responseData = getResource("http://t.timer.example/timer/index.php", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseData;
	}

	/**
	 * @取得时间戳
	 * @return
	 * 
	 */
	public long getTime() {

		// Zero is the result whenever the request fails or the body is not a plain decimal long.
		long time = 0;
		String url = "http://t.timer.example/dateline.php?token=YOUR_DATELINE_TOKEN";

		try {
			String result = getResource(url, null);
			// The body must be only digits, optionally signed; any surrounding whitespace makes
			// parseLong throw, and 0 is returned.
			time = Long.parseLong(result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return time;
	}

	public String getAuthorizeUrl(int siteType) throws Exception {
		String url = null;
		// Only siteType 1 makes a request; every other type returns null, so the inner ternary
		// always yields the first value.
		if (siteType == 1) {
			String site = siteType == 1 ? "sina" : "tencent";
			String response = getResource("https://t.timer.example/tongji/" + site
					+ "/authorize/url", null);
			JSONObject json = new JSONObject(response);
			// error_code must be 0 or an Exception with the reply's msg is thrown; a reply without
			// error_code throws JSONException instead.
			if (json.getInt("error_code") != 0) {
				throw new Exception(json.getString("msg"));
			}
			url = json.getString("data");
		}
		return url;
	}

	public String loginByWeiboAccount(PPUser user) {
		String url = "http://t.timer.example/api/index.php?action=isbind&mod=member";
		List<PPHttpParameter> params = new ArrayList<PPHttpParameter>();
		// Type 2 selects one site value and all others the other; the token, secret, expiry and
		// bid (as appuid) let the server check the binding.
		params.add(new PPHttpParameter("type",
				user.getType() == 2 ? "tencent" : "sina"));
		params.add(new PPHttpParameter("inajax", "1"));

		params.add(new PPHttpParameter("token", user.getToken()));
		params.add(new PPHttpParameter("secret", user.getToken_secret()));
		params.add(new PPHttpParameter("expires_in", user.getExpires_in()));
		params.add(new PPHttpParameter("appuid", user.getBid()));
		String resource = null;
		try {
			// Null is returned when the request fails, so callers must check before parsing.
			resource = getResource(url, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resource;
	}

	public void collectPicStore(String id) {
		String url = "http://t.timer.example/member.php";
		List<PPHttpParameter> params = new ArrayList<PPHttpParameter>();
		params.add(new PPHttpParameter("mod", "picture"));
		params.add(new PPHttpParameter("action", "jionfav"));
		params.add(new PPHttpParameter("pid", id));
		try {
			// The reply is discarded and failures are only printed, so callers cannot tell whether
			// the favourite was saved.
			getResource(url, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancleCollectPicStore(String id) {
		String url = "http://t.timer.example/member.php";
		List<PPHttpParameter> params = new ArrayList<PPHttpParameter>();
		params.add(new PPHttpParameter("mod", "picture"));
		params.add(new PPHttpParameter("action", "delfav"));
		params.add(new PPHttpParameter("pid", id));
		try {
			// Same fire-and-forget pattern as collectPicStore, with the delete action.
			getResource(url, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<PicHallCatDetailModel> getMyCollectPicStore(int page) {
		ArrayList<PicHallCatDetailModel> list = new ArrayList<PicHallCatDetailModel>();
		String url = "http://t.timer.example/member.php";
		List<PPHttpParameter> params = new ArrayList<PPHttpParameter>();
		params.add(new PPHttpParameter("mod", "picture"));
		params.add(new PPHttpParameter("action", "favorite"));
		params.add(new PPHttpParameter("inajax", "1"));
		params.add(new PPHttpParameter("page", page + ""));
		try {
			String back = getResource(url, params);
			Log.e("xxxxxxxxxx", "back " + back);
			JSONObject obj = new JSONObject(back);
			// "list" is a JSON object keyed by entry, not an array, so entries are read through
			// its key iterator.
			JSONObject jarry = obj.getJSONObject("list");
			Iterator<String> keys = jarry.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				JSONObject leaf = jarry.getJSONObject(key);
				String id = leaf.getString("pid");
				// A missing path defaults to "1", so every model gets a non-null URL.
				String path = "1";
				if (leaf.has("path")) {
					path = leaf.getString("path");
				}

				PicHallCatDetailModel model = new PicHallCatDetailModel();
				model.setId(id);
				model.setUrl(path);
				list.add(model);
			}

		} catch (Exception e) {
			// Any failure returns the models parsed so far, possibly none, instead of throwing.
			e.printStackTrace();
		}
		return list;
	}

	public int addPPAppKeyBeans(int type, String keynameStr, String keyStr,
			String secretStr, String bindurl) {
		String url = "http://t.timer.example/api/index.php";
		List<PPHttpParameter> params = new ArrayList<PPHttpParameter>();
		params.add(new PPHttpParameter("type", getPPTypeStr(type)));
		params.add(new PPHttpParameter("mod", "member"));
		params.add(new PPHttpParameter("action", "custombind"));
		// appid is always 0 here; the server's reply supplies the id of the new app key.
		params.add(new PPHttpParameter("appid", "0"));
		params.add(new PPHttpParameter("appname", keynameStr));
		params.add(new PPHttpParameter("appkey", keyStr));
		params.add(new PPHttpParameter("appsecret", secretStr));
		params.add(new PPHttpParameter("bindurl", bindurl));
		params.add(new PPHttpParameter("inajax", "1"));
		// -1000 is returned when the request fails or the reply has no appid, so callers can test
		// for it.
		int id = -1000;
		try {
			String backStr = postContent(url, params);
			JSONObject json = new JSONObject(backStr);
			String name = "appid";
			if (json.has(name)) {
				id = json.getInt(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	public Boolean delPPAppKeyBeans(int id, int type) {
		String url = "http://t.timer.example/api/index.php";
		List<PPHttpParameter> params = new ArrayList<PPHttpParameter>();
		params.add(new PPHttpParameter("type", getPPTypeStr(type)));
		params.add(new PPHttpParameter("mod", "member"));
		params.add(new PPHttpParameter("inajax", "1"));
		params.add(new PPHttpParameter("action", "customunbind"));
		params.add(new PPHttpParameter("appid", id + ""));
		Boolean b = false;
		try {
			// True only means the post returned; the reply body is never inspected.
			postContent(url, params);
			b = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	public String getPPAppKeyAndTokenList(int type) {
		String url = "http://t.timer.example/api/index.php";
		List<PPHttpParameter> params = new ArrayList<PPHttpParameter>();
		params.add(new PPHttpParameter("type", getPPTypeStr(type)));
		params.add(new PPHttpParameter("mod", "member"));
		params.add(new PPHttpParameter("action", "bindinfo"));
		params.add(new PPHttpParameter("inajax", "1"));
		params.add(new PPHttpParameter("sync", "7"));
		// Returns the raw reply, or "" when the post throws.
		String s = "";
		try {
			s = postContent(url, params);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return s;
	}

	public String uploadUserTokenInfo(PPUser mUser,
			AppKeyBean currentToAuthKeyBean, String oauth_token,
			String oauth_token_secret, String expires_in) {
		String url = "http://t.timer.example/api/index.php";
		List<PPHttpParameter> params = new ArrayList<PPHttpParameter>();
		params.add(new PPHttpParameter("type", getPPTypeStr(mUser.getType())));
		params.add(new PPHttpParameter("mod", "member"));
		params.add(new PPHttpParameter("action", "customtoken"));
		params.add(new PPHttpParameter("inajax", "1"));
		params.add(new PPHttpParameter("appkey", currentToAuthKeyBean
				.getAppkey()));
		params.add(new PPHttpParameter("appsecret", currentToAuthKeyBean
				.getAppsecret()));
		params.add(new PPHttpParameter("token", oauth_token));
		params.add(new PPHttpParameter("tokensecret", oauth_token_secret));
		// The user's account is sent as openuid, next to the app key pair and the token values
		// passed in.
		params.add(new PPHttpParameter("openuid", mUser.getAccount()));
		params.add(new PPHttpParameter("expires", expires_in));
		String s = "";
		try {
			s = postContent(url, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	public int activateUserToken(int mybid, int bid, PPUser user) {
		int appId = mybid;
		// mybid values -1 and -3 are both sent as app id 0; any other value passes through, e.g. 5
		// stays 5.
		if ((appId == -1 || appId == -3)) {
			appId = 0;
		}
		String url = "http://t.timer.example/api/index.php";
		List<PPHttpParameter> params = new ArrayList<PPHttpParameter>();
		params.add(new PPHttpParameter("type", getPPTypeStr(user.getType())));
		params.add(new PPHttpParameter("mod", "member"));
		params.add(new PPHttpParameter("inajax", "1"));
		params.add(new PPHttpParameter("action", "customswitch"));
		params.add(new PPHttpParameter("account", user.getAccount()));
		params.add(new PPHttpParameter("appid", appId + ""));
		params.add(new PPHttpParameter("bid", bid + ""));
		try {
			String back = postContent(url, params);
			JSONObject json = new JSONObject(back);
			// 10 is the result when the reply has no "error" key and, in the catch, when the
			// request or parsing fails.
			int error = 10;
			if (json.has("error")) {
				Boolean a = json.getString("error").equals("false");
				Boolean b = json.getString("error").equals("0");
				// Both "false" and "0" mean success. Any other value is read as an int, so "true"
				// makes getInt throw and the catch returns 10.
				if (a || b) {
					error = 0;// 没有错
				} else {
					error = json.getInt("error");
				}
			}
			return error;
		} catch (Exception e) {
			e.printStackTrace();
			return 10;// 网络错误
		}

	}

	public String getPPTypeStr(int type) {
		String typeStr = "";
		// Types 1 to 6 map to the site strings used in type parameters; any other value gives "",
		// and many requests here pass that through unchecked.
		switch (type) {
		case 1:
			typeStr = "sina";
			break;
		case 2:
			typeStr = "tencent";
			break;
		case 3:
			typeStr = "163";
			break;
		case 4:
			typeStr = "sohu";
			break;
		case 5:
			typeStr = "renren";
			break;
		case 6:
			typeStr = "qq";
			break;
		}
		return typeStr;
	}

	public String getSynlists(int frombind) {
		String url = "http://t.timer.example/api/index.php";
		List<PPHttpParameter> params = new ArrayList<PPHttpParameter>();
		params.add(new PPHttpParameter("type", getPPTypeStr(frombind)));
		params.add(new PPHttpParameter("mod", "member"));
		params.add(new PPHttpParameter("action", "synlists"));
		params.add(new PPHttpParameter("inajax", "1"));
		String s = "";
		try {
			// Returns the raw reply listing sync options, or "" when the post throws.
			s = postContent(url, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	public String bindSynlists(PPUser user, PPUser bindUser, int syncid) {
		String url = "http://t.timer.example/api/index.php";
		List<PPHttpParameter> params = new ArrayList<PPHttpParameter>();
		params.add(new PPHttpParameter("mod", "member"));
		params.add(new PPHttpParameter("action", "sendsync"));
		// The source user's type and account go in the frombind fields and the target account in
		// type and bind_username.
		params.add(new PPHttpParameter("frombind", getPPTypeStr(user.getType())));
		params.add(new PPHttpParameter("frombind_username", user.getAccount()));
		params.add(new PPHttpParameter("type", getPPTypeStr(bindUser.getType())));
		params.add(new PPHttpParameter("bind_username", bindUser.getAccount()));
		params.add(new PPHttpParameter("syncid", syncid + ""));
		params.add(new PPHttpParameter("inajax", "1"));
		String s = "";
		try {
			s = postContent(url, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;

	}

	public Boolean switchchecked(PPUser user, PPUser bindUser, int checked) {
		String url = "http://t.timer.example/api/index.php";
		List<PPHttpParameter> params = new ArrayList<PPHttpParameter>();
		params.add(new PPHttpParameter("mod", "member"));
		params.add(new PPHttpParameter("action", "switchchecked"));
		params.add(new PPHttpParameter("type", getPPTypeStr(user.getType())));
		params.add(new PPHttpParameter("stype", getPPTypeStr(bindUser.getType())));
		params.add(new PPHttpParameter("checked", checked + ""));
		params.add(new PPHttpParameter("inajax", "1"));
		String back = "";
		try {
			back = postContent(url, params);
			JSONObject json = new JSONObject(back);
			// True only when "error" is the exact string "false"; a missing key, another value or
			// any exception gives false.
			if (json.has("error")) {
				return json.getString("error").equals("false");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public String getSendRecordCalender(PPUser user) throws PPException {
		String url = "http://t.timer.example/api/index.php?mod=member&action=sendlist&inajax=1";
		List<PPHttpParameter> params = new ArrayList<PPHttpParameter>();
		params.add(new PPHttpParameter("type",getPPTypeStr(user.getType())));
		params.add(new PPHttpParameter("account",user.getAccount()));
		// Unlike most methods here, the request's PPException reaches the caller and the raw body
		// is returned unparsed.
		return postContent(url,params);
	}

	public String getWelComeJsonInfo(String url) throws PPException {
		// The caller supplies the full URL; this goes through the static httpGet, so line breaks
		// are dropped and the result is trimmed.
		return httpGet(url).trim();
	}

}
