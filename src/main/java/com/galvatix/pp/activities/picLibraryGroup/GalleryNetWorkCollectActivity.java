/*
 * Shows collected pictures in a swipeable gallery with previous, next, use and uncollect buttons,
 * and loads more pictures from the network page by page. initIntent fills picUrlLibrarys from
 * saved state or the launching intent. The adapter is then built over that same list, so later
 * loads and removals only need notifyDataSetChanged. A right flip, or a next press on the last
 * picture, calls getData, which requests another page only if the previous one came back full. The
 * list, page and last page size leave through finishActivity and saved state under the keys
 * initIntent reads.
 */
package com.galvatix.pp.activities.picLibraryGroup;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.PicHallCatDetailModel;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.BaseActivity;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendNowActivity;
import com.galvatix.pp.net.PPHttpRequest;
import com.galvatix.pp.service.offlineModel.OfflineCheck;
import com.galvatix.pp.tasks.AsyncPicCollectHalllLoader;
import com.galvatix.pp.views.WaitDialog;

import java.util.ArrayList;

public class GalleryNetWorkCollectActivity extends BaseActivity {

	private MyGallery gallery;
	private String ppPicDir;
	private GalleryAdapter adapter;
	private LinearLayout pre, after, use, del;
	private boolean finishOver;
	private int picPostion;
	String preUrl = "http://img2.photos.example/attachment/weibo/";
	private ArrayList<PicHallCatDetailModel> picUrlLibrarys = new ArrayList<PicHallCatDetailModel>();
	private AsyncPicCollectHalllLoader mPicHallAsyncLoader;
	private int page;
	/**
	 * Page length used to tell a full page from the final partial one.
	 */
	private final int pageSize = 16;
	/**
	 * Size of the last page received; -1 means nothing has been loaded yet, which blocks further
	 * requests.
	 */
	private int getDataPageSize = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		OfflineCheck.checkIfNewDownLoad(this, "没有内存卡,或者容量不足");
		picUrlLibrarys = new ArrayList<PicHallCatDetailModel>();
		ppPicDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + "pp";

