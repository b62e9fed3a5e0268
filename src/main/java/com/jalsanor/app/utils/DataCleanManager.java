/*
 * Empties the app's internal cache, external cache and files directories by deleting every entry
 * inside them while keeping the directories. All three public methods funnel into one private
 * loop, which hands each child to FileHelper.RecursionDeleteFile.
 */
package com.jalsanor.app.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除本应用的缓存和文件（保留目录本身）
 */
public class DataCleanManager {
	/** 清除/data/data/包名/cache */
	public static void cleanInternalCache(Context context) {
		deleteFilesIn(context.getCacheDir());
	}

	/** 清除外部存储上的/Android/data/包名/cache */
	public static void cleanExternalCache(Context context) {
		// The external cache is only touched while external storage is mounted.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteFilesIn(context.getExternalCacheDir());
		}
	}

	/** 清除/data/data/包名/files */
	public static void cleanFiles(Context context) {
		deleteFilesIn(context.getFilesDir());
	}

	private static void deleteFilesIn(File dir) {
		// A null directory or a failed listing yields null, and then nothing is deleted.
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				FileHelper.RecursionDeleteFile(file);
			}
		}
	}
}
