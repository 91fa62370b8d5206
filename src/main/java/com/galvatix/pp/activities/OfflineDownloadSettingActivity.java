/*
 * Lets the user choose which content categories to download offline and set a download count. Each
 * category choice is saved to ContentStoreConfig right away. Categories come from the stored
 * content list, which is loaded in the background when it is empty. Checked rows are those in
 * needDownLoadList, which is rewritten as a name,id: string after every change. The seek bar snaps
 * to steps of 20 from 20 to 100 and its value is stored on leaving. Leaving by either back control
 * stops the controller, clears saved status and raises the download screen's settingChange flag.
 */
package com.galvatix.pp.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bean.PPCategory;
import com.galvatix.pp.R;
import com.galvatix.pp.config.CloseAppSaveDownLoadStatus;
import com.galvatix.pp.config.ContentStoreConfig;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.service.offlineModel.OfflineController;
import com.galvatix.pp.service.offlineModel.OfflineStateData;
import com.galvatix.pp.tasks.AsyncContentCategoriesLoader;
import com.galvatix.pp.views.WaitDialog;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class OfflineDownloadSettingActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Categories shown as rows. The field is replaced as a whole from ContentStoreConfig, and the
	 * adapter reads it directly.
	 */
	private List<PPCategory> list = new ArrayList<PPCategory>();
	@InjectView(R.id.btn_function)
	private Button mFuncButton;
	@InjectView(R.id.windowTitle)
	private TextView mTitle;
	@InjectView(R.id.btn_menu)
	private Button mBackButton;
	@InjectView(R.id.listview)
	private ListView listview;
	private ConfigAdapter adapter;
	/**
	 * Categories chosen for offline download. isInCheckedList matches entries here by id only.
	 */
	private List<OfflineStateData> needDownLoadList = new ArrayList<OfflineStateData>();

	@InjectView(R.id.offline_page_seekbar)
	private SeekBar mSeekBar;
	private int downloadCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offinedownload_settings);
		init();
		initLastSettings();
	}

	private void init() {
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setBackgroundResource(R.drawable.selector_button_back);
		mBackButton.setOnClickListener(this);

		mFuncButton.setVisibility(View.GONE);
		mTitle.setText("离线下载设置");
	}

	private void initLastSettings() {
		adapter = new ConfigAdapter();
		listview.setAdapter(adapter);
		// 初始化已下载类型列表
		list = ContentStoreConfig.getContentStoreList();
		needDownLoadList = ContentStoreConfig.getNeedOfflineDownloadItem();
		adapter.notifyDataSetChanged();
		// 初始化下载文件个数
		downloadCount = ContentStoreConfig.getOfflineDownloadCount();
		// The stored count is applied first and then snapped to a step by setSeekBarBg.
		mSeekBar.setProgress(downloadCount);
		setSeekBarBg(mSeekBar);

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Snapping happens only when the thumb is released, so values in between stay as
				// dragged.
				setSeekBarBg(seekBar);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
				PPCategory p = (PPCategory) parent.getItemAtPosition(position);
				// setChecked also fires the row checkbox's listener, which saves or deletes first.
				// The isInCheckedList check here then stops a second entry being added.
				if (checkBox.isChecked()) {
					checkBox.setChecked(false);
					if (isInCheckedList(p)) {
						delCategoryId(p.getName(), p.getId());
					}
				} else {
					checkBox.setChecked(true);
					if (!isInCheckedList(p)) {
						saveCategoryId(p.getName(), p.getId());
					}
				}
			}
		});

		// With no cached categories, they are fetched for the home account type while a wait
		// dialog shows. The loader's result argument is not used; the list is read again from
		// ContentStoreConfig.
		if (list.size() == 0) {
			WaitDialog.showDialog(this, "正在下载分类", true);
			AsyncContentCategoriesLoader loader;
			loader = new AsyncContentCategoriesLoader(this,
					new AsyncContentCategoriesLoader.OnLoadCompleteListener() {
						@Override
						public void onloadComplete(List<PPCategory> ppCategories) {
							WaitDialog.hideDialog(OfflineDownloadSettingActivity.this);
							list = ContentStoreConfig.getContentStoreList();
							adapter.notifyDataSetChanged();
						}
					});
			loader.execute(Integer.valueOf(ProjectAccountHelp.getHomeAccount(this).getType()));
		}
	}

	/**
	 * Maps progress to a step and swaps the thumb image to match: below 30 becomes 20, 30 to 49
	 * becomes 40, and so on, with 90 and above becoming 100. For example, 57 becomes 60 with the
	 * seekbar_60 thumb. A value already on its step is first set to 0 and then back.
	 */
	private void setSeekBarBg(SeekBar seekBar) {
		int seekProgress = seekBar.getProgress();
		if (seekProgress < 30) {
			if (seekProgress == 20)
				seekBar.setProgress(0);
			setSeekBarDrawable(seekBar, R.drawable.seekbar_20);
			seekBar.setProgress(20);
		} else if (seekProgress >= 30 && seekProgress < 50) {
			if (seekProgress == 40)
				seekBar.setProgress(0);
			setSeekBarDrawable(seekBar, R.drawable.seekbar_40);
			seekBar.setProgress(40);
		} else if (seekProgress >= 50 && seekProgress < 70) {
			if (seekProgress == 60)
				seekBar.setProgress(0);
			setSeekBarDrawable(seekBar, R.drawable.seekbar_60);
			seekBar.setProgress(60);
		} else if (seekProgress >= 70 && seekProgress < 90) {
			if (seekProgress == 80)
				seekBar.setProgress(0);
			setSeekBarDrawable(seekBar, R.drawable.seekbar_80);
			seekBar.setProgress(80);
		} else if (seekProgress >= 90) {
			if (seekProgress == 100)
				seekBar.setProgress(0);
			setSeekBarDrawable(seekBar, R.drawable.seekbar_100);
			seekBar.setProgress(100);
		}
	}

	public void setSeekBarDrawable(SeekBar seekBar, int id) {
		// 改变滑动时跟随游标的图片
		Drawable bmpDraw = getResources().getDrawable(id);
		int width = bmpDraw.getIntrinsicWidth();
		int height = bmpDraw.getIntrinsicHeight();
		// Bounds set to the intrinsic size so the thumb is drawn at its natural dimensions.
		bmpDraw.setBounds(0, 0, width, height);
		seekBar.setThumb(bmpDraw);
	}

	class ConfigAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		class ViewHolder {
			TextView name;
			CheckBox checkBox;
		}

		public ConfigAdapter() {
			inflater = LayoutInflater.from(OfflineDownloadSettingActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// Rows are recycled, with ViewHolder caching the child views.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.list_item_category, null);

				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.category);
				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.check);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final PPCategory category = (PPCategory) getItem(position);
			viewHolder.name.setText(category.getName());
			final boolean isInCheckedList = isInCheckedList(category);
			// The listener is attached before setChecked because setChecked fires it. With a
			// recycled row's old listener still attached, that call would save or delete the
			// previously shown category.
			viewHolder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								if (!isInCheckedList(category))
									saveCategoryId(category.getName(),
											category.getId());
							} else {
								delCategoryId(category.getName(),
										category.getId());
							}
						}
					});
			if (isInCheckedList) {
				viewHolder.checkBox.setChecked(true);
			} else {
				viewHolder.checkBox.setChecked(false);
			}
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			// The title back button saves and finishes without going through onBackPressed.
			saveConfig();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		saveConfig();
		super.onBackPressed();
	}

	private void saveConfig() {
		// Flag read by OfflineDownloadActivity.onCreate to discard saved status and rebuild from
		// configuration.
		OfflineDownloadActivity.settingChange = true;
		OfflineController controller = OfflineController.getInstance(this);
		CloseAppSaveDownLoadStatus.clear();
		controller.stopService();
		// Only the count is stored here, because category choices were already saved at each
		// toggle.
		ContentStoreConfig.setOfflineDownloadCount(mSeekBar.getProgress());
		finish();
	}

	private boolean isInCheckedList(PPCategory category) {
		for (OfflineStateData data : needDownLoadList) {
			// Compared by id alone, so names are ignored.
			if (data.getId() == category.getId()) {
				return true;
			}
		}
		return false;
	}

	private void saveCategoryId(String name, int categoryId) {
		needDownLoadList.add(new OfflineStateData(name, categoryId));
		saveList(needDownLoadList);
	}

	private void delCategoryId(String name, int categoryId) {
		// Removal uses OfflineStateData's equals, not the id comparison in isInCheckedList.
		needDownLoadList.remove(new OfflineStateData(name, categoryId));
		saveList(needDownLoadList);
	}

	private void saveList(List<OfflineStateData> datas) {
		// Serialises the whole list each time as name,id followed by a colon for each entry. For
		// example, two items give "A,3:B,7:" with a trailing colon.
		StringBuilder sb = new StringBuilder();
		for (OfflineStateData data : datas) {
			sb.append(data.getName() + "," + data.getId());
			sb.append(":");
		}
		ContentStoreConfig.setNeedOfflineDownloadItem(sb.toString());
	}
}
