/*
 * Detects an error response by a non-zero "ret" and builds PPTencentException objects from JSON or
 * from another exception.
 */
package com.galvatix.pp.net.exception;

import org.json.JSONException;
import org.json.JSONObject;

public class PPExceptionUtil {

	/**
	 * 检查腾讯返回数据是否是异常
	 */
	public static boolean checkTencentException(JSONObject obj) {
		try {
			// A missing or non-integer ret counts as no error: the JSONException is printed and
			// false returned.
			int ret = obj.getInt("ret");
			if (ret != 0) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取腾讯异常对象
	 */
	public static PPException getPPExceptionOfTencent(JSONObject obj) {
		PPTencentException pptce = new PPTencentException();
		try {
			// A missing key stops the rest, e.g. no errcode leaves errorCode 0 and jsonData null.
			pptce.setRet(obj.getInt("ret"));
			pptce.setErrorCode(obj.getInt("errcode"));
			pptce.setJsonData(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pptce;
	}

	/**
	 * 获取腾讯异常
	 */
	public static PPException getPPExceptionOfTencent(Exception e) {
		PPException ppe = null;
		// A PPException passes through unchanged; anything else becomes ERROR_HTTP_ERROR with ret
		// 0.
		if (e instanceof PPException)
			ppe = (PPException) e;
		else
			ppe = new PPTencentException(ErrorCode.Tencent.ERROR_HTTP_ERROR);
		return ppe;
	}

}
