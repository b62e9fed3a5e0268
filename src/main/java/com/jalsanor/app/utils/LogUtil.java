/*
 * Thin wrappers over android.util.Log that use one app-wide tag unless a tag is given.
 */
package com.jalsanor.app.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {
	private static final String TAG = "JalsaNor";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
