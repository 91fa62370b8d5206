/*
 * Fetches one page of picture store content for a keyword and category id in the background. It
 * passes the raw reply string to the listener, or null after a failure.
 */
package com.galvatix.pp.tasks;

import android.os.AsyncTask;
import android.widget.Toast;

import com.galvatix.pp.application.MyApplication;
import com.galvatix.pp.net.PPHttpRequest;

/**
 * 异步下载图片商城信息
 */
// Params, Progress, Result
// Params 启动task时传入的数组参数的类型
// Progress 后台计算执行的百分比
// Result 后台计算结果返回时的类型
public class AsyncPicHalllLoader extends AsyncTask<String, String, String> {
	public interface OnLoadCompleteListener {
		public void onloadComplete(String content);
	}

	private OnLoadCompleteListener mListener;
	private String picBackStr;
	private String tid,keyword;
	private int page;

	public AsyncPicHalllLoader(String keyword, String tid, int page, OnLoadCompleteListener listener) {
		mListener = listener;
		this.tid = tid;
		this.page = page;
		this.keyword=keyword;
	}

	@Override
	protected String doInBackground(String... params) {
		if (!isCancelled()) {
			PPHttpRequest httpRequest = new PPHttpRequest();
			try {
				// Requests pages of 20 items; the page number comes from the constructor, and
				// execute arguments are ignored.
				picBackStr = httpRequest.getPictureStorageContent(keyword, tid, page, 20);
			} catch (Exception e) {
				publishProgress("网络发生异常,请检查网络后重试");
				e.printStackTrace();
			}
		}
		return picBackStr;
	}

	@Override
	protected void onPostExecute(String result) {
		if (mListener != null && !isCancelled()) {
			mListener.onloadComplete(result);
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		if (!isCancelled()) {
			// No Context is held, so the toast uses the application instance.
			Toast.makeText(MyApplication.getInstance(), values[0], Toast.LENGTH_LONG).show();
		}
	}
}
