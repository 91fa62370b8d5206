/*
 * Posts a Renren feed entry for a user, optionally with a picture. A local picture is first
 * uploaded through uploadPic, and the returned src URL becomes the feed image; a remote path is
 * used as is. Both methods build a Renren client from AppKeyManger.RENREN_APP and the user's
 * stored token, token secret and numeric account. Both swallow API failures, reporting them only
 * through the returned message or an empty URL.
 */
package com.galvatix.pp.net.office.renren;

import android.content.Context;

import com.bean.NetWorkBackMessage;
import com.bean.PPUser;
import com.galvatix.pp.config.AppKeyManger;
import com.galvatix.pp.net.OfficeApi;
import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.exception.RenrenException;
import com.renren.api.connect.android.feed.FeedPublishRequestParam;
import com.renren.api.connect.android.photos.PhotoUploadRequestParam;
import com.renren.api.connect.android.photos.PhotoUploadResponseBean;

import java.io.File;

public class OfficeApi_renren extends OfficeApi {
	private Context mContext;

	public OfficeApi_renren(Context context) {
		super();
		mContext = context;
	}

	@Override
	public NetWorkBackMessage<Boolean> oAuthSendMessage(PPUser user,
			String appKey, String appSecret, String token, String token_secret,
			String msg, double[] gps, String picpath, boolean isLocalUrl) {
		NetWorkBackMessage<Boolean> nb = new NetWorkBackMessage<Boolean>();
		// Failure is preset, so every caught exception returns this message unchanged; only a
		// completed publishFeed switches it to success.
		nb.setSuccess(false);
		nb.setReason("发送失败");
		String name = "name";
		String description = msg;
		String url = "url";
		String caption = "";
		String actionName = "";
		String actionLink = "";
		String message = "";
		String imageUrl = "";
		// A null or empty picpath leaves imageUrl empty, so the feed goes out without an image; a
		// failed upload does the same, because uploadPic then returns an empty string.
		if (picpath != null && !picpath.equals("")) {
			if (isLocalUrl) {
				imageUrl = uploadPic(picpath, user);
			} else {
				imageUrl = picpath;
			}
		}

		Renren renren = new Renren(AppKeyManger.RENREN_APP[0],
				AppKeyManger.RENREN_APP[1], AppKeyManger.RENREN_APP[2],
				mContext);
		// The account must be a numeric string: parseLong runs outside the try, so a bad value
		// throws to the caller.
		renren.setOuathInfo(user.getToken(), user.getToken_secret(),
				Long.parseLong(user.getAccount()));

		FeedPublishRequestParam param = new FeedPublishRequestParam(name,
				description, url, imageUrl, caption, actionName, actionLink,
				message);
		try {
			renren.publishFeed(param);
			nb.setSuccess(true);
			nb.setReason("发送成功");
		} catch (RenrenException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return nb;
	}

	private String uploadPic(String picpath, PPUser user) {
		String back = "";
		PhotoUploadRequestParam photoParam;
		Renren renren = new Renren(AppKeyManger.RENREN_APP[0],
				AppKeyManger.RENREN_APP[1], AppKeyManger.RENREN_APP[2],
				mContext);
		renren.setOuathInfo(user.getToken(), user.getToken_secret(),
				Long.parseLong(user.getAccount()));
		// 将照片文件设置到上传照片请求参数中
		photoParam = new PhotoUploadRequestParam();
		photoParam.setFile(new File(picpath));
		try {
			// 调用API发布照片。
			PhotoUploadResponseBean bean = renren.publishPhoto(photoParam);
			back = bean.getSrc();
		} catch (RenrenException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return back;
	}

}
