// Stand-in for the device's media provider (authority "media", android.provider.MediaStore), which
// Robolectric lacks: the pictures that are inserted get a row and a file on external storage (the
// one the insert names with DATA, or RELATIVE_PATH/DISPLAY_NAME as MediaStore picks it), queries
// by the row's Uri give its columns (_ID, DATA, ...), and the file is opened through the Uri.
package apphost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;

public class MediaStoreStandIn extends ContentProvider {

	private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
	private long lastId;

	/** Registers a new, empty media provider in the app's environment. */
	public static MediaStoreStandIn install() {
		return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
			String dir = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
			File file = new File(new File(Environment.getExternalStorageDirectory(), dir == null ? "Pictures" : dir),
					row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
			file.getParentFile().mkdirs();
			row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		}
		row.put(MediaStore.MediaColumns._ID, ++lastId);
		rows.put(lastId, row);
		return ContentUris.withAppendedId(uri, lastId);
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		ContentValues row = rows.get(parseId(uri));
		if (row == null)
			return new MatrixCursor(projection == null ? new String[] { MediaStore.MediaColumns._ID } : projection);
		String[] columns = projection != null ? projection : row.keySet().toArray(new String[0]);
		MatrixCursor cursor = new MatrixCursor(columns);
		Object[] values = new Object[columns.length];
		for (int i = 0; i < columns.length; i++)
			values[i] = row.get(columns[i]);
		cursor.addRow(values);
		return cursor;
	}

	@Override
	public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		ContentValues row = rows.get(parseId(uri));
		if (row == null)
			throw new FileNotFoundException(uri.toString());
		return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.MediaColumns.DATA)),
				ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public synchronized String getType(Uri uri) {
		ContentValues row = rows.get(parseId(uri));
		return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	private static long parseId(Uri uri) {
		try {
			return ContentUris.parseId(uri);
		} catch (RuntimeException e) {
			return -1;
		}
	}
}
