package com.galvatix.pp.net.office.wx;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 微信分享: 发送给微信好友(会话)或分享到朋友圈。regToWX must run first (WelcomeActivity).
 */
public class Weixin {
	private static final String APP_ID = "YOUR_WEIXIN_APPID";

	private static Context mContext;
	private static IWXAPI api;

	/** 将应用注册到微信 */
	public static void regToWX(Context context) {
		mContext = context.getApplicationContext();
		api = WXAPIFactory.createWXAPI(mContext, APP_ID, true);
		api.registerApp(APP_ID);
	}

	/** 文字发送给微信好友 */
	public static void sendTextToWX(String text) {
		sendText(text, SendMessageToWX.Req.WXSceneSession);
	}

	/** 文字分享到朋友圈 */
	public static void shareToFriends(String text) {
		sendText(text, SendMessageToWX.Req.WXSceneTimeline);
	}

	/** 网络图片发送给微信好友 */
	public static void sendImgToWx(String url) {
		sendImg(url, SendMessageToWX.Req.WXSceneSession);
	}

	/** 网络图片分享到朋友圈 */
	public static void shareImgToFriends(String url) {
		sendImg(url, SendMessageToWX.Req.WXSceneTimeline);
	}

	private static void sendText(String text, int scene) {
		if (!checkInstalled()) {
			return;
		}
		WXTextObject textObject = new WXTextObject();
		textObject.text = text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObject;
		msg.description = text;
		send(msg, "text", scene);
	}

	/** The picture is downloaded first: WeChat takes the bytes, not the address. */
	private static void sendImg(final String url, final int scene) {
		if (!checkInstalled()) {
			return;
		}
		new AsyncTask<Object, Object, byte[]>() {
			@Override
			protected byte[] doInBackground(Object... params) {
				HttpURLConnection conn = null;
				InputStream in = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					return out.toByteArray();
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException ignored) {
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}

			@Override
			protected void onPostExecute(byte[] data) {
				if (data == null) {
					Toast.makeText(mContext, "图片下载失败", Toast.LENGTH_SHORT).show();
					return;
				}
				WXImageObject imgObject = new WXImageObject();
				imgObject.imageData = data;
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObject;
				send(msg, "img", scene);
			}
		}.execute();
	}

	private static boolean checkInstalled() {
		if (api.isWXAppInstalled()) {
			return true;
		}
		Toast.makeText(mContext, "您还没有安装微信", Toast.LENGTH_SHORT).show();
		return false;
	}

	private static void send(WXMediaMessage msg, String type, int scene) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		if (!api.sendReq(req)) {
			Toast.makeText(mContext, "发送到微信失败", Toast.LENGTH_SHORT).show();
		}
	}
}
