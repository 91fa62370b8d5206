/*
 * Posts a status to NetEase weibo for a user whose consumer keys and token pair are passed in.
 * When an image is given, it is uploaded first through TBlog.updateImage. A local path is uploaded
 * as it is, while a remote one is downloaded and resized. The text the upload returns is appended
 * to the message, and sendWeiBo then sends it as a Signpost-signed POST. Any exception along this
 * path turns the returned message into a failure.
 */
package com.galvatix.pp.net.office.wangyi;

import android.content.Context;
import android.util.Log;

import com.bean.NetWorkBackMessage;
import com.bean.PPUser;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.utils.ImageGetForHttp;
import com.galvatix.pp.utils.ImageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.http.HttpParameters;

import t4j.TBlog;

/**   
 * @Description: 网易微博的操作类
 *
 */
public class OfficeApi_wangyi extends OfficeApi {
	private Context mContext;

	public OfficeApi_wangyi(Context context) {
		mContext = context;
	}

	@Override
	public NetWorkBackMessage<Boolean> oAuthSendMessage(PPUser weibo,
			String key, String key_secret, String token, String token_secret,
			String msg, double[] gpsPoints, String picpath, boolean isLocalUrl) {
		// Trimming makes a path made only of spaces count as empty in the check below.
		if (picpath != null) {
			picpath = picpath.trim();
		}
		TBlog tblog = new TBlog();
		tblog.setOAuthConsumer(key, key_secret);
		tblog.setToken(token, token_secret);

		NetWorkBackMessage<Boolean> nb = new NetWorkBackMessage<Boolean>();
		// The result starts as success and changes only when an exception reaches the catch below.
		nb.setSuccess(true);
		nb.setReason("发送成功！");

		try {
			if (picpath != null && !picpath.equals("")) {
				if (isLocalUrl) {
					// 本地图片的处理
					String back = tblog.updateImage(new File(picpath));
					// A null or literal "null" reply is replaced with "" so that nothing is
					// appended to the message.
					if (back == null || back.equals("null")) {
						back = "";
					}
					Log.e("xxxxxxxx", "picpath " + picpath);
					sendWeiBo(key, key_secret, token, token_secret, msg + back);
				} else {
					// 远程图片的处理
					String downloadPicPath = downloadImage(picpath);
					Log.e("xxxxxxxx", "picpath " + downloadPicPath);
					String back = tblog.updateImage(new File(ImageUtil
							.resizeBitmapString(downloadPicPath)));
					if (back == null || back.equals("null")) {
						back = "";
					}
					sendWeiBo(key, key_secret, token, token_secret, msg + back);
				}
			} else {
				sendWeiBo(key, key_secret, token, token_secret, msg);
			}
		} catch (Exception e) {
			nb.setSuccess(false);
			nb.setReason("发送失败！");
			e.printStackTrace();
		}

		return nb;
	}

	private void sendWeiBo(String key, String key_secret, String token,
			String token_secret, String msg) throws Exception {
		// The message is trimmed after the image text has been appended, so a blank upload reply
		// leaves no trailing space.
		msg = msg.trim();
		OAuthConsumer consumer = new DefaultOAuthConsumer(key, key_secret);
		consumer.setTokenWithSecret(token, token_secret);

		URL url = new URL("https://api.t.163.com/statuses/update.json");
		HttpURLConnection request = (HttpURLConnection) url.openConnection();
		request.setDoOutput(true);
		request.setRequestMethod("POST");

		// The signed "status" parameter uses the same encoding as the body, so the signature
		// covers the text that is sent. For example, "a b" becomes "a+b" from URLEncoder and then
		// "a%20b" after the replacement.
		HttpParameters para = new HttpParameters();
		para.put("status", URLEncoder.encode(msg, "utf-8").replaceAll("\\+",
				"%20"));
		consumer.setAdditionalParameters(para);
		consumer.sign(request);

		OutputStream ot = request.getOutputStream();
		ot.write(("status=" + URLEncoder.encode(msg, "utf-8")).replaceAll(
				"\\+", "%20").getBytes());
		ot.flush();
		ot.close();

		// The response body is only printed line by line; a read failure is the only error raised
		// from it.
		request.connect();
		// An IOException while reading the response is logged here and passed on to the caller.
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					request.getInputStream()));
			String b;
			while ((b = reader.readLine()) != null) {
				System.out.println(b);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The connection is released whether reading succeeded or threw.
			request.disconnect();
		}
	}

	/**
	 * 下载携带的图片
	 */
	private String downloadImage(String imageurl) throws Exception {
		// A null value falls to the last branch and yields the prefix followed by "/null".
		String pic_url = null;
		// Only values containing "http:" or "https:" are used as is. For example, "/a.jpg" and
		// "a.jpg" both become the prefix followed by "/a.jpg".
		if (imageurl != null
				&& (imageurl.contains("http:") || imageurl.contains("https:"))) {
			pic_url = imageurl;
		} else {
			final String prePicUrl = "http://attachments.example/data/attachment/weibo";
			// 如果没有http的地址，手工拼接一下路径(下载图片)
			if (imageurl != null && imageurl.startsWith("/")) {
				pic_url = prePicUrl + imageurl;
			} else {
				pic_url = prePicUrl + "/" + imageurl;
			}
		}
		// The local path returned here is the one oAuthSendMessage passes to
		// ImageUtil.resizeBitmapString.
		return ImageGetForHttp.downLoadImage(mContext, pic_url);
	}
}
