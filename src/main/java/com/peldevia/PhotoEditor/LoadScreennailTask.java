/*
 * Runs as an AsyncTask: doInBackground reads the whole stream into memory, decodes it once for its
 * size, picks a sample size, decodes again and rotates. onPostExecute then passes the bitmap to
 * the callback on the UI thread. Buffering the bytes lets both decodes and the Exif read use them
 * without reopening the Uri.
 */
package com.peldevia.PhotoEditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import com.peldevia.editor.Exif;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a content:// or file:// photo down to about screen size (a "screennail") and turns it
 * upright by its Exif orientation. The callback gets null when the photo cannot be read.
 */
public class LoadScreennailTask extends AsyncTask<Uri, Void, Bitmap> {
	private static final String TAG = "LoadScreennailTask";

	public interface Callback {
		void onComplete(Bitmap result);
	}

	private final Context context;
	private final Callback callback;

	public LoadScreennailTask(Context context, Callback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected Bitmap doInBackground(Uri... params) {
		try {
			// Only the first Uri is used.
			byte[] data = read(context.getContentResolver().openInputStream(params[0]));

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// This pass only fills outWidth and outHeight. For bytes that are not an image they
			// stay -1, the loop never runs, and the second decode returns null.
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			// 2 的幂次缩小，直到长边不超过屏幕长边的两倍。例如 4000 px 的照片在 1920 px 的屏幕上取 2
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int target = Math.max(dm.widthPixels, dm.heightPixels);
			int size = Math.max(options.outWidth, options.outHeight);
			int sample = 1;
			// A photo smaller than the screen is never enlarged. For example, 1000 px on a 1920 px
			// screen gives 500 < 1920, so the sample stays 1.
			while (size / (sample * 2) >= target) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

			// Read from the original bytes, since a decoded bitmap carries no Exif data.
			int degree = Exif.getOrientation(data);
			if (bitmap == null || degree == 0) {
				return bitmap;
			}
			Matrix m = new Matrix();
			m.setRotate(degree);
			// With filtering on, and a turn of 90 or 270 degrees swaps width and height.
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + params[0], e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		callback.onComplete(result);
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// The stream is closed even when reading fails.
			in.close();
		}
	}
}
