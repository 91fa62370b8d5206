/*
 * Handles a tap on the attached picture or on its delete icon in the message composer. It first
 * hides the soft keyboard. It then either asks straight away whether to delete, or offers a choice
 * between viewing the local file and deleting it. A confirmed delete clears the picture fields of
 * help.getElem() and hides the picture views; no activity result is used.
 */
package com.galvatix.pp.activities.sendMessageModel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.galvatix.pp.R;
import com.galvatix.pp.activities.ui.model.showView.ImageShowActivity;

/**
 * 文件名 ：  ListenerHandler_DelPic.java
 * 用途描述： 点击附带图片（addonpic）或删除图标（icon_picdel）：查看或删除附带的图片
 */
public class ListenerHandler_DelPic extends ListenerHandler
{

	public ListenerHandler_DelPic(Activity activity, SendMessageViewHelp help, int id)
	{
		super(activity, help, id);
	}

	@Override
	void excute()
	{
		help.getView().dismissSoftKeyboard();
		// 删除图标直接确认删除；点图片时可查看本地图片或删除
		if (id == R.id.icon_picdel || "".equals(help.getElem().picTmpPath))
		{
			showDelConfirm();
			return;
		}
		// Reached only when the tap was on the picture itself and a local path exists, which is
		// the file the view option opens.
		final CharSequence[] items = { "查看图片", activity.getResources().getString(R.string.del) };
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.addonpic_operater);
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int item)
			{
				dialog.dismiss();
				switch (item)
				{
				case 0:
					Intent intent = new Intent(activity, ImageShowActivity.class);
					intent.putExtra("url", help.getElem().picTmpPath);
					activity.startActivity(intent);
					break;
				case 1:
					showDelConfirm();
					break;
				}
			}
		});
		builder.create().show();
	}

	private void showDelConfirm()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.addonpic_operater);
		builder.setMessage(R.string.addonpic_del_confirm);
		builder.setPositiveButton(R.string.del, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// Runs only after the positive button; Cancel just closes the dialog.
				delPic();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 清除图片信息并隐藏图片区域。修改界面据此（旧图地址和本地路径都为空）发送 uploadpic=delete
	 */
	private void delPic()
	{
		// Every picture field is reset, not just the local path, so the element keeps no source of
		// the old picture.
		help.getElem().picTmpPath = "";
		help.getElem().serviceUrl = "";
		help.getElem().oldPhotoUrl = "";
		help.getElem().isPPServicePic = false;
		help.getElem().localPic = false;
		help.getView().addonPic.setImageBitmap(null);
		help.getView().smallpic.setImageBitmap(null);
		help.getView().addonPicFrame.setVisibility(View.GONE);
		help.getView().addonPic.setVisibility(View.GONE);
		help.getView().smallpic.setVisibility(View.GONE);
	}

	/**
	 * Nothing here is started for a result, so there is nothing to handle.
	 */
	@Override
	public void callBack(int requestCode, int resultCode, Intent data)
	{
	}

}
