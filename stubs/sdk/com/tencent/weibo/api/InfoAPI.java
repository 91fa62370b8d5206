// Stand-in for the Tencent Weibo SDK's InfoAPI: info/update of https://open.t.qq.com/api (signed
// GET, returns the JSON body).
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;

public class InfoAPI extends BasicAPI {

	public InfoAPI(String oauthVersion) {
		super(oauthVersion);
	}

	/** 查看数据更新条数 */
	public String update(OAuthV1 oAuth, String format, String op, String type)
			throws Exception {
		return requestAPI.getResource(API_SERVER + "/info/update",
				params("format", format, "op", op, "type", type), oAuth);
	}
}
