/*
 * Four authorization outcomes: parsed bundle, page load error, cancel, or server error.
 */
package com.galvatix.pp.net.office.sina;

import android.os.Bundle;

public interface WeiboDialogListener {

	public void onComplete(Bundle values);

	public void onError(DialogError e);

	public void onCancel();

	public void onWeiboException(WeiboException e);

}
