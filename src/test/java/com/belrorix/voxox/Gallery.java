package com.belrorix.voxox;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Host stand-in for the device's media store (Robolectric has none): scanning a file adds it, rows answer _id and
 * _data by their URI (videos also as a list, newest first).
 */
public class Gallery extends ContentProvider {

	private static final List<String> files = new ArrayList<>();

	/** Installs the stand-in, empty, in this test's application. */
	public static void install() {
		files.clear();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	/** The file of a row. */
	public static File file(Uri uri) {
		return new File(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
	}

	/** Adds a file as an image or video row; returns its URI. */
	public static Uri add(File file) {
		files.add(file.getAbsolutePath());
		return ContentUris.withAppendedId(file.getName().endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
				: MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if (MediaStore.SCAN_FILE_CALL.equals(method)) {
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
		}
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA });
		String last = uri.getLastPathSegment();
		for (int i = files.size(); i > 0; i--) {
			if (last.equals(String.valueOf(i)) || (last.equals("media") && files.get(i - 1).endsWith(".mp4"))) {
				cursor.addRow(new Object[] { i, files.get(i - 1) });
			}
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
