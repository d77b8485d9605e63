package com.zenratro.expert;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's media store, as a test registers it with Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY):
 * the pictures (_id, _data) and videos (_id, _data, duration, _size) the album screens ask for, and the media scanner, which the
 * platform asks to turn the file uri a camera intent names into a content uri (target SDK 22).
 */
public class DeviceMedia extends ContentProvider {
	final List<Object[]> images = new ArrayList<Object[]>(), videos = new ArrayList<Object[]>();
	/** The uri the scanner answers for a file; null: the file's own uri. */
	Uri scanned = Uri.parse("content://media/external/images/media/1");

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, scanned == null ? Uri.fromFile(new File(arg)) : scanned);
		return out;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(projection);
		List<String> columns = Arrays.asList(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.Video.Media.DURATION, MediaStore.MediaColumns.SIZE);
		for (Object[] row : uri.getPath().startsWith("/external/images/media") ? images : uri.getPath().startsWith("/external/video/media") ? videos : new ArrayList<Object[]>()) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				values[i] = row[columns.indexOf(projection[i])];
			}
			c.addRow(values);
		}
		return c;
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
