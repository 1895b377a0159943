/*
 * Turns a picked Uri into a file path in stages. Document Uris from the external storage,
 * downloads and media providers are mapped by their document id, and other Uris by their scheme.
 * If no path comes out, or the path names no existing file, a content Uri is copied into the cache
 * through StorageUtil and the copy's path is used. null is returned when every stage fails.
 */
package com.welnotia.print.process;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.welnotia.print.util.StorageUtil;

/**
 * Local file paths for picked Uris.
 */
public class UriUtils {

	/**
	 * The path behind a picked Uri, documents-provider Uris included. Content that has no readable
	 * path is copied into the cache and the copy's path is returned.
	 */
	public static String getPath(Context context, Uri uri) {
		String path = null;
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// Ids look like "primary:DCIM/a.jpg"; the limit of 2 keeps any later colons in the
				// path, and only the primary volume is mapped.
				String[] split = docId.split(":", 2);
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					path = Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// A "raw:" id carries the path itself after its four-character prefix; an
				// all-digit id is looked up as a public download row.
				if (docId.startsWith("raw:")) {
					path = docId.substring(4);
				} else if (docId.matches("\\d+")) {
					path = queryData(context, ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				String[] split = docId.split(":", 2);
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				if (contentUri != null && split.length > 1) {
					// The part after the colon is the row _id in that media table.
					path = queryData(context, contentUri, "_id=?", new String[] { split[1] });
				}
			}
		} else {
			path = getLegacyPath(context, uri);
		}
		// This also covers reported paths that no longer exist; a file Uri is never copied, since
		// only content Uris reach the copy.
		if ((path == null || !StorageUtil.fileExists(path)) && "content".equalsIgnoreCase(uri.getScheme())) {
			path = StorageUtil.copyUriToCache(context, uri);
		}
		return path;
	}

	/**
	 * The path of a file Uri, or the data column of a content Uri.
	 */
	public static String getLegacyPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return queryData(context, uri, null, null);
		}
		return null;
	}

	static String queryData(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
					selection, args, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
