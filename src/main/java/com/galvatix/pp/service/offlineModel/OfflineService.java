/*
 * Runs the download on the IntentService worker thread. For each item in the Intent it fetches the
 * text pages and stores them, then stores each message's image, broadcasting progress after every
 * image and a final state per item. After all items it broadcasts null and posts a toast. Stopping
 * is cooperative: the controller calls the listener registered here to set over on an item. The
 * worker checks that flag before and after each network or storage step, then skips the rest of
 * that item. Account and type come from the home account in onCreate; page count comes from the
 * Intent.
 */
package com.galvatix.pp.service.offlineModel;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.config.OfflineStore;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.net.PPHttpRequest;
import com.galvatix.pp.net.json.ContentLibraryParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineService extends IntentService {

	/**
	 * Volatile because the listener reads this list on the controller's thread while the worker
	 * thread assigns it.
	 */
	private volatile ArrayList<OfflineStateData> offlineStateDatas;

	private String account;
	private int type;
	private int count;
	private String actionName;

	private OfflineController.OfflineServiceListener listener = new OfflineController.OfflineServiceListener() {
		

		@Override
		public void markUnDownlaodItem(int index) {
			
			Log.e("OfflineService", "从队列中标记不用下载 " + index);

			// Indexes past the end of the list are ignored.
			if(offlineStateDatas.size() > index) {
				
				OfflineStateData item = offlineStateDatas.get(index);
				// Locks on the item, as isOver does, so the worker thread sees the flag change.
				synchronized (item) {
					item.setOver(true);
				}
				
			}

		}
	};

	public OfflineService() {
		super("com.galvatix.pp.offlineModel.OfflineService");
	}

	public void onCreate() {
		Log.e("OfflineService", "onCreate");
		super.onCreate();
		PPUser user = ProjectAccountHelp.getHomeAccount(this);
		this.account = user.getAccount();
		this.type = user.getType();
	}

	public void onStart(Intent intent, int startId) {
		Log.e("OfflineService", "onStart");
		super.onStart(intent, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.e("OfflineService", "下载服务开始");

		// Registered on each Intent, so the controller's stop calls reach this run's list.
		OfflineController.getInstance(OfflineService.this)
				.setOfflineServiceListener(listener);

		offlineStateDatas = intent.getParcelableArrayListExtra(OfflineController.data);

		Collections.synchronizedList(offlineStateDatas);

		actionName = intent.getStringExtra(OfflineController.serviceAction);

		// Falls back to 20 when the Intent has no count.
		count = intent.getIntExtra(OfflineController.count, 20);

		for (OfflineStateData offlineStateData : offlineStateDatas) {

			if (isOver(offlineStateData)) {

				sendBroadcastByAcyionName(offlineStateData);

				continue;

			}

			List<PPMessage> messages = saveTextById(offlineStateData);

			// Checked again because a stop may arrive during the page requests.
			if (isOver(offlineStateData)) {

				sendBroadcastByAcyionName(offlineStateData);

				continue;

			}

			if (messages == null) {

				offlineStateData.setSuccess(false);

			} else {

				boolean saved = saveImage(offlineStateData, messages);

				offlineStateData.setSuccess(saved);
				
				// After the images, percent becomes the configured count. For example, count 40
				// leaves 40 even if only 3 images were stored.
				offlineStateData.setPercent(count);
			}

			offlineStateData.setOver(true);

			sendBroadcastByAcyionName(offlineStateData);

		}

		// The null state marks the end of the run for the receiver.
		sendBroadcastByAcyionName(null);
		
		// Toasts must be shown from the main thread, so the toast is posted there from the worker
		// thread.
		Handler handler = new Handler(Looper.getMainLooper());
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), "离线下载结束!", Toast.LENGTH_SHORT).show();
			}
		});

	}

	private List<PPMessage> saveTextById(OfflineStateData offlineStateData) {

		List<PPMessage> messages = null;

		if (isOver(offlineStateData)) {

			return messages;

		}

		int topicsId = offlineStateData.getId();
		PPHttpRequest http = new PPHttpRequest();
		try {
			// 分页获取，每页20条
			JSONArray jarr = new JSONArray();
			// Integer division: count 45 gives 2 pages of 20, and any count under 20 gives no
			// request and an empty data array.
			int reqCount = count/20;
			for(int i=1; i<=reqCount; i++) {
				String jString = http.getContentStore(
						type, 
						topicsId, 
						i, 
						account, 
						20);
				
				JSONArray mjarr = new JSONObject(jString).getJSONArray("rowset");
				int len = mjarr.length();
				for(int c=0; c<len; c++) {
					jarr.put(mjarr.get(c));
				}
			}
			
			// Wraps the rows in an envelope whose total is count, not the number of rows actually
			// fetched.
			JSONObject jsonj = new JSONObject();
			jsonj.put("error", "0");
			jsonj.put("msg", "success");
			jsonj.put("total", count);
			jsonj.put("data", jarr);
			
			OfflineStore.saveTextStore(topicsId, jsonj.toString());

			return ContentLibraryParser.String2ArrayList(jsonj.toString());

		} catch (Exception e) {

			e.printStackTrace();
		}

		return messages;
	}

	private boolean saveImage(OfflineStateData offlineStateData,
			List<PPMessage> messages) {
		boolean saved = false;
		boolean ck = false;
		// Counts stored images from 1, so percent reports images saved rather than a fraction.
		int i = 1;
		for (PPMessage message : messages) {

			String url = message.getImageUrl();

			if (url != null && !url.equals("")) {

				if (isOver(offlineStateData)) {

					ck = true;

					break;

				}

				OfflineStore.saveImageStore(url, ".thumb.jpg");

				if (isOver(offlineStateData)) {

					ck = true;

					break;

				}

				offlineStateData.setPercent(i++);
				
				sendBroadcastByAcyionName(offlineStateData);
			}
		}

		// The result depends only on whether a stop was seen, not on how saveImageStore went.
		if (!ck) {

			saved = true;

		}

		return saved;
	}

	private boolean isOver(OfflineStateData offlineStateData) {
		synchronized (offlineStateData) {
			return offlineStateData.getOver();
		}
	}

	private void sendBroadcastByAcyionName(OfflineStateData offlineStateData) {

		OfflineBroadCast.sendBroadcast(actionName, OfflineService.this,
				offlineStateData);
	}
}
