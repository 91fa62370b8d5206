/*
 * Shows a list of click counts for one short link, split by referring source or by area, depending
 * on a type value. The URL and type come from the launching intent on a fresh start, or from saved
 * state when the activity is recreated. onCreate reads them, sets the title from the type, then
 * starts an AsyncShortLinkSourceAnalysis request behind a progress dialog. The request's listener
 * closes the dialog and either shows a toast or attaches a SourceAnalysisListAdapter. The adapter
 * draws null entries as a header row and other entries with alternating row colours.
 */
package com.galvatix.pp.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvatix.pp.R;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.tasks.AsyncShortLinkSourceAnalysis;
import com.galvatix.pp.utils.DensityUtil;
import com.galvatix.pp.utils.DialogUtil;

import java.util.List;

import roboguice.inject.InjectView;

public class PPShortLinkSourceAnalysisActivity extends BaseActivity {
	/**
	 * Type codes passed through the "type" extra. Any value other than TYPE_AREA_ANALYSIS,
	 * including the default 0, gets the source title and source header label.
	 */
	public static final int TYPE_SOURCE_ANALYSIS = 1;
	public static final int TYPE_AREA_ANALYSIS = 2;

	@InjectView(R.id.btn_menu)
	Button mBackButton;
	@InjectView(R.id.windowTitle)
	TextView mTitle;
	@InjectView(R.id.btn_function)
	Button mFuncButton;
	@InjectView(R.id.list)
	ListView mListView;

	private String mUrl;
	private int mType;
	private AsyncShortLinkSourceAnalysis mTask;
	private Dialog mProgressDialog;

	private SourceAnalysisListAdapter mAdapter;

	/**
	 * Builds the launch intent. The "url" and "type" keys must match those read in handleIntent
	 * and written in onSaveInstanceState.
	 */
	public static Intent getIntent(Context context, String url, int type) {
		Intent intent = new Intent(context,
				PPShortLinkSourceAnalysisActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("type", type);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_short_link_source_analysis);
		// handleIntent has to run before initUI and analysis, because the title depends on mType
		// and the request uses mUrl and mType.
		handleIntent(savedInstanceState);
		initUI();
		analysis();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing, so its window is not left attached to the
		// destroyed activity.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("url", mUrl);
		outState.putInt("type", mType);
	}

	private void initUI() {
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTitle.setText((mType == TYPE_AREA_ANALYSIS) ? R.string.source_area_analysis
				: R.string.source_refer_analysis);
		mFuncButton.setVisibility(View.GONE);
	}

