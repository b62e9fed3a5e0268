/*
 * Reports the package name of the app whose activity tops the foreground task, asking the activity
 * manager for just one running task.
 */
package com.jalsanor.app.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppUtil {
	/**
	 * 前台任务栈顶应用的包名，取不到时为空串
	 */
	public static String getTopAppPackage(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// An empty string, not null, comes back when no task or top activity is seen, so callers
		// can compare it directly.
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return "";
		}
		return tasks.get(0).topActivity.getPackageName();
	}
}
