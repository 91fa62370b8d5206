/*
 * Sends a post to Sohu weibo signed with OAuth 1.0a through signpost; this is the only OfficeApi
 * operation the class overrides. oAuthSendMessage builds either a multipart upload, when a picture
 * path is given, or a form-encoded update. It signs the request with the key pair and the user's
 * token pair, runs it on a new DefaultHttpClient and reports the outcome in a NetWorkBackMessage.
 * Remote pictures go through downloadImage, which resolves relative paths against a fixed
 * attachment host, and are then resized by ImageUtil.
 */
package com.galvatix.pp.net.office.sohu;

import android.content.Context;

import com.bean.NetWorkBackMessage;
import com.bean.PPUser;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.utils.ImageGetForHttp;
import com.galvatix.pp.utils.ImageUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 搜狐微博的操作类: only sending is supported; everything else stays the OfficeApi default.
 */
public class OfficeApi_sohu extends OfficeApi {
    /**
     * Used only to hand to ImageGetForHttp when a remote picture is downloaded.
     */
    private Context mContext;

    public OfficeApi_sohu(Context context) {
        mContext = context;
    }

    /**
     * Signed (OAuth 1.0a) with the given app key and the user's token. Text only goes to
     * statuses/update.json, text with a picture to statuses/upload.json as multipart. Only HTTP
     * 200 counts as success.
     */
    @Override
    public NetWorkBackMessage<Boolean> oAuthSendMessage(PPUser user,
            String key, String key_secret, String token, String token_secret,
            String msg, double[] gpsPoints, String picpath, boolean isLocalUrl) {
        NetWorkBackMessage<Boolean> nb = new NetWorkBackMessage<Boolean>();
        // A new consumer each call holds only this call's key and token pair.
        CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(key,
                key_secret);
        consumer.setTokenWithSecret(token, token_secret);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost post;
            // A null path, or one that is blank after trimming, counts as no picture and goes to
            // the text-only endpoint.
            if (picpath != null && !picpath.trim().equals("")) {
                // 远程图片先下载并压缩, 本地图片直接上传
                String path = isLocalUrl ? picpath : ImageUtil
                        .resizeBitmapString(downloadImage(picpath.trim()));
                post = new HttpPost("http://api.t.sohu.com/statuses/upload.json");
                MultipartEntity entity = new MultipartEntity();
                entity.addPart("status",
                        new StringBody(msg, Charset.forName("UTF-8")));
                entity.addPart("pic", new FileBody(new File(path)));
                post.setEntity(entity);
            } else {
                post = new HttpPost("http://api.t.sohu.com/statuses/update.json");
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("status", msg));
                // a form body is part of the signature, so it is set before signing
                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            }
            // Signing adds the OAuth Authorization header, so it must come after the entity is set
            // and before execute.
            consumer.sign(post);
            HttpResponse response = httpClient.execute(post);
            // Any other status, for example 401, gives the same failure reason; the response body
            // is not read.
            boolean ok = response.getStatusLine().getStatusCode() == 200;
            nb.setSuccess(ok);
            nb.setReason(ok ? "发送成功" : "发送失败");
        } catch (Exception e) {
            e.printStackTrace();
            nb.setSuccess(false);
            nb.setReason("发送失败");
        } finally {
            // Each call creates its own client, so shutting it down in finally releases its
            // connections whatever the outcome.
            httpClient.getConnectionManager().shutdown();
        }
        return nb;
    }

    /**
     * 下载携带的图片: a path without "http:" or "https:" is joined to the attachment host.
     */
    private String downloadImage(String imageurl) throws Exception {
        String pic_url;
        String prePicUrl = "http://attachments.example/data/attachment/weibo";
        // The check looks for "http:" or "https:" anywhere in the string, not only at its start.
        // Otherwise "a.jpg" becomes prePicUrl + "/a.jpg", and "/x/a.jpg" becomes prePicUrl +
        // "/x/a.jpg".
        if (imageurl.contains("http:") || imageurl.contains("https:")) {
            pic_url = imageurl;
        } else if (imageurl.startsWith("/")) {
            pic_url = prePicUrl + imageurl;
        } else {
            pic_url = prePicUrl + "/" + imageurl;
        }
        return ImageGetForHttp.downLoadImage(mContext, pic_url);
    }
}
