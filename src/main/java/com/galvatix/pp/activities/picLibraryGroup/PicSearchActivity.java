/*
 * Keeps a history of picture-library search keywords and starts a search either from typed text or
 * from a history row. The history is stored as one ';'-joined string in private SharedPreferences,
 * and the preferences file and its key are both named PREF_SEARCHINFO. onCreate and
 * onActivityResult parse that string into mKeywords, and save and remove write it back through
 * save2Cache. SearchAdapter reads mKeywords directly, so each change to the list is followed by
 * notifyDataSetChanged. A search opens PicCategoryDetailActivity with request code 202. An OK
 * result is passed on to this activity's caller, and any other result reloads the history.
 */
package com.galvatix.pp.activities.picLibraryGroup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.galvatix.pp.R;
import com.galvatix.pp.activities.BaseActivity;
import com.galvatix.pp.views.SearchEditText;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class PicSearchActivity extends BaseActivity implements
		android.widget.AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Names both the preferences file and the single key inside it; the value under that key is
	 * the whole keyword history joined with ';'.
	 */
	private static final String PREF_SEARCHINFO = "pic_search_keyeords";
	@InjectView(R.id.btn_menu)
	private Button mBackButton;
	@InjectView(R.id.btn_function)
	private Button mConfirmButton;
	@InjectView(R.id.searchList)
	ListView mSearchList;
	@InjectView(R.id.searchBox)
	SearchEditText mSearchBox;
	private SearchAdapter mAdapter;
	/**
	 * Keyword history in display order, with the most recent search first once it is read back
	 * from preferences; list row positions are indexes into it.
	 */
	private List<String> mKeywords;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_contentlibrary);
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(this);
		mConfirmButton.setVisibility(View.VISIBLE);
		mConfirmButton.setText("确定");
		mConfirmButton.setOnClickListener(this);
		mSearchList.setVisibility(View.VISIBLE);
		mKeywords = new ArrayList<String>();
		String keywords = getSharedPreferences(PREF_SEARCHINFO,
				Context.MODE_PRIVATE).getString(PREF_SEARCHINFO, null);
		// Null means nothing was ever stored, and an empty string is what remains after every
		// keyword is removed; both leave the history empty. A keyword that itself contains ';' is
		// read back as several entries.
		if (keywords != null && !"".equals(keywords)) {
			String[] items = keywords.split(";");
			for (int i = 0; i < items.length; i++) {
				// Inserting at index i on a list that already holds i items appends, so the stored
				// order is kept.
				mKeywords.add(i, items[i]);
			}
		}
		mAdapter = new SearchAdapter();
		mAdapter.notifyDataSetChanged();
		mSearchList.setAdapter(mAdapter);
		mSearchList.setOnItemClickListener(this);
		mSearchList.setOnItemLongClickListener(this);
	}



	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			hidenSoftInput();
			finish();
			break;
		case R.id.btn_function:
			String keyWords = mSearchBox.getText().toString();
			// Only input made entirely of blanks is rejected; the untrimmed text, including any
			// surrounding spaces, is what gets searched and stored.
			if("".equals(mSearchBox.getText().toString().trim())){
				 Toast.makeText(this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
			}else search(keyWords);
			break;
		}
	}

	/**
	 * Drops the first matching keyword, then rewrites the history from an empty builder, so only
	 * the remaining keywords are saved; removing the last one stores an empty string.
	 */
	private void remove(String item) {
		int index = mKeywords.indexOf(item);
		if (index != -1)
			mKeywords.remove(index);
		StringBuilder itemStr = new StringBuilder();
		save2Cache(itemStr);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Moves a keyword to the front of the stored history: any earlier copy leaves mKeywords, and
	 * the builder starts with the item before the rest is appended. For example, history [a, b]
	 * and save("b") stores "b;a". The item is not put back into mKeywords here; it shows again
	 * once onActivityResult reloads from preferences.
	 */
	private void save(String item) {
		int index = mKeywords.indexOf(item);
		if (index != -1)
			mKeywords.remove(index);
		StringBuilder itemStr = new StringBuilder();
		itemStr.append(item);
		save2Cache(itemStr);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Appends every keyword in mKeywords after whatever the builder already holds, then commits
	 * synchronously and replaces the previous history.
	 */
	private void save2Cache(StringBuilder itemStr) {
		for (String string : mKeywords) {
			// no leading separator, otherwise an empty keyword is read back
			if (itemStr.length() > 0)
				itemStr.append(";");
			itemStr.append(string);
		}
		SharedPreferences sp = getSharedPreferences(PREF_SEARCHINFO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(PREF_SEARCHINFO, itemStr.toString());
		editor.commit();
	}

	/**
	 * Saving first means the keyword is already in preferences when onActivityResult reloads the
	 * list. The sendFromActivity flag is passed through from this activity's own intent and is
	 * false when absent.
	 */
	private void search(String keyWords) {
		save(keyWords);
		Intent intent = new Intent(this, PicCategoryDetailActivity.class);
		intent.putExtra("name", "搜索结果");
		intent.putExtra("keyword", keyWords);
		intent.putExtra("sendFromActivity", getIntent().getBooleanExtra("sendFromActivity", false));
		// The same 202 is checked in onActivityResult.
		startActivityForResult(intent, 202);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// The row position equals the index in mKeywords, because the adapter's count and items
		// come straight from that list.
		String keyword = mKeywords.get(position);
		search(keyword);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Asks for confirmation first; the keyword is looked up by the captured position only when
		// Delete is pressed.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String showMessage = "删除关键字";
		builder.setIcon(R.drawable.ic_dialog_alert);
		builder.setTitle("提示");
		builder.setMessage(showMessage);
		builder.setPositiveButton("删除",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int whichButton) {
						String keyworksString = mKeywords.get(position);
						remove(keyworksString);
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int whichButton) {
						dialog.dismiss();
					}
				});
		builder.create().show();
		// Returning true consumes the long press, so onItemClick does not also start a search.
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result from the results screen is forwarded unchanged to this activity's caller,
		// and this activity closes as well.
		if(resultCode == RESULT_OK && requestCode == 202){
			setResult(RESULT_OK, data);
			finish();
		}else{
			// Any other result rebuilds mKeywords from preferences, which puts the keyword just
			// searched at the top.
			mKeywords.clear();
			String keywords = getSharedPreferences(PREF_SEARCHINFO,
					Context.MODE_PRIVATE).getString(PREF_SEARCHINFO, null);
			if (keywords != null && !"".equals(keywords)) {
				String[] items = keywords.split(";");
				for (int i = 0; i < items.length; i++) {
					mKeywords.add(i, items[i]);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}



	private void hidenSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard through the search box's window token before the back button finishes
		// the activity.
		imm.hideSoftInputFromWindow(mSearchBox.getWindowToken(), 0);
	}

	/**
	 * Adapter over mKeywords with no copy of its own; each item id is simply its position.
	 */
	public class SearchAdapter extends BaseAdapter {

		

		@Override
		public int getCount() {
			return mKeywords.size();
		}

		@Override
		public Object getItem(int positon) {
			return mKeywords.get(positon);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a row is inflated and its views looked up once, then the holder
			// kept in the tag is reused. Only the keyword text is set for each row.
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_item_search_library, null);
				viewHolder = new ViewHolder();
				
				viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
				viewHolder.keyword = (TextView) convertView.findViewById(R.id.keyword_text);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			if(mKeywords != null){
				viewHolder.keyword.setText(mKeywords.get(position));
			}
			return convertView;
		}
		
		
		class ViewHolder{
			
			ImageView image;
			TextView keyword;
		}

	}

}
