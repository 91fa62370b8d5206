// Stand-in for the Tencent Weibo SDK's TAPI: the weibo (t/*) calls of https://open.t.qq.com/api,
// each a signed request that returns the JSON body.
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TAPI extends BasicAPI {

	public TAPI(String oauthVersion) {
		super(oauthVersion);
	}

	/** 一条微博的数据 */
	public String show(OAuthV1 oAuth, String format, String id)
			throws Exception {
		return requestAPI.getResource(API_SERVER + "/t/show",
				params("format", format, "id", id), oAuth);
	}

	/** 发表一条微博 */
	public String add(OAuthV1 oAuth, String format, String content,
			String clientip, String jing, String wei, String syncflag)
			throws Exception {
		return requestAPI.postContent(API_SERVER + "/t/add",
				params("format", format, "content", content, "clientip", clientip,
						"jing", jing, "wei", wei, "syncflag", syncflag), oAuth);
	}

	/**
	 * 发表一条带图片的微博: a local file is uploaded as part "pic" (t/add_pic); an http address is
	 * passed as pic_url (t/add_pic_url).
	 */
	public String addPic(OAuthV1 oAuth, String format, String content,
			String clientip, String jing, String wei, String picpath,
			String syncflag) throws Exception {
		List<NameValuePair> params = params("format", format, "content", content,
				"clientip", clientip, "jing", jing, "wei", wei, "syncflag", syncflag);
		if (picpath.startsWith("http://") || picpath.startsWith("https://")) {
			params.add(new BasicNameValuePair("pic_url", picpath));
			return requestAPI.postContent(API_SERVER + "/t/add_pic_url", params, oAuth);
		}
		return requestAPI.postFile(API_SERVER + "/t/add_pic", params, "pic",
				new File(picpath), oAuth);
	}

	/** 转播一条微博 */
	public String reAdd(OAuthV1 oAuth, String format, String content,
			String clientip, String reid) throws Exception {
		return requestAPI.postContent(API_SERVER + "/t/re_add",
				params("format", format, "content", content, "clientip", clientip,
						"reid", reid), oAuth);
	}

	/** 获取单条微博的转发或点评列表 */
	public String reList(OAuthV1 oAuth, String format, String flag,
			String rootid, String pageflag, String pagetime, String reqnum,
			String twitterid) throws Exception {
		return requestAPI.getResource(API_SERVER + "/t/re_list",
				params("format", format, "flag", flag, "rootid", rootid,
						"pageflag", pageflag, "pagetime", pagetime, "reqnum", reqnum,
						"twitterid", twitterid), oAuth);
	}

	/** 删除一条微博 */
	public String del(OAuthV1 oAuth, String format, String id)
			throws Exception {
		return requestAPI.postContent(API_SERVER + "/t/del",
				params("format", format, "id", id), oAuth);
	}

	/** 点评一条微博 */
	public String comment(OAuthV1 oAuth, String format, String content,
			String clientip, String reid) throws Exception {
		return requestAPI.postContent(API_SERVER + "/t/comment",
				params("format", format, "content", content, "clientip", clientip,
						"reid", reid), oAuth);
	}
}
