package com.galvatix.pp.utils;

import android.content.Context;

import com.galvatix.pp.application.MyApplication;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片的磁盘缓存：<cacheDir>/imagecache。创建时检查缓存大小，超过上限就从最旧的文件删起。
 */
public class ImageFileCache {
	private static final String CACHE_DIR = "imagecache";
	/** 缓存上限 20M，清理到一半 */
	private static final long MAX_CACHE_SIZE = 20L * 1024 * 1024;

	private File dir;

	public ImageFileCache() {
		dir = getCacheDir(MyApplication.getInstance());
		removeCache();
	}

	static File getCacheDir(Context context) {
		File dir = new File(context.getCacheDir(), CACHE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * url 对应的缓存文件（不一定已存在）
	 */
	File getFile(String url) {
		// 缓存目录可能已被整个清掉（如授权页关闭时清理缓存），用时重建
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, MD5Util.EncoderByMd5(url));
	}

	private void removeCache() {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		long size = 0;
		for (File f : files) {
			size += f.length();
		}
		if (size <= MAX_CACHE_SIZE) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return Long.compare(f1.lastModified(), f2.lastModified());
			}
		});
		for (File f : files) {
			if (size <= MAX_CACHE_SIZE / 2) {
				break;
			}
			long len = f.length();
			if (f.delete()) {
				size -= len;
			}
		}
	}
}
