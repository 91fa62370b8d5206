/*
 * Shows the current user's content categories as an icon grid that ends in an add tile, and opens
 * the category detail, add and search screens from it. Categories are read from the database for
 * that user; if none are stored, a config list is used, and if that is empty too an asynchronous
 * loader runs, with each fallback result written back to the database under the user. The add
 * screen's result and account switches both lead back into loadCategories, which rebuilds mList
 * and refreshes the adapter. The constructor fills the icon map and inflates the layout before it
 * attaches the adapter and runs the first load.
 */
package com.galvatix.pp.activities.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bean.PPCategory;
import com.bean.PPUser;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.contentLibraryGroup.ContentLibraryAddTypeActivity;
import com.galvatix.pp.activities.contentLibraryGroup.ContentLibrarySearchTypeActivity;
import com.galvatix.pp.activities.contentLibraryGroup.ContentLibraryTypeDeatilActivity;
import com.galvatix.pp.config.ContentStoreConfig;
import com.galvatix.pp.database.action.ContentLibraryManagerDatabaseAction;
import com.galvatix.pp.tasks.AsyncContentCategoriesLoader;
import com.galvatix.pp.utils.DensityUtil;
import com.galvatix.pp.utils.DialogUtil;
import com.galvatix.pp.utils.ImageUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class PPContentLibraryManagerView extends PPBaseView implements
		View.OnClickListener {
	/**
	 * Categories shown by the grid; after every load its last entry is a sentinel with id 0 that
	 * is drawn as the add tile.
	 */
	private List<PPCategory> mList = new ArrayList<PPCategory>();
	private GridView mGrid;
	private CategoryGridAdapter mAdapter;
	private Button mMyContentLibButton, mMenuButton, mFuncButton;
	private View mTopView;
	private Context mContext;
	/**
	 * Menu button clicks are handed to this listener; the view does nothing else with that button.
	 */
	private OnMenuButtonClickListener mMenuButtonClickListener;
	/**
	 * Database helper; onViewChanged closes it and loadCategories recreates it when it is missing
	 * or closed.
	 */
	private ContentLibraryManagerDatabaseAction mDatabase;
	PPAccountsView accountsView;
	/**
	 * User whose categories are shown; taken from the accounts view at init and replaced on each
	 * user change.
	 */
	private PPUser mUser;

	public PPContentLibraryManagerView(Context context,
			OnMenuButtonClickListener listener) {
		super(context);
		this.mContext = context;
		this.mMenuButtonClickListener = listener;
		mDatabase = new ContentLibraryManagerDatabaseAction(mContext);
		// The icon map must be filled before the adapter draws any cell.
		initMap();
		initUI();
		// The adapter is attached only after initUI, because mGrid is null until initUI finds it.
		mAdapter = new CategoryGridAdapter();
		mGrid.setAdapter(mAdapter);
		loadCategories();
	}

	private void initUI() {
		LayoutInflater li = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.view_content_library_manager, this);
		RelativeLayout mainView = (RelativeLayout) this.findViewById(R.id.root);
		LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) mainView
				.getLayoutParams();
		// Forces the root layout to the full pixel width reported by DensityUtil, whatever width
		// the layout file gives.
		layout.width = (int) DensityUtil.getPixcelWidth(mContext);
		mainView.setLayoutParams(layout);
		mMenuButton = (Button) findViewById(R.id.btn_menu);
		mMenuButton.setVisibility(View.VISIBLE);
		mMenuButton.setOnClickListener(this);
		mFuncButton = (Button) findViewById(R.id.btn_function);
		mFuncButton.setBackgroundResource(R.drawable.selector_icon_search);
		mFuncButton.setOnClickListener(this);
		mTopView = findViewById(R.id.top);
		mGrid = (GridView) findViewById(R.id.grid);
		mGrid.setOnItemClickListener(mOnItemClickListener);
		// Runs after mTopView is found, because initAccounts uses that view as the accounts
		// anchor.
		initAccounts();
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View arg1,
				int position, long id) {
			Intent intent = null;
			// The last position is always the add tile appended by addCategoriesToList, so it is
			// detected by index rather than by item.
			if (position == adapter.getCount() - 1) {
				// Copies only real categories and drops the id-0 sentinel; for example, an mList
				// with ids 3, 7, 0 passes 3 and 7 to the add screen.
				List<PPCategory> list = new ArrayList<PPCategory>();
				for (PPCategory c : mList) {
					if (c.getId() != 0) {
						list.add(c);
					}
				}
				// Request code 0 is what onActivityResult matches to save the chosen categories.
				intent = ContentLibraryAddTypeActivity.getIntent(mContext,
						mUser, list);
				((Activity) mContext).startActivityForResult(intent, 0);
			} else {
				// Any other position opens the detail screen for the category at that index.
				intent = ContentLibraryTypeDeatilActivity.getIntent(mContext,
						(PPCategory) adapter.getItemAtPosition(position));
				((Activity) mContext).startActivity(intent);

			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed result from the add screen is handled; cancelled results and other
		// request codes leave the list unchanged.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			List<PPCategory> checkedList = data
					.getParcelableArrayListExtra("categories");
			// The chosen categories are stored for the current user, then reloaded from the
			// database so the grid shows the stored set.
			mDatabase.add(mUser,checkedList);
			loadCategories();
		}
	}

	@Override
	public void onViewChanged() {
		super.onViewChanged();
		// Closes the database when this view is left; loadCategories reopens it if the view is
		// used again.
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
		}
		accountsView.onDestroy();
	}
	private void initAccounts() {
		accountsView = (PPAccountsView) this.findViewById(R.id.accountsView);
		// The initial user is read here so that the constructor's first loadCategories queries
		// this user.
		mUser = accountsView.getCurrentUser();
		accountsView.onNewInstance(accountsView);
		accountsView.setAnchor(mTopView);
		accountsView
				.setOnUserChangeListener(new PPAccountsView.OnUserChangeListener() {

					@Override
					public void onUserChanged(PPUser user) {
						// A user change replaces mUser and reloads that user's categories from the
						// start.
						mUser = user;
						loadCategories();
					}
				});

	}

	private void loadCategories() {
		// Reopens the helper if onViewChanged closed it or none exists yet.
		if (mDatabase == null || !mDatabase.isOpen()) {
			mDatabase = new ContentLibraryManagerDatabaseAction(mContext);
		}
		List<PPCategory> list = mDatabase.queryAll(mUser);
		// An empty result means this user has no stored categories, so defaults are seeded.
		if (list.size() == 0) {
			final List<PPCategory> localList = ContentStoreConfig
					.getContentStoreList();
			// The configured list is used first; the asynchronous loader runs only when it is
			// empty.
			if (localList.isEmpty()) {
				final ProgressDialog dialog = DialogUtil.showProgressDialog(
						mContext, this.getResources().getString(
								R.string.loading_categories), true);
				AsyncContentCategoriesLoader mtask = new AsyncContentCategoriesLoader(
						mContext,
						new AsyncContentCategoriesLoader.OnLoadCompleteListener() {
							public void onloadComplete(
									List<PPCategory> categoryList) {
								// Dismissed before the null check, so the dialog also closes when
								// the load yields no list.
								dialog.dismiss();
								// A null list leaves mList, the grid and the database unchanged.
								if (categoryList != null) {
									// The view may have been left and the database closed while
									// the task ran, so it is reopened before writing.
									if (mDatabase == null
											|| !mDatabase.isOpen()) {
										mDatabase = new ContentLibraryManagerDatabaseAction(
												mContext);
									}
									mDatabase.add(mUser,categoryList);
									addCategoriesToList(categoryList);
									mAdapter.notifyDataSetChanged();
								}
							}
						});
				mtask.execute();
			} else {
				// Seeding the database means later loads for this user take the stored-list
				// branch.
				mDatabase.add(mUser,localList);
				addCategoriesToList(localList);
				mAdapter.notifyDataSetChanged();
			}
		} else {
			addCategoriesToList(list);
			mAdapter.notifyDataSetChanged();
		}

	}

	private void addCategoriesToList(List<PPCategory> list) {
		// The list is replaced, not appended, so repeated loads do not duplicate entries; the
		// sentinel added last makes getCount at least 1 after any load.
		mList.clear();
		mList.addAll(list);
		mList.add(new PPCategory(0, null));
	}

	class CategoryGridAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater.from(mContext);

		/**
		 * Decoded icon bitmaps keyed by drawable resource id; soft references let the system
		 * reclaim them under memory pressure, after which setIconImage decodes them again.
		 */
		private SparseArray<SoftReference<Bitmap>> softReferenceListmap = new SparseArray<SoftReference<Bitmap>>();

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Only new cells are inflated; recycled cells reuse the holder stored in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.grid_item_category,
						null);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.category_icon);
				viewHolder.text = (TextView) convertView
						.findViewById(R.id.categoryname);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			PPCategory category = (PPCategory) getItem(position);
			int res = -1;
			// The id-0 sentinel shows the add icon and an empty label.
			if (category.getId() == 0) {
				setIconImage(R.drawable.content_lib_add, viewHolder.icon);
				viewHolder.text.setText("");
			} else {
				int id = category.getId();
				// Ids missing from the map yield -1, which setIconImage swaps for the default
				// icon; for example, id 35 gets its own drawable, while an unmapped id gets -1.
				res = map.get(id, -1);
				String name = category.getName();
				setIconImage(res, viewHolder.icon);
				viewHolder.text.setText(name == null ? "" : name);
			}
			return convertView;
		}

		private void setIconImage(int res, ImageView imageView) {
			// The cache is looked up with the requested resource id, before any fallback
			// substitution.
			SoftReference<Bitmap> soft = softReferenceListmap.get(res);
			Bitmap bitmap = null;
			if (soft != null) {
				bitmap = soft.get();
				// The soft reference was cleared, so the bitmap is decoded again and cached under
				// the same id.
				if (bitmap == null) {
					bitmap = ImageUtil.readLocalResBitMap(mContext, res);
					softReferenceListmap
							.put(res, new SoftReference<Bitmap>(bitmap));
				}
			} else {
				// Both -1 (an unmapped id) and 0 fall back to the default drawable, and that
				// bitmap is cached under the default drawable's id.
				if (res == -1 || res == 0) {
					res = R.drawable.content_default;
				}
				bitmap = ImageUtil.readLocalResBitMap(mContext, res);
				softReferenceListmap
						.put(res, new SoftReference<Bitmap>(bitmap));
			}
			imageView.setImageBitmap(bitmap);
		}

		class ViewHolder {
			RelativeLayout bg;
			ImageView icon;
			TextView text;
		}

	}

	/**
	 * Maps a category id to the drawable used as its grid icon; filled by initMap and read by
	 * getView.
	 */
	SparseArray<Integer> map = new SparseArray<Integer>();

	private void initMap() {
		map.put(35, R.drawable.content_lib_jdxw);
		map.put(6, R.drawable.content_lib_jdyl);
		map.put(3, R.drawable.content_lib_ymgx);
		map.put(4, R.drawable.content_lib_xzwy);
		map.put(7, R.drawable.content_lib_shbk);
		map.put(2, R.drawable.content_lib_yxtx);
		map.put(1, R.drawable.content_lib_qczj);
		map.put(5, R.drawable.content_lib_msgc);
		map.put(25, R.drawable.content_lib_cywx);
		map.put(8, R.drawable.content_lib_ssnx);
		map.put(22, R.drawable.content_lib_ssjj);
		map.put(23, R.drawable.content_lib_mcdw);
		map.put(20, R.drawable.content_lib_xlcs);
		map.put(19, R.drawable.content_lib_zcrs);
		map.put(57, R.drawable.content_lib_yyzs);
		map.put(24, R.drawable.content_lib_fjlx);
		map.put(17, R.drawable.content_lib_xsgs);
		map.put(32, R.drawable.content_lib_jrjx);
		map.put(43, R.drawable.content_lib_ydzd);
		map.put(100, R.drawable.content_lib_add);
		map.put(88, R.drawable.content_lib_qzly);
		map.put(129, R.drawable.content_lib_drfl);
		map.put(777, R.drawable.content_libraty_write);
		map.put(888, R.drawable.content_libraty_small);
		map.put(68, R.drawable.content_lib_nhmh);
		map.put(666, R.drawable.index_icon_topic_track);// 追踪话题
		map.put(1000, R.drawable.icon_index_my_pic);

		map.put(38, R.drawable.content_dongmantiandi);
		map.put(102,R.drawable.content_jingcaishipin);
		map.put(119,R.drawable.content_difangxinxi);
		map.put(139,R.drawable.content_qiwenyishi);
		
		// A category whose id is itself -1 resolves to the default icon straight from the map.
		map.put(-1, R.drawable.content_default);
	}

	@Override
	public void onClick(View arg0) {
		Intent it = null;
		switch (arg0.getId()) {
		// Menu clicks are forwarded to the listener passed to the constructor.
		case R.id.btn_menu:
			mMenuButtonClickListener.onClick(arg0);
			break;
		// The function button, shown with the search icon, opens the category search screen.
		case R.id.btn_function:
			it = new Intent();
			it.setClass(mContext, ContentLibrarySearchTypeActivity.class);
			((Activity) mContext).startActivity(it);
			break;
		}
	}
}
