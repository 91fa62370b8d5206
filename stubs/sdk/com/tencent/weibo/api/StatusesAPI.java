// Stand-in for the Tencent Weibo SDK's StatusesAPI: the timeline (statuses/*) calls of
// https://open.t.qq.com/api, each a signed GET that returns the JSON body.
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;

public class StatusesAPI extends BasicAPI {

	public StatusesAPI(String oauthVersion) {
		super(oauthVersion);
	}

	/** 主页时间线 */
	public String homeTimeline(OAuthV1 oAuth, String format, String pageflag,
			String pagetime, String reqnum, String type, String contenttype)
			throws Exception {
		return requestAPI.getResource(API_SERVER + "/statuses/home_timeline",
				params("format", format, "pageflag", pageflag, "pagetime", pagetime,
						"reqnum", reqnum, "type", type, "contenttype", contenttype), oAuth);
	}

	/** 其他用户发表时间线 */
	public String userTimeline(OAuthV1 oAuth, String format, String pageflag,
			String pagetime, String reqnum, String lastid, String name,
			String fopenid, String type, String contenttype) throws Exception {
		return requestAPI.getResource(API_SERVER + "/statuses/user_timeline",
				params("format", format, "pageflag", pageflag, "pagetime", pagetime,
						"reqnum", reqnum, "lastid", lastid, "name", name, "fopenid", fopenid,
						"type", type, "contenttype", contenttype), oAuth);
	}

	/** 我发表时间线 */
	public String broadcastTimeline(OAuthV1 oAuth, String format,
			String pageflag, String pagetime, String reqnum, String lastid,
			String type, String contenttype) throws Exception {
		return requestAPI.getResource(API_SERVER + "/statuses/broadcast_timeline",
				params("format", format, "pageflag", pageflag, "pagetime", pagetime,
						"reqnum", reqnum, "lastid", lastid, "type", type,
						"contenttype", contenttype), oAuth);
	}

	/** 用户提及时间线 */
	public String mentionsTimeline(OAuthV1 oAuth, String format,
			String pageflag, String pagetime, String reqnum, String lastid,
			String type, String contenttype) throws Exception {
		return requestAPI.getResource(API_SERVER + "/statuses/mentions_timeline",
				params("format", format, "pageflag", pageflag, "pagetime", pagetime,
						"reqnum", reqnum, "lastid", lastid, "type", type,
						"contenttype", contenttype), oAuth);
	}
}
