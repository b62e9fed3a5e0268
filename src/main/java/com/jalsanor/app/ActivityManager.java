/*
 * Keeps a process-wide stack of live activities so code can reach the newest one or finish them
 * all; BaseActivity pushes itself in onCreate and removes itself in onDestroy.
 */
package com.jalsanor.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用自己的Activity栈：每个BaseActivity创建时入栈，销毁时出栈。
 */
public class ActivityManager {
	private static ActivityManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * Lazily creates the single instance; synchronized so two threads calling at once cannot each
	 * build one.
	 */
	public static synchronized ActivityManager getInstanse() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 栈顶（最新打开）的Activity，栈空时为null
	 */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/**
	 * 结束并移除栈顶的Activity
	 */
	public void finishActivity() {
		Activity activity = currentActivity();
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * 结束所有的Activity
	 */
	public void finishAllActivity() {
		// Iterates over a copy so the loop stays valid even if removeActivity changes the stack
		// while activities finish; the stack is then emptied in one step.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
	}
}