	/**
	 * Prefers the intent on a fresh start and the saved bundle on recreation. A missing type extra
	 * becomes 0, which is treated as source analysis.
	 */
	private void handleIntent(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			mUrl = intent.getStringExtra("url");
			mType = intent.getIntExtra("type", 0);
		} else {
			mUrl = savedInstanceState.getString("url");
			mType = savedInstanceState.getInt("type");
		}
	}

	private void analysis() {
		// The cancel listener stops the running task and tells the user the analysis was
		// cancelled. It does nothing if no task has been created yet.
		mProgressDialog = DialogUtil.showCustomDialog(this,
				getResources().getString(R.string.analysising), true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (mTask != null) {
							mTask.cancel();
							Toast.makeText(PPShortLinkSourceAnalysisActivity.this, R.string.cancel_analysis, Toast.LENGTH_SHORT).show();
						}
					}
				});
		// An existing task object is reused, so a repeated call sends a new request through the
		// same listener.
		if (mTask == null) {
			mTask = new AsyncShortLinkSourceAnalysis(this,
					ProjectAccountHelp.getHomeAccount(this), mListener);
		}
		mTask.request(mUrl, mType);
	}

	/**
	 * Assigned as a field initializer, so it already exists when onCreate calls analysis. Both
	 * callbacks dismiss the progress dialog that analysis created.
	 */
	private AsyncShortLinkSourceAnalysis.OnSourceAnalysisCompleteListener mListener = new AsyncShortLinkSourceAnalysis.OnSourceAnalysisCompleteListener() {

		@Override
		public void onError(Exception e) {
			mProgressDialog.dismiss();
			Toast.makeText(PPShortLinkSourceAnalysisActivity.this, "请求发生异常", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(List<SourceAnalysisResult> list) {
			mProgressDialog.dismiss();
			// A null list and a list with exactly one element both produce the "no data" toast and
			// leave the list without an adapter.
			if(list == null || list.size() == 1){
				Toast.makeText(PPShortLinkSourceAnalysisActivity.this, "没有相关数据", Toast.LENGTH_SHORT).show();
			}else{
				mAdapter = new SourceAnalysisListAdapter(
						PPShortLinkSourceAnalysisActivity.this, list, mType);
				mListView.setAdapter(mAdapter);
			}
		}
	};

	/**
	 * Builds a two-column row for each result. Each column gets half of the width value from
	 * DensityUtil.getPixcelWidth.
	 */
	public static class SourceAnalysisListAdapter extends BaseAdapter {
		private List<SourceAnalysisResult> list;
		private Context context;
		private float columnWidth;
		private int type;

		public SourceAnalysisListAdapter(Context context,
				List<SourceAnalysisResult> list, int type) {
			this.context = context;
			this.list = list;
			this.type = type;
			this.columnWidth = DensityUtil.getPixcelWidth(context) / 2f;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Column widths are set only when a row is first inflated. Recycled rows keep the
			// widths they already have.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_source_analysis_list, null);
				TextView name = (TextView) convertView.findViewById(R.id.name);
				TextView clicks = (TextView) convertView
						.findViewById(R.id.clicks);
				LinearLayout background = (LinearLayout) convertView.findViewById(R.id.background);
				LinearLayout.LayoutParams nameLayoutParams = (LinearLayout.LayoutParams) name
						.getLayoutParams();
				LinearLayout.LayoutParams clicksLayoutParams = (LinearLayout.LayoutParams) clicks
						.getLayoutParams();

				nameLayoutParams.width = (int) columnWidth;
				clicksLayoutParams.width = (int) columnWidth;

				name.setLayoutParams(nameLayoutParams);
				clicks.setLayoutParams(clicksLayoutParams);
			}

			// The views are looked up again on every call, so recycled and new rows are filled the
			// same way.
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView clicks = (TextView) convertView.findViewById(R.id.clicks);
			LinearLayout background = (LinearLayout) convertView.findViewById(R.id.background);

			SourceAnalysisResult result = (SourceAnalysisResult) getItem(position);
			// A null entry becomes a header row. It shows the area or source label chosen by type,
			// plus the clicks label, on the title colour.
			if (result == null) {
				if (type == TYPE_AREA_ANALYSIS) {
					name.setText(R.string.referer_area);
				} else {
					name.setText(R.string.referer_source);
				}
				
				clicks.setText(R.string.clicks);
				background.setBackgroundColor(context.getResources().getColor(R.color.color_analysis_item_title));
				
			} else {
				name.setText(result.getName());
				clicks.setText(result.getClickCounts());
				
				// Row colours alternate by list position, counting any header row. For example,
				// position 1 gets the odd colour and position 2 gets the even colour.
				if(position % 2 == 0){
					background.setBackgroundColor(context.getResources().getColor(R.color.color_analysis_item_even));
				}else{
					background.setBackgroundColor(context.getResources().getColor(R.color.color_analysis_item_odd));
				}
			}

			return convertView;
		}

	}

	/**
	 * Holds one row of results. Both the name and the click count are strings, and the adapter
	 * shows them as they are.
	 */
	public static class SourceAnalysisResult {
		private String name;
		private String clickCounts;

		public SourceAnalysisResult(String name, String clickCounts) {
			this.name = name;
			this.clickCounts = clickCounts;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getClickCounts() {
			return clickCounts;
		}

		public void setClickCounts(String clickCounts) {
			this.clickCounts = clickCounts;
		}

	}
}
