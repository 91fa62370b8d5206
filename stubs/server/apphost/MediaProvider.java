// Stand-in for the device's media provider (authority "media"), which Robolectric lacks. Scanning a
// file (MediaStore.scanFile: Android does so when an app of an old target hands a file:// address to
// the camera) gives the picture a content address; that address opens the file, as the camera
// writing the picture does, and a query of it gives its _ID and DATA (the file's path), as the
// album's answer is read. A picture inserted (the photo editor's copy) gets a file and an address.
package apphost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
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

public final class MediaProvider extends ContentProvider {

	/** The files known to the provider; a picture's id is its index + 1. */
	private final List<String> files = new ArrayList<>();

	static MediaProvider install() {
		return Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** The content address of a picture file, as the album hands it back. */
	public synchronized Uri add(File file) {
		String path = file.getAbsolutePath();
		if (!files.contains(path))
			files.add(path);
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.indexOf(path) + 1);
	}

	private synchronized File file(Uri uri) throws FileNotFoundException {
		int i = (int) ContentUris.parseId(uri) - 1;
		if (i < 0 || i >= files.size())
			throw new FileNotFoundException(uri.toString());
		return new File(files.get(i));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if ("scan_file".equals(method))
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
		return out;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor c = new MatrixCursor(projection);
		try {
			File f = file(uri);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				row[i] = projection[i].equals(MediaStore.MediaColumns.DATA) ? f.getPath() : ContentUris.parseId(uri);
			c.addRow(row);
		} catch (FileNotFoundException e) {
			// no such picture: no row
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	/**
	 * A new picture (the photo editor's saved copy): its file is the DATA given, or where the media
	 * store puts it, RELATIVE_PATH/DISPLAY_NAME on external storage; it is written through the address.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String path = values.getAsString(MediaStore.MediaColumns.DATA);
		if (path != null)
			return add(new File(path));
		String dir = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
		File file = new File(new File(Environment.getExternalStorageDirectory(), dir == null ? "Pictures" : dir),
				values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
		file.getParentFile().mkdirs();
		return add(file);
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
