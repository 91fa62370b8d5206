/*
 * Posts a message, optionally with a picture, through TencentOpenAPI and makes the asynchronous
 * calls look synchronous to the caller. oAuthSendMessage first resolves the picture: it either
 * uploads a local file with uploadPic, or downloads a remote one with downloadImage to read its
 * size. It then calls addTopic. Each step spins on a volatile flag that its callback sets only
 * after writing the result. The other instance fields carry those results back to the waiting
 * thread, so calls on one instance share them.
 */
package com.galvatix.pp.net.office.qq;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.bean.NetWorkBackMessage;
import com.bean.PPUser;
import com.galvatix.pp.config.AppKeyManger;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.utils.ImageGetForHttp;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.http.Callback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficeApi_qq extends OfficeApi{

	private Context mContext;
	public OfficeApi_qq(Context mContext) {
		super();
		this.mContext = mContext;
	}

	// set from the callback thread, polled by the calling thread
	private volatile boolean sendMessageIsfinish = false;
	private volatile boolean uploadPicIsfinish = false;
	private String uploadPicInfo = "";
	private String downloadPicUrl = "";
	@Override
	public NetWorkBackMessage<Boolean> oAuthSendMessage(final PPUser ppuser,String akey,String skey,String otoken,String osecret,String msg, double[] gps,String picpath,boolean upload_local_pic) {
		final NetWorkBackMessage<Boolean> nb = new NetWorkBackMessage<Boolean>();
		// Reset before the request, so a flag left true by an earlier send does not end the wait
		// at once.
		sendMessageIsfinish = false;
		
		Bundle bundle= new Bundle();
		if(picpath!=null&&!picpath.equals("")){
			// Richtype 1 carries the upload result string. Richtype 2 carries the image URL plus
			// its pixel size; for example, a 640 by 480 picture gives the URL followed by
			// "&width=640&height=480".
			if(upload_local_pic){
				String QQPicInfo =uploadPic(picpath,ppuser,ppuser.getToken());
				bundle.putString("richtype", "1");
				bundle.putString("richval", QQPicInfo);
			}else{
				int[] hw = downloadImage(picpath);
				bundle.putString("richtype", "2");
				bundle.putString("richval", downloadPicUrl+"&width="+hw[0]+"&height="+hw[1]);
			}
		}
		// The location fields are fixed values, the same for every message.
		bundle.putString("con", msg);
        bundle.putString("lbs_nm", "广东省深圳市南山区高新科技园腾讯大厦");
        bundle.putString("lbs_x", "0-360");
        bundle.putString("lbs_y", "0-360");
        bundle.putString("lbs_id", "360");
        bundle.putString("lbs_idnm", "腾讯");
        bundle.putString("format", "json");
        
		// Both callbacks fill nb before setting the flag, so when the loop below ends, nb already
		// holds the outcome and reason.
		TencentOpenAPI.addTopic(ppuser.getToken(), AppKeyManger.QQ_APP[0], ppuser.getAccount(), bundle, new Callback(){

			@Override
			public void onFail(int ret, String failMsg) {
				nb.setSuccess(false);
				nb.setReason("发送失败");
				sendMessageIsfinish = true;
				Log.e("xxxxxxxxx", "失败原因: ret:"+ret+"  msg"+failMsg);
			}

			@Override
			public void onSuccess(Object result) {
				nb.setSuccess(true);
				nb.setReason("发送成功");
				sendMessageIsfinish = true;
			}
			
		});

		// Blocks the calling thread until onFail or onSuccess has set the flag.
		while(!sendMessageIsfinish){}
		return nb;
	}

	/**
	 * Reads the whole file into memory in 1024-byte chunks, uploads it, and waits for the
	 * callback. The returned string stays empty when the upload fails or its reply cannot be
	 * parsed.
	 */
	private String uploadPic(String picpath,PPUser ppuser,String otoken) {
		uploadPicInfo = "";
		uploadPicIsfinish = false;
		Uri uri  = Uri.fromFile(new File(picpath));
		Bundle bundle = new Bundle();
		byte[] buff = null;
		try {
			InputStream is = mContext.getContentResolver().openInputStream(uri);
			ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len=0;
			while((len=(is.read(buffer)))!=-1){
				outSteam.write(buffer, 0, len);
			}
			outSteam.close();
			is.close();
			buff = outSteam.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bundle.putByteArray("picture", buff);
		bundle.putString("photodesc", "");
		// The title is the current time in milliseconds followed by ".png".
		bundle.putString("title", System.currentTimeMillis()+".png");
		bundle.putString("format", "json");
		bundle.putString("x", "0-360");
		bundle.putString("y", "0-360");
		TencentOpenAPI.uploadPic(otoken, AppKeyManger.QQ_APP[0], ppuser.getAccount(), bundle,new Callback(){

			@Override
			public void onFail(int ret, String failMsg) {
				uploadPicIsfinish = true;
				Log.e("xxxxxxxxx", "失败原因: ret:"+ret+"  msg"+failMsg);
			}

			@Override
			public void onSuccess(Object result) {
				// The fields that are present are joined in a fixed order with no separator, so
				// absent fields simply drop out of the string.
				StringBuilder sb = new StringBuilder();
				try {
					JSONObject json = new JSONObject(result.toString());
					if(json.has("albumid")){
						sb.append(json.getString("albumid"));
					}
					if(json.has("pictureid")){
						sb.append(json.getString("pictureid"));
					}
					if(json.has("sloc")){
						sb.append(json.getString("sloc"));
					}
					if(json.has("pictype")){
						sb.append(json.getString("pictype"));
					}
					if(json.has("picheight")){
						sb.append(json.getString("picheight"));
					}
					if(json.has("picwidth")){
						sb.append(json.getString("picwidth"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				uploadPicInfo = sb.toString();
				uploadPicIsfinish = true;
			}
			
		});
		while(!uploadPicIsfinish){}
		return uploadPicInfo;
	}

	/**
	 * Builds the full image URL, downloads the image to a local file, reads its width and height,
	 * deletes the file and returns {width, height}. The URL is left in downloadPicUrl for
	 * oAuthSendMessage to use.
	 */
	private int[] downloadImage(String picpath) {
		String pic_url;
		// Paths without "http:" or "https:" are taken as relative to a fixed base. "a/b.jpg" gets
		// a "/" inserted after the base, while "/a/b.jpg" is appended as it is.
		if(picpath==null||(!picpath.contains("http:")&&!picpath.contains("https:"))){
			String origin_url = "http://media.example/data/attachment/weibo";
			if(picpath==null||!picpath.startsWith("/")){
				pic_url = origin_url+"/"+picpath;
			}else{
				pic_url = origin_url+picpath;
			}
		}else{
			pic_url = picpath;
		}
		downloadPicUrl = pic_url;
		String localFilePath = ImageGetForHttp.downLoadImage(mContext, pic_url);
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Only the bounds are decoded, so outWidth and outHeight are filled without loading the
		// pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(localFilePath, opts);
		int[] hw = {opts.outWidth,opts.outHeight};
		
		File file = new File(localFilePath);
		if(file!=null&&file.exists()){
			file.delete();
		}
		return hw;
	}
}
