/*
 * Exposes one private file, img_colorsplash.jpg in the app's files directory, through a content
 * URI: onCreate creates it empty if it is absent, openFile returns a read-write descriptor to that
 * file whatever path the URI names, and getType answers from the URI's ending. Query, insert,
 * update and delete do nothing and return null or 0.
 */
package com.melneria.photo.background.text.editor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class InternalStorageContentProvider extends ContentProvider {
	public static final Uri baseUri = Uri.parse("content://eu.janmuller.android.simplecropimage.example/");

	@Override
	public boolean onCreate() {
		try {
			File mediaStorage = new File(this.getContext().getFilesDir(),
					"img_colorsplash.jpg");
			if (!mediaStorage.exists()) {
				mediaStorage.createNewFile();
				this.getContext().getContentResolver()
						.notifyChange(baseUri, null);
			}
			return (mediaStorage != null);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	private final static HashMap<String, String> mimeTypes = new HashMap<String, String>();
	static {
		mimeTypes.put(".jpg", "image/jpeg");
		mimeTypes.put(".jpeg", "image/jpeg");
	}

	@Override
	public String getType(Uri uri) {
		String uriStr = uri.toString();
		// Matches on the end of the whole URI string, so a URI ending in .jpeg gives image/jpeg;
		// any other ending, including upper-case .JPG, yields null.
		for (String ext : mimeTypes.keySet())
			if (uriStr.endsWith(ext))
				return mimeTypes.get(ext);

		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		File mediaStorage = new File(this.getContext().getFilesDir(),
				"img_colorsplash.jpg");
		// The file can be removed after onCreate, so its existence is checked again here; the
		// exception carries the requested URI path, not the file's path.
		if (!mediaStorage.exists()) {
			throw new FileNotFoundException(uri.getPath());
		}
		return ParcelFileDescriptor.open(mediaStorage,
				ParcelFileDescriptor.MODE_READ_WRITE);
	}

}
