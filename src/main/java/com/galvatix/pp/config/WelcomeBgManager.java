/*
 * Shows a welcome background from a downloaded file in the app's files directory and falls back to
 * a raw resource. work reads the "welcome" URL from an update JSON. On a new thread it then
 * fetches the info JSON there and passes its "pic" to update, which downloads into a temporary
 * file, swaps it in and records the URL in SharedPreferences. displayImage only reads the file, so
 * a new picture shows on a later display.
 */
package com.galvatix.pp.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.galvatix.pp.application.MyApplication;
import com.galvatix.pp.net.PPHttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎页背景图。升级信息里的"welcome"是背景图信息(json)的地址，
 * 信息里的"pic"是图片地址；下载后保存在本地，下次启动显示，没有就显示默认图片
 */
public class WelcomeBgManager {
	private static final String welcomeBgTag = "welcomeBgTag";
	private static final String picTag = "pic";
	private static final String fileName = "welcome_bg";

	public static void displayImage(ImageView imageView, int rawRes) {
		Bitmap bitmap = null;
		File file = getFile();
		// A file that exists but fails to decode also gives null and falls back to the raw
		// resource.
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		if (bitmap == null) {
			InputStream rawIn = imageView.getResources().openRawResource(rawRes);
			try {
				bitmap = BitmapFactory.decodeStream(rawIn);
			} finally {
				try {
					rawIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * 在UI线程调用，网络操作放到后台线程
	 */
	public static void work(String updateJson) {
		final String welcomeUrl;
		try {
			JSONObject json = new JSONObject(updateJson);
			// A missing "welcome" gives "", and the method returns without starting a thread.
			welcomeUrl = json.optString("welcome", "");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		if (welcomeUrl.equals("")) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					String info = new PPHttpRequest().getWelComeJsonInfo(welcomeUrl);
					String pic = new JSONObject(info).optString(picTag, "");
					update(pic);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * pic为空时删除已下载的背景，恢复默认图片；和已下载的相同时不再下载
	 */
	private static void update(String pic) throws Exception {
		SharedPreferences sp = getContext().getSharedPreferences(welcomeBgTag,
				Context.MODE_PRIVATE);
		File file = getFile();
		if (pic.equals("")) {
			file.delete();
			sp.edit().remove(picTag).commit();
			return;
		}
		// The download is skipped only when the same URL is recorded and the file still exists; a
		// deleted file is fetched again.
		if (pic.equals(sp.getString(picTag, "")) && file.exists()) {
			return;
		}
		// Downloading to a ".tmp" file means an interrupted transfer does not replace the file
		// being shown.
		File tmp = new File(file.getAbsolutePath() + ".tmp");
		HttpURLConnection conn = (HttpURLConnection) new URL(pic).openConnection();
		try {
			// Any status other than 200 returns without touching the file or the preference; the
			// finally block still disconnects.
			if (conn.getResponseCode() != 200) {
				return;
			}
			InputStream in = conn.getInputStream();
			try {
				OutputStream out = new FileOutputStream(tmp);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		// The old file is removed before the temporary file takes its name. The URL is recorded
		// last, so a download that failed earlier is tried again next time.
		file.delete();
		tmp.renameTo(file);
		sp.edit().putString(picTag, pic).commit();
	}

	private static File getFile() {
		return new File(getContext().getFilesDir(), fileName);
	}

	private static Context getContext() {
		return MyApplication.getInstance().getApplicationContext();
	}
}
