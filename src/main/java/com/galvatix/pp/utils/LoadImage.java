package com.galvatix.pp.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 列表图片的延迟加载：getView 里 addTask 登记，列表停止滚动或数据变化后 doTask 统一加载。调用者先把
 * url 设为 ImageView 的 tag；加载完成时 tag 已变（行被复用）就不显示。在 UI 线程调用。
 */
public class LoadImage {
	private static LoadImage instance;

	private final Map<ImageView, String> tasks = new LinkedHashMap<ImageView, String>();

	public static synchronized LoadImage getInstance() {
		if (instance == null) {
			instance = new LoadImage();
		}
		return instance;
	}

	/**
	 * 内存中已有的图片直接显示，否则先显示 defaultRes 并登记任务
	 */
	public void addTask(String url, ImageView imageView, int defaultRes) {
		Bitmap bitmap = url == null ? null : BitmapManager.INSTANCE
				.getBitmapFromCache(url, 0, 0);
		if (bitmap != null) {
			tasks.remove(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(defaultRes);
		if (url == null || url.length() == 0) {
			tasks.remove(imageView);
		} else {
			tasks.put(imageView, url);
		}
	}

	/**
	 * 开始加载所有登记的任务
	 */
	public void doTask() {
		for (Map.Entry<ImageView, String> entry : tasks.entrySet()) {
			final ImageView imageView = entry.getKey();
			final String url = entry.getValue();
			if (!url.equals(imageView.getTag())) {
				continue;
			}
			new AsyncTask<Void, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(Void... params) {
					return BitmapManager.INSTANCE.getBitmap(url, 0, 0);
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					if (result != null && url.equals(imageView.getTag())) {
						imageView.setImageBitmap(result);
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		tasks.clear();
	}
}
