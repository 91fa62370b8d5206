/*
 * Shows a short toast for two Apache HTTP connection exceptions, using the Context given at
 * construction; other exceptions and null are ignored.
 */
package com.galvatix.pp.net.exception;

import android.content.Context;
import android.widget.Toast;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class PPHttpExceptionHandler {

	public Context mContext;
	
	public PPHttpExceptionHandler(Context context){
		mContext = context;
	}
	
	public void handleException(Exception e){
		if(e != null){
			String info = null;
			if(e instanceof ConnectTimeoutException){
				info = "请求超时,请重新尝试";
			}else if(e instanceof HttpHostConnectException){
				info = "请求失败,请检查网络配置";
			}
			
			if(info != null){
				Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
