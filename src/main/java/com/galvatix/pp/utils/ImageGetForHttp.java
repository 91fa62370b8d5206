package com.galvatix.pp.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网络图片到本地文件
 */
public class ImageGetForHttp {

	/**
	 * 下载到缓存目录下的一个新文件，返回它的路径（调用者用完可以删除）；失败返回 ""
	 */
	public static String downLoadImage(Context context, String url) {
		try {
			File file = File.createTempFile("pp_", ".jpg",
					ImageFileCache.getCacheDir(context));
			if (saveUrlToFile(url, file)) {
				return file.getAbsolutePath();
			}
			file.delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * GET url，响应 200 时把内容写入 file（也用于下载安装包）
	 */
	public static boolean saveUrlToFile(String url, File file) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
