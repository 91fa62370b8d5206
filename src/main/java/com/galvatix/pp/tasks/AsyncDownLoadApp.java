package com.galvatix.pp.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.galvatix.pp.config.CacheOperate;
import com.galvatix.pp.utils.DialogUtil;
import com.galvatix.pp.utils.ImageGetForHttp;

import java.io.File;

/**
 * 下载新版安装包，路径存入 CacheOperate "catchFilePath"（下次检查更新时由 UpdateAppUtil 删除），
 * 然后打开系统安装界面。
 */
public class AsyncDownLoadApp extends AsyncTask<String, Integer, String> {
	/** 安装包与更新说明 android_update.txt 放在同一处 */
	private static final String APK_URL = "http://mobile.timer.example/android_update.apk";

	private Activity activity;
	private ProgressDialog dialog;

	public AsyncDownLoadApp(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		dialog = DialogUtil.showProgressDialog(activity, "正在下载新版本...", false);
	}

	@Override
	protected String doInBackground(String... params) {
		File dir = new File(Environment.getExternalStorageDirectory(), "pp");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File apk = new File(dir, "pp_update.apk");
		if (ImageGetForHttp.saveUrlToFile(APK_URL, apk)) {
			return apk.getAbsolutePath();
		}
		apk.delete();
		return null;
	}

	@Override
	protected void onPostExecute(String path) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (path == null) {
			Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		CacheOperate.getCacheOperate(activity).set("catchFilePath", path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
