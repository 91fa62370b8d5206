/*
 * Copies the place list from the launching Intent into its own list, keeps the passed point for
 * highlighting, and binds both to a small adapter. Each way out ends the screen with finish, and
 * results reach the caller only through setResult.
 */
package com.galvatix.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.GpsInfo;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.sendMessageModel.ListenerHandler_LBS;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 选择发微博时附带的位置。列出 ListenerHandler_LBS 查到的附近地点（gps_list），标出当前选中的
 * （current_point）。点一项返回 RESULT_OK 和 gps_model；右上角"清除"返回不带数据的 RESULT_OK，
 * 即不带位置。
 */
public class PPGpsListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * RoboGuice fills these fields when setContentView sets the layout, so initUI can use them,
	 * but they are not ready before that call.
	 */
	@InjectView(R.id.btn_menu)
	Button mBackButton;

	@InjectView(R.id.btn_function)
	Button mFuncButton;

	@InjectView(R.id.windowTitle)
	TextView mWindowTitle;

	@InjectView(R.id.list)
	ListView mList;

	/**
	 * Backing list for the adapter; it stays empty when the Intent carries no list, and the screen
	 * then shows no rows.
	 */
	private List<GpsInfo> mGpsList = new ArrayList<GpsInfo>();

	/**
	 * Stays null when no point was passed; getView then gives every row the small icon.
	 */
	private GpsInfo mCurrentPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maplist);

		Intent intent = getIntent();
		List<GpsInfo> list = intent.getParcelableArrayListExtra(ListenerHandler_LBS.GPS_LIST);
		if (list != null) {
			mGpsList.addAll(list);
		}
		mCurrentPoint = intent.getParcelableExtra(ListenerHandler_LBS.CURRENT_POINT);

		initUI();
	}

	private void initUI() {
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setBackgroundResource(R.drawable.selector_button_back);
		mBackButton.setOnClickListener(this);

		mFuncButton.setVisibility(View.VISIBLE);
		mFuncButton.setText("清除");
		mFuncButton.setOnClickListener(this);

		mWindowTitle.setVisibility(View.VISIBLE);
		mWindowTitle.setText("选择位置");

		mList.setAdapter(new GpsListAdapter());
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter supplies the GpsInfo at this row; no header views are added, so the
				// position maps straight to the list index.
				GpsInfo info = (GpsInfo) parent.getItemAtPosition(position);
				Intent data = new Intent();
				data.putExtra(ListenerHandler_LBS.GPS_MODEL, info);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			// Back finishes without calling setResult, so the caller gets the default
			// RESULT_CANCELED, not the RESULT_OK that the clear button returns.
			finish();
			break;
		case R.id.btn_function:
			// 不带数据的 RESULT_OK：取消位置
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	class GpsListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGpsList.size();
		}

		@Override
		public Object getItem(int position) {
			return mGpsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a row view is inflated only when none is offered, and the name,
			// address and icon are set on every call so a reused row shows no old data.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_item_map, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView addr = (TextView) convertView.findViewById(R.id.addr);
			ImageView icon = (ImageView) convertView.findViewById(R.id.gpsicon);

			// A row matches the current point only when both uid and name are equal;
			// TextUtils.equals treats two null values as equal.
			GpsInfo info = (GpsInfo) getItem(position);
			name.setText(info.getName());
			addr.setText(info.getAddr());
			// 当前选中的地点用大图标
			if (mCurrentPoint != null && TextUtils.equals(info.getUid(), mCurrentPoint.getUid())
					&& TextUtils.equals(info.getName(), mCurrentPoint.getName())) {
				icon.setImageResource(R.drawable.gps_big);
			} else {
				icon.setImageResource(R.drawable.gps_mini);
			}
			return convertView;
		}
	}
}
