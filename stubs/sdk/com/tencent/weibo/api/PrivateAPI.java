// Stand-in for the Tencent Weibo SDK's PrivateAPI: the private/send and private/recv lists of
// https://open.t.qq.com/api (signed GET, returns the JSON body).
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;

public class PrivateAPI extends BasicAPI {

	public PrivateAPI(String oauthVersion) {
		super(oauthVersion);
	}

	/** 发件箱 */
	public String send(OAuthV1 oAuth, String format, String pageflag,
			String pagetime, String reqnum, String lastid, String contenttype)
			throws Exception {
		return requestAPI.getResource(API_SERVER + "/private/send",
				params("format", format, "pageflag", pageflag, "pagetime", pagetime,
						"reqnum", reqnum, "lastid", lastid, "contenttype", contenttype), oAuth);
	}

	/** 收件箱 */
	public String recv(OAuthV1 oAuth, String format, String pageflag,
			String pagetime, String reqnum, String lastid, String contenttype)
			throws Exception {
		return requestAPI.getResource(API_SERVER + "/private/recv",
				params("format", format, "pageflag", pageflag, "pagetime", pagetime,
						"reqnum", reqnum, "lastid", lastid, "contenttype", contenttype), oAuth);
	}
}
