// Stand-in for the QQ Connect SDK's http.Callback: the result of a TencentOpenAPI call.
package com.tencent.tauth.http;

public interface Callback {

	void onSuccess(Object obj);

	void onFail(int ret, String msg);
}
