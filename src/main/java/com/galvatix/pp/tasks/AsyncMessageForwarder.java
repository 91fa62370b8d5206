/*
 * Sends a delayed forward for the home account on a worker thread and reports back through a
 * Handler. The worker turns the JSON reply into a Message with arg1 set to 1 on success, or to 0
 * with the server's msg in an error bundle. The handler then hides the wait dialog and calls the
 * callback.
 */
package com.galvatix.pp.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.net.PPHttpRequest;
import com.galvatix.pp.utils.TimerFormatter;
import com.galvatix.pp.utils.TopticUtil;
import com.galvatix.pp.views.WaitDialog;

import java.util.Formatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转发微博，延时转发共用
 */
public class AsyncMessageForwarder {
	public interface ForwardCallback {
		public void forwarded(Context context, String message);
	}

	public void delayForward(final Context context, final PPMessage mMessage, final String forwardText, final String date, final String hour, final String minute, final ForwardCallback callback) {
		// The Handler binds to the calling thread's Looper, so delayForward has to be called from
		// the UI thread; context must be an Activity for the casts.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				WaitDialog.hideDialog((Activity) context);
				Bundle bundle = null;
				if (callback != null) {
					if (msg.arg1 == 1) {
						TopticUtil.saveToptic(forwardText, context);
						Formatter formatter = new Formatter();
						TimerFormatter timeFormatter = new TimerFormatter();
						// The time shown is built as the date, a space, then hour:minute, so hour
						// "9" and minute "05" end in "9:05".
						callback.forwarded(context, context.getResources().getString(R.string.delay_forward_success,
								formatter.format("%s", timeFormatter.formatByDateString(date + " " + hour + ":" + minute))));
						((Activity) context).finish();
					} else {
						bundle = msg.getData();
						if (bundle != null && bundle.containsKey("error")) {
							callback.forwarded(context, bundle.getString("error"));
						} else {
							Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				PPUser wu = ProjectAccountHelp.getHomeAccount(context);
				PPHttpRequest httpRequest = new PPHttpRequest();
				String forwardResult = httpRequest.replay(context, wu, mMessage, forwardText, "1", date, hour, minute);
				Message msg = handler.obtainMessage();

				// Invalid JSON leaves arg1 at 0 from obtainMessage with no bundle, so the handler
				// shows the connection-failure toast.
				try {
					JSONObject json = new JSONObject(forwardResult);
					if (json.getBoolean("error")) {
						msg.arg1 = 0;
						Bundle bundle = new Bundle();
						bundle.putString("error", json.getString("msg"));
						msg.setData(bundle);
					} else {
						msg.arg1 = 1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
