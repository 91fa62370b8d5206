/*
 * Integer error codes grouped in nested holders: HTTP status codes, local codes from 10001 for
 * timeouts, failed requests and bad data, and one Tencent code.
 */
package com.galvatix.pp.net.exception;

public class ErrorCode{

	public static class HTTP{
		public static final int ERROR_500 = 500;
		public static final int ERROR_400 = 400;
		public static final int ERROR_404 = 404;
		public static final int ERROR_502 = 502;
		public static final int ERROR_503 = 503;

		/**
		 * 连接超时
		 */
		public static final int ERROR_CONNECT_TIMEOUT = 10001;
		/**
		 * 请求出错
		 */
		public static final int ERROR_REQUEST_FAILED = 10002;
		/**
		 * 数据错误
		 */
		public static final int ERROR_DATA_ERROR = 10003;
	}

	public static class Tencent{
		/**
		 * PPExceptionHandler checks this code only for ret values it has no case for.
		 */
		public static final int ERROR_HTTP_ERROR = 20000;
	}

}
