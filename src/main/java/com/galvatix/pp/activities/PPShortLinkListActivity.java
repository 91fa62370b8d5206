/*
 * Lists short URLs for the user to choose one to analyse. The list comes from the launching
 * intent's "urls" extra, or from saved state after recreation. It is shown through
 * ShortLinkListAdapter with rows numbered from 1. Tapping a row starts PPShortLinkAnalysisActivity
 * with that URL under the "url" key, which that activity reads on launch.
 */
package com.galvatix.pp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galvatix.pp.R;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class PPShortLinkListActivity extends BaseActivity {
	@InjectView(R.id.btn_menu)
	Button mBackButton;
	@InjectView(R.id.btn_function)
	Button mFuncButton;
	@InjectView(R.id.windowTitle)
	TextView mTitle;
	@InjectView(R.id.list)
	ListView mListView;

	private List<String> urls;
	private ShortLinkListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_short_link_list);
		urls = handleIntent(savedInstanceState);
		initUI();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copied into a new ArrayList because the Bundle method takes an ArrayList; urls must be
		// non-null here, or the copy throws.
		outState.putStringArrayList("urls", new ArrayList<String>(urls));
	}

	private void initUI() {
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mFuncButton.setVisibility(View.GONE);
		mTitle.setText(R.string.chose_analysis_link);
		mAdapter = new ShortLinkListAdapter(this, urls);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mOnItemClickListener);
	}

	private List<String> handleIntent(Bundle savedInstanceState) {
		List<String> list;
		if (savedInstanceState == null) {
			list = getIntent().getStringArrayListExtra("urls");
		} else {
			list = savedInstanceState.getStringArrayList("urls");
		}
		return list;
	}

	/**
	 * Wraps the given list without copying it; each item is the URL string, and its id is simply
	 * its position.
	 */
	public static class ShortLinkListAdapter extends BaseAdapter {
		private List<String> list;
		private Context context;

		public ShortLinkListAdapter(Context context, List<String> urls) {
			this.list = urls;
			this.context = context;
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
			// Recycled rows skip inflation, but both texts are set on every call so a reused row
			// never keeps stale content.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_short_link_list, null);
			}
			TextView index = (TextView) convertView.findViewById(R.id.index);
			TextView url = (TextView) convertView.findViewById(R.id.url);
			// Numbering is one-based, so position 0 shows "1".
			index.setText(String.valueOf(position + 1));
			url.setText(list.get(position));
			return convertView;
		}

	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Returns the adapter's item, which is the URL string.
			String url = (String) parent.getItemAtPosition(position);
			Intent intent = new Intent(PPShortLinkListActivity.this,
					PPShortLinkAnalysisActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	};
}
