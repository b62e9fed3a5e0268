/*
 * Hands an APK download to the system DownloadManager, which runs it in its own service and shows
 * progress and completion in notifications.
 */
package com.jalsanor.app.appupdate;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * 新版本安装包下载
 */
public class ApkDownLoadUtils {

	/**
	 * 交给系统下载管理器下载到公共下载目录，通知栏显示进度
	 */
	public static void downloadApk(Context context, String url, String fileName) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		request.setMimeType("application/vnd.android.package-archive");
		request.setTitle(fileName);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// The download id returned by enqueue is not kept, so the download cannot be tracked or
		// cancelled from here.
		downloadManager.enqueue(request);
	}
}
