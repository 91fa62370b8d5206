/*
 * Sends and receives offline-download state as system broadcasts. The action is the "offline"
 * prefix joined to a suffix the caller chooses, and each broadcast carries one OfflineStateData
 * under the "data" extra. Sender and receiver must pass the same suffix. Each registerBroadcast
 * call creates a new receiver, and the code never unregisters it.
 */
package com.galvatix.pp.service.offlineModel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class OfflineBroadCast {

	public static final String downloadOfflinebroadcast = "offline";

	public static void sendBroadcast(String actionName,Context ctx, OfflineStateData or) {
		Log.e("OfflineBroadCast","sendBroadcast");
		Intent myIntent = new Intent();
    	// For example, the suffix "1700" gives the action "offline1700". A null state is still
    	// sent, with the extra set to null.
    	myIntent.setAction(downloadOfflinebroadcast+actionName);
		myIntent.putExtra("data",or);
		ctx.sendBroadcast(myIntent);
	}

	public static void registerBroadcast(final String actionName,Context ctx, final OfflineCallback callback) {
		BroadcastReceiver br=new BroadcastReceiver(){
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				String action=intent.getAction();
				Log.e("OfflineBroadCast","reciveBroadcast");
				if(action.equals(downloadOfflinebroadcast+actionName)){
		        	callback.callbackFun(intent);
		        }
			}
	   };
	   IntentFilter filter=new IntentFilter();
	   filter.addAction(downloadOfflinebroadcast+actionName);
	   // The receiver is registered on the given context and no reference to it is returned.
	   ctx.registerReceiver(br,filter);
	}

	public interface OfflineCallback {
		public void callbackFun(Intent intent);
	}

}