		gallery = (MyGallery) findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		GalleryConfig.screenWidth = this.getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		GalleryConfig.screenHeight = this.getWindow().getWindowManager()
				.getDefaultDisplay().getHeight();
		// Must run before the adapter is built, because it replaces picUrlLibrarys and the adapter
		// keeps the list it is given.
		initIntent(savedInstanceState);
		adapter = new GalleryAdapter(picUrlLibrarys, this, "ppdownload");
		gallery.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Runs before initCurrentStaus, which uses the after button assigned here.
		initButtonAction();
		gallery.setSelection(picPostion, false);
		initCurrentStaus(picPostion);
		gallery.setOnFilpActionInterface(new MyGallery.OnFilpActionInterface() {

			@Override
			public void onFilpAction(boolean rightFilp) {
				getData(rightFilp);
			}
		});
	}

	/**
	 * Requests data only when the selection is the last item and the flip was to the right. A full
	 * previous page means more may exist: 16 % 16 == 0 loads again, while 10 % 16 != 0 shows the
	 * last-picture toast.
	 */
	private void getData(boolean rightFilp) {
		int index = gallery.getSelectedItemPosition();
		int size = picUrlLibrarys.size();
		if (index + 1 == size && rightFilp) {
			if (getDataPageSize != -1 && getDataPageSize % pageSize == 0) {
				beginRequestData();
			} else {
				Toast.makeText(this, "已经到最后一张！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void beginRequestData() {
		WaitDialog.showDialog(this, "正在加载...", true);
		mPicHallAsyncLoader = new AsyncPicCollectHalllLoader(this, page,
				new AsyncPicCollectHalllLoader.OnLoadCompleteListener() {

					@Override
					public void onloadComplete(
							ArrayList<PicHallCatDetailModel> picBackStr) {
						WaitDialog.hideDialog(GalleryNetWorkCollectActivity.this);
						// Recorded before appending so getData can judge whether another page may
						// exist.
						getDataPageSize = picBackStr.size();
						for (PicHallCatDetailModel model : picBackStr) {
							// Server URLs come back relative, so preUrl is prepended just as
							// initIntent does for incoming lists.
							model.setUrl(preUrl + model.getUrl());
							picUrlLibrarys.add(model);
						}
						adapter.notifyDataSetChanged();
						// Advanced only after a completed load, so the next request asks for the
						// following page.
						page++;
					}
				});
		mPicHallAsyncLoader.execute(new String[0]);
	}

	@Override
	public void onBackPressed() {
		finishActivity();
		super.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("url_around", picUrlLibrarys);
		outState.putBoolean("sendFromActivity", finishOver);
		// getSelectedItemPosition can return -1 when nothing is selected; clamping keeps the
		// restored index valid for setSelection.
		outState.putInt("around_index", Math.max(0, gallery.getSelectedItemPosition()));
		outState.putInt("page", page);
		outState.putInt("getDataPageSize", getDataPageSize);
	}

	/**
	 * Saved state takes precedence over the launching intent. Both use the same keys that
	 * finishActivity returns. A missing list becomes empty, and every URL read here gets preUrl
	 * prepended unless it already starts with it.
	 */
	private void initIntent(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			picUrlLibrarys = savedInstanceState
					.<PicHallCatDetailModel> getParcelableArrayList("url_around");
			finishOver = savedInstanceState.getBoolean("sendFromActivity");
			picPostion = savedInstanceState.getInt("around_index", 0);
			page = savedInstanceState.getInt("page", 0);
			getDataPageSize = savedInstanceState.getInt("getDataPageSize", -1);
		} else {
			Intent intent = getIntent();
			picUrlLibrarys = intent
					.<PicHallCatDetailModel> getParcelableArrayListExtra("url_around");
			finishOver = intent.getBooleanExtra("sendFromActivity", false);
			picPostion = intent.getIntExtra("around_index", 0);
			page = intent.getIntExtra("page", 0);
			getDataPageSize = intent.getIntExtra("getDataPageSize", -1);
		}
		if (picUrlLibrarys != null) {
			for (PicHallCatDetailModel model : picUrlLibrarys) {
				if (model.getUrl() == null || !model.getUrl().startsWith(preUrl)) {
					model.setUrl(preUrl + model.getUrl());
				}
			}
		} else {
			picUrlLibrarys = new ArrayList<PicHallCatDetailModel>();
		}
	}

	/**
	 * Disables the next button only when the index lies past the end of the list.
	 */
	private void initCurrentStaus(int index) {
		if (index > picUrlLibrarys.size() - 1) {// 最后一张
			after.setEnabled(false);
			after.setBackgroundResource(R.drawable.btn_afterdate);
		} else {
			after.setEnabled(true);
			after.setBackgroundResource(R.drawable.btn_afterdate_press);
		}
	}

	private void initButtonAction() {
		pre = (LinearLayout) findViewById(R.id.pre);
		after = (LinearLayout) findViewById(R.id.after);
		use = (LinearLayout) findViewById(R.id.use);
		del = (LinearLayout) findViewById(R.id.del);
		TextView deltext = (TextView) findViewById(R.id.deltext);
		deltext.setText("取消收藏");
		pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = gallery.getSelectedItemPosition();
				// Position 0 or no selection cannot move back.
				if (index <= 0) {
					Toast.makeText(GalleryNetWorkCollectActivity.this, "已经到第一张！",
							Toast.LENGTH_SHORT).show();
					pre.setBackgroundResource(R.drawable.btn_predate);
				} else {
					gallery.setSelection(index - 1, true);
					initCurrentStaus(index);
					pre.setBackgroundResource(R.drawable.btn_predate_press);
				}
			}
		});
		after.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = gallery.getSelectedItemPosition();
				// At or past the last item, next does not move; getData(true) decides whether to
				// load another page.
				if (index >= picUrlLibrarys.size() - 1) {
					getData(true);
				} else {
					gallery.setSelection(index + 1, true);
					after.setEnabled(true);
					after.setBackgroundResource(R.drawable.btn_afterdate_press);
					pre.setBackgroundResource(R.drawable.btn_predate_press);
				}

			}
		});
		use.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = gallery.getSelectedItemPosition();
				if (index < 0) {
					return;
				}
				// Builds the local file path from the download folder, the same name given to the
				// adapter, plus the last segment of the server URL.
				String serviceUrl = picUrlLibrarys.get(index).getUrl();
				String dirPath = ppPicDir + "/" + "ppdownload";
				dirPath = dirPath + "/" + getPicName(serviceUrl);
				// When the caller asked for a result, the paths are returned. Otherwise the send
				// screen is opened and this activity stays open.
				if (finishOver) {
					Intent data = new Intent();
					data.putExtra("picturl", dirPath);
					data.putExtra("servicepicturl",
							serviceUrl.replace(preUrl, ""));
					setResult(RESULT_OK, data);
					GalleryNetWorkCollectActivity.this.finish();
				} else {
					Intent data = new Intent(GalleryNetWorkCollectActivity.this,
							PPMessageSendNowActivity.class);
					data.putExtra("pic", dirPath);
					data.putExtra("servicepic",
							serviceUrl.replace(preUrl, ""));

					GalleryNetWorkCollectActivity.this.startActivity(data);
				}

			}
		});
		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = gallery.getSelectedItemPosition();
				// With nothing left to uncollect, the activity closes and returns the current
				// state.
				if (picUrlLibrarys.isEmpty()) {
					finishActivity();
				} else {
					final PicHallCatDetailModel pic = picUrlLibrarys
							.get(index);
					final String id = pic.getId();
					WaitDialog.showDialog(GalleryNetWorkCollectActivity.this,
							"取消收藏中..", true);
					class AsyncCollectTask extends
							AsyncTask<Object, String, Void> {

						@Override
						protected Void doInBackground(Object... params) {
							PPHttpRequest request = new PPHttpRequest();
							request.cancleCollectPicStore(id);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							WaitDialog
									.hideDialog(GalleryNetWorkCollectActivity.this);
							// Removed by object rather than index, so the right entry goes even if
							// the selection changed while the request ran.
							picUrlLibrarys.remove(pic);
							Toast.makeText(GalleryNetWorkCollectActivity.this,
									"取消收藏成功", Toast.LENGTH_SHORT).show();
							// Deleting the last picture closes the activity; otherwise the gallery
							// is refreshed from the shortened list.
							if (picUrlLibrarys.isEmpty()) {
								finishActivity();
							} else {
								adapter.notifyDataSetChanged();
							}
						}
					}
					AsyncCollectTask task = new AsyncCollectTask();
					task.execute();
				}
			}
		});
	}

	/**
	 * Returns RESULT_CANCELED carrying the list, page and last page size, so the caller can reopen
	 * the gallery with the same paging state. Back presses and uncollecting the final picture both
	 * end here.
	 */
	private void finishActivity() {
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("url_around", picUrlLibrarys);
		intent.putExtra("page", page);
		intent.putExtra("getDataPageSize", getDataPageSize);
		setResult(RESULT_CANCELED, intent);
		GalleryNetWorkCollectActivity.this.finish();
	}

	/**
	 * Takes the segment after the last slash, e.g. "a/b/c.jpg" gives "c.jpg". A URL with no slash
	 * splits into one element and falls back to a fixed name.
	 */
	private String getPicName(String picUrl) {
		String arr2[] = picUrl.split("\\/");
		int index = arr2.length - 1;
		if (index > 0) {
			return arr2[index];
		} else {
			return "123.jpg";
		}
	}

}
