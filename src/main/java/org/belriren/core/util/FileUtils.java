package org.belriren.core.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/** The one folder where the app keeps its files. */
	public static File myGetCacheDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		return (dir != null) ? dir : context.getFilesDir();
	}

	/** Copies what the Uri points to into the app folder; returns its path, or null on failure. */
	public static String importData(Context context, Uri uri) {
		String name = null;
		if ("content".equals(uri.getScheme())) {
			try (Cursor cursor = context.getContentResolver().query(uri,
					new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null)) {
				if (cursor != null && cursor.moveToFirst())
					name = cursor.getString(0);
			} catch (Exception e) {
			}
		}
		if (name == null)
			name = uri.getLastPathSegment();
		if (name == null)
			return null;
		File target = new File(myGetCacheDir(context), new File(name).getName());
		// Written beside the target first: the Uri may point at the target itself.
		File temp = new File(target.getPath() + ".tmp");
		try (InputStream in = context.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(temp)) {
			copyStream(in, out);
		} catch (Exception e) {
			temp.delete();
			return null;
		}
		return temp.renameTo(target) ? target.getAbsolutePath() : null;
	}

	public static void copy(File source, File destination) throws IOException {
		try (InputStream in = new FileInputStream(source);
				OutputStream out = new FileOutputStream(destination)) {
			copyStream(in, out);
		}
	}

	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) > 0)
			out.write(buffer, 0, count);
	}

	/** Openable files of any type, for the system picker. */
	public static Intent createGetContentIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return intent;
	}

	public static String getFileNameFromPath(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Percent-encodes a file name for a URI path. */
	public static String escapeURIPathParam(String name) {
		return Uri.encode(name);
	}
}
