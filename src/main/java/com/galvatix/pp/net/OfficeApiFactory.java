/*
 * Builds a new OfficeApi subclass for the user's integer type code on every call, passing the
 * Context to its constructor; nothing is cached.
 */
package com.galvatix.pp.net;

import android.content.Context;

import com.bean.PPUser;
import com.galvatix.pp.net.office.qq.OfficeApi_qq;
import com.galvatix.pp.net.office.renren.OfficeApi_renren;
import com.galvatix.pp.net.office.sina.OfficeApi_sina;
import com.galvatix.pp.net.office.sohu.OfficeApi_sohu;
import com.galvatix.pp.net.office.tencent.OfficeApi_tencent;
import com.galvatix.pp.net.office.wangyi.OfficeApi_wangyi;

public class OfficeApiFactory {
	public static OfficeApi createOfficeApi(PPUser user, Context context) {
		OfficeApi api = null;
		// Codes 1 to 6 each map to one implementation. Any other code leaves api null, so callers
		// must null-check. A null user throws NullPointerException here.
		switch (user.getType()) {
		case 1:
			api = new OfficeApi_sina(context);
			break;
		case 2:
			api = new OfficeApi_tencent(context);
			break;
		case 3:
			api = new OfficeApi_wangyi(context);
			break;
		case 4:
			api = new OfficeApi_sohu(context);
			break;

		case 5:
			api = new OfficeApi_renren(context);
			break;
		case 6:
			api = new OfficeApi_qq(context);
			break;
		}

		return api;
	}

}
