/*
 * Runs the offline download screen, which shows a list of configured categories with a state for
 * each, an overall counter and progress bar, and one button that starts or stops the whole run.
 * onCreate first requires a non-empty configuration. It then takes its item list from
 * configuration, from status saved at app close, or from the shared controller's memory, depending
 * on whether the controller is downloading and whether settings changed. The controller reports
 * progress through onDataChange, which recomputes the summary in statusChange. statusChange and
 * the button handler also write the controller's downloading flag, which the adapter reads to
 * decide how each row is drawn.
 */
package com.galvatix.pp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.PPCategory;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.contentLibraryGroup.ContentLibraryTypeDeatilActivity;
import com.galvatix.pp.config.CloseAppSaveDownLoadStatus;
import com.galvatix.pp.config.ContentStoreConfig;
import com.galvatix.pp.service.offlineModel.OfflineCheck;
import com.galvatix.pp.service.offlineModel.OfflineController;
import com.galvatix.pp.service.offlineModel.OfflineStateData;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class OfflineDownloadActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, OfflineController.OfflineListener {
	// 设置是否已变化
	public static Boolean settingChange = false;
	@InjectView(R.id.btn_menu)
	private Button mBackButton;

	@InjectView(R.id.windowTitle)
	private TextView mTitle;

	@InjectView(R.id.offline_list)
	private ListView offline_list;
	private OfflineListAdapter madapter;

	private ArrayList<OfflineStateData> offlineStateDatas = new ArrayList<OfflineStateData>();

	@InjectView(R.id.cancle)
	private Button start_download_btn;
	private OfflineController controller;
	@InjectView(R.id.tv_prompt)
	private TextView tv_prompt;
	@InjectView(R.id.tv_progress)
	private TextView tv_progress;
	@InjectView(R.id.pb_progress)
	private ProgressBar pb_progress;

	/**
	 * Download count from ContentStoreConfig, or from the controller while a run is active.
	 * getView uses it as the divisor when turning an item's percent value into a percentage.
	 */
	private int count;
	/**
	 * True after a run ended with at least one failed item. It makes rows with zero progress show
	 * the check-download label instead of 0%.
	 */
	private Boolean continueDownload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offinedownload);
		OfflineCheck.checkIfNewDownLoad(OfflineDownloadActivity.this, "没有内存卡或容量不足，不能开启离线下载");
		init();
		// Returns early when nothing is configured, and the dialog shown there finishes the
		// activity, so controller can stay null for this instance; that is why onDestroy checks
		// it.
		if (checkIfConfig() == true)
			return;

		// Registering as listener routes controller progress to onDataChange. onDestroy
		// unregisters it so the shared controller stops calling into a destroyed screen.
		controller = OfflineController.getInstance(OfflineDownloadActivity.this);
		controller.setListener(this);
		// 当前未在下载
		if (controller.downloading == false) {
			// Settings were edited, so status saved from an earlier session is cleared and the
			// list is rebuilt from configuration in the idle state.
			if (settingChange == true) {
				CloseAppSaveDownLoadStatus.clear();
				// 读取设置参数
				offlineStateDatas = ContentStoreConfig.getNeedOfflineDownloadItem();
				readSettingStart();
			} else {
				// 读取之前状态保存值
				offlineStateDatas = CloseAppSaveDownLoadStatus.read();
				// Status saved at app close takes priority: the screen is first reset to idle,
				// then statusChange restores the counts and labels from the saved items.
				if (offlineStateDatas.size() > 0) {
					readSettingStart();
					statusChange();
				}
				// 读取之前Controller缓存值
				else {
					offlineStateDatas = controller.getOfflineStateDatas();
					// Falls back to the controller's in-memory list; a non-empty list has its
					// summary recomputed, and otherwise readSettingStart resets the screen to
					// idle.
					if (offlineStateDatas.size() != 0 && settingChange == false){
						statusChange();
					}
					else
						readSettingStart();	
				}
			}
		}
		// 当前正在下载
		else {
			// A run is active, so the controller's live list and count are reused to keep rows and
			// percentages in step with the running download.
			offlineStateDatas = controller.getOfflineStateDatas();
			count = controller.getOfflineStateDatasCount();
			initStartStatus();
		}
	}

	/**
	 * Puts the screen in the idle state. It stops the service, clears the flag and resets the
	 * counter to 0 of n. It then overrides the stop label that initStartStatus sets with the start
	 * label.
	 */
	private void readSettingStart() {
		controller.stopService();
		controller.downloading = false;
		initStartStatus();
		start_download_btn.setText("全部开始");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		controller = OfflineController
				.getInstance(OfflineDownloadActivity.this);
	}

	@Override
	protected void onDestroy() {
		if (controller != null)
			controller.setListener(null);
		super.onDestroy();
	}

	private void init() {
		count = ContentStoreConfig.getOfflineDownloadCount();
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setBackgroundResource(R.drawable.selector_button_back);
		mBackButton.setOnClickListener(this);

		((Button) findViewById(R.id.btn_function)).setVisibility(View.GONE);
		mTitle.setText("离线下载");
		start_download_btn = (Button) findViewById(R.id.cancle);
		start_download_btn.setVisibility(View.VISIBLE);
		start_download_btn.setText("全部开始");

		start_download_btn.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
		offline_list.setOnItemClickListener(this);

		// The adapter reads offlineStateDatas directly, so reassigning that field and calling
		// notifyDataSetChanged is enough to refresh the rows.
		madapter = new OfflineListAdapter();
		offline_list.setAdapter(madapter);
	}

	/**
	 * @return 当没有配置项时，为true
	 */
	private boolean checkIfConfig() {
		// Also loads the configured items into offlineStateDatas, which onCreate and
		// startDownLoadService then rely on or overwrite.
		offlineStateDatas = ContentStoreConfig.getNeedOfflineDownloadItem();
		if (offlineStateDatas.size() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_dialog_alert);
			builder.setTitle("离线下载未配置");
			builder.setMessage("是否跳转配置界面?");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(OfflineDownloadActivity.this,
							OfflineDownloadSettingActivity.class);
					startActivity(intent);
					finish();
				}

			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			AlertDialog dialog = builder.create();
			// Dismissal follows either button and also cancelling with back, so every way out of
			// the dialog finishes the activity.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialog.dismiss();
					finish();
				}
			});
			dialog.show();
			return true;
		}
		return false;
	}

	/**
	 * 开始下载
	 */
	private void startDownLoadService() {
		// Rechecking also reloads offlineStateDatas from settings, so the run starts from the
		// currently configured items.
		if (checkIfConfig() == true)
			return;
		count = ContentStoreConfig.getOfflineDownloadCount();
		initStartStatus();
		// Progress from this run comes back asynchronously through onDataChange.
		OfflineController.getInstance(OfflineDownloadActivity.this)
				.startdownload();
	}

	/**
	 * Resets the summary to 0 of n with the bar's max set to n, labels the button for stopping,
	 * and redraws the rows.
	 */
	private void initStartStatus() {
		tv_prompt.setText("准备下载：");
		tv_progress.setText("0/" + offlineStateDatas.size());
		pb_progress.setMax(offlineStateDatas.size());
		pb_progress.setProgress(0);
		start_download_btn.setText("全部停止");
		madapter.notifyDataSetChanged();
	}

	@Override
	public void onDataChange(ArrayList<OfflineStateData> offlineStateDatas) {
		this.offlineStateDatas = offlineStateDatas;
		statusChange();
	}

	/**
	 * Counts items that are over, whether they finished or failed, and items that succeeded.
	 * Example: with 3 items, two over and one succeeded, it shows 1/3 and the bar at 1 of 3, and
	 * because 2 is not 3 the run stays active. If all 3 are over and one failed, continueDownload
	 * becomes true and the button offers to continue. An empty list gives 0 == 0 with allSuccess
	 * still true, so it is treated as finished.
	 */
	private void statusChange() {
		int overCount = 0;
		Boolean allSuccess = true;
		int succesCount = 0;
		for (OfflineStateData offlineStateData : offlineStateDatas) {
			if (offlineStateData.getOver())
				overCount++;
			if (offlineStateData.getSuccess())
				succesCount++;
			if (offlineStateData.getSuccess() == false)
				allSuccess = false;
		}
		tv_progress.setText(succesCount + "/" + offlineStateDatas.size());
		pb_progress.setMax(offlineStateDatas.size());
		pb_progress.setProgress(succesCount);
		if (overCount == offlineStateDatas.size()) {
			if (allSuccess == true) {
				continueDownload = false;
				start_download_btn.setText("全部开始");
				tv_prompt.setText("下载完成");
			}
			else {
				continueDownload = true;
				start_download_btn.setText("继续下载");
				tv_prompt.setText("下载终止");
			}
			// Writes the shared flag that the adapter reads, so finished rows are then drawn
			// through itemStatusChange.
			controller.downloading = false;
		} else {
			start_download_btn.setText("全部停止");
			controller.downloading = true;
			tv_prompt.setText("正在离线下载：");
		}
		madapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			finish();
			break;
		case R.id.cancle:
			// Toggles on the controller's flag, not on the button text.
			if (controller.downloading == true) {
				controller.stopService();
				offlineStateDatas = controller.getOfflineStateDatas();
				statusChange();
				// statusChange sets "全部停止" and the downloading flag while any item is not over, so
				// the idle label and state are forced afterwards.
				controller.downloading = false;
				start_download_btn.setText("全部开始");
			} else {
				// A manual start clears the settings flag and the close-time status, so a later
				// onCreate uses the controller or the configuration instead.
				settingChange = false;
				CloseAppSaveDownLoadStatus.clear();
				start_download_btn.setText("全部停止");
				startDownLoadService();
			}
			break;
		}

	}

	private void gotoPPSingleContentLibraryActivity(
			OfflineStateData offlineStateData) {
		// Builds a minimal category from the item's id and name to open its content detail screen.
		PPCategory category = new PPCategory();
		category.setId(offlineStateData.getId());
		category.setName(offlineStateData.getName());
		category.setOrder(0);
		Intent intent = ContentLibraryTypeDeatilActivity.getIntent(this, category);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		int size = offlineStateDatas.size();
		// Ignores positions outside the current list.
		if (position >= 0 && position < size) {
			OfflineStateData itemStateData = offlineStateDatas.get(position);
			// Only items that are over and succeeded can be opened.
			if (itemStateData.getOver() && itemStateData.getSuccess())
				gotoPPSingleContentLibraryActivity(itemStateData);
			else
				Toast.makeText(this, "该项目还未下载完成!", Toast.LENGTH_SHORT).show();
		}
	}

	class OfflineListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public OfflineListAdapter() {
			inflater = LayoutInflater.from(OfflineDownloadActivity.this);
		}

		@Override
		public int getCount() {
			return offlineStateDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return offlineStateDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates a new row on every call without reusing convertView, so each row's cancel
			// listener captures its own position and item.
			View view = inflater.inflate(
					R.layout.list_item_offline_list_item, null);
			TextView name = (TextView) view.findViewById(R.id.name);
			final TextView state = (TextView) view.findViewById(R.id.state);
			final Button cancle_btn = (Button) view.findViewById(R.id.cancle);

			final OfflineStateData offlineStateData = offlineStateDatas
					.get(position);
			name.setText(offlineStateData.getName());
			cancle_btn.setVisibility(View.VISIBLE);
			// While downloading, unfinished rows show percent scaled by count. For example,
			// percent 5 with count 20 gives 5 * 100 / 20 = 25%.
			if (controller.downloading) {
				if (offlineStateData.getOver()) {
					itemStatusChange(offlineStateData, state, cancle_btn);
				} else {
					int nowCount = offlineStateData.getPercent();
					if (nowCount == 0 && continueDownload)
						state.setText("检查下载");
					else
						state.setText((nowCount * 100 / count) + "%");
					cancle_btn.setClickable(true);
					cancle_btn.setEnabled(true);
				}
			} else {
				// In the idle state, unfinished rows read as waiting and have no cancel button.
				if (offlineStateData.getOver()) {
					itemStatusChange(offlineStateData, state, cancle_btn);
				} else {
					state.setText("准备下载");
					cancle_btn.setVisibility(View.INVISIBLE);
				}
			}
			cancle_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row is marked over and failed before the controller stops it, so
					// statusChange counts it as finished. If it was the last open item, the run
					// ends as stopped.
					cancle_btn.setClickable(false);
					cancle_btn.setEnabled(false);
					offlineStateData.setOver(true);
					offlineStateData.setSuccess(false);
					controller.stopDownloadItem(position);
					statusChange();
				}
			});
			return view;
		}
	}

	/**
	 * 下载结束时显示结果并隐藏取消按钮
	 */
	public void itemStatusChange(OfflineStateData offlineStateData, TextView state,Button cancle_btn) {
		if (offlineStateData.getSuccess()){
			state.setText("下载完成");
		}
		else{
			state.setText("下载失败");
		}
		cancle_btn.setVisibility(View.INVISIBLE);
	}
}
