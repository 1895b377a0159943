/*
 * Downloads the file named in the start intent into an apk folder under the download path and
 * shows its progress in a notification. When the file's extension is apk, it then starts the
 * package installer. currentUrl is the only state: onStartCommand ignores a new request for the
 * URL already downloading. The nested DownloadCallback clears currentUrl when the download
 * finishes or fails, so the same URL can be fetched again.
 */
package com.welnotia.print.push;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.util.Logger;
import com.welnotia.print.util.NotificationHelper;
import com.welnotia.print.util.StorageUtil;

import java.io.File;
import java.util.List;

public class DownloadFileService extends Service {

	/**
	 * Receives the downloaded File; extensionName decides whether the finished file is installed.
	 */
	public class DownloadCallback extends JsonResponseHandler {

		private final String fileType = "apk";

		public String extensionName;

		public DownloadCallback(String extensionName) {
			this.extensionName = extensionName;
		}

		@Override
		public void onFailed(int statusCode, Throwable error, Object dataError) {
			handleFailure(statusCode, error, (File) dataError);
		}

		@Override
		public void onSuccess(int statusCode, Object data) {
			handleSuccess(statusCode, (File) data);
		}

		@Override
		public void onProgress(long currentSize, long totalSize) {
			Logger.e("onProgress", currentSize + "---" + totalSize);
			// Progress is a whole percentage of totalSize; for example, 2,500 of 10,000 bytes
			// gives 25.
			NotificationHelper.updateProgressNotification(100,
					(int) (currentSize * 100 / totalSize));
		}

		public void handleSuccess(int statusCode, File file) {
			Logger.e("onSuccess", "onSuccess");
			NotificationHelper.updateProgressNotification(100, 100);
			// Clearing the URL lets a later start of the same URL begin a new download.
			currentUrl = null;
			if (fileType.equals(extensionName)) {
				installApk(file);
			}
		}

		public void handleFailure(int statusCode, Throwable error, File file) {
			Logger.e("onFailed", "onFailed");
			NotificationHelper.updateProgressNotification(100, -1);
			// A failure also clears currentUrl, so a retry with the same URL is accepted.
			currentUrl = null;
		}

	}

	private String currentUrl;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart of the sticky service after its process was killed brings no intent.
		if (intent == null)
			return START_STICKY;
		String url = intent.getStringExtra("download_url");
		String extensionName = intent
				.getStringExtra("extension_name");
		// NotificationHelper is initialised before startDownload posts its first progress update.
		NotificationHelper.init(this);
		if (!TextUtils.isEmpty(currentUrl) && currentUrl.equals(url))
			return START_STICKY;
		currentUrl = url;
		startDownload(url, extensionName);
		return START_STICKY;
	}

	private void startDownload(String url, String extensionName) {
		// Without an extension extra, the text after the URL's last dot is used; for ".../app.apk"
		// that gives "apk".
		if (TextUtils.isEmpty(extensionName) && url.contains("."))
			extensionName = url.substring(url.lastIndexOf(".") + 1,
					url.length());
		DownloadCallback downloadCallback = new DownloadCallback(extensionName);
		File apkDir = new File(StorageUtil.getDownloadPath() + "/apk");
		if (!apkDir.exists()) {
			apkDir.mkdirs();
		}
		// Every .apk already in the folder is deleted before each download starts.
		deleteOldApks(apkDir);
		Logger.e("exName", extensionName);
		// Tells the callback to save into apkDir, to rename rather than overwrite an existing
		// file, and to deliver a File instead of JSON.
		downloadCallback.setFile(apkDir);
		downloadCallback.setRenameIfExists(true);
		downloadCallback.setType(JsonResponseHandler.ResponseType.FILE);
		NotificationHelper.updateProgressNotification(100, 0);
		HttpClient.getInstance().download(this, url, downloadCallback);
	}

	private void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri apkUri;
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			apkUri = FileProvider.getUriForFile(this, getPackageName()
					+ ".fileprovider", file);
		} else {
			apkUri = Uri.parse("file://" + file.toString());
		}
		intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		List<ResolveInfo> resInfoList = getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// Grants read and write access to the URI to every activity that can handle the install
		// intent.
		for (ResolveInfo resolveInfo : resInfoList) {
			grantUriPermission(
					resolveInfo.activityInfo.packageName,
					apkUri,
					Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		startActivity(intent);
	}

	public void deleteOldApks(File file) {
		for (File f : file.listFiles()) {
			if (f.getName().endsWith(".apk")) {
				f.delete();
			}
		}
	}
}
