/*
 * Takes a remote image address from the intent, downloads it into a temporary local file and then
 * opens a viewer for that file. A GIF goes to the web-view viewer and anything else goes to the
 * zoomable viewer. The temporary path is kept in CacheOperate so that delOldFile can clear or
 * delete it after the viewer closes.
 */
package com.galvatix.pp.activities.ui.model.showView;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galvatix.pp.R;
import com.galvatix.pp.activities.BaseActivity;
import com.galvatix.pp.application.MyApplication;
import com.galvatix.pp.config.CacheOperate;
import com.galvatix.pp.tasks.AsyncBigImageShow;
import com.galvatix.pp.utils.FileUtil;
import com.galvatix.pp.utils.ImageTypeHelp;

import java.io.File;

public class BigImageShowActivity extends BaseActivity {

	private String url = "";
	private String tail = "jpg";
	private CacheOperate co;

	private AsyncBigImageShow task2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.common_dialog);
		this.findViewById(R.id.message).setVisibility(View.GONE);
		this.setTitle("图片预览");
		String bigImageUrl = this.getIntent().getStringExtra("bigImageUrl");
		if (bigImageUrl == null) {
			this.finish();
		} else {
			// The extension is the text after the last dot. A segment longer than seven characters
			// is reduced to gif or jpg, so "pic.gif?v=12345" yields jpg because it does not end
			// with gif.
			String arr2[] = bigImageUrl.split("\\.");
			int len2 = arr2.length - 1;
			if (len2 > 0) {
				tail = arr2[len2];
				if (tail.length() > 7) {
					if (tail.endsWith("gif")) {
						tail = "gif";
					} else {
						tail = "jpg";
					}
				}
			}
			co = CacheOperate.getCacheOperate(this);
			// An empty url afterwards means no local file could be created, and the activity
			// closes with a storage notice.
			createNewFile();
			if (!url.equals("")) {
				task2 = new AsyncBigImageShow(BigImageShowActivity.this,
						new AsyncBigImageShow.OnDownloadListener() {

							@Override
							public void onDownload(Boolean b) {
								if (b) {
									showBitmap();
								} else {
									Toast.makeText(BigImageShowActivity.this,
											"下载失败", Toast.LENGTH_LONG).show();
									finish();
								}
							}
						});

				// The task gets the remote address and the local target path. Its listener opens a
				// viewer on success or closes on failure.
				task2.execute(bigImageUrl, url);
			} else {
				Toast.makeText(this, "SD卡和内存记忆卡不可用，图片不可浏览",
						Toast.LENGTH_LONG).show();
				this.finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (task2 != null)
			task2.cancel(true);
		super.onBackPressed();
	}

	private void createNewFile() {
		url = "";
		url = FileUtil.createFile(this, "pp_weibo_pic_tmp", tail);
		co.set("pp_weibo_pic_tmp", url);
	}

	private void showBitmap() {
		String type = ImageTypeHelp.getType(url);
		// Either the extension or the type reported for the downloaded file can select the GIF
		// viewer.
		if (tail.contains("gif") || type.equals("gif")) {
			Intent intent = new Intent(BigImageShowActivity.this,
					PPWebViewImageActivity.class);
			intent.putExtra("url", url);
			this.startActivity(intent);
			this.finish();
		} else {
			Intent intent = new Intent(BigImageShowActivity.this,
					ImageShowActivity.class);
			intent.putExtra("url", url);
			this.startActivity(intent);
			this.finish();
		}

	}

	/**
	 * 删除临时图片文件
	 * 
	 * @param isdelete
	 *            true delete, false keep the file
	 */
	public static void delOldFile(boolean isdelete) {
		CacheOperate co = CacheOperate.getCacheOperate(MyApplication
				.getInstance());
		String oldUrl;
		// The key is emptied whether or not the file is deleted, so a later call finds no path.
		oldUrl = co.getString("pp_weibo_pic_tmp");
		co.set("pp_weibo_pic_tmp", "");
		if (isdelete) {
			File myFile = new File(oldUrl);
			if (myFile.exists()) {
				myFile.delete();
				Log.d("BigImageShowActivity", " delFile  success");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
