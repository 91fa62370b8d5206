/*
 * Turns a PPException into user feedback. handleException picks a handler by the exception's
 * runtime type, and each handler maps codes to a long toast, an error-level log block, or both.
 * Only PPTencentException and PPHttpException lead to any output; other subclasses and null are
 * ignored.
 */
package com.galvatix.pp.net.exception;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class PPExceptionHandler {

	/**提示Tag*/
	public static final String TAG = "PPExceptionHandler";

	public static void handleException(Context context, PPException e) {
		if (e != null) {
			if (e instanceof PPTencentException) {// 腾讯异常
				PPTencentException ppte = (PPTencentException) e;
				handleTencentException(context, ppte);
			} else if (e instanceof PPSinaException) {
			} else if (e instanceof PPHttpException) {
				PPHttpException pphe = (PPHttpException) e;
				handleHTTPException(context, pphe);
			} else if (e instanceof PPJsonException) {
			} else if (e instanceof PPException) {
			}
		}
	}

	/**
	 * 根据ErrorCode code处理提示
	 * 
	 * @param context
	 *            上下文对象
	 * @param ppte
	 *            错误对象
	 */
	private static void handleTencentException(Context context,
			PPTencentException ppte) {
		// ret picks the error category and errcode refines it; only listed pairs give output, e.g.
		// ret=3, errcode=4 toasts and logs an expired token, while ret=3, errcode=2 does nothing.
		int ret = ppte.getRet();
		int errcode = ppte.getErrorCode();
		switch (ret) {
		case 1:
			switch (errcode) {
			case 1:
				print(1, 1, "调用接口时所填写的clientip错误");
				break;
			}
			break;
		case 2:
			// 接口访问频率受限制
			toast(context, "接口访问频率受限制");
			break;
		case 3:
			switch (errcode) {
			case 1:
				toast(context, "访问令牌失效,请重新绑定该微博账号");
				print(3, 1, "无效TOKEN,被吊销");
				break;
			case 4:
				toast(context, "访问令牌已过期,请重新绑定该微博账号");
				print(3, 4, "access_token超时");
				break;
			}
			break;
		case 4:
			switch (errcode) {
			case 20:
				toast(context, "该微博记录不存在,可能已被删除");
				print(4, 20, "要删除的微博记录不存在，请检查请求参数是否正确");
				break;
			}
			break;
		// ret 5 has its own empty case, so it never reaches the default branch.
		case 5:
			break;
		case 7:// 未进行实名认证
			toast(context, "您还未进行实名认证,请先完成实名认证");
			break;
		// Any unlisted ret, including 0, lands here; PPExceptionUtil wraps foreign exceptions with
		// ERROR_HTTP_ERROR and ret 0, which is handled here.
		default:
			if (errcode == ErrorCode.Tencent.ERROR_HTTP_ERROR) {// 一般的网络请求错误
				toast(context, "网络请求发生异常");
			}
			break;
		}
	}

	private static void handleHTTPException(Context context,
			PPHttpException pphe) {
		// Only these four codes give output; 400, 502, 503 and ERROR_DATA_ERROR pass silently.
		int errcode = pphe.getErrorCode();
		switch (errcode) {
		case ErrorCode.HTTP.ERROR_REQUEST_FAILED:
			toast(context, "网络请求失败,请重试");
			print(-1, errcode, "网络请求失败");
			break;
		case ErrorCode.HTTP.ERROR_404:
			toast(context, "请求的资源不存在");
			print(-1, errcode, "请求的资源不存在");
			break;
		case ErrorCode.HTTP.ERROR_500:
			toast(context, "服务器发生错误");
			print(-1, errcode, "服务器发生错误");
			break;
		case ErrorCode.HTTP.ERROR_CONNECT_TIMEOUT:
			toast(context, "网络请求超时,请稍后重试");
			print(-1, errcode, "网络请求超时,请稍后重试");
			break;
		}
	}

	/**
	 * Uses LENGTH_LONG, while PPHttpExceptionHandler uses LENGTH_SHORT.
	 */
	private static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	/**
	 * HTTP cases pass -1 as ret because PPHttpException has no ret value.
	 */
	private static void print(int ret, int errcode, String msg){
		Log.e(TAG, "=============================");
		Log.e(TAG, "*");
		Log.e(TAG, "* ret="+ret+", errcode="+errcode);
		Log.e(TAG, "* "+msg);
		Log.e(TAG, "*");
		Log.e(TAG, "=============================");
	}
}
