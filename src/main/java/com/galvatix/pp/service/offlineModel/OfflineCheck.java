/*
 * Decides whether an activity may go on with an offline download. If FileUtil's storage check
 * returns true, it shows the given message and closes the activity. Otherwise a network state of 0
 * shows a no-connection toast and closes the activity. A state of 1 passes silently. Any other
 * state shows a mobile-data warning dialog, where cancel closes the activity and OK only dismisses
 * the dialog.
 */
package com.galvatix.pp.service.offlineModel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.galvatix.pp.R;
import com.galvatix.pp.utils.CheckNetworkAvailable;
import com.galvatix.pp.utils.FileUtil;

public class OfflineCheck {

	/**
	 * 判断sdcard空间是否足够，或者是否能够连接网络
	 */
	public static void checkIfNewDownLoad(final Activity mActivity, String nonSdcard) {
		// A true result here means storage is full, so the network is never checked in that case.
		if (FileUtil.getAvailableStore(mActivity, "ppdownload")) {//判断sdcard是不是满了
			Toast.makeText(mActivity, nonSdcard, Toast.LENGTH_SHORT).show();
			mActivity.finish();
		}else {
			//判断网络状态
			int networkState = CheckNetworkAvailable.getNetworkState(mActivity);
			if (networkState == 0) {
				Toast.makeText(mActivity, "无法连接网络，请检查后再试", Toast.LENGTH_SHORT).show();
				mActivity.finish();
			}else if (networkState != 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle(("警告"));
				builder.setMessage(("您没有在wifi网络下，离线下载可能会给您带来较大流量消耗！是否继续？"));
				builder.setPositiveButton(mActivity.getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(mActivity.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								mActivity.finish();
							}
						});
				// show() does not block, so the method returns while the dialog is still open.
				builder.create().show();
			}
		}
	}

}
