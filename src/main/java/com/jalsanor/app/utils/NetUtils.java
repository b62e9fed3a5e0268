/*
 * Delegates to NetWorkHelper to get a display label for the current network type.
 */
package com.jalsanor.app.utils;

import android.content.Context;

public class NetUtils {
	/**
	 * 网络类型文字，用于界面显示（同NetWorkHelper.getCurrentNetworkType）
	 */
	public static String GetNetworkType(Context context) {
		return NetWorkHelper.getCurrentNetworkType(context);
	}
}
