/*
 * Static helpers for the app's working directory and file operations. getPath chooses a root and
 * builds directories through createDirFile, which creates a directory and returns null when it has
 * 10 MB or less free or is not readable and writable. createFile and delAllFile act inside the
 * directory getPath returns, and getAvailableStore repeats the same checks. copy walks a directory
 * tree and passes each file to ImageUtil.copyAndZip.
 */
package com.galvatix.pp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class FileUtil {

	/**
	 * A null path or a missing file is ignored, and the result of delete is not reported.
	 */
	public static void deleteFile(String path) {
		if (path != null) {
			File dstFile = new File(path);
			if (dstFile.exists()) {
				dstFile.delete();
			}
		}
	}

	// 获取本机ip方法
	public static String getLocalIp() {
		String hostName = "";
		try {
			// On UnknownHostException the empty string set above is returned.
			hostName = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return hostName;
	}

	/**
	 * Returns baseDir/dirName, creating it when needed, or null when the filesystem holding
	 * baseDir has 10 MB or less available or the directory is not both readable and writable.
	 */
	private static File createDirFile(Context context, String baseDir,
			String dirName) {
		final int MIN_MEMORY_THRESHOLD = 10;
		String dir = baseDir + "/" + dirName;
		File f = new File(dir);
		if (!f.exists()) {
			f.mkdirs();
		}

		FileOutputStream fos = null;
		try {
			// openFileOutput creates an empty private app file named dirName; the stream is closed
			// at once and nothing is written to it.
			fos = context.openFileOutput(dirName, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		StatFs FS = new StatFs(baseDir);
		// blocks * size, blocks available
		long blockSize = FS.getBlockSize();
		long blocks = FS.getAvailableBlocks();
		// Free space in whole megabytes: 5000 available blocks of 4096 bytes give 20480000 /
		// 1048576 = 19, which is above the threshold.
		long availbleSpare = (blocks * blockSize) / (1024 * 1024);
		if (availbleSpare <= MIN_MEMORY_THRESHOLD || !f.canWrite()
				|| !f.canRead()) {
			f = null;
		}
		return f;
	}

	/**
	 * suffix is passed as the prefix of createTempFile, so ("img", "jpg") yields a name like
	 * img123.jpg. The prefix must be at least three characters, or an IllegalArgumentException
	 * escapes. Returns "" when no directory is usable or creation fails.
	 */
	public static String createFile(Context context, String suffix, String type) {
		String picFilePath = "";
		File dir = getPath(context);
		if (dir != null) {
			try {
				File pic = File.createTempFile(suffix, "." + type, dir);
				picFilePath = pic.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
				picFilePath = "";
			}
		}
		return picFilePath;
	}

	/**
	 * First requires a pp directory under the external root when storage is mounted, or under the
	 * data path otherwise. It then tries <root>/files and falls back to the data path's files
	 * directory. Returns null when none of these passes createDirFile.
	 */
	private static File getPath(Context context) {
		final String SD_ROOT = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		final String SD_DATA_ROOT = SD_ROOT + "/" + "pp";
		final String DATA_ROOT = "data/data/com.galvatix.pp";
		String dataDir = SD_DATA_ROOT;

		File pp = null;
		File file = null;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dataDir = DATA_ROOT;
			pp = createDirFile(context, DATA_ROOT, "pp");
		} else {
			pp = createDirFile(context, SD_ROOT, "pp");
		}
		Log.e("zzzzzzzz", "ppDir " + pp);
		if (pp != null && pp.exists()) {
			file = createDirFile(context, dataDir, "files");
			if (file != null)
				return file;
			// Used when the first files directory fails the space or permission check.
			file = createDirFile(context, DATA_ROOT, "files");
			if (file != null)
				return file;
		}
		return null;
	}

	/**
	 * Returns true when the external pp directory is unusable, storage is not mounted, or
	 * SD_ROOT/pp/position cannot be prepared; false means external storage can be used.
	 */
	public static boolean getAvailableStore(Context context, String position) {
		final String SD_ROOT = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		final String SD_DATA_ROOT = SD_ROOT + "/" + "pp";
		boolean unavailable = false;

		File pp = createDirFile(context, SD_ROOT, "pp");
		if (pp == null || !pp.exists()
				|| !Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)
				|| createDirFile(context, SD_DATA_ROOT, position) == null) {
			unavailable = true;
		}
		return unavailable;
	}

	/**
	 * Returns -1 when the source is missing and 0 otherwise, ignoring per-file results. toFile
	 * needs a trailing separator because child names are appended directly: "/a/b/" plus "x.jpg"
	 * gives "/a/b/x.jpg".
	 */
	public static int copy(String fromFile, String toFile) {
		File root = new File(fromFile);
		if (!root.exists())
			return -1;
		File[] currentFiles;
		currentFiles = root.listFiles();
		File targetDir = new File(toFile);
		if (!targetDir.exists()) {
			targetDir.mkdirs();
		}
		for (int i = 0; i < currentFiles.length; i++) {
			if (currentFiles[i].isDirectory()) {
				copy(currentFiles[i].getPath() + "/", toFile
						+ currentFiles[i].getName() + "/");
			} else {
				CopySdcardFile(currentFiles[i].getPath(), toFile
						+ currentFiles[i].getName());
			}
		}
		return 0;
	}

	// 将原文件拷贝至目标文件
	public static boolean CopySdcardFile(String fromFile, String toFile) {
		return ImageUtil.copyAndZip(fromFile, toFile, 800);
	}

	// 删除文件夹下所有文件
	public static void delAllFile(Context context) {
		// Only direct entries are deleted; a non-empty subdirectory stays because File.delete
		// fails on it.
		File file = getPath(context);
		// 判断目录是否存在
		if (file == null || !file.exists()) { // 不存在时直接返回
			return;
		} else {
			// 判断是否为目录
			if (file.isDirectory()) { // 删除目录下的文件
				String[] tempList = file.list();
				String filePath = file.getAbsolutePath();
				for (int n = 0; n < tempList.length; n++) {
					File temp = new File(filePath + File.separator
							+ tempList[n]);
					temp.delete();
				}
			}
		}
	}

	// 将图片保存到相册中
	public static boolean saveImage2PhotoBook(Context context, String name,
			String filePath) {
		((Activity) context).sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
						+ Environment.getExternalStorageDirectory())));
		// context must be an Activity, or the cast in the broadcast call throws
		// ClassCastException; the method returns true whatever happens.
		Toast.makeText(context, "保存成功！", Toast.LENGTH_SHORT).show();
		return true;
	}

}
