package com.galvatix.pp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.galvatix.pp.application.MyApplication;
import com.galvatix.pp.config.SendConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片的读取、缩放、压缩和拷贝
 */
public class ImageUtil {

	/** 发送图片的最长边，按发送设置 1 高 / 2 普通 / 3 低 */
	private static final int[] SEND_SIZES = { 1600, 1024, 640 };
	private static final int JPEG_QUALITY = 85;

	/**
	 * 读取本地资源图片
	 */
	public static Bitmap readLocalResBitMap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * 缩略图：最长边不超过 size；读不出图片时返回 null
	 */
	public static Bitmap resizeBitmap(String path, int size) {
		Bitmap bitmap = decodeFile(path, size, size);
		if (bitmap == null) {
			return null;
		}
		return scaleToFit(bitmap, size);
	}

	/**
	 * 按屏幕大小读取图片
	 */
	public static Bitmap zipBitMap(String path) {
		DisplayMetrics dm = MyApplication.getInstance().getResources()
				.getDisplayMetrics();
		return decodeFile(path, dm.widthPixels, dm.heightPixels);
	}

	/**
	 * 按发送设置压缩后的临时副本，返回副本路径（上传后由调用者删除）。压缩失败时返回原路径。
	 */
	public static String resizeBitmapString(String path) {
		int level = SendConfig.getSettings(MyApplication.getInstance());
		int max = (level >= 1 && level <= 3) ? SEND_SIZES[level - 1]
				: SEND_SIZES[1];
		String suffix = path != null && path.toLowerCase().endsWith(".png") ? ".png"
				: ".jpg";
		try {
			File out = File.createTempFile("send", suffix,
					ImageFileCache.getCacheDir(MyApplication.getInstance()));
			if (copyAndZip(path, out.getAbsolutePath(), max)) {
				return out.getAbsolutePath();
			}
			out.delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * 下载网络图片，按 inSampleSize = sample 解码；失败返回 null
	 */
	public static Bitmap getCompressBitmapByUrl(int sample, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 把图片缩到最长边不超过 maxPx 后写到 to（.png 存为 PNG，其余存为 JPEG）。不是图片的文件原样拷贝。
	 */
	public static boolean copyAndZip(String from, String to, int maxPx) {
		Bitmap bitmap = decodeFile(from, maxPx, maxPx);
		if (bitmap == null) {
			return copyFile(from, to);
		}
		bitmap = scaleToFit(bitmap, maxPx);
		Bitmap.CompressFormat format = to.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		OutputStream out = null;
		try {
			makeParent(to);
			out = new FileOutputStream(to);
			return bitmap.compress(format, JPEG_QUALITY, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * 原样拷贝文件
	 */
	public static boolean copyFile(String from, String to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			makeParent(to);
			out = new FileOutputStream(to);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * 解码本地图片，用 2 的幂 inSampleSize 使结果不小于 reqWidth x reqHeight（为 0 时不缩小）。
	 * 不是图片时返回 null。
	 */
	static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (opts.outWidth / (sample * 2) >= reqWidth
					&& opts.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 最长边大于 max 时按比例缩小
	 */
	private static Bitmap scaleToFit(Bitmap bitmap, int max) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int longer = Math.max(w, h);
		if (longer <= max) {
			return bitmap;
		}
		float scale = (float) max / longer;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
	}

	private static void makeParent(String path) {
		File parent = new File(path).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
