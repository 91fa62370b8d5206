/*
 * Declares the shared set of microblog operations that callers use through an OfficeApi reference.
 * Every method here returns a fixed default (null, false, or nothing for void) and makes no
 * request. OfficeApiFactory hands callers subclass instances chosen by the user's type code. Code
 * working through this type must therefore handle null lists, null Object[] results and false
 * flags, as well as any PPException.
 */
package com.galvatix.pp.net;

import android.content.Context;

import com.bean.NetWorkBackMessage;
import com.bean.PPMessage;
import com.bean.PPUser;
import com.bean.WeiboMessage;
import com.galvatix.pp.activities.PPRecentTopicsActivity;
import com.galvatix.pp.activities.PPShortLinkAnalysisActivity;
import com.galvatix.pp.activities.PPShortLinkSourceAnalysisActivity;
import com.galvatix.pp.net.exception.PPException;
import com.galvatix.pp.net.office.sina.WeiboException;

import java.util.HashMap;
import java.util.List;

public class OfficeApi {

	/**
	 * 发送文本/图片微博
	 * 
	 * @param user
	 * @param appKey
	 * @param appSecret
	 * @param token
	 * @param tokenSecret
	 * @param text
	 *            文本
	 * @param path
	 *            图片路径
	 * @return
	 */
	public NetWorkBackMessage<Boolean> oAuthSendMessage(PPUser user,
			String appKey, String appSecret, String token, String tokenSecret,
			String text, double[] gps, String path, boolean isLocalUrl) {
		// The default result is null rather than a failed NetWorkBackMessage, so check for null
		// before reading it.
		return null;
	}

	/**
	 * 转发微博
	 * 
	 * @param user
	 * @param appKey
	 * @param appSecret
	 * @param token
	 * @param tokenSecret
	 * @param msg
	 *            微博消息内容
	 * @param message
	 *            被转发的微博
	 * @return
	 */
	public NetWorkBackMessage<String> oAuthRepostMessage(PPUser user,
			String appKey, String appSecret, String token, String tokenSecret,
			String msg, PPMessage message) {
		// A repost likewise yields null whatever msg and message hold.
		return null;
	}

	public List<PPMessage> getHomeTimeLine(Context context, PPUser user,
			PPMessage lastTopic) throws PPException {
		// result stays null, and no PPException is thrown by this version.
		List<PPMessage> result = null;

		return result;
	}

	public List<PPMessage> getFriendHomeLine(PPUser loginUser, int pageFlag,
			PPMessage message, String mentionName, int pageCount) {
		return null;
	}

	public PPUser getNewMessageCount(PPUser user, String msgIdString,
			WeiboMessage first) {
		PPUser result = null;

		return result;
	}
	public List<PPUser> getMutual_list(PPUser user, int page) {
		List<PPUser> result = null;

		return result;
	}

	public String checkOuth(String token, String token_secret) {

		return null;
	}

	public List<PPMessage> getSinaSendPPMessage(Context context, int nowType,
			PPUser loginUser, int filter_by_type) throws WeiboException {
		return null;
	}

	public List<PPMessage> getTencentSendPPMessage(Context context,
			String date, PPUser loginUser, PPMessage nextPageWb
			) throws Exception {

		return null;
	}

	/**
	 * Nothing is added: pList comes back to the caller exactly as it was passed.
	 */
	public void getIdolsByOfficialApi(PPUser user, List<PPUser> pList,
			int fetchType) throws PPException {
	}

	public List<PPMessage> getMentionMeFirstPage(Context context, PPUser user) throws PPException {
		return null;
	}

	/**
	 * 获取一页@我
	 * 
	 * @param user
	 * @param wm
	 * @return
	 * @throws PPException
	 */
	public List<PPMessage> getMentionMePage(Context context, PPUser user,
			PPMessage wm,boolean isPageUp) throws PPException {
		// isPageUp has no effect; both directions give null.
		return null;
	}

	public PPMessage getPPMessageByUrl(PPUser loginUser, String url) {
		PPMessage wm = null;

		return wm;
	}

	public List<PPMessage> getCommentToMePage(Context context,PPUser user,
			PPMessage weiboMessage,boolean pageup) throws PPException {
		// pageup is ignored, and the result is null either way.
		return null;
	}

	/**
	 * 获取评论我的信息，第一页
	 */
	public List<PPMessage> getCommentMeFirstPage(Context context, PPUser ppuser)
			throws PPException {
		return null;
	}

	/**
	 * 获取评论
	 */
	public Object[] getCommentsOfMessage(Context context, PPUser loginUser,
			PPMessage weiboMessage, PPMessage lastMessage) throws PPException{
		
		// The Object[] default is null, so callers that index into it must check first.
		return null;
	}

