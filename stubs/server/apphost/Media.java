// The device's media store (authority "media") on Robolectric, which has none: it scans a file into a
// content address (MediaStore.scanFile, which Android calls when an old app hands the camera a file
// address) and answers the DATA column (the file's path) for such an address, as apps that pick or
// share pictures read it; a picture inserted (a saved copy) gets a file and an address, and is
// written and read through it.
package apphost;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

public final class Media extends ContentProvider {

	private static final List<String> files = new ArrayList<>();

	static void install() {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/** The content address of a picture file, as the media store gives it. */
	public static synchronized Uri add(String path) {
		int n = files.indexOf(path);
		if (n < 0) {
			files.add(path);
			n = files.size() - 1;
		}
		return Uri.parse("content://media/external/images/media/" + (n + 1));
	}

	/** The file behind a content address of the media store, or null. */
	public static synchronized String path(Uri uri) {
		try {
			return files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
		} catch (RuntimeException e) {
			return null;
		}
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if ("scan_file".equals(method))
			out.putParcelable(android.content.Intent.EXTRA_STREAM, add(arg));
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String path = path(uri);
		if (path == null)
			return null;
		String[] columns = projection != null ? projection
				: new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		Object[] row = new Object[columns.length];
		for (int i = 0; i < columns.length; i++)
			row[i] = MediaStore.Images.Media.DATA.equals(columns[i]) ? path : uri.getLastPathSegment();
		MatrixCursor cursor = new MatrixCursor(columns);
		cursor.addRow(row);
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	/**
	 * A new picture (the photo editor's saved copy): its file is the DATA given, or where the media
	 * store puts it, RELATIVE_PATH/DISPLAY_NAME on external storage; written through the address.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String path = values.getAsString(MediaStore.MediaColumns.DATA);
		if (path == null) {
			String dir = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
			File file = new File(new File(Environment.getExternalStorageDirectory(), dir == null ? "Pictures" : dir),
					values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
			file.getParentFile().mkdirs();
			path = file.getAbsolutePath();
		}
		return add(path);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String path = path(uri);
		if (path == null)
			throw new FileNotFoundException(uri.toString());
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
