/*
 * Wraps the UMeng MobclickAgent analytics calls (session resume and pause, events, page start and
 * end, process kill) so that each is forwarded only when isEnable returns true.
 */
package com.jalsanor.app.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.jalsanor.app.BaseApplication;

public class UMengStatisticsUtil {
	/**
	 * The isRelease flag is read from the application's Gotye helper on every call, so a change
	 * takes effect on the next forwarded call.
	 */
	private static boolean isEnable(){
		return BaseApplication.getInstance().getGotyeUtil().isRelease;
	}
	public static void onResume(Context context) {
		if (isEnable()) {
			MobclickAgent.onResume(context);
		}
	}

	public static void onPause(Context context) {
		if(isEnable()){
			MobclickAgent.onPause(context);
		}
	}

	/**
	 * 监控某个事件的发生
	 */
	public static void onEvent(Context context, String str) {
		if(isEnable()){
			MobclickAgent.onEvent(context, str);
		}
	}

	/**
	 * @param pageTitle页面名称
	 */
	public static void onPageStart(String pageTitle) {
		if(isEnable()){
			MobclickAgent.onPageStart(pageTitle);
		}
	}

	/**
	 * @param pageTitle页面名称
	 */
	public static void onPageEnd(String pageTitle) {
		if(isEnable()){
			MobclickAgent.onPageEnd(pageTitle);
		}
	}
	/**
	 * 杀掉进程前调用
	 * @param context
	 */
	public static void onKillProcess(Context context){
		if(isEnable()){
			MobclickAgent.onKillProcess(context);
		}
	}
}
