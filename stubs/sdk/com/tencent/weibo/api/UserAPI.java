// Stand-in for the Tencent Weibo SDK's UserAPI: user/info and user/other_info of
// https://open.t.qq.com/api (signed GET, returns the JSON body).
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;

public class UserAPI extends BasicAPI {

	public UserAPI(String oauthVersion) {
		super(oauthVersion);
	}

	/** 自己的详细资料 */
	public String info(OAuthV1 oAuth, String format) throws Exception {
		return requestAPI.getResource(API_SERVER + "/user/info",
				params("format", format), oAuth);
	}

	/** 其他用户的详细资料 */
	public String otherInfo(OAuthV1 oAuth, String format, String name,
			String fopenid) throws Exception {
		return requestAPI.getResource(API_SERVER + "/user/other_info",
				params("format", format, "name", name, "fopenid", fopenid), oAuth);
	}
}
