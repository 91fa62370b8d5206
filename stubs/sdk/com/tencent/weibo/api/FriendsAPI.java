// Stand-in for the Tencent Weibo SDK's FriendsAPI: the friends/* calls of
// https://open.t.qq.com/api the app makes through it, each signed, returning the JSON body.
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;

public class FriendsAPI extends BasicAPI {

	public FriendsAPI(String oauthVersion) {
		super(oauthVersion);
	}

	/** 我收听的人列表 */
	public String idollist(OAuthV1 oAuth, String format, String reqnum,
			String startindex, String install) throws Exception {
		return requestAPI.getResource(API_SERVER + "/friends/idollist",
				params("format", format, "reqnum", reqnum, "startindex", startindex,
						"install", install), oAuth);
	}

	/** 收听某个用户 */
	public String add(OAuthV1 oAuth, String format, String name,
			String fopenids) throws Exception {
		return requestAPI.postContent(API_SERVER + "/friends/add",
				params("format", format, "name", name, "fopenids", fopenids), oAuth);
	}

	/** 取消收听某个用户 */
	public String del(OAuthV1 oAuth, String format, String name,
			String fopenid) throws Exception {
		return requestAPI.postContent(API_SERVER + "/friends/del",
				params("format", format, "name", name, "fopenid", fopenid), oAuth);
	}
}
