/*
 * Shows a grid of picture thumbnails for one category or keyword, loaded page by page from the
 * network, and opens a network gallery when a cell is tapped. onCreate reads tid, name and keyword
 * from the launching intent and starts the first request. work runs AsyncPicHalllLoader, whose
 * callback parses the response with parserJsonData, appends the items to mPicHallCatModels and
 * calls refreshUi. The list, page and nextpage are shared by the loader callback, the adapter and
 * the gallery round trip, and a cancelled gallery result can replace all three.
 */
package com.galvatix.pp.activities.picLibraryGroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.PicHallCatDetailModel;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.BaseActivity;
import com.galvatix.pp.net.exception.NetworkException;
import com.galvatix.pp.tasks.AsyncPicHalllLoader;
import com.galvatix.pp.utils.BitmapManager;
import com.galvatix.pp.views.WaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class PicCategoryDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	@InjectView(R.id.btn_menu)
	private Button mBackButton;

	@InjectView(R.id.add_more_btn)
	private Button add_more_btn;

	@InjectView(R.id.pic_hall_cat_gridview)
	private GridView gridview;

	@InjectView(R.id.title_name)
	private TextView titleName;
	@InjectView(R.id.null_content)
	private TextView null_content;

	/**
	 * tid and keyword go into every load and into the gallery intent; name only sets the title.
	 */
	private String tid, name, keyword;
	/**
	 * Number of the next page to request. refreshUi advances it after each load that leaves the
	 * list non-empty, and a gallery result can overwrite it.
	 */
	private int page;

	private PicGridViewAdapter mPicAdapter;

	private ArrayList<PicHallCatDetailModel> mPicHallCatModels = new ArrayList<PicHallCatDetailModel>();

	/**
	 * Next page marker from the last successful parse. An empty or null value hides the add-more
	 * button in refreshUi.
	 */
	private String nextpage = "";
	/**
	 * Base URL that getWholeUrl puts in front of each item's path.
	 */
	private String pre = "http://img2.media.example/attachment/weibo/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_hall_detail);
		Intent intent = getIntent();
		tid = intent.getStringExtra("tid");
		name = intent.getStringExtra("name");
		keyword = intent.getStringExtra("keyword");
		titleName.setText(name);

		// 初始化控件
		mBackButton.setVisibility(View.VISIBLE);

		mBackButton.setOnClickListener(this);
		add_more_btn.setOnClickListener(this);

		// 初始化适配器
		mPicAdapter = new PicGridViewAdapter();
		gridview.setAdapter(mPicAdapter);
		mPicAdapter.notifyDataSetChanged();
		gridview.setOnItemClickListener(this);
		// The first request asks for page 1, and the add-more button stays hidden until a load
		// completes.
		page = 1;
		add_more_btn.setVisibility(View.GONE);
		beginRequestData();
	}

	class PicGridViewAdapter extends BaseAdapter {
		class ViewHolder {
			ImageView image;
		}

		private LayoutInflater inflater;// 动态布局映射

		public PicGridViewAdapter() {
			inflater = LayoutInflater.from(PicCategoryDetailActivity.this);
		}

		@Override
		public int getCount() {
			return mPicHallCatModels.size();
		}

		@Override
		public Object getItem(int position) {
			return mPicHallCatModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				// 获得容器
				convertView = inflater.inflate(R.layout.list_pic_grid_view_item,
						null);

				// 初始化控件
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.imgdetail);

				convertView.setTag(viewHolder);
			} else {
				// 取得ViewHolder对象
				viewHolder = (ViewHolder) convertView.getTag();
			}

			PicHallCatDetailModel item = mPicHallCatModels.get(position);
			// Each cell gets its thumbnail through BitmapManager, which is given the full
			// thumbnail URL, the target ImageView, the sizes 80 and 80, and default_photo as a
			// fallback drawable.
			BitmapManager.INSTANCE.loadBitmap(getWholeUrl(item.getUrl()),
					viewHolder.image, 80, 80, R.drawable.default_photo);

			return convertView;
		}

		/**
		 * Joins pre, the path and ".thumb.jpg". For a path "x/y" the result is pre followed by
		 * "x/y.thumb.jpg".
		 */
		private String getWholeUrl(String miniImgUrl1) {
			String url = new StringBuilder(String.valueOf(pre)).append(miniImgUrl1)
					.append(".thumb.jpg").toString();
			return url;
		}
	}

	/**
	 * The wait dialog is hidden in the load callback, and only once no further chained load
	 * follows.
	 */
	private void beginRequestData() {
		WaitDialog.showDialog(this, "正在加载...", true);
		work();
	}

	/**
	 * Loads the current page once. It runs for the first page, for each add-more press, and again
	 * from its own callback when the first page is full.
	 */
	private void work() {
		AsyncPicHalllLoader mPicHallAsyncLoader = new AsyncPicHalllLoader(
				keyword, tid, page, new AsyncPicHalllLoader.OnLoadCompleteListener() {
					@Override
					public void onloadComplete(String picBackStr) {
						add_more_btn.setVisibility(View.VISIBLE);
						// Size before appending, used below to detect a load that added nothing.
						int before = mPicHallCatModels.size();
						try {
							List<PicHallCatDetailModel> subList = parserJsonData(picBackStr);

							for (PicHallCatDetailModel model : subList)
								mPicHallCatModels.add(model);

							// a full first page triggers loading the second one right away
							if (page == 1 && mPicHallCatModels.size() == 20) {
								// For example, if page 1 returns 20 items, page becomes 2 and work
								// runs again without hiding the dialog or refreshing, so the
								// second load's callback does both.
								page += 1;
								work();
								return;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NetworkException e) {
							e.printStackTrace();
						}
						// Parse failures are only logged. The list keeps what it had and the steps
						// below still run, so a failed load counts as one that added nothing.
						WaitDialog
								.hideDialog(PicCategoryDetailActivity.this);
						// refreshUi advances page, so a load that added nothing takes that step back.
						if (before > 0 && mPicHallCatModels.size() == before)
							page -= 1;
						// Worked case: the list holds 35 items and page is 3. If page 3 adds
						// nothing, page drops to 2 and refreshUi raises it back to 3, so the next
						// press asks for page 3 again. With before at 0 no step back happens, and
						// refreshUi does not advance an empty list.
						refreshUi();
					}
				});
		mPicHallAsyncLoader.execute();
	}

	/**
	 * With an empty list it shows a toast and the empty-content text, and the add-more button
	 * stays as the callback left it. Otherwise the button follows nextpage and page advances by
	 * one. The adapter is notified in both cases.
	 */
	private void refreshUi() {
		if (mPicHallCatModels.size() == 0) {
			Toast.makeText(this, "没有图片了", Toast.LENGTH_SHORT).show();
			null_content.setVisibility(View.VISIBLE);
		} else {
			if (nextpage != null) {
				if (nextpage.equals(""))
					add_more_btn.setVisibility(View.GONE);
				else
					add_more_btn.setVisibility(View.VISIBLE);
			} else
				add_more_btn.setVisibility(View.GONE);
			page += 1;
		}
		mPicAdapter.notifyDataSetChanged();
	}

	/**
	 * Parses the picture list of a response and stores its next page marker.
	 * @param picBackStr
	 * @throws JSONException
	 * @throws NetworkException
	 */
	protected List<PicHallCatDetailModel> parserJsonData(String picBackStr)
			throws JSONException, NetworkException {
		// A null or empty response gives an empty list and leaves nextpage unchanged.
		List<PicHallCatDetailModel> subPicList = new ArrayList<PicHallCatDetailModel>();
		if (null == picBackStr || picBackStr.equals("")) {
			return subPicList;
		} else {
			JSONObject jobject = new JSONObject(picBackStr);
			boolean error = false;
			// An error field of "0" or "false", or no error field at all, counts as success. Any
			// other value skips the data and keeps the previous nextpage.
			if (jobject.has("error")) {
				String errorStr = jobject.getString("error");
				if (errorStr.equals("0") || errorStr.equals("false")) {
					error = false;
				} else {
					error = true;
				}
			}
			if (!error) {
				if (jobject.has("data")) {
					JSONArray jarry = jobject.getJSONArray("data");
					// Each entry needs pid and path. If either is missing, getString throws
					// JSONException and none of this page's items are returned.
					for (int i = 0; i < jarry.length(); i++) {
						PicHallCatDetailModel pm = new PicHallCatDetailModel();
						JSONObject nodeObj = jarry.getJSONObject(i);
						pm.setId(nodeObj.getString("pid"));
						pm.setUrl(nodeObj.getString("path"));
						subPicList.add(pm);
					}
				}

				// Reset before reading, so a response without a usable pages object reports no
				// next page.
				nextpage = "";
				if (jobject.has("pages")) {
					// An empty pages array reads as "[]", and skipping it keeps getJSONObject from
					// throwing.
					if (!jobject.getString("pages").contains("[]")) {
						JSONObject pages = jobject.getJSONObject("pages");
						if (pages != null)
							nextpage = pages.getString("nextpage");
					}
				}

			}
		}
		return subPicList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			finish();
			break;
		case R.id.add_more_btn:
			// Requests the page currently held in page, which refreshUi has already moved past the
			// last page shown.
			beginRequestData();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(PicCategoryDetailActivity.this,
				GalleryNetWorkActivity.class);
		intent.putExtra("sendFromActivity",
				getIntent().getBooleanExtra("sendFromActivity", false));
		// The paging state travels with the list, and onActivityResult reads the same keys back.
		intent.putParcelableArrayListExtra("url_around", mPicHallCatModels);
		intent.putExtra("around_index", position);
		intent.putExtra("keyword", keyword);
		intent.putExtra("tid", tid);
		intent.putExtra("page", page);
		intent.putExtra("nextpage", nextpage);
		startActivityForResult(intent, 202);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 202 matches the request in onItemClick. The result is passed up to our caller.
		if (resultCode == RESULT_OK && requestCode == 202) {
			setResult(RESULT_OK, data);
			finish();
		}
		// The gallery returns its possibly extended list and paging state, which replace ours.
		if (resultCode == RESULT_CANCELED && data != null) {
			ArrayList<PicHallCatDetailModel> localList = data
					.getParcelableArrayListExtra("url_around");

			// A missing page extra gives 0, and refreshUi below adds one when the restored list is
			// not empty.
			page = data.getIntExtra("page", 0);
			keyword = data.getStringExtra("keyword");
			tid = data.getStringExtra("tid");
			nextpage = data.getStringExtra("nextpage");

			// The returned list replaces the current one entirely; it is not merged.
			mPicHallCatModels.clear();
			for (PicHallCatDetailModel model : localList) {
				String url = model.getUrl();
				// The gallery hands back full URLs under its own host (not pre's). Removing that
				// prefix keeps getWholeUrl from prefixing it a second time.
				url = url.replaceFirst("^http://[^/]+/attachment/weibo/", "");
				model.setUrl(url);
				mPicHallCatModels.add(model);
			}

			refreshUi();

		}
	}
}
