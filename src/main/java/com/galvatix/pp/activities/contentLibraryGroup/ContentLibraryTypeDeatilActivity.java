/*
 * Shows one content-library category as a paged list, with a horizontal strip of its child
 * categories above it. Picking a child clears the list and reloads page one for that child, and
 * reaching the list's end requests the next page. Child categories come from
 * ContentTyleChildConfig; if it has none for this id, they are fetched over the network, saved,
 * and read back. mContents backs the list adapter. mCategory's id drives each request and also
 * filters out stale responses. mPage and isAsyncLoadComplete together decide when another page may
 * load. Category, page, title and contents go into the saved state, so a rebuilt screen can reuse
 * them instead of refetching.
 */
package com.galvatix.pp.activities.contentLibraryGroup;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.PPCategory;
import com.bean.PPMessage;
import com.bean.PPUser;
import com.bean.Page;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.BaseActivity;
import com.galvatix.pp.activities.views.HomeListDatasetObserver;
import com.galvatix.pp.config.ContentTyleChildConfig;
import com.galvatix.pp.config.ProjectAccountHelp;
import com.galvatix.pp.net.PPHttpRequest;
import com.galvatix.pp.tasks.AsyncContentLibraryLoader;
import com.galvatix.pp.tasks.AsyncContentLibraryLoader.OnLoadCompleteListener;
import com.galvatix.pp.utils.LoadImage;
import com.galvatix.pp.views.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class ContentLibraryTypeDeatilActivity extends BaseActivity implements
		OnScrollListener, OnClickListener {
	@InjectView(R.id.top)
	View top;
	@InjectView(R.id.root)
	View root;
	@InjectView(R.id.btn_menu)
	Button mMenuButton;
	@InjectView(R.id.windowTitle)
	TextView mWindowTitle;
	@InjectView(R.id.btn_function)
	Button mFuncButton;
	@InjectView(R.id.loadingProgress)
	ProgressBar mLoadingProgress;
	@InjectView(R.id.contentList)
	ListView mContentList;
	@InjectView(R.id.emptyView)
	View mEmptyView;
	private View mFooterView;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;

	/**
	 * Built in initContentList over mContents; every change to mContents below is followed by
	 * notifyDataSetChanged on this adapter.
	 */
	private ContentLibraryMyTypeDeatilActivity.MyContentLibListAdapter mContentAdapter;
	private List<PPMessage> mContents;
	private PPCategory mCategory;
	private PPUser mUser;
	/**
	 * Current paging state: curPage starts at 1 and grows by one per scroll-triggered load, and a
	 * category switch replaces it with a fresh first page. It stays null on a fresh start, which
	 * forces the first load in onCreate.
	 */
	private Page mPage;
	// 是否异步加载数据完毕
	private boolean isAsyncLoadComplete = false;
	/**
	 * Search text from the launching intent; the static getIntent below never sets it. A non-empty
	 * value changes the title and is passed as the last loader argument.
	 */
	private String keyword;
	// 自定义异步任务
	private AsyncContentLibraryLoader mAsyncLoader;

	/**
	 * Puts only the category extra, so an activity started this way runs with a null keyword.
	 */
	public static Intent getIntent(Context context, PPCategory cate) {
		Intent intent = new Intent(context,ContentLibraryTypeDeatilActivity.class);
		intent.putExtra("category", cate);
		return intent;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_content_library);
		keyword = getIntent().getStringExtra("keyword");
		mUser = ProjectAccountHelp.getHomeAccount(this);
		// 1. load page param from saved bundle if exist
		if (savedInstanceState != null) {
			mCategory = savedInstanceState.getParcelable("category");
			mContents = savedInstanceState.getParcelableArrayList("contents");
			mPage = savedInstanceState.getParcelable("page");
		} else {
			mCategory = getIntent().getParcelableExtra("category");
			mContents = new ArrayList<PPMessage>();
		}
		// Must be assigned before initUI, which themes child_content_area.
		gallery = (Gallery) findViewById(R.id.gallery);
		child_content_area = (RelativeLayout) findViewById(R.id.child_content_area);
		// 2. init gallery that show categories
		initUI();
		// Runs after initUI so a saved title replaces the one initUI took from the category name.
		if (savedInstanceState != null
				&& savedInstanceState.getCharSequence("title") != null) {
			mWindowTitle.setText(savedInstanceState.getCharSequence("title"));
		}
		// Must run after initUI: initGallery renames mCategory to "全部", and initUI would otherwise
		// show that as the title.
		initGallery();
		// 3. init list view
		initContentList();
		// 4. get more data from net
		if (mPage == null || mContents.isEmpty()) {
			// A fresh start, or a restore with nothing listed, begins again at page one.
			mPage = getFirstPage();
			loadData(mPage);
		} else {
			// Restored items are already shown, so paging is allowed straight away.
			isAsyncLoadComplete = true;
		}
	}

	private RelativeLayout child_content_area;
	private Gallery gallery;
	private CategoryTypeListAdapter mCategoriesAdapter;
	private View mCurrentSelected;
	private PPCategory mCurrentCategoryChild;
	/**
	 * Entry 0 is always mCategory itself, renamed; display appends the children after it. The
	 * strip adapter reads this list directly.
	 */
	private ArrayList<PPCategory> childs = new ArrayList<PPCategory>();
	private AsyncTask<String, String, String> mChildLoader;

	private void initGallery() {
		// Renames the object in place. After a restore, mCategory holds whichever category was
		// last selected, so that one becomes entry 0 and supplies the id for the child lookup.
		mCategory.setName("全部");
		childs.add(mCategory);
		mCurrentCategoryChild = mCategory;

		progressbar1 = (ProgressBar) this.findViewById(R.id.progressbar1);
		mCategoriesAdapter = new CategoryTypeListAdapter();
		gallery.setAdapter(mCategoriesAdapter);
		gallery.setGravity(Gravity.CENTER_HORIZONTAL);
		gallery.setSelection(0);
		// Selection events arrive only once a fling settles, so a fast swipe causes one load
		// instead of one per item passed.
		gallery.setCallbackDuringFling(false);
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View itemView,
					int index, long arg3) {
				if (childs != null) {
					PPCategory mCurrentCategoryItem = childs.get(index);
					// This is a reference comparison. initGallery records entry 0 as
					// mCurrentCategoryChild, so the initial selection of entry 0 (reported as soon as
					// the strip is first measured, before getView) does not trigger a second load.
					if (mCurrentCategoryItem != mCurrentCategoryChild) {

						// Moves the pressed background from the previously highlighted item view
						// to the new one.
						if (mCurrentSelected != null) {
							RelativeLayout categoryLayout = (RelativeLayout) mCurrentSelected
									.findViewById(R.id.categoryLayout);
							ThemeManager.setBackgroundResource(categoryLayout,
									ThemeManager.gallery_btn);
						}
						mCurrentSelected = itemView;
						if (mCurrentSelected != null) {
							RelativeLayout categoryLayout = (RelativeLayout) itemView
									.findViewById(R.id.categoryLayout);
							ThemeManager
									.setBackgroundResource(categoryLayout,
											ThemeManager.gallery_btn_press);
						}
						mCurrentCategoryChild = mCurrentCategoryItem;
						mCategoriesAdapter.notifyDataSetChanged();

						// 清空当前数据
						mContents.clear();
						mContentAdapter.notifyDataSetChanged();

						// The next request uses the child's id. Any response still in flight for
						// the old id then fails the tid check in loadData and is dropped.
						mCategory = mCurrentCategoryChild;

						mPage = getFirstPage();
						loadData(mPage);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// 先取消上一次的异步加载任务
				if (!isAsyncLoadComplete && mAsyncLoader != null) {
					// Cancels the running loader, if any, then empties the list.
					mAsyncLoader.cancel(true);
					mAsyncLoader = null;
					isAsyncLoadComplete = false;
				}
				mContents.clear();
				mContentAdapter.notifyDataSetChanged();
			}
		});
		// The strip stays hidden, with its spinner showing, until display has filled childs.
		gallery.setVisibility(View.INVISIBLE);
		progressbar1.setVisibility(View.VISIBLE);

		ArrayList<PPCategory> result = ContentTyleChildConfig
				.getContentTyleChildConfigList(mCategory.getId());
		// A non-empty cached list is shown at once; otherwise the network fetch below fills the
		// cache first.
		if (result.size() > 0) {
			display(result);
		} else {
			mChildLoader = new AsyncTask<String, String, String>() {
				@Override
				protected String doInBackground(String... params) {
					PPHttpRequest request = new PPHttpRequest();
					return request.getContentStoreTypeChild();
				}

				@Override
				protected void onPostExecute(String result) {
					// onPostExecute runs on the UI thread; the raw response is saved and then
					// re-read for mCategory's id as it is at that moment.
					ContentTyleChildConfig.saveContentTyleChildConfig(result);
					ArrayList<PPCategory> httpResult = ContentTyleChildConfig
							.getContentTyleChildConfigList(mCategory.getId());
					display(httpResult);
				}
			}.execute();

		}

	}

	/**
	 * Appends children whose names trim to non-empty. The strip area is shown only if at least one
	 * child joins the "全部" entry. For example, three results with one blank name leave childs at
	 * size 3, so the area is visible; zero usable results leave size 1, so it is gone.
	 */
	private void display(ArrayList<PPCategory> result) {
		for (PPCategory c : result) {
			if (!c.getName().toString().trim().equals("")) {
				childs.add(c);
			}
		}
		progressbar1.setVisibility(View.GONE);
		if (childs.size() > 1) {
			child_content_area.setVisibility(View.VISIBLE);
		} else {
			child_content_area.setVisibility(View.GONE);
		}
		gallery.setVisibility(View.VISIBLE);
		mCategoriesAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Cancelling with true stops a pending onPostExecute, so no callback updates views of a
		// destroyed activity.
		if (mAsyncLoader != null) {
			mAsyncLoader.cancel(true);
		}
		if (mChildLoader != null) {
			mChildLoader.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * save necessary params to bundle when screen orientation changed
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("category", mCategory);
		outState.putParcelable("page", mPage);
		outState.putCharSequence("title", mWindowTitle.getText());
		// The cast holds because mContents is always an ArrayList, either created in onCreate or
		// restored by getParcelableArrayList.
		outState.putParcelableArrayList("contents",
				(ArrayList<? extends Parcelable>) mContents);
	}

	private void initUI() {
		mMenuButton.setVisibility(View.VISIBLE);
		mFuncButton.setVisibility(View.VISIBLE);
		mFuncButton.setText("设置");
		mFuncButton.setOnClickListener(this);
		mMenuButton.setOnClickListener(this);

		ThemeManager.setBackgroundResource(mMenuButton,
				ThemeManager.selector_button_back);
		ThemeManager.setBackgroundResource(mFuncButton,
				ThemeManager.selector_button_func);
		ThemeManager.setBackgroundResource(top, ThemeManager.bg_common_title);
		ThemeManager.setTextColor(mWindowTitle, ThemeManager.color_text_title);
		ThemeManager.setTextColor(mFuncButton, ThemeManager.color_text_title);
		ThemeManager.setBackgroundColor(root,
				ThemeManager.content_library_bg);
		ThemeManager.setBackgroundResource(child_content_area,
				ThemeManager.gallery_bg);

		// A non-empty keyword marks a search, which gets a fixed title instead of the category
		// name.
		if (keyword != null && !keyword.equals("")) {
			mMenuButton.setBackgroundResource(R.drawable.selector_button_back);
			mWindowTitle.setText("搜索结果");
		} else {

			mWindowTitle.setText(mCategory.getName());
		}
	}

	/**
	 * Starts an asynchronous fetch of one page for mCategory. The full-screen spinner appears only
	 * for page one; later pages rely on the footer set up in onScrollStateChanged. Accepted
	 * results are appended, and an empty page shows a toast. The callback then reopens paging and
	 * hides both spinner and footer.
	 */
	private void loadData(Page page) {
		// getEmptyView is set in initContentList, so this method must not run before it.
		mContentList.getEmptyView().setVisibility(View.INVISIBLE);
		if (page.getCurPage() == 1) {
			// 显示加载图标
			mLoadingProgress.setVisibility(View.VISIBLE);
		}
		// Blocks further scroll-triggered loads until a matching response arrives.
		isAsyncLoadComplete = false;
		mAsyncLoader = new AsyncContentLibraryLoader(this,
				new OnLoadCompleteListener() {
					@Override
					public void onloadComplete(List<PPMessage> result, int tid) {
						// 防止异常重复加载到不相干的数据中
						if (tid == mCategory.getId()) {
							if (result != null) {
								for (PPMessage msg : result)
									mContents.add(msg);
								if (result.size() == 0) {
									Toast.makeText(
											ContentLibraryTypeDeatilActivity.this,
											"没有内容了", Toast.LENGTH_SHORT).show();
								}
							}
							isAsyncLoadComplete = true;
							mPage.setHasNextPage(true);
							mContentAdapter.notifyDataSetChanged();
							mLoadingProgress.setVisibility(View.GONE);
							displayFoot(View.GONE);
						}
					}
				});
		// Argument order is user type, category id, page, account, keyword.
		mAsyncLoader.execute(mUser.getType(), mCategory.getId(), page,
				mUser.getAccount(), keyword);
	}

	private Page getFirstPage() {
		Page firstPage = new Page();
		firstPage.setCurPage(1);
		return firstPage;
	}

	/**
	 * The footer is added before setAdapter, which older Android ListView versions require.
	 */
	private void initContentList() {
		mContentList.setEmptyView(mEmptyView);
		mFooterView = getFooterView();
		mContentList.addFooterView(mFooterView);
		mContentList.setDivider(null);

		mContentAdapter = new ContentLibraryMyTypeDeatilActivity.MyContentLibListAdapter(mContents,
				this);
		mContentAdapter.registerDataSetObserver(new HomeListDatasetObserver(
				mContentList));
		mContentList.setAdapter(mContentAdapter);
		mContentList.setOnScrollListener(this);
	}

	/**
	 * Keeps the footer's progress bar and text in fields so onScrollStateChanged can switch them
	 * between loading and finished.
	 */
	private View getFooterView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.list_sendrecords_footer, null);
		view.setBackgroundResource(R.drawable.selector_list_item_content_lib);
		mFooterProgress = (ProgressBar) view
				.findViewById(R.id.footer_progress);
		mFooterText = (TextView) view.findViewById(R.id.footer_text);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			// Both this button and onBackPressed close the screen through finishActivity.
			finishActivity();
			break;
		case R.id.btn_function:
			Intent intent = new Intent(this,
					ContentLibraryTimeConfigActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finishActivity();
	}

	private void finishActivity() {
		finish();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Deferred image loading resumes only once scrolling has stopped.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			LoadImage.getInstance().doTask();
		}
		// getCount includes the footer. For example, with 20 items the count is 21, so this fires
		// once position 20, the footer, is visible.
		if (view.getLastVisiblePosition() >= view.getCount() - 1) {
			if (isAsyncLoadComplete) {
				if (mPage.isHasNextPage()) {
					// mPage is the same object loadData receives, so the incremented page number
					// is what gets requested.
					mPage.setCurPage(mPage.getCurPage() + 1);
					loadData(mPage);
					mFooterProgress.setVisibility(View.VISIBLE);
					mFooterText.setText(getResources().getString(
							R.string.loading));
				} else {
					mFooterProgress.setVisibility(View.GONE);
					mFooterText.setText(getResources().getString(
							R.string.pull_complete));
				}
				displayFoot(View.VISIBLE);
			}
		}
	}

	/**
	 * Takes a View visibility constant and applies it to the footer row.
	 */
	private void displayFoot(int display) {
		mFooterView.setVisibility(display);
	}

	/**
	 * Binds childs into the strip and highlights the item equal to mCurrentCategoryChild.
	 */
	class CategoryTypeListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public CategoryTypeListAdapter() {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return childs.size();
		}

		@Override
		public Object getItem(int position) {
			return childs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			if (convertView == null) {
				v = inflater.inflate(R.layout.list_item_categories, null);
			} else {
				v = convertView;
			}
			TextView textView = (TextView) v.findViewById(R.id.category);
			RelativeLayout categoryLayout = (RelativeLayout) v
					.findViewById(R.id.categoryLayout);
			PPCategory category = (PPCategory) getItem(position);
			textView.setText(category.getName());

			// The first bind of position 0, before any selection, highlights it and records that
			// view and category. After that, highlighting follows equality with
			// mCurrentCategoryChild.
			if (position == 0 && mCurrentSelected == null) {
				ThemeManager.setBackgroundResource(categoryLayout,
						ThemeManager.gallery_btn_press);
				mCurrentSelected = v;
				mCurrentCategoryChild = category;
			} else {
				if (category != null) {
					if (category.equals(mCurrentCategoryChild)) {
						ThemeManager.setBackgroundResource(categoryLayout,
								ThemeManager.gallery_btn_press);
					} else {
						ThemeManager.setBackgroundResource(categoryLayout,
								ThemeManager.gallery_btn);
					}
				}
			}

			return v;
		}
	}

	/**
	 * Spinner shown while child categories load; display hides it.
	 */
	private ProgressBar progressbar1;
}
