/*
 * Keeps one static root folder, which initStorage chooses as the external files dir or the
 * internal files dir, and creates the download and images subfolders under it on demand.
 * initStorage must run before getRootDir, getDownloadPath or getImagesPath, since all three
 * resolve against that root. The other helpers keep no state. They read and write whole files as
 * UTF-8, build QR code bitmaps with ZXing, and copy content-provider data into the cache. The file
 * helpers share one stream copy loop.
 */
package com.welnotia.print.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders (root, download, images) under its external files dir, and file helpers.
 */
public class StorageUtil {
	/**
	 * Null until initStorage runs, so the path getters depend on that call having happened first.
	 */
	private static File sRootDir;

	/**
	 * Sets up the folders. Given an Activity on a system that needs it for the shared folders
	 * (API 28 and below), it asks for storage permission with requestCode.
	 */
	public static void initStorage(Context context, int requestCode) {
		Context app = context.getApplicationContext();
		File root = app.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable, so the internal
		// files dir is used instead.
		sRootDir = root != null ? root : app.getFilesDir();
		// These two calls are made only so that mkdirs runs and both folders exist from the start.
		getDownloadPath();
		getImagesPath();
		// Only an Activity can show the permission prompt, and the answer arrives in that
		// Activity's onRequestPermissionsResult with requestCode. Above API 28 no request is made.
		if (context instanceof Activity && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions((Activity) context, new String[] {
					Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
					requestCode);
		}
	}

	public static String getRootDir() {
		// mkdirs runs on every call, so a folder removed since init is made again. It simply
		// returns false when the folder already exists.
		sRootDir.mkdirs();
		return sRootDir.getAbsolutePath();
	}

	public static String getDownloadPath() {
		return folder("download");
	}

	public static String getImagesPath() {
		return folder("images");
	}

	private static String folder(String name) {
		File dir = new File(sRootDir, name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static boolean fileExists(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String formatFileSize(Context context, long bytes) {
		return Formatter.formatFileSize(context, bytes);
	}

	/**
	 * The file's text (UTF-8), or "" when it cannot be read.
	 */
	public static String readFile(String path) {
		// A null path or a missing file gives "" without any read, so callers cannot tell an empty
		// file from an absent one.
		if (!fileExists(path)) {
			return "";
		}
		try {
			InputStream in = new FileInputStream(path);
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				copy(in, bytes);
				return new String(bytes.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Replaces the file's text with content (UTF-8), making its folder when missing.
	 */
	public static void writeFile(String content, String path) {
		File file = new File(path);
		// A bare file name has no parent folder to create.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			// FileOutputStream truncates an existing file, so the old text is fully replaced. A
			// write failure is printed and not rethrown.
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A black on white QR code of text, width by height pixels.
	 */
	public static Bitmap createQrCode(String text, int width, int height) throws WriterException {
		// The writer can return a matrix larger than requested when the code needs more modules
		// than the size allows, so the bitmap takes its size from the matrix.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// The pixels are stored row by row. Pixel (x, y) is at y * w + x, so x 3 on row 2
				// of a code 100 wide is index 203.
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Copies the content behind uri into the (external) cache dir under its display name and
	 * returns the copy's path, or null when it cannot be read.
	 */
	public static String copyUriToCache(Context context, Uri uri) {
		String name = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
		} catch (Exception e) {
			// not a queryable provider: the name comes from the path
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The name is taken in this order: the provider's display name, then the last path segment
		// of the URI, then a name built from the current time.
		if (name == null || name.length() == 0) {
			name = uri.getLastPathSegment();
		}
		if (name == null || name.length() == 0) {
			name = "file_" + System.currentTimeMillis();
		}
		// a display name may hold slashes; the external cache keeps the copy out of the app's data
		// dir, whose files MyFileActivity refuses to upload
		File cache = context.getExternalCacheDir();
		// getName keeps only the part after the last slash, so a display name of a/b.pdf is
		// written as b.pdf in the cache folder. An existing file of that name is overwritten.
		File target = new File(cache != null ? cache : context.getCacheDir(), new File(name).getName());
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			// A null stream is treated like a read failure.
			if (in == null) {
				return null;
			}
			try {
				OutputStream out = new FileOutputStream(target);
				try {
					copy(in, out);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			// The streams close in reverse order, output before input, even when the copy throws.
			return target.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Reads until the end of the stream, and writes only the n bytes actually read in each
		// round.
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
