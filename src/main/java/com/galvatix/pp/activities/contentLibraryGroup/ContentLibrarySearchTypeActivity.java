/*
 * Keeps a history of search keywords for the content library and starts a search from a new or
 * saved keyword. The history is one preference string of keywords joined by ";", with the newest
 * first, and mKeywords copies it for the list adapter. Each change writes the string back with
 * commit. When a search starts, the detail screen opens with the keyword and a fixed search-result
 * category. On return, onActivityResult rebuilds mKeywords from storage so the list matches what
 * was saved, and a long press on an entry offers to delete it.
 */
package com.galvatix.pp.activities.contentLibraryGroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.PPCategory;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.BaseActivity;
import com.galvatix.pp.views.SearchEditText;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class ContentLibrarySearchTypeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

	@InjectView(R.id.searchList)
	ListView mSearchList;
	@InjectView(R.id.searchBox)
	SearchEditText mSearchBox;
	@InjectView(R.id.btn_menu)
	Button mBackButton;
	@InjectView(R.id.btn_function)
	Button mConfirmButton;

	/**
	 * Used both as the preference file name and as the key of the single string inside it.
	 */
	private static final String PREF_SEARCHINFO = "search_keyeords";
	private SearchAdapter mAdapter;
	/**
	 * In-memory copy of the stored history in display order; the adapter reads it directly, so
	 * each change needs notifyDataSetChanged afterwards.
	 */
	private List<String> mKeywords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_contentlibrary);

		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(this);

		mConfirmButton.setVisibility(View.VISIBLE);
		mConfirmButton.setText("确定");
		mConfirmButton.setOnClickListener(this);

		mSearchList.setVisibility(View.VISIBLE);

		mKeywords = new ArrayList<String>();

		SharedPreferences sPreferences = getSharedPreferences(PREF_SEARCHINFO,
				Activity.MODE_PRIVATE);
		String keywordsStrings = sPreferences.getString(PREF_SEARCHINFO, null);

		// A missing or empty value leaves the list empty; splitting "" would give one blank entry.
		// "a;b;c" gives three entries in stored order.
		if (keywordsStrings != null && !"".equals(keywordsStrings)) {
			String[] aa = keywordsStrings.split(";");
			for (int i = 0; i < aa.length; i++) {
				mKeywords.add(i, aa[i]);
			}
		}

		mAdapter = new SearchAdapter();
		mSearchList.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		mSearchList.setOnItemClickListener(this);

		mSearchList.setOnItemLongClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			hidenSoftInput();
			finish();
			break;

		case R.id.btn_function:
			// The emptiness check trims, but the raw text is saved and sent, so " a" and "a"
			// become separate entries.
			String keyword = mSearchBox.getText().toString();

			if ("".equals(mSearchBox.getText().toString().trim())) {
				Toast.makeText(this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			// 储存关键字
			SharedPreferences sPreferences = getSharedPreferences(
					PREF_SEARCHINFO, Activity.MODE_PRIVATE);
			String keywordsStrings = sPreferences.getString(PREF_SEARCHINFO, "");

			// 检查列表中是否以后这个关键字
			if (mKeywords.contains(keyword)) {
				int index = mKeywords.indexOf(keyword);
				mKeywords.remove(index);

				StringBuilder builder = new StringBuilder();
				builder.append(keyword);
				for (String str : mKeywords) {
					builder.append(";");
					builder.append(str);
				}

				keywordsStrings = builder.toString();

				mAdapter.notifyDataSetChanged();

			} else {
				// A new keyword is prepended. If the list already holds 10 or more entries, only
				// the first 9 stored entries follow it, so the saved history holds at most 10. An
				// empty history stores the keyword alone, and mKeywords is left for the reload
				// after the detail screen.
				if (keywordsStrings != null && !"".equals(keywordsStrings)) {

					if (mKeywords.size() >= 10) {
						String[] aa = keywordsStrings.split(";");

						StringBuilder builder = new StringBuilder();
						builder.append(keyword);
						for (int i = 0; i < aa.length && i < 9; i++) {
							builder.append(";");
							builder.append(aa[i]);
						}

						keywordsStrings = builder.toString();

					} else {
						keywordsStrings = keyword + ";" + keywordsStrings;
					}

				} else {
					keywordsStrings = keyword;
				}
			}

			// commit writes synchronously, so the new string is stored before the detail screen
			// starts and before onActivityResult reads it back.
			Editor editor = sPreferences.edit();
			editor.putString(PREF_SEARCHINFO, keywordsStrings);
			editor.commit();

			// The detail screen gets a category built here with a fixed id and title, plus the
			// keyword as the "keyword" extra.
			PPCategory category = new PPCategory();
			category.setId(999);
			category.setName("搜索结果");
			Intent intent = ContentLibraryTypeDeatilActivity.getIntent(this,
					category);
			intent.putExtra("keyword", keyword);
			startActivityForResult(intent, 777);
			break;

		default:
			break;
		}
	}

	/**
	 * Tapping an entry searches it again: it is moved to the front of the stored string and the
	 * detail screen opens for it. As in onClick, it drops out of the list until onActivityResult
	 * reloads storage.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String keyword = mKeywords.get(position);

		// position already indexes mKeywords; indexOf finds the first equal entry, which is the
		// same one unless the list holds duplicates.
		int index = mKeywords.indexOf(keyword);
		mKeywords.remove(index);
		mAdapter.notifyDataSetChanged();

		StringBuilder builder = new StringBuilder();

		builder.append(keyword);
		for (String str : mKeywords) {
			builder.append(";");
			builder.append(str);
		}
		SharedPreferences sPreferences = getSharedPreferences(PREF_SEARCHINFO,
				Activity.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putString(PREF_SEARCHINFO, builder.toString());
		editor.commit();

		PPCategory category = new PPCategory();
		category.setId(999);
		category.setName("搜索结果");
		Intent intent = ContentLibraryTypeDeatilActivity.getIntent(this,
				category);
		intent.putExtra("keyword", keyword);
		startActivityForResult(intent, 777);

	}

	/**
	 * Ignores the request and result codes and rebuilds mKeywords from storage after any returning
	 * child, restoring entries removed only from the in-memory list.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		mKeywords.clear();
		SharedPreferences sPreferences = getSharedPreferences(PREF_SEARCHINFO,
				Activity.MODE_PRIVATE);
		String keywordsStrings = sPreferences.getString(PREF_SEARCHINFO, null);

		if (keywordsStrings != null && !"".equals(keywordsStrings)) {
			String[] aa = keywordsStrings.split(";");
			for (int i = 0; i < aa.length; i++) {
				mKeywords.add(i, aa[i]);
			}
		}

		mAdapter.notifyDataSetChanged();
	}

	private void hidenSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchBox.getWindowToken(), 0);
	}

	/**
	 * Binds each keyword in mKeywords to a row; the ImageView kept in ViewHolder is looked up but
	 * not set here.
	 */
	public class SearchAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public SearchAdapter() {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mKeywords.size();
		}

		@Override
		public Object getItem(int position) {
			return mKeywords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A row is inflated and its views cached in a ViewHolder only when convertView is
			// null; otherwise the cached holder is reused.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_search_library, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.keyword = (TextView) convertView.findViewById(R.id.keyword_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (mKeywords != null) {

				holder.keyword.setText(mKeywords.get(position));
			}

			return convertView;
		}

		class ViewHolder {
			ImageView image;
			TextView keyword;
		}

	}

	/**
	 * Returns true to consume the long press, so no item click (which would start a search)
	 * follows. Deletion happens only on the positive button.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String showMessage = "删除关键字";

		builder.setIcon(com.galvatix.pp.R.drawable.ic_dialog_alert);
		builder.setTitle("提示");
		builder.setMessage(showMessage);

		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (mKeywords.size() >= position) {
					mKeywords.remove(position);
					mAdapter.notifyDataSetChanged();

					// Joins the remaining entries with a trailing ";" and then cuts the last
					// character, so [a, b] becomes "a;b" and an empty list stores "".
					StringBuilder builder = new StringBuilder();

					for (String str : mKeywords) {
						builder.append(str);
						builder.append(";");
					}
					String keywordsStrings = builder.toString();
					String tempString = "";

					if (keywordsStrings.length() > 0) {
						tempString = keywordsStrings.substring(0,
								keywordsStrings.length() - 1);
					}

					SharedPreferences sPreferences = getSharedPreferences(
							PREF_SEARCHINFO, Activity.MODE_PRIVATE);
					Editor editor = sPreferences.edit();
					editor.putString(PREF_SEARCHINFO, tempString);
					editor.commit();

				}

				dialog.dismiss();
			}
		});

		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

		return true;
	}

}
