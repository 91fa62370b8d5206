package com.galvatix.pp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 网络图片的异步加载：内存缓存（LruCache）+ 磁盘缓存（ImageFileCache），在后台下载，完成后在 UI
 * 线程显示。一个 ImageView 只显示它最后一次请求的图片。
 */
public enum BitmapManager {
	INSTANCE;

	private final LruCache<String, Bitmap> cache;
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ImageFileCache fileCache;

	BitmapManager() {
		// 可用内存的 1/8，单位 KB
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
	}

	/**
	 * 显示 url 的图片，加载完成前显示 defaultRes；url 为空时只显示 defaultRes。width、height 大于 0
	 * 时把图片缩放到这个大小。
	 */
	public void loadBitmap(final String url, final ImageView imageView,
			final int width, final int height, int defaultRes) {
		if (url == null || url.length() == 0) {
			imageViews.remove(imageView);
			imageView.setImageResource(defaultRes);
			return;
		}
		imageViews.put(imageView, url);
		Bitmap bitmap = getBitmapFromCache(url, width, height);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(defaultRes);
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				return getBitmap(url, width, height);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result != null && url.equals(imageViews.get(imageView))) {
					imageView.setImageBitmap(result);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 按图片加载设置（ImageLoadSettings）加载：从不加载，或仅 wifi 加载而当前不是 wifi 时，只显示
	 * defaultRes。
	 */
	public void loadBitmapBySettings(Context context, String url,
			ImageView imageView, int width, int height, int defaultRes) {
		int flag = ImageLoadSettings.getSettings(context);
		if (flag == ImageLoadSettings.NEVER_LOAD
				|| (flag == ImageLoadSettings.LOAD_ON_WIFI && !CheckNetworkAvailable
						.isWifiActive(context))) {
			loadBitmap(null, imageView, width, height, defaultRes);
		} else {
			loadBitmap(url, imageView, width, height, defaultRes);
		}
	}

	/**
	 * 内存缓存中的图片，没有时返回 null
	 */
	Bitmap getBitmapFromCache(String url, int width, int height) {
		return cache.get(key(url, width, height));
	}

	/**
	 * 取图片：内存缓存、磁盘缓存，都没有时下载。在后台线程调用；失败返回 null。
	 */
	Bitmap getBitmap(String url, int width, int height) {
		String key = key(url, width, height);
		Bitmap bitmap = cache.get(key);
		if (bitmap != null) {
			return bitmap;
		}
		File file = getFileCache().getFile(url);
		if (!file.exists()) {
			// 每个线程写自己的临时文件，写完再改名，同一个 url 同时下载也不会互相覆盖
			File tmp = new File(file.getPath() + "."
					+ Thread.currentThread().getId() + ".tmp");
			if (!ImageGetForHttp.saveUrlToFile(url, tmp) || !tmp.renameTo(file)) {
				tmp.delete();
				return null;
			}
		} else {
			file.setLastModified(System.currentTimeMillis());
		}
		bitmap = ImageUtil.decodeFile(file.getPath(), width, height);
		if (bitmap == null) {
			return null;
		}
		if (width > 0 && height > 0
				&& (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		cache.put(key, bitmap);
		return bitmap;
	}

	private synchronized ImageFileCache getFileCache() {
		if (fileCache == null) {
			fileCache = new ImageFileCache();
		}
		return fileCache;
	}

	private static String key(String url, int width, int height) {
		return url + "#" + width + "x" + height;
	}
}
