package com.galvatix.pp.net.office.wx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galvatix.pp.R;

/**
 * 选项列表对话框(发送给微信好友 / 分享到朋友圈)
 */
public class MMAlert {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	/**
	 * Shows items as a list; the index of the item picked goes to alertDo. exit is the text of the
	 * closing button ("取消" when null).
	 */
	public static void showAlert(Context context, String title, String[] items,
			String exit, final OnAlertSelectId alertDo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDo.onClick(which);
			}
		});
		builder.setNegativeButton(exit != null ? exit : context.getString(R.string.cancel), null);
		builder.show();
	}
}
