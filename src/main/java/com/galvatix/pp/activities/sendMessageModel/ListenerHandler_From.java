/*
 * Handles the post-source button. With at least one bound account, it opens the custom source
 * screen for the home account. On an OK result it reloads the active app key entry from the
 * database and updates the source label and icon. The activity also calls the static
 * setAppNameAppKeyStatus directly when it starts and whenever the account changes.
 */
package com.galvatix.pp.activities.sendMessageModel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bean.PPUser;
import com.bean.UserTokenInfo;
import com.galvatix.pp.activities.PPCustomFromActivity;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.database.action.AppKeyDataBaseAction;
import com.galvatix.pp.views.theme.ThemeManager;

public class ListenerHandler_From extends ListenerHandler
{

	public ListenerHandler_From(Activity activity, SendMessageViewHelp help, int id)
	{
		super(activity, help, id);
	}

	@Override
	void excute()
	{
		// With no bound accounts, only a toast is shown and no screen is opened, so callBack never
		// sees this request.
		if (ProjectAccountHelp.getBindAccountList(activity).size() == 0)
		{
			Toast.makeText(activity, "请绑定皮皮帐号", Toast.LENGTH_SHORT).show();
		} else
		{
			PPUser mWeiBoUser = ProjectAccountHelp.getHomeAccount(activity);
			Intent intent_from = new Intent(activity, PPCustomFromActivity.class);
			intent_from.putExtra("user", mWeiBoUser);
			activity.startActivityForResult(intent_from, id);
		}
	}

	@Override
	public void callBack(int requestCode, int resultCode, Intent data)
	{
		// The result is applied only when both the code and the outcome match. A cancelled return
		// leaves the current label as it was.
		if (resultCode == Activity.RESULT_OK && requestCode == id)
		{
			PPUser mWeiBoUser = ProjectAccountHelp.getHomeAccount(activity);
			setAppNameAppKeyStatus(activity, help, mWeiBoUser);
		}
	}

	/**
	 * 根据自定义From设置来源显示，未设置时显示默认皮皮精灵
	 * 
	 * @param context
	 * @param help
	 * @param mWeiBoUser
	 */
	public static void setAppNameAppKeyStatus(final Context context,
			final SendMessageViewHelp help, PPUser mWeiBoUser)
	{
		// The result is stored in appkeyInfo, so other code reads the same source that is shown. A
		// null entry, a null name or an empty name all fall to the default label and icon.
		help.getElem().appkeyInfo = getAppNameAppKeyData(context, mWeiBoUser.getAccount());
		if (help.getElem().appkeyInfo != null && help.getElem().appkeyInfo.getApp_name() != null
				&& !help.getElem().appkeyInfo.getApp_name().equals(""))
		{
			// One exact app name gets its own icon, and any other non-empty name gets the generic
			// one; the label text is built the same way in both cases.
			if (help.getElem().appkeyInfo.getApp_name().equals("皮皮精灵Android版"))
			{
				help.getView().txt_showfrom_layout.setText("来自"
						+ help.getElem().appkeyInfo.getApp_name());
				ThemeManager.setBackgroundResource(help.getView().ll_showfrom_layout_img,
						ThemeManager.pp_btn_sendmessage_from_android);
			} else
			{
				help.getView().txt_showfrom_layout.setText("来自"
						+ help.getElem().appkeyInfo.getApp_name());
				ThemeManager.setBackgroundResource(help.getView().ll_showfrom_layout_img,
						ThemeManager.pp_btn_sendmessage_from_other);
			}
		} else
		{
			help.getView().txt_showfrom_layout.setText("来自皮皮精灵");
			ThemeManager.setBackgroundResource(help.getView().ll_showfrom_layout_img,
					ThemeManager.pp_btn_sendmessage_from_pp);
		}

	}

	/**
	 * 获取自定义From
	 * 
	 * @param context
	 * @param account
	 * @return
	 */
	public static UserTokenInfo getAppNameAppKeyData(final Context context, final String account)
	{
		UserTokenInfo appkeyInfo;
		// A database helper is opened for each lookup and closed right after reading.
		// setAppNameAppKeyStatus handles a null return as "no custom source".
		final AppKeyDataBaseAction appKeyDataBaseAction = new AppKeyDataBaseAction(context);
		appkeyInfo = appKeyDataBaseAction.getActivateAppkeyInfo(account);
		appKeyDataBaseAction.close();
		return appkeyInfo;
	}
}
