/*
 * Downloads one page of the user's collected pictures, with the page fixed at construction, and
 * passes the list to the listener on the UI thread. Arguments given to execute are not read.
 */
package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bean.PicHallCatDetailModel;
import com.galvatix.pp.net.PPHttpRequest;

import java.util.ArrayList;

/**
 * 异步下载我收藏的图片
 */
// Params, Progress, Result
// Params 启动task时传入的数组参数的类型
// Progress 后台计算执行的百分比
// Result 后台计算结果返回时的类型
public class AsyncPicCollectHalllLoader extends AsyncTask<String, String, ArrayList<PicHallCatDetailModel>> {
	public interface OnLoadCompleteListener {
		public void onloadComplete(ArrayList<PicHallCatDetailModel> picCategories);
	}

	private Context mContext;
	private OnLoadCompleteListener mListener;
	private ArrayList<PicHallCatDetailModel> picBackStr;
	private int page;

	/**
	 * page is passed unchanged to getMyCollectPicStore, and the task keeps no paging state of its
	 * own.
	 */
	public AsyncPicCollectHalllLoader(Context context, int page, OnLoadCompleteListener listener) {
		mContext = context;
		mListener = listener;
		this.page = page;
	}

	@Override
	protected ArrayList<PicHallCatDetailModel> doInBackground(String... params) {
		if (!isCancelled()) {
			PPHttpRequest httpRequest = new PPHttpRequest();
			try {
				picBackStr = httpRequest.getMyCollectPicStore(page);
			} catch (Exception e) {
				publishProgress("网络发生异常,请检查网络后重试");
				e.printStackTrace();
			}
		}
		return picBackStr;
	}

	@Override
	protected void onPostExecute(ArrayList<PicHallCatDetailModel> result) {
		if (mListener != null && !isCancelled()) {
			mListener.onloadComplete(result);
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		if (!isCancelled()) {
			Toast.makeText(mContext, values[0], Toast.LENGTH_LONG).show();
		}
	}
}
