package com.peldevia.PhotoEditor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.peldevia.editor.Exif;
import com.peldevia.editor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves the edited photo as a new JPEG in Pictures/<edited_photo_bucket_name>/ and registers it
 * in the media store. result[0] is the media store Uri of the copy: the compose screen looks its
 * file path up there (MediaStore.Images.Media.DATA). Since Android 10 the media store picks the
 * file and the JPEG is written through the Uri; before, the file is written and its path
 * registered. The callback gets null when writing fails.
 */
public class SaveCopyTask extends AsyncTask<Void, Void, Uri[]> {
	private static final String TAG = "SaveCopyTask";

	public interface Callback {
		void onComplete(Uri[] result);
	}

	private final Context context;
	private final byte[] jpegData;
	private final String filterName;
	private final Callback callback;
	private Bitmap bitmap;

	/**
	 * @param jpegData written as it is when given; otherwise the bitmap is compressed
	 * @param filterName when given, written into the JPEG with Exif.writeFilter
	 */
	public SaveCopyTask(Context context, byte[] jpegData, String filterName, Callback callback) {
		this.context = context;
		this.jpegData = jpegData;
		this.filterName = filterName;
		this.callback = callback;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	protected Uri[] doInBackground(Void... params) {
		byte[] jpeg = jpegData;
		if (jpeg == null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg = out.toByteArray();
		}
		if (filterName != null) {
			jpeg = Exif.writeFilter(jpeg, filterName);
		}

		long now = System.currentTimeMillis();
		String title = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(new Date(now));
		String bucket = context.getString(R.string.edited_photo_bucket_name);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATE_TAKEN, now);
		ContentResolver resolver = context.getContentResolver();
		OutputStream out = null;
		Uri uri = null;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// 媒体库自己决定文件路径 (DATA)，再通过 Uri 写入
				values.put(MediaStore.Images.Media.RELATIVE_PATH,
						Environment.DIRECTORY_PICTURES + "/" + bucket);
				uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				if (uri == null) {
					throw new IOException("media store insert returned null");
				}
				out = resolver.openOutputStream(uri);
			} else {
				File dir = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES), bucket);
				dir.mkdirs();
				File file = new File(dir, title + ".jpg");
				values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
				out = new FileOutputStream(file);
				uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
			out.write(jpeg);
			return new Uri[] { uri };
		} catch (IOException e) {
			Log.e(TAG, "cannot save the edited photo", e);
			if (uri != null) {
				resolver.delete(uri, null, null);
			}
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Uri[] result) {
		callback.onComplete(result);
	}
}
