/*
 * Serves the app's bundled assets through content URIs, taking a URI's path without its leading
 * slash as the asset name. onCreate caches the AssetManager that the open and query methods share.
 * Both open methods return the asset's file descriptor or throw FileNotFoundException. query
 * returns a one-row cursor with the name, the size when known, a MIME type and a data column.
 * Every URI is typed as image/jpeg, and the write methods and openFile change nothing.
 */
package com.mivorio.dev214032.app202681;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
	private AssetManager assetManager;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		assetManager = getContext().getAssets();
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		// For a URI whose path is "/images/a.jpg" the asset name becomes "images/a.jpg".
		String assetPath = uri.getPath().substring(1);
		if (assetPath == null) {
			throw new FileNotFoundException("Unable to open file: " + uri);
		}
		else {
			try {
				// openFd works only for assets stored uncompressed; a compressed asset fails with
				// an IOException, which is reported as FileNotFoundException.
				return assetManager.openFd(assetPath);
			}
			catch (IOException e) {
				throw new FileNotFoundException("Unable to open file: " + uri);
			}
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		return null;
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		String assetPath = uri.getPath().substring(1);
		if (assetPath == null) {
			throw new FileNotFoundException("Unable to open file: " + uri);
		}
		else {
			try {
				return assetManager.openFd(assetPath);
			}
			catch (IOException e) {
				throw new FileNotFoundException("Unable to open file: " + uri);
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String assetPath = uri.getPath().substring(1);
		// Stays 0 when the asset cannot be opened, which drops the SIZE column below.
		long length = 0;
		if (assetPath != null) {
			try {
				AssetFileDescriptor assetFd = assetManager.openFd(assetPath);
				if (assetFd != null) {
					length = assetFd.getLength();
					assetFd.close();
				}
			}
			catch (IOException e) {
			}
		}
		// A zero length leaves out SIZE rather than reporting 0. A 2048-byte asset gives the row
		// [name, 2048, "image/jpeg", name], where name is the URI's last path segment.
		String[] columns = (length == 0 ? new String[] { OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA }
											 : new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA });
		MatrixCursor cursor = new MatrixCursor(columns);
		if (length == 0) {
			cursor.addRow(new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() });
		}
		else {
			cursor.addRow(new Object[] { uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment() });
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
