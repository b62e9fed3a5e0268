/*
 * Holds app-wide constants for the database and the storage directories used for saved images,
 * Gotye data and caches.
 */
package com.jalsanor.app.config;

import android.content.Context;
import android.os.Environment;

/**
 * 全局常量：数据库和缓存目录
 */
public class CGlobal {
	// 与 DbUtils.DaoConfig 的默认库名相同，DbHelper 的配置和这里读写的是同一个库
	public static final String DATABASE_NAME = "xUtils.db";
	public static final int DATABASE_Version = 1;

	/**
	 * Read once when the class loads; every path below ends with a slash so file names can be
	 * appended directly.
	 */
	private static final String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String SAVEIMAGE_URL = SDCARD + "/wlx/image/";// 直播间保存的图片
	public static final String GOTYEDATA_URL = SDCARD + "/gotye/data/";// Gotye 数据
	public static final String GOTYECACHE_URL = SDCARD + "/gotye/cache/";// Gotye 缓存

	public static String getImageLoaderDir(Context context) {
		return context.getCacheDir().getAbsolutePath() + "/imageloader/";
	}

	public static String getIconcacheDir(Context context) {
		return context.getCacheDir().getAbsolutePath() + "/icon/";
	}
}
