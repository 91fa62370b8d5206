/*
 * Shows server pictures in a swipeable gallery and fetches more pages when the user moves past the
 * last one. A swipe on the last item or the "after" button reaches getData, which starts
 * AsyncPicHalllLoader with keyword, tid and page whenever nextpage is non-empty. On completion,
 * parserJsonData turns the reply into models and updates nextpage; the loader callback then
 * prefixes each path with preUrl, appends it, and advances page. Going back returns the grown list
 * and the paging state to the caller so it can refresh. The "use" and relabelled delete buttons
 * work on the downloaded copy in the "ppdownload" folder, whose file name comes from getPicName.
 */
package com.galvatix.pp.activities.picLibraryGroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.PicHallCatDetailModel;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.BaseActivity;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendNowActivity;
import com.galvatix.pp.net.exception.NetworkException;
import com.galvatix.pp.net.office.wx.MMAlert;
import com.galvatix.pp.net.office.wx.Weixin;
import com.galvatix.pp.service.offlineModel.OfflineCheck;
import com.galvatix.pp.tasks.AsyncPicHalllLoader;
import com.galvatix.pp.utils.FileUtil;
import com.galvatix.pp.utils.ImageUtil;
import com.galvatix.pp.views.WaitDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryNetWorkActivity extends BaseActivity {

	private MyGallery gallery;
	private GalleryAdapter adapter;
	private LinearLayout pre;

	private LinearLayout after;
	private LinearLayout use;
	private LinearLayout del;
	/**
	 * Root folder for the app's pictures on external storage; both "ppdownload" and "ppmypicpath"
	 * live under it.
	 */
	private String ppPicDir;
	/**
	 * Prefixed onto each relative path from the server, and stripped again with replace() when the
	 * relative path is sent on.
	 */
	String preUrl = "http://img2.gallery.example/attachment/weibo/";

	private int picPostion;
	private ArrayList<PicHallCatDetailModel> picUrlLibrarys = new ArrayList<PicHallCatDetailModel>();
	private boolean finishOver;
	private String keyword ;
    private String tid ;
    private int page;
	/**
	 * List size on entry; onBackPressed compares it with the current size to tell whether more
	 * pages were loaded.
	 */
	private int paramSize;
	private AsyncPicHalllLoader mPicHallAsyncLoader;
	/**
	 * Token for the next page; an empty string or null means no further page exists.
	 */
	private String nextpage = "";
	private ImageView shareToWx;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		// 检查sd卡是否可用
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
		
		initIntent(savedInstanceState);
		adapter = new GalleryAdapter(picUrlLibrarys, this, "ppdownload");
		gallery.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		initButtonAction();
		gallery.setSelection(picPostion,false);
		initCurrentStaus(picPostion);
		// Taken after initIntent, so it records how many pictures the caller passed in.
		this.paramSize = picUrlLibrarys.size();
		gallery.setOnFilpActionInterface(new MyGallery.OnFilpActionInterface() {
			@Override
			public void onFilpAction(boolean isRight) {
				getData( isRight);
			}
		});
	}

	private void getData( boolean isRight) {
		int index = gallery.getSelectedItemPosition();
		// Only a rightward flip on the last item loads more: with 10 pictures that means index 9.
		if((index+1) == picUrlLibrarys.size() && isRight){
			if (nextpage != null && !nextpage.equals("")) {
				beginRequestData();
			} else {
				Toast.makeText(GalleryNetWorkActivity.this, "已经到最后一张！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	private void beginRequestData() {
		WaitDialog.showDialog(this, "正在加载...", true);
		mPicHallAsyncLoader = new AsyncPicHalllLoader(keyword, tid, page,
				new AsyncPicHalllLoader.OnLoadCompleteListener() {
					public void onloadComplete(String picBackStr) {
						WaitDialog.hideDialog(GalleryNetWorkActivity.this);
						try {
							List<PicHallCatDetailModel> subList = parserJsonData(picBackStr);
							for (PicHallCatDetailModel pm : subList) {
								// Server paths are relative, so the prefix is added before the
								// models join the list the adapter shows.
								pm.setUrl(preUrl+pm.getUrl());
								picUrlLibrarys.add(pm);
							}
							adapter.notifyDataSetChanged();
							// page advances only after a parse that gave pictures. On an exception
							// or an error reply it stays, so the same page is requested on the
							// next try.
							if (!subList.isEmpty())
								GalleryNetWorkActivity.this.page++;
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NetworkException e) {
							e.printStackTrace();
						}

					}

				});
		mPicHallAsyncLoader.execute();
	}

	protected List<PicHallCatDetailModel> parserJsonData(String picBackStr)
			throws JSONException, NetworkException {
		List<PicHallCatDetailModel> subPicList = new ArrayList<PicHallCatDetailModel>();
		// An empty or null reply yields an empty list and leaves nextpage untouched.
		if (picBackStr == null || picBackStr.equals("")) {
			return subPicList;
		}

		JSONObject json = new JSONObject(picBackStr);
		// 先判断是否有错误
		boolean error = false;
		// A missing "error" key counts as success; a value other than "0" or "false" is an error,
		// which returns an empty list and keeps the old nextpage.
		if (json.has("error")) {
			String errorStr = json.getString("error");
			if (errorStr.equals("0") || errorStr.equals("false")) {
				error = false;
			} else {
				error = true;
			}
		}
		if (!error) {
			// 解析正确数据
			if (json.has("data")) {
				JSONArray jarry = json.getJSONArray("data");
				for (int i = 0; i < jarry.length(); i++) {
					PicHallCatDetailModel pm = new PicHallCatDetailModel();
					JSONObject nodeObj = jarry.getJSONObject(i);
					pm.setId(nodeObj.getString("pid"));
					pm.setUrl(nodeObj.getString("path"));
					subPicList.add(pm);
				}
			}
			// Cleared first, so a reply without a usable "pages" object ends paging.
			nextpage ="";
			if (json.has("pages")) {
				// When "pages" holds an empty array in place of an object, getJSONObject would
				// throw, so the text is checked for "[]" first.
				if (!json.getString("pages").contains("[]")) {
					JSONObject pages = json.getJSONObject("pages");
					if (pages != null)
						nextpage = pages.getString("nextpage");
				}
			}
		}

		return subPicList;

	}

	@Override
	public void onBackPressed() {
		// If pages were added, the whole list and paging state go back as RESULT_CANCELED extras;
		// otherwise the default back handling runs with no result data.
		if (paramSize != picUrlLibrarys.size()) {
			// 从新获取数据
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("url_around", picUrlLibrarys);
			intent.putExtra("page", page);
			intent.putExtra("keyword", keyword);
			intent.putExtra("tid", tid);
			intent.putExtra("nextpage", nextpage);
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("url_around", picUrlLibrarys);
		outState.putBoolean("sendFromActivity", finishOver);
		outState.putInt("around_index", gallery.getSelectedItemPosition());
		outState.putString("keyword", keyword);
		outState.putString("tid", tid);
		outState.putInt("page", page);
		outState.putString("nextpage", nextpage);
	}

	private void initIntent(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			picUrlLibrarys = savedInstanceState
					.getParcelableArrayList("url_around");
			finishOver = savedInstanceState.getBoolean("sendFromActivity");
			picPostion = savedInstanceState.getInt("around_index", 0);
			keyword = savedInstanceState.getString("keyword");
			tid = savedInstanceState.getString("tid");
			page = savedInstanceState.getInt("page", 0);
			nextpage = savedInstanceState.getString("nextpage");
		} else {
			Intent intent = getIntent();
			picUrlLibrarys = intent.getParcelableArrayListExtra("url_around");
			finishOver = intent.getBooleanExtra("sendFromActivity", false);
			picPostion = intent.getIntExtra("around_index", 0);
			keyword = intent.getStringExtra("keyword");
			tid = intent.getStringExtra("tid");
			page = intent.getIntExtra("page", 0);
			nextpage = intent.getStringExtra("nextpage");
		}
		// URLs get the prefix only on a fresh start. A restored bundle already holds prefixed
		// URLs, so prefixing them again would double the prefix.
		if (picUrlLibrarys == null) {
			picUrlLibrarys = new ArrayList<PicHallCatDetailModel>();
		}else if (savedInstanceState == null)
			for(PicHallCatDetailModel pm : picUrlLibrarys){
				pm.setUrl(preUrl+pm.getUrl());
			}
	}

	private void initCurrentStaus(int position) {
		if (picUrlLibrarys == null) {
			picUrlLibrarys = new ArrayList<PicHallCatDetailModel>();
			return;
		}
		// Past the last index the "after" button is disabled with its plain background; otherwise
		// it is enabled with the pressed one.
		if (position > picUrlLibrarys.size() - 1) {
			after.setEnabled(false);
			after.setBackgroundResource(R.drawable.btn_afterdate);
		} else {
			after.setEnabled(true);
			after.setBackgroundResource(R.drawable.btn_afterdate_press);
		}
	}

	private void initButtonAction() {
		pre = (LinearLayout) this.findViewById(R.id.pre);
		after = (LinearLayout) this.findViewById(R.id.after);
		use = (LinearLayout) this.findViewById(R.id.use);
		del = (LinearLayout) this.findViewById(R.id.del);
		shareToWx =(ImageView) findViewById(R.id.share_to_wx);
		TextView delText = (TextView)this.findViewById(R.id.deltext);
		delText.setText("添加到本地图片库");
		pre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int index = gallery.getSelectedItemPosition();
				if (index <= 0) {
					Toast.makeText(GalleryNetWorkActivity.this, "已经到第一张！",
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
			public void onClick(View v) {
				int index = gallery.getSelectedItemPosition();
				// At the last picture this asks for the next page instead of moving; getData shows
				// the last-picture toast when no page is left.
				if (index >= picUrlLibrarys.size() - 1) {
					getData(true);
				} else {
					gallery.setSelection((index + 1), true);
					after.setEnabled(true);
					after.setBackgroundResource(R.drawable.btn_afterdate_press);
					pre.setBackgroundResource(R.drawable.btn_predate_press);
				}
			}
		});

		use.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int index = gallery.getSelectedItemPosition();
				String servicePicPath = picUrlLibrarys.get(index).getUrl();
				// The local copy is expected at ppdownload/<name>, with the name taken from the
				// URL by getPicName.
				String dirPath = ppPicDir + "/" + "ppdownload";
				dirPath = dirPath + "/" + getPicName(servicePicPath);

				if (finishOver) {
					Intent data = new Intent();
					data.putExtra("picturl", dirPath);
					// The caller receives both the local file path and the server-relative path
					// with preUrl removed.
					data.putExtra("servicepicturl", servicePicPath.replace(preUrl, ""));
					setResult(Activity.RESULT_OK, data);
					finish();
				} else {
					Intent data = new Intent(GalleryNetWorkActivity.this,
							PPMessageSendNowActivity.class);
					data.putExtra("pic", dirPath);
					data.putExtra("servicepic", servicePicPath.replace(preUrl, ""));
					startActivity(data);
				}
			}
		});

		del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 获取可用空间
				if(FileUtil.getAvailableStore(GalleryNetWorkActivity.this, "ppmypicpath")){
					Toast.makeText(GalleryNetWorkActivity.this,
							"没有内存卡或容量不足", Toast.LENGTH_SHORT).show();
				}else{
					int index = gallery.getSelectedItemPosition();
					String fromPath = ppPicDir + "/" + "ppdownload";
					fromPath = fromPath + "/"
					+ getPicName(picUrlLibrarys.get(index).getUrl());
					File file = new File(fromPath);
					// A missing or zero-length download means the picture has not finished
					// downloading, so nothing is copied.
					if(file==null || !file.exists() || file.length()<=0 ){
						Toast.makeText(GalleryNetWorkActivity.this, "请等待图片下载完成",
								Toast.LENGTH_SHORT).show();
						return;
					}
					String toPath = ppPicDir + "/" + "ppmypicpath";
					toPath = toPath
							+ "/"
							+ getPicName(picUrlLibrarys.get(index).getUrl());
					File tofile = new File(toPath);
					// An existing file of the same name in ppmypicpath counts as already added,
					// and no copy is made.
					if(tofile!=null && tofile.exists()){
						Toast.makeText(GalleryNetWorkActivity.this, "该图片已被添加！",
								Toast.LENGTH_SHORT).show();
					}else{
						ImageUtil.copyFile(fromPath, toPath);
						Toast.makeText(GalleryNetWorkActivity.this,
								"已添加到本地图片库", Toast.LENGTH_SHORT).show();
					}

				}
			}
		});
		
		shareToWx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Context context = GalleryNetWorkActivity.this;
				MMAlert.showAlert(context, null, new String[]{context.getResources().getString(R.string.send_to_wx),context.getResources().getString(R.string.send_to_friends)}
				, null, new MMAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						int index = gallery.getSelectedItemPosition();
						PicHallCatDetailModel mPicHallCatDetailModel = (PicHallCatDetailModel)adapter.getItem(index);
	                    // Button 0 and 1 follow the order of the two strings passed to showAlert;
	                    // both calls get the full prefixed URL.
	                    if (whichButton == 0) {
	                    	Weixin.sendImgToWx(mPicHallCatDetailModel.getUrl());
	                    } else if (whichButton == 1) {
	                    	Weixin.shareImgToFriends(mPicHallCatDetailModel.getUrl());
	                    }
					}
				});
			}
		});

	}

	private String getPicName(String picUrl) {
		String result = "123.jpg";
		String[] retList = picUrl.split("\\/");
		int index = retList.length - 1;
		if (index > 0) {
			result = retList[index];
		}
		return result;
	}

}
