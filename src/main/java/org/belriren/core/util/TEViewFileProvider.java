/*
 * Serves the files in the folder FileUtils.myGetCacheDir picks, through a ContentProvider keyed by
 * the Uri's last path segment. openFile opens that file read-only whatever mode is asked for,
 * getType derives a MIME type from the extension, and query reports just the display name and size
 * that a receiving app reads. insert, update and delete change nothing.
 */
package org.belriren.core.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

/** Serves the files of the app folder read-only, by name: content://org.android.TEView.provider/<name>. */
public class TEViewFileProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	private File getFile(Uri uri) {
		// Only the last segment counts, so any deeper path resolves to a name directly inside the
		// app folder.
		return new File(FileUtils.myGetCacheDir(getContext()), uri.getLastPathSegment());
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	// Unknown extensions give application/<extension>, e.g. application/tef; ABC is text.
	@Override
	public String getType(Uri uri) {
		String name = uri.getLastPathSegment();
		// Lower-cased so the lookup ignores case; with no dot, lastIndexOf gives -1 and the whole
		// name is taken as the extension.
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		if (type != null)
			return type;
		return extension.equals("abc") ? "text/vnd.abc" : "application/" + extension;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		File file = getFile(uri);
		MatrixCursor cursor = new MatrixCursor(
				new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
		// File.length is 0 for a missing file, so such a row still appears, with size 0.
		cursor.addRow(new Object[] { file.getName(), file.length() });
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
