/*
 * Turns multi-account sync on or off for the home account on the send-message screen. If the
 * database has no sync record for that account, excute opens MoreWeiboSyncActivity for a result,
 * and callBack refreshes the state once it returns RESULT_OK. If a record exists, excute deletes
 * it and refreshes at once. Every refresh goes through initSyncUser, which reloads the sync users,
 * keeps only those that match a bound account, and sets the sync button's background to match.
 */
package com.galvatix.pp.activities.sendMessageModel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.MoreWeiboSyncActivity;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.database.action.MoreWeiboSyncDataBaseAction;
import com.galvatix.pp.views.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件名 ：  ListenerHandler_MoreSync.java
 * 用途描述： 多微博绑定入口moreWeiboSync 处理
 */

public class ListenerHandler_MoreSync extends ListenerHandler 
{
	boolean result  = false;
	
	public ListenerHandler_MoreSync(Activity activity, SendMessageViewHelp help, int whichTask) {
		super(activity, help, whichTask);
	}

	@Override
	public void excute()
	{
		// The same home account is used for the lookup, the delete and the activity extra, so
		// every branch acts on one user.
		PPUser mWeiBoUser = ProjectAccountHelp.getHomeAccount(activity);
		MoreWeiboSyncDataBaseAction mwsdb = new MoreWeiboSyncDataBaseAction(activity);
		boolean result = mwsdb.isSync(mWeiBoUser);
		if(!result){
			// The helper is closed before leaving, because the refresh happens later in callBack
			// and not here.
			mwsdb.close();
			help.getView().face_layout.setVisibility(View.GONE);
			Intent moreSyncIntent = new Intent(activity,MoreWeiboSyncActivity.class);
			moreSyncIntent.putExtra("user", mWeiBoUser);
			// R.id.more_weibo_sync is also the request code, and callBack acts only when that code
			// comes back with RESULT_OK.
			activity.startActivityForResult(moreSyncIntent, R.id.more_weibo_sync);
			help.getView().dismissSoftKeyboard();
		}else{
			// When the account is already synced, tapping again removes its sync record, and the
			// button is redrawn from whatever is left.
			mwsdb.delUser(mWeiBoUser);
			mwsdb.close();
			initSyncUser(activity,help, mWeiBoUser);//取现在数据库中的同步用户
		}
	}

	@Override
	public void callBack(final int requestCode, final int resultCode, final Intent data)
	{
		if(resultCode == Activity.RESULT_OK && requestCode == R.id.more_weibo_sync){
			PPUser mWeiBoUser = ProjectAccountHelp.getHomeAccount(activity);
			initSyncUser(activity,help, mWeiBoUser);//取现在数据库中的同步用户
		}
	}
	
	/**
	 * Reads the list from the database again on every call and replaces syncUsers with it. An
	 * empty result shows the plain sync icon and any other result shows the bound icon.
	 */
	public static void initSyncUser(Context context ,SendMessageViewHelp help, PPUser mWeiBoUser){
		MoreWeiboSyncDataBaseAction mwsdb = new MoreWeiboSyncDataBaseAction(context);
		help.getElem().syncUsers = addTokenInfo(context,mwsdb.getSyncUserList(mWeiBoUser));
		if (help.getElem().syncUsers.size() == 0) {
			ThemeManager.setBackgroundResource(help.getView().more_weibo_sync_img, ThemeManager.pp_btn_sendmessage_more_sync);
		} else {
			ThemeManager.setBackgroundResource(help.getView().more_weibo_sync_img, ThemeManager.pp_btn_sendmessage_more_sync_bind);
		}
		mwsdb.close();
	}
	
	/**
	 * 把Token信息加入
	 * @param users
	 */
	private static List<PPUser> addTokenInfo(Context context, List<PPUser> users){
		// The result follows the database order. A database user with no equal bound account is
		// dropped, and the break stops each one from matching more than one bound account.
		List<PPUser> newUsers = new ArrayList<PPUser>();
		List<PPUser> allUsers = ProjectAccountHelp.getBindAccountList(context);
		for(PPUser user1 : users){//只添加数据库中找出来的绑定应用
			for(PPUser user2 : allUsers){
				if(user2.equals(user1)){
					newUsers.add(user2);
					break;
				}
			}
		}
		return newUsers;
	} 
	
	
	
}
