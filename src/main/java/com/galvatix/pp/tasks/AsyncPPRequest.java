/*
 * Runs a GET or POST request on a new plain thread and reports the body or the exception to the
 * listener on that worker thread, not on the UI thread. The volatile cancel flag is checked before
 * sending and again before each callback, and each call to request clears it.
 */
package com.galvatix.pp.tasks;

import com.bean.PPHttpParameter;
import com.galvatix.pp.net.PPHttpParams;
import com.galvatix.pp.net.PPHttpRequest;

import java.util.List;

public class AsyncPPRequest {
	public interface OnRequestListener {
		public void onComplete(String content);

		public void onError(Exception e);
	}

	private OnRequestListener mListener;
	private volatile boolean isCancel = false;

	public AsyncPPRequest(OnRequestListener listener) {
		mListener = listener;
	}

	public void request(final String url, final PPHttpParams params, final String httpMethod) {
		isCancel = false;
		new Thread() {
			@Override
			public void run() {
				if (!isCanceled()) {
					PPHttpRequest httpRequest = new PPHttpRequest();
					List<PPHttpParameter> paramList = params.getParams();
					try {
						String data;
						// The method name is matched case-insensitively: "get" or "GET" selects
						// getResource, and any other value posts.
						if ("GET".equals(httpMethod.toUpperCase())) {
							data = httpRequest.getResource(url, paramList);
						} else {
							data = httpRequest.postContent(url, paramList);
						}

						if (!isCanceled() && mListener != null) {
							mListener.onComplete(data);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (!isCanceled() && mListener != null) {
							mListener.onError(e);
						}
					}
				}
			}
		}.start();
	}

	public void cancel() {
		isCancel = true;
	}

	public boolean isCanceled() {
		return isCancel;
	}
}
