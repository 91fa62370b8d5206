/*
 * Checks a server for a newer app build and offers to download it. checkIfUpdate first deletes any
 * file path recorded under "catchFilePath", then fetches update JSON on a background thread. Back
 * on the UI thread it clears blockClick, passes the raw result to WelcomeBgManager on automatic
 * checks, and compares the JSON "version" with the installed version code. The manual flag decides
 * whether the user sees toasts and whether a stored "don't prompt" choice is ignored. The dialog
 * builder is created once per instance and reused.
 */
package com.galvatix.pp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galvatix.pp.config.CacheOperate;
import com.galvatix.pp.config.UpdateSaveNoPrompt;
import com.galvatix.pp.config.WelcomeBgManager;
import com.galvatix.pp.net.PPHttpRequest;
import com.galvatix.pp.tasks.AsyncDownLoadApp;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppUtil {
	private Activity activity;
	private boolean manual;
	private android.app.AlertDialog.Builder askifDownLoad = null;
	private boolean blockClick = false;

	
	public UpdateAppUtil(Activity activity, boolean manual){
		this.activity = activity;
		this.manual = manual;
	}
	
	
	public void checkIfUpdate(){
		AsyncTask<String, String, String> task = new AsyncTask<String, String, String>(){
			
			@Override
			protected String doInBackground(String... params) {
				delFile(activity);
				String ret = "";
				
				PPHttpRequest http = new PPHttpRequest();
				try {
					// On failure ret stays "", which makes the JSON parse in onPostExecute throw
					// and, on manual checks, show the connection-error toast.
					ret = http.checkIfNeedUpdate();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return ret;
			}
			
			@Override
			protected void onPostExecute(String result) {
				// Reset before parsing so the flag is cleared whether or not the response is
				// valid.
				setBlockClick(false);
				if(!manual){
					WelcomeBgManager.work(result);
				}
				int v = MobileInfo.getVersionCode(activity);
				JSONObject json;
				try {
					json = new JSONObject(result);
					int remoteV = json.getInt("version");
					JSONArray jarry = json.getJSONArray("data");
					// Only a strictly higher remote version prompts. An equal version counts as up
					// to date.
					if(remoteV > v) {
						Log.e("cxxxxxxxxxxxxx", "startUpdate");
						startUpdate(jarry);
					}
					else{
						if(manual){
							Toast.makeText(activity, "您已经是最新版本", Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					if(manual){
						Toast.makeText(activity, "服务器连接异常", Toast.LENGTH_LONG).show();
					}
					e.printStackTrace();
				}
			}
		};
		task.execute(new String[0]);
	}


	public boolean isBlockClick() {
		return blockClick;
	}


	public void setBlockClick(boolean blockClick) {
		this.blockClick = blockClick;
	}


	private void startUpdate(Object obj) {
		// Prompts unless the user has declined before, but a manual check always prompts.
		if(!UpdateSaveNoPrompt.getUpdateSaveNoPrompt() || manual){
			// The message is built only on the first prompt, so later calls on this instance show
			// the first response's notes.
			if(askifDownLoad == null){
				JSONArray jarry = (JSONArray)obj;
				int size = jarry.length();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < size; i++) {
					try {
						String str = jarry.getString(i);
						// Each "data" entry becomes one line of the message, and entries that
						// can't be read as strings are skipped.
						sb.append(str).append("\n");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				askifDownLoad = 
					new AlertDialog.Builder(activity)
						.setTitle("更新提示")
						.setMessage(sb.toString())
						.setPositiveButton("是", new DialogInterface.OnClickListener(){
		
							public void onClick(DialogInterface dialoginterface, int i) {
								dialoginterface.dismiss();
								AsyncDownLoadApp task = new AsyncDownLoadApp(activity);
								task.execute(new String[0]);
							}
							
						})
						.setNegativeButton("否", new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Declining records the choice, so later automatic checks skip the
								// dialog.
								UpdateSaveNoPrompt.setUpdateSaveNoPrompt();
							}
						});
			}
			askifDownLoad.create().show();
		}
	}
	
	
	
	private static void delFile(Activity activity) {
		CacheOperate co = CacheOperate.getCacheOperate(activity);
		String filePath = co.getString("catchFilePath");
		// An empty recorded path means no earlier download file remains.
		if (filePath.equals("")) { return;}
		File myFile = new File(filePath);
		if (myFile != null && myFile.exists()) { 
			myFile.delete(); 
		} 
		// Clearing the path makes the next check return early instead of retrying the delete.
		CacheOperate.getCacheOperate(activity).set("catchFilePath", "");
	}
}