	/***
	 * type 1新浪 还是2腾讯
	 * 
	 * @param weiboMessage
	 * @param type
	 * @return
	 */
	public boolean delWeibo(PPUser loginUser, PPMessage weiboMessage, int type)
			throws PPException {
		// Returns false for every type, including values other than 1 and 2.
		return false;
	}

	public boolean deleteWeiBo(Context context, PPUser loginUser,
			PPMessage weiboMessage, int type) throws PPException {

		// This Context-taking variant has the same false default.
		return false;
	}

	public NetWorkBackMessage<String> mention(PPUser user, PPMessage wm,
			String text, String appKey, String appSecret, String perfectToken,
			String perfectTokenSecret) {

		return null;
	}

	public HashMap<String, String> getUnread(Context context,PPUser user,
			String type) {
		// The default is null, not an empty map.
		HashMap<String, String> result = null;
		return result;
	}

	/**
	 * 获取私信列表
	 * 
	 * @throws Exception
	 */
	public List<WeiboMessage> getAllPrivateMessageList(PPUser user,
			String page, String beforetimeSend, String beforetimeRecive)
			throws Exception {
		// The paging arguments are strings; whatever they hold, the list is null.
		List<WeiboMessage> lw = null;

		return lw;
	}

	public List<WeiboMessage> getPrivateMessageList(PPUser user, String page,
			String directDM, Boolean recivedOrsend) throws Exception {
		// recivedOrsend is a boxed Boolean, but no value, null included, changes the null result.
		List<WeiboMessage> result = null;
		return result;
	}

	/***
	 * 发送私信
	 * 
	 * @param content
	 * @param user
	 * @param toAccount
	 * @return
	 */
	public NetWorkBackMessage<String> sendPrivateMessage(String content,
			PPUser user, String toAccount) {

		return null;
	}

	// 删除一条私信
	public NetWorkBackMessage<String> delPrivateMessage(PPUser user,
			WeiboMessage wbmessage) {

		return null;
	}

	// 删除多条私信
	public NetWorkBackMessage<String> delPrivateMessages(PPUser user,
			List<WeiboMessage> lw) {
		// Returns null for any list size, an empty list included.
		return null;
	}

	public List<PPMessage> searchSinaTopics(Context context, PPUser loginUser,String name, int page) throws PPException {
		List<PPMessage> result = null;

		return result;
	}

	public List<PPMessage> searchTencentTopics(PPUser loginUser,
			PPMessage weiboMessage, String name, String pageflag) throws PPException {
		List<PPMessage> result = null;
	
		return result;
	}

	public List<PPUser> searchUser(PPUser loginUser, String name) throws PPException {
		List<PPUser> result = null;
		return result;
	}

	public PPUser getUserInfo(PPUser loginUser, PPUser user) throws PPException {
		PPUser result = null;
		return result;
	}

	public boolean createFriendShip(PPUser loginUser, PPUser user,
			boolean islike) throws PPException {
		boolean result = false;
		return result;
	}

	public Boolean addAnddelFavorites(PPUser loginUser,long blogId,Boolean isadd) throws PPException {
		// Gives boxed false both when adding (isadd true) and when removing.
		return false;
	}
	public List<PPRecentTopicsActivity.Topic> getHotTopics(PPUser loginUser) throws PPException {
		List<PPRecentTopicsActivity.Topic> result = null;

		return result;
	}

	public Object[] getIdolsOrFansList(PPUser curUser, PPUser user,
			int fetchType, int cursor) throws PPException {
		// Neither cursor nor fetchType affects the null result.
		Object[] result = null;
 
		return result;
	}

	public Object[] getFavoritesList(PPUser loginUser, int requestPage,
			int pageFlag, long sinceTime, String lastId) throws PPException {
		// No paging argument (requestPage, pageFlag, sinceTime, lastId) changes the null default.
		Object[] result = null;
		return result;
	}

	public Object[] getNearWeibo(PPUser user, double latitude, double longitude,
			String page) throws PPException {
		// Coordinates are not checked; any latitude or longitude gives null.
		Object[] result = null;

		return result;
	}

	public Object[] getHotForwardWeibo(PPUser user, int page) throws PPException {
		Object[] result = null;


		return result;
	}

	public PPShortLinkAnalysisActivity.ShortLink analysisShortLink(PPUser loginUser, String url) throws PPException {
		PPShortLinkAnalysisActivity.ShortLink s = null;
		// No ShortLink is built; the result is null for every url.
		return s;
	}

	public List<PPShortLinkSourceAnalysisActivity.SourceAnalysisResult> sourceAnalysis(PPUser loginUser,
			String wid, int type) throws PPException {

		return null;
	}

}
