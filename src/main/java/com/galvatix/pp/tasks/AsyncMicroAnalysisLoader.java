/*
 * Loads the small analysis list for a user in the background; execute takes a PPUser and then an
 * Integer, in that order.
 */
package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.bean.PPUser;
import com.bean.SmallAnalyse;
import com.galvatix.pp.net.PPHttpRequest;

import java.util.List;

// Params, Progress, Result
// Params 启动task时传入的数组参数的类型
// Progress 后台计算执行的百分比
// Result 后台计算结果返回时的类型
public class AsyncMicroAnalysisLoader extends AsyncTask<Object, String, List<SmallAnalyse>> {
	public interface OnMicroAnalysisLoadedListener {
		public void onLoadComplete(List<SmallAnalyse> picCategories);

		public void onError(Exception e);
	}

	private Context mContext;
	private OnMicroAnalysisLoadedListener mListener;
	private Exception exception;

	public AsyncMicroAnalysisLoader(Context context, OnMicroAnalysisLoadedListener listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected List<SmallAnalyse> doInBackground(Object... params) {
		List<SmallAnalyse> backStr = null;
		if (!isCancelled()) {
			PPHttpRequest httpRequest = new PPHttpRequest();
			try {
				backStr = httpRequest.smallAnalyse((PPUser) params[0], (Integer) params[1]);
			} catch (Exception e) {
				e.printStackTrace();
				this.exception = e;
				// A request failure is stored and signalled through publishProgress so that
				// onError runs on the UI thread. onPostExecute still follows with a null result,
				// so the listener sees onError and then onLoadComplete(null).
				publishProgress((String) null);
			}
		}
		return backStr;
	}

	@Override
	protected void onPostExecute(List<SmallAnalyse> result) {
		if (!isCancelled() && mListener != null) {
			mListener.onLoadComplete(result);
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		if (!isCancelled() && mListener != null) {
			mListener.onError(exception);
		}
	}
}
