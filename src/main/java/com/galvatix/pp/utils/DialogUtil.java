package com.galvatix.pp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.tasks.AsyncCreateFriendShipTask;
import com.galvatix.pp.views.CustomDialog;

/**
 * 常用对话框
 */
public class DialogUtil {

	/** 官方微博账号：新浪按 uid，腾讯按名字 */
	private static final String OFFICIAL_ACCOUNT_SINA = "1800000000";
	private static final String OFFICIAL_ACCOUNT_TENCENT = "demo-app";

	/**
	 * 确认对话框。两个按钮都回调 listener，用 which 区分 BUTTON_POSITIVE / BUTTON_NEGATIVE。
	 */
	public static void showAlertDialog(Context context, int icon, String title,
			String message, String positive, String negative,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title)
				.setMessage(message).setPositiveButton(positive, listener)
				.setNegativeButton(negative, listener).show();
	}

	/**
	 * 长按菜单
	 */
	public static void showLongClickDialog(Context context, String title,
			String[] items, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title)
				.setItems(items, listener).show();
	}

	/**
	 * 绑定账号后询问是否关注官方微博，确定后用该账号关注
	 */
	public static void showAttentionDialog(final Activity activity,
			final PPUser user) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.guanzhu)
				.setMessage(R.string.attention_ask)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								PPUser official = new PPUser();
								official.setAccount(user.getType() == 1 ? OFFICIAL_ACCOUNT_SINA
										: OFFICIAL_ACCOUNT_TENCENT);
								official.setType(user.getType());
								new AsyncCreateFriendShipTask(
										new AsyncCreateFriendShipTask.OnCreateFriendShipListener() {

											@Override
											public void onError(Exception e) {
												Toast.makeText(activity, "关注失败",
														Toast.LENGTH_SHORT).show();
											}

											@Override
											public void onComplete(boolean result) {
												Toast.makeText(activity,
														result ? "关注成功" : "关注失败",
														Toast.LENGTH_SHORT).show();
											}
										}).execute(user, activity, official, true);
							}
						}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * 等待对话框（layout common_dialog 的 message 显示文字）
	 */
	public static Dialog showCustomDialog(Context context, String message,
			boolean cancelable) {
		return showCustomDialog(context, message, cancelable, null);
	}

	public static Dialog showCustomDialog(Context context, String message,
			boolean cancelable, DialogInterface.OnCancelListener listener) {
		CustomDialog dialog = new CustomDialog(context, R.layout.common_dialog,
				R.style.Theme_dialog);
		((TextView) dialog.findViewById(R.id.message)).setText(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(listener);
		dialog.show();
		return dialog;
	}

	public static ProgressDialog showProgressDialog(Context context,
			String message, boolean cancelable) {
		return ProgressDialog.show(context, null, message, true, cancelable);
	}
}
