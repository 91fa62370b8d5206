package com.galvatix.pp.net.office.sina;

import android.content.Context;

import java.io.IOException;

/**
 * The request runs on a new thread, and the listener receives onComplete or onError on that thread.
 * The runner never calls onIOException.
 */
public class AsyncWeiboRunner {

	private Weibo mWeibo;
	
	public AsyncWeiboRunner(Weibo weibo) {
		mWeibo = weibo;
	}
	
	public void request(final Context context, final String url, final WeiboParameters params,
			final String httpMethod, final RequestListener listener) {
		
		final Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					String resp = mWeibo.request(context, url, params,
							httpMethod, mWeibo.getAccessToken());
					listener.onComplete(resp); // 完成请求，返回服务器响应
				} catch (WeiboException e) {
					listener.onError(e);
				}
			}
		};
		thread.start();
	}
	
	public interface RequestListener {
		
		/**
		 * 请求完成
		 * @param response 服务器响应数据
		 */
		public void onComplete(String response);
		
		/**
		 * 请求发生IO异常
		 * @param e IO异常
		 */
		public void onIOException(IOException e);
		
		/**
		 * 服务器返回错误
		 * @param e 微博异常
		 */
		public void onError(WeiboException e);
		
	}
	
}
