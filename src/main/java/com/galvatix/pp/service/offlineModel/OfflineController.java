/*
 * Drives an offline download run from the app side. startdownload uses a timestamp as the
 * broadcast suffix and registers a receiver for it before starting OfflineService. It then loads
 * the items and user fields and starts the service with them. The service broadcasts updated items
 * back, and the receiver swaps each one into the shared list by id and notifies the listener.
 * Stopping acts on both sides: it marks the item through the listener the service registers, and
 * also in the local list.
 */
package com.galvatix.pp.service.offlineModel;

import android.content.Context;
import android.content.Intent;

import com.bean.PPUser;
import com.galvatix.pp.config.CloseAppSaveDownLoadStatus;
import com.galvatix.pp.config.ContentStoreConfig;
import com.galvatix.pp.config.ProjectAccountHelp;

import java.util.ArrayList;

public class OfflineController {

	public static final String serviceAction = "serviceAction";
	public static final String data = "data";
	public static final String account = "account";
	public static final String type = "type";
	public static final String count = "count";

	/**
	 * Created once by getInstance around the application context, so it does not keep an activity
	 * alive.
	 */
	private static OfflineController instance;

	/**
	 * True from startService until stopService. While it is false, the receiver drops every
	 * update.
	 */
	public boolean downloading = false;

	/**
	 * Replaced by initConfig on each start. The service reads its items from the start Intent, so
	 * changes reach this list only through the broadcast receiver.
	 */
	private ArrayList<OfflineStateData> offlineStateDatas = new ArrayList<OfflineStateData>();

	private Context context;
	// 观察者模式
	private OfflineListener listener;
	private OfflineServiceListener servicelistener;

	private String userAccount;
	private int userType;
	private int userCount;

	public OfflineController(Context context) {
		this.context = context;
	}

	public static OfflineController getInstance(Context context) {
		if (instance == null) {
			instance = new OfflineController(context.getApplicationContext());
		}
		return instance;
	}

	public void setListener(OfflineListener litener) {
		this.listener = litener;
	}

	public void setOfflineServiceListener(OfflineServiceListener litener) {
		this.servicelistener = litener;
	}

	public void startdownload() {

		// A timestamp suffix gives each run its own action. Receivers left over from earlier runs,
		// which are never unregistered, do not match this run's broadcasts.
		String aS = "" + System.currentTimeMillis();

		// The receiver is registered before the service starts, so the service's first broadcasts
		// are not missed.
		reviceBoastCast(aS);

		startService(aS);

	}

	public void stopService() {
		stopAllDownloadItem();
		context.stopService(new Intent(context, OfflineService.class));
		this.downloading = false;
	}

	public void saveAfterExit() {
		CloseAppSaveDownLoadStatus.save(offlineStateDatas);
	}

	/**
	 * 停止下载指定项
	 * 
	 * @param index
	 */
	public void stopDownloadItem(int index) {

		// Until the service has registered its listener, this call does nothing, not even mark the
		// local item.
		if (servicelistener != null) {
			servicelistener.markUnDownlaodItem(index);
			stopItem(index);
		}

	}

	/**
	 * 停止所有正在下载的下载项目
	 */
	public void stopAllDownloadItem() {
		if (servicelistener != null && offlineStateDatas != null
				&& offlineStateDatas.size() > 0) {
			int count = offlineStateDatas.size();

			for (int i = 0; i < count; i++) {

				servicelistener.markUnDownlaodItem(i);

				stopItem(i);
			}
		}
	}

	/**
	 * The index must be within offlineStateDatas; otherwise get throws IndexOutOfBoundsException.
	 */
	private void stopItem(int index) {
		OfflineStateData offlineStateData = offlineStateDatas.get(index);
		offlineStateData.setOver(true);
		offlineStateData.setSuccess(false);

	}

	private void reviceBoastCast(String aS) {

		OfflineBroadCast.registerBroadcast(aS, context,
				new OfflineBroadCast.OfflineCallback() {

					@Override
					public void callbackFun(Intent intent) {

						// The service's final broadcast carries null. equals(null) is false, so
						// that broadcast matches no item.
						OfflineStateData dataItem = intent
								.getParcelableExtra(OfflineController.data);

						if (!downloading) {// 不在下载中

							return;

						}

						int len = offlineStateDatas.size();

						for (int i = 0; i < len; i++) {

							OfflineStateData item = offlineStateDatas.get(i);

							// Items already marked over here are never replaced. A stopped item
							// keeps its stopped state even if the service sends a later update for
							// it.
							if (item.getOver()) {

								continue;

							}

							if (item.equals(dataItem)) {

								// Removing and then inserting at i keeps the item in its place in
								// the list the listener shows.
								offlineStateDatas.remove(item);

								offlineStateDatas.add(i, dataItem);

								if (listener != null) {

									listener.onDataChange(offlineStateDatas);

								}

								break;

							}

						}

					}

				});

	}

	private void startService(String aS) {
		// Must run first, because it replaces offlineStateDatas before the list is put into the
		// Intent.
		initConfig();//这里取出account，type..
		
		Intent localIntent = new Intent(context, OfflineService.class);
		localIntent.putExtra(OfflineController.serviceAction, aS);
		localIntent.putParcelableArrayListExtra(OfflineController.data,
				offlineStateDatas);
		localIntent.putExtra(OfflineController.account, userAccount);
		localIntent.putExtra(OfflineController.type, userType);
		localIntent.putExtra(OfflineController.count, userCount);
		context.startService(localIntent);
		downloading = true;
	}

	private void initConfig(){
		offlineStateDatas = ContentStoreConfig.getNeedOfflineDownloadItem();
		PPUser account = ProjectAccountHelp.getHomeAccount(context);
		userAccount = account.getAccount();
		userType = account.getType();
		userCount = ContentStoreConfig.getOfflineDownloadCount();
	}

	/**
	 * 观察者模式的接口
	 */
	public interface OfflineListener {
		void onDataChange(ArrayList<OfflineStateData> mData);
	}

	/**
	 * 暂停下载服务的接口
	 */
	public interface OfflineServiceListener {
		void markUnDownlaodItem(int index);
	}

	public ArrayList<OfflineStateData> getOfflineStateDatas() {
		return offlineStateDatas;
	}
	
	/**
	 * Returns the configured download count, not the number of items in the list.
	 */
	public int getOfflineStateDatasCount(){
		return userCount;
	}

}
