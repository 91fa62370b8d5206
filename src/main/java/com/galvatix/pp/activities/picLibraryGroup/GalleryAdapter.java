/*
 * Shows gallery pictures and caches each one as a file under external storage in pp/<dirPath>,
 * named after the last path segment of its URL. getView looks in the cache first; on a miss it
 * shows the progress bar and starts a LoadImageTask, which downloads the file and then loads it
 * through the same cache lookup. The lookup leaves its result in the shared bitmap field, which
 * setBitMap reads next, so lookup and display run one after the other on the main thread.
 */
package com.galvatix.pp.activities.picLibraryGroup;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.bean.PicHallCatDetailModel;
import com.galvatix.pp.R;
import com.galvatix.pp.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
	private ArrayList<PicHallCatDetailModel> picUrlLibrarys;
	private LayoutInflater inflater;
	/**
	 * Replaced by the constructor argument in every case, even when that is null.
	 */
	private String dirPathParam = "ppdownload";
	private String ppPicDir;
	/**
	 * Holds only the latest lookup result; each getImageStoreFromSD call overwrites it.
	 */
	private Bitmap bitmap;

	public GalleryAdapter(
			ArrayList<PicHallCatDetailModel> pictureLibraryurls,
			Context context, String dirPath) {
		this.dirPathParam = dirPath;
		this.picUrlLibrarys = pictureLibraryurls;
		if (picUrlLibrarys == null) {
			picUrlLibrarys = new ArrayList<PicHallCatDetailModel>();
		}
		inflater = LayoutInflater.from(context);
		// Cache root is the external storage root plus "/pp"; the per-gallery folder is added on
		// each access.
		ppPicDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + "pp";
	}

	@Override
	public int getCount() {
		return picUrlLibrarys.size();
	}

	@Override
	public Object getItem(int position) {
		return picUrlLibrarys.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_gallery_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (MyImageView) convertView
					.findViewById(R.id.gallery_bigpic);
			viewHolder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressBar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String picUrl = picUrlLibrarys.get(position).getUrl();
		// An empty URL shows only the progress bar and starts no download.
		if (picUrl == null || picUrl.equals("")) {
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			viewHolder.imageView.setVisibility(View.GONE);
		} else {
			getImageStoreFromSD(picUrl);
			if (bitmap != null) {
				viewHolder.progressBar.setVisibility(View.GONE);
				setBitMap(viewHolder.imageView);
			} else {
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				LoadImageTask task = new LoadImageTask(viewHolder.progressBar,
						viewHolder.imageView, picUrl);
				task.execute();
			}
		}

		return convertView;
	}

	/**
	 * 设置Bitmap
	 */
	private void setBitMap(MyImageView imageView) {
		imageView.setImageBitmap(bitmap);
		imageView.setVisibility(View.VISIBLE);
	}

	class LoadImageTask extends AsyncTask<String, Void, Boolean> {
		private MyImageView imageView;
		private ProgressBar progressBar;
		private String picUrl;

		LoadImageTask(ProgressBar progressBar, MyImageView imageView,
				String picUrl) {
			this.imageView = imageView;
			this.progressBar = progressBar;
			this.picUrl = picUrl;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return DownLoadImageStoreTOSD(picUrl);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On a failed download the progress bar stays visible and no image is shown.
			if (result) {
				getImageStoreFromSD(picUrl);
				if (bitmap != null) {
					progressBar.setVisibility(View.GONE);
					setBitMap(imageView);
				}
			}
		}
	}

	/**
	 * 在内存卡指定目录下查找与图片地址对应的文件，找到则加载为Bitmap
	 * 
	 * @param findFileName
	 *            图片地址
	 */
	private void getImageStoreFromSD(String findFileName) {

		// 如果有内存卡
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 建立路径
			String path = ppPicDir + "/" + dirPathParam;
			File destDir = new File(path);
			if (destDir.exists() && destDir.isDirectory()) {

				// Scans the folder's names rather than opening the file by name.
				String[] listFiles = destDir.list();
				for (String fileName : listFiles) {

					// A cached file matches when its name equals the URL's last path segment. Files of
					// 100 bytes or less count as incomplete and are passed over.
					if (findFileName != null && getPicName(findFileName).equals(fileName)) {
						File fil = new File(path + "/" + fileName);
						if (fil.exists() && fil.length() > 100) {
							bitmap = ImageUtil.zipBitMap(path + "/" + fileName);
							return;
						}
					}
				}
				// No matching file of usable size leaves no bitmap, which sends getView to the
				// download path.
				bitmap = null;
			} else
				bitmap = null;
		} else
			bitmap = null;
	}

	/**
	 * 从网络下载图片保存至内存卡中
	 * 
	 * @param photoAddr
	 *            下载哪个地方的图片
	 */
	private boolean DownLoadImageStoreTOSD(String photoAddr) {
		boolean flag = true;
		String path = ppPicDir + "/" + dirPathParam;

		// Copy buffer of 4 KB.
		final int FILESIZE = 4 * 1024;
		File file = new File(path + "/" + getPicName(photoAddr));
		// A file over 100 bytes counts as already cached; a smaller one is downloaded again over
		// the top.
		if (file.exists()) {
			if (file.length() > 100) {
				return true;
			}
		}
		try {
			// The folder is not created here, so it must already exist or this fails and the
			// method returns false.
			new File(path + "/" + getPicName(photoAddr)).createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		InputStream inStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			URL url = new URL(photoAddr);
			HttpURLConnection httpCon = (HttpURLConnection) url
					.openConnection();
			httpCon.setDoInput(true);
			httpCon.connect();
			inStream = httpCon.getInputStream();
			fileOutputStream = new FileOutputStream(file);
			int count;
			byte[] tempBytes = new byte[FILESIZE];
			do {
				// Copies chunk by chunk until read returns -1, then flushes and closes the file.
				if ((count = inStream.read(tempBytes)) != -1)
					fileOutputStream.write(tempBytes, 0, count);
				else {
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					break;
				}
			} while (true);
		} catch (MalformedURLException ex1) {
			ex1.printStackTrace();
			flag = false;
		} catch (IOException ex2) {
			ex2.printStackTrace();
			flag = false;
		} finally {
			// Runs on every exit; closing a FileOutputStream that is already closed has no effect.
			try {
				if (fileOutputStream != null)
					fileOutputStream.close();
				if (inStream != null)
					inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A failed download deletes the partial file so later lookups do not match it.
			if (!flag) {
				file.delete();
			}
		}
		return flag;
	}

	/**
	 * 获取下载图片名称
	 */
	private String getPicName(String s) {
		// "a/b/c.jpg" gives "c.jpg"; a string with no slash splits into one part and gets the
		// fallback name.
		String[] strs = s.split("\\/");
		int len = strs.length;
		String reRes = "123.jpg";
		if (len - 1 > 0) {
			reRes = strs[len - 1];
		}
		return reRes;
	}

	class ViewHolder {
		MyImageView imageView;
		ProgressBar progressBar;
	}
}
