/*
 * Lets the user pick content categories from a checkable list and returns the picks to the caller.
 * The caller passes a user and the already chosen categories. The full list is loaded
 * asynchronously by user type and shown through the inner adapter. Checkbox and row clicks edit
 * the chosen list in place. OK returns that list under RESULT with RESULT_OK, and Back finishes
 * without a result. Both lists and the user are kept across recreation through the saved state.
 */
package com.galvatix.pp.activities.contentLibraryGroup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.TextView;

import com.bean.PPCategory;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.BaseActivity;
import com.galvatix.pp.tasks.AsyncContentCategoriesLoader;
import com.galvatix.pp.views.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class ContentLibraryAddTypeActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Key of the result extra that holds the chosen categories.
	 */
	public	static final String RESULT="categories";
	@InjectView(R.id.list)
	ListView mListView;
	
	@InjectView(R.id.windowTitle)
	TextView mTitle;
	@InjectView(R.id.btn_menu)
	Button mBackButton;
	
	@InjectView(R.id.btn_function)
	Button mOkButton;

	/**
	 * Starts as the caller's list and is edited in place by the checkbox listener and by row
	 * clicks; it is the list returned on OK.
	 */
	private List<PPCategory> mCheckedCategoryList;
	
	private PPCategoryListAdapter mAdapter;
	
	/**
	 * Starts empty, so the list shows nothing until the loader callback fills it.
	 */
	private List<PPCategory> mCategoryList = new ArrayList<PPCategory>();

	private PPUser mUser;
	
	/**
	 * The cast means the caller must pass an ArrayList; any other List type throws
	 * ClassCastException here.
	 */
	public static Intent getIntent(Context context, PPUser user, List<PPCategory> categoryList) {
		Intent intent = new Intent(context, ContentLibraryAddTypeActivity.class);
		intent.putExtra("user", user);
		intent.putParcelableArrayListExtra("categoryList", (ArrayList<PPCategory>) categoryList);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_list);
		initWidowTitle();
		// On restore, both lists come from the bundle; the load is made again only if no categories were saved.
		if (savedInstanceState != null) {
			mUser = savedInstanceState.getParcelable("user");
			mCategoryList = savedInstanceState.getParcelableArrayList("categoryList");
			mCheckedCategoryList = savedInstanceState.getParcelableArrayList("checkedCategoryList");
			if (mCategoryList.isEmpty())
				loadCategories();
		} else {
			mCheckedCategoryList = getIntent()
					.getParcelableArrayListExtra("categoryList");
			mUser = getIntent().getParcelableExtra("user");
			loadCategories();
		}
		mAdapter = new PPCategoryListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}
	
	private void loadCategories() {
		// The dialog cannot be cancelled, so the screen is blocked until the loader callback
		// dismisses it.
		final CustomDialog dialog = new CustomDialog(this,R.layout.common_dialog,R.style.Theme_dialog);
		TextView titleView 	= (TextView) dialog.findViewById(R.id.message);
		titleView.setText("正在获取分类...");
		dialog.setCancelable(false);
		dialog.show();

		AsyncContentCategoriesLoader categoriesLoader = new AsyncContentCategoriesLoader(this,new AsyncContentCategoriesLoader.OnLoadCompleteListener() {
			@Override
			public void onloadComplete(List<PPCategory> categoryList) {
				dialog.dismiss();
				// A null or empty result both count as a failure. Retry calls loadCategories
				// again, which shows a new progress dialog. Cancel leaves the list empty.
				if (categoryList == null || categoryList.size() == 0) {  
			    	AlertDialog.Builder builder  = new  AlertDialog.Builder(ContentLibraryAddTypeActivity.this);
					builder.setIcon(R.drawable.ic_dialog_alert);
					builder.setTitle("   ");
					builder.setMessage("加载分类失败,是否重试?");
					builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							loadCategories();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();	
						}
					});
					builder.create().show();
				} else {
					for (PPCategory c : categoryList) {
						// Only the id and name are copied into new objects, so these are never the
						// same instances as the caller's chosen categories.
						mCategoryList.add(new PPCategory(c.getId(), c.getName()));
					}
					mAdapter.notifyDataSetChanged();
				}
				
			}
		});
		// The user's type is the loader's only argument, so mUser must be set before this call.
		categoriesLoader.execute(mUser.getType());
	}
	
	private void initWidowTitle() {
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(this);
		
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("信息源");
		mOkButton.setVisibility(View.VISIBLE);
		mOkButton.setText(R.string.ok);
		mOkButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_menu:
			finish();
			break;
		case R.id.btn_function:
			Intent data = new Intent();
			// btn_menu finishes without calling setResult, so the caller then gets RESULT_CANCELED
			// and no list.
			data.putParcelableArrayListExtra(RESULT,
					(ArrayList<PPCategory>) mCheckedCategoryList);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("categoryList", (ArrayList<PPCategory>) mCategoryList);
		outState.putParcelable("user", mUser);
		outState.putParcelableArrayList("checkedCategoryList", (ArrayList<PPCategory>) mCheckedCategoryList);
	}

	/**
	 * Compares by id rather than by object, because the loaded categories are new instances. For
	 * example, a caller entry with id 3 matches the loaded category with id 3, so that row shows
	 * checked.
	 */
	private boolean isInCheckedList(PPCategory category) {
		for (PPCategory c : mCheckedCategoryList) {
			if (c.getId() == category.getId())
				return true;
		}
		return false;
	}

	class PPCategoryListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mCategoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCategoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflator.inflate(R.layout.list_item_category,
						null);
			}

			final PPCategory category = (PPCategory) getItem(position);

			TextView name = (TextView) convertView.findViewById(R.id.category);
			name.setText(category.getName());

			// Computed at bind time for the initial check state; the listener below checks again.
			final boolean isInCheckedList = isInCheckedList(category);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check);
			// The listener is attached before the setChecked call below, so a recycled row's old
			// listener cannot fire for the wrong category. That setChecked call may itself fire
			// this listener, which only adds an entry when no id match exists.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						if (!isInCheckedList(category))
							mCheckedCategoryList.add(category);
					} else
						mCheckedCategoryList.remove(category);
				}
			});
			if (isInCheckedList)
				checkBox.setChecked(true);
			else
				checkBox.setChecked(false);
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Toggling the checkbox here also fires the adapter's change listener for this row.
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
		if (checkBox.isChecked()) {
			checkBox.setChecked(false);
			if (isInCheckedList((PPCategory) parent.getItemAtPosition(position)))
				mCheckedCategoryList.remove(Integer.valueOf(position));
		} else {
			checkBox.setChecked(true);
			if (!isInCheckedList((PPCategory) parent.getItemAtPosition(position)))
				mCheckedCategoryList.add(((PPCategory) parent.getItemAtPosition(position)));
		}
	}
}
