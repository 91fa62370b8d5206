/*
 * Manages a local picture library kept as files in the ppmypicpath folder under ppDirPath on
 * external storage, shown as a grid of 80 by 80 thumbnails. refreshUI rebuilds mPicHallCatModels
 * from the folder listing on every onResume, so pictures copied in by save2MyPic appear when the
 * activity resumes after onActivityResult. The add button offers the camera or an image picker,
 * and both results are copied into the folder by save2MyPic. A long press turns on delete mode
 * through the shared del flag, which the adapter reads to show a delete icon on each cell;
 * touching the scroll view or pressing back turns it off. Tapping a cell opens
 * GalleryLocalActivity with the list and the tapped index.
 */
package com.galvatix.pp.activities.picLibraryGroup;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.PicHallCatDetailModel;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.BaseActivity;
import com.galvatix.pp.config.CacheOperate;
import com.galvatix.pp.utils.FileUtil;
import com.galvatix.pp.utils.ImageUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

public class PicCategoryDetailLocalActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * Request codes for camera capture and for the image picker. Code 202 is used for the gallery
	 * in onItemClick.
	 */
	private static final int camera = 102;
	private static final int photo = 101;

	@InjectView(R.id.btn_menu)
	private Button mBackButton;
	@InjectView(R.id.btn_function)
	private Button btn_function;

	@InjectView(R.id.add_more_btn)
	private Button add_more_btn;

	@InjectView(R.id.pic_hall_cat_gridview)
	private GridView gridview;

	@InjectView(R.id.title_name)
	private TextView titleName;
	@InjectView(R.id.root)
	private ScrollView root;

	private PicGridViewAdapter mPicAdapter;

	private ArrayList<PicHallCatDetailModel> mPicHallCatModels = new ArrayList<PicHallCatDetailModel>();

	/**
	 * The "pp" folder on external storage; the library itself is its ppmypicpath subfolder.
	 */
	private String ppDirPath;
	/**
	 * Delete mode, true while the per-cell delete icons are shown. It is reset in onResume, on a
	 * touch of the scroll view and on back.
	 */
	private boolean del = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_hall_detail);

		ppDirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + "pp";
		// When FileUtil.getAvailableStore returns true for the library folder, the activity shows
		// a toast and finishes without setting up any view. The same check guards thumbnail
		// loading and saving.
		if (FileUtil.getAvailableStore(this, "ppmypicpath")) {
			Toast.makeText(this, "没有内存卡或容量不足", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			titleName.setText("我的图片库");

			mBackButton.setVisibility(View.VISIBLE);
			btn_function.setVisibility(View.VISIBLE);
			btn_function.setText("添加");

			mBackButton
					.setBackgroundResource(R.drawable.selector_button_back);
			mBackButton.setPadding(8, 0, 0, 0);
			mBackButton.setTextColor(getResources().getColor(R.color.white));

			mBackButton.setOnClickListener(this);
			btn_function.setOnClickListener(this);
			add_more_btn.setVisibility(View.GONE);

			// 初始化适配器
			mPicAdapter = new PicGridViewAdapter();
			gridview.setAdapter(mPicAdapter);
			mPicAdapter.notifyDataSetChanged();
			gridview.setOnItemClickListener(this);
			gridview.setOnItemLongClickListener(this);

			// In delete mode, the first touch on the scroll view leaves delete mode, rebuilds the
			// list and consumes the touch so it does not reach a cell.
			root.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (del) {
						del = false;
						refreshUI();
						return true;
					}
					return false;
				}
			});
		}
	}

	@Override
	public void onResume() {
		// Delete mode is cleared and the list rebuilt on each resume, so the grid matches the
		// folder contents at that moment.
		del = false;
		refreshUI();
		super.onResume();
	}

	class PicGridViewAdapter extends BaseAdapter {
		class ViewHolder {
			ImageView image;
			ImageView del;
		}

		private LayoutInflater inflater;// 动态布局映射
		/**
		 * Thumbnails keyed by file path. Soft references can be cleared by the garbage collector,
		 * so getView checks the referenced bitmap for null before using it.
		 */
		private final Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

		public PicGridViewAdapter() {
			inflater = LayoutInflater.from(PicCategoryDetailLocalActivity.this);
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
				convertView = inflater.inflate(
						R.layout.list_pic_grid_view_item, null);

				// 初始化控件
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.imgdetail);
				viewHolder.del = (ImageView) convertView.findViewById(R.id.del);

				convertView.setTag(viewHolder);
			} else {
				// 取得ViewHolder对象
				viewHolder = (ViewHolder) convertView.getTag();
			}

			PicHallCatDetailModel item = mPicHallCatModels.get(position);
			final String url = item.getUrl();

			// A cache hit needs both the key and a bitmap that has not been collected. Otherwise
			// the file is decoded again and re-cached.
			if (cache.containsKey(url) && cache.get(url).get() != null)
				viewHolder.image.setImageBitmap(cache.get(url).get());
			else
				setImageStoreFromSD(url, viewHolder.image);

			// Icon visibility follows del at bind time, so changing del needs notifyDataSetChanged
			// to rebind visible cells, as onItemLongClick and onBackPressed do.
			if (del)
				viewHolder.del.setVisibility(View.VISIBLE);
			else
				viewHolder.del.setVisibility(View.GONE);

			// The listener is set on every bind, so a recycled view deletes the item it currently
			// shows.
			viewHolder.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delImageStoreFromSD(url, position);
				}
			});

			return convertView;
		}

		/**
		 * @description 从sd取图片
		 * @param filePath
		 * @param view
		 */
		private void setImageStoreFromSD(String filePath, ImageView view) {
			if (FileUtil.getAvailableStore(PicCategoryDetailLocalActivity.this,
					"ppmypicpath")) {
				Toast.makeText(PicCategoryDetailLocalActivity.this,
						"没有内存卡或容量不足", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// Decodes through ImageUtil.resizeBitmap with 100 and scales the result to 80 by
				// 80, caching only the scaled bitmap. A null decode clears the image so a recycled
				// cell does not keep an old picture.
				Bitmap bitmap = ImageUtil.resizeBitmap(filePath, 100);
				if (bitmap != null) {
					bitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
					view.setImageBitmap(bitmap);
					cache.put(filePath, new SoftReference<Bitmap>(bitmap));
				} else {
					view.setImageBitmap(null);
				}
			}

		}

		/**
		 * Asks for confirmation first. On confirm, the model is removed from the list and the file
		 * is deleted from disk, so it also stays gone after the next refreshUI.
		 */
		private void delImageStoreFromSD(final String filePath, final int position) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					PicCategoryDetailLocalActivity.this);
			String showMessage;
			showMessage = "您确定要删除该图片!";
			builder.setIcon(R.drawable.ic_dialog_alert);
			builder.setTitle("删除");
			builder.setMessage(showMessage);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// position is the one captured when this cell was last bound.
							mPicHallCatModels.remove(position);
							notifyDataSetChanged();

							File file = new File(filePath);
							if (file.exists())
								file.delete();
						}
					});

			builder.setNegativeButton(PicCategoryDetailLocalActivity.this
					.getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	/**
	 * Lists the file names in the folder and stores each as a full path in the model url, the form
	 * the adapter decodes from. File.list gives no ordering guarantee. A missing folder, or a path
	 * that is not a directory, shows a toast and finishes.
	 */
	private void refreshUI() {
		mPicHallCatModels.clear();
		String dirPath = ppDirPath + "/" + "ppmypicpath";
		File file = new File(dirPath);
		if (file.exists() && file.isDirectory()) {
			String[] tempList = file.list();
			for (int i = 0; i < tempList.length; i++) {
				PicHallCatDetailModel model = new PicHallCatDetailModel();
				model.setUrl(dirPath + File.separator + tempList[i]);
				mPicHallCatModels.add(model);
			}
			mPicAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, "图片库异常,", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			finish();
			break;

		case R.id.btn_function:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("请选择图片来源！");
			builder.setNegativeButton("相机",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							if (!Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								Toast.makeText(
										PicCategoryDetailLocalActivity.this,
										"SD卡不存在", Toast.LENGTH_LONG).show();
							} else {
								// The capture target is created first and its path is stored
								// through CacheOperate under temppath. The camera branch of
								// onActivityResult reads it back from there and clears it.
								String temppath = FileUtil.createFile(
										PicCategoryDetailLocalActivity.this,
										"pp_weibo_camera_tmp", "jpg");

								CacheOperate
										.getCacheOperate(
												PicCategoryDetailLocalActivity.this)
										.set("temppath", temppath);

								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(temppath)));
								startActivityForResult(intent, camera);
							}
						}
					});
			// The picker asks for any image type through ACTION_GET_CONTENT and reports back under
			// the photo request code.
			builder.setPositiveButton("本地相册",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intent, photo);
						}
					});
			builder.create().show();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(PicCategoryDetailLocalActivity.this,
				GalleryLocalActivity.class);
		intent.putExtra("sendFromActivity",
				getIntent().getBooleanExtra("sendFromActivity", false));
		intent.putParcelableArrayListExtra("url_around", mPicHallCatModels);
		intent.putExtra("around_index", position);
		startActivityForResult(intent, 202);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Only the first long press switches mode and vibrates for 50 ms. Later presses just
		// return true, which consumes the event so no item click follows.
		if (!del) {
			del = true;
			mPicAdapter.notifyDataSetChanged();
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back first leaves delete mode, and only a second press closes the activity.
		if (del) {
			del = false;
			mPicAdapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case photo:
				if (data != null) {
					String tempPath = "";
					Uri uri = data.getData();
					ContentResolver mResolver = this.getContentResolver();
					// Resolves the picked content URI to a file path through the MediaStore DATA
					// column of the first row.
					String[] projection = { MediaStore.Images.Media._ID,
							MediaStore.Images.Media.DATA };
					Cursor c = mResolver.query(uri, projection, null, null,
							null);
					if (c != null && c.getCount() > 0) {
						c.moveToFirst();
						tempPath = c
								.getString(c
										.getColumnIndex(MediaStore.Images.Media.DATA));

						save2MyPic(tempPath);
					} else {
						String uriStr = uri.toString();
						if (uriStr != null) {
							if (uriStr.startsWith("file://"))
								tempPath = uriStr.replace("file://", "");

							save2MyPic(tempPath);
						}
					}
					if (c != null)
						c.close();
				}
				break;
			case camera:
				CacheOperate co = CacheOperate
						.getCacheOperate(PicCategoryDetailLocalActivity.this);
				String cameraPath = co.getString("temppath");

				// Cleared right after reading, so the stored path serves one result only.
				co.set("temppath", "");// clear

				File imageFile = new File(cameraPath);
				// A capture that produced no file, or an empty one, is discarded. Otherwise the
				// photo is copied into the library.
				if (!imageFile.exists() || imageFile.length() <= 0)
					imageFile.delete();
				else
					save2MyPic(cameraPath);
				break;
			// On an OK result from the gallery, its data is passed to this activity's caller and
			// the screen closes.
			case 202:
				setResult(RESULT_OK, data);
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * @description 保存图片到本地图片库
	 * @param fromFile
	 */
	private void save2MyPic(String fromFile) {
		if (FileUtil.getAvailableStore(PicCategoryDetailLocalActivity.this,
				"ppmypicpath")) {
			Toast.makeText(PicCategoryDetailLocalActivity.this, "没有内存卡或容量不足",
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// The target name is the last path segment. For example, "/sdcard/DCIM/a.jpg" splits
			// into "", "sdcard", "DCIM", "a.jpg", giving a.jpg. A path with no slash has lastIndex
			// 0 and keeps the default 123.jpg.
			String toFile = "123.jpg";
			String[] arr2 = fromFile.split("\\/");
			int lastIndex = arr2.length - 1;
			if (lastIndex > 0)
				toFile = arr2[lastIndex];

			String dirPath = ppDirPath + "/" + "ppmypicpath";
			toFile = dirPath + "/" + toFile;

			File file = new File(toFile);
			// A file of the same name already in the library is never overwritten; the user only
			// gets a toast. Different pictures that share a file name are rejected the same way.
			if (file.exists())
				Toast.makeText(this, "该图片已被添加！", Toast.LENGTH_SHORT).show();
			else {
				// Copies through ImageUtil.copyAndZip with 800 and shows a toast only when it
				// reports failure. The grid itself is refreshed by refreshUI on the next onResume.
				boolean iscopy = ImageUtil.copyAndZip(fromFile, toFile, 800);
				if (!iscopy)
					Toast.makeText(this, "文件拷贝失败！！！", Toast.LENGTH_LONG).show();
			}
		}
	}
}
