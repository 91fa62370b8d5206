/*
 * Supplies the picture collection categories, reading the cached list from ContentStoreConfig and
 * going to the server only when that list is empty. A fetched reply is saved as a raw string
 * before it is parsed, so later runs use the cache. Failures become toasts through
 * publishProgress. When the task is not cancelled, the listener gets mPicCategory, which can be
 * the empty cached list or null after an error.
 */
package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bean.PPCategory;
import com.galvatix.pp.config.ContentStoreConfig;
import com.galvatix.pp.net.PPHttpRequest;
import com.galvatix.pp.net.json.PicParser;

import java.util.List;

import org.json.JSONException;

/**
 * 异步下载图片收藏的分组
 */
// Params, Progress, Result
// Params 启动task时传入的数组参数的类型
// Progress 后台计算执行的百分比
// Result 后台计算结果返回时的类型
public class AsyncPicCategoryLoader extends AsyncTask<Object, String, Void> {
	public interface OnLoadCompleteListener {
		public void onloadComplete(List<PPCategory> picCategories);
	}

	private Context mContext;
	private List<PPCategory> mPicCategory;
	private OnLoadCompleteListener mListener;

	public AsyncPicCategoryLoader(Context context, OnLoadCompleteListener listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected Void doInBackground(Object... params) {
		if (!isCancelled()) {
			PPHttpRequest httpRequest = new PPHttpRequest();
			try {
				mPicCategory = ContentStoreConfig.getPictureFlagList();
				if(mPicCategory.size()==0){
					String backStr = httpRequest.getPictureStorageTypeList();
					ContentStoreConfig.savePictureFlagList(backStr);
					mPicCategory = PicParser.String2ArrayList(backStr);
				}
			} catch (JSONException e) {
				// A JSON failure shows a fixed network message; any other exception shows its own
				// message text.
				publishProgress("网络发生异常,请检查网络后重试");
				e.printStackTrace();
			} catch (Exception e) {
				publishProgress(e.getMessage());
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (mListener != null && !isCancelled()) {
			mListener.onloadComplete(mPicCategory);
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		if (!isCancelled()) {
			Toast.makeText(mContext, values[0], Toast.LENGTH_LONG).show();
		}
	}

}
