// Stand-in for the WeChat open SDK's WXAPIFactory. Sharing hands the message over to the WeChat app,
// which is absent here: the IWXAPI it makes reports WeChat as installed and takes every request it
// is sent, keeping it in SENT (oldest first) as the message that arrived at WeChat.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {

	/** Every request that reached WeChat, oldest first. */
	public static final List<BaseReq> SENT = new CopyOnWriteArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				SENT.add(req);
				return true;
			}
		};
	}
}
