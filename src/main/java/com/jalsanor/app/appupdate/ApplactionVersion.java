/*
 * Fetches the latest version description from the server with a blocking OkHttp call and maps its
 * JSON onto VisionInfo with Gson.
 */
package com.jalsanor.app.appupdate;

import android.util.Log;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * 获取服务端的版本信息
 */
public class ApplactionVersion {
	private static final String VERSION_URL = "http://api.example/GetAppVersion";

	/**
	 * 同步请求（在调用者的线程中执行），失败时返回null
	 */
	public static VisionInfo getVersionInfo() {
		try {
			// execute blocks, so callers must be off the main thread; network, parse and other
			// errors all end as null.
			Response response = new OkHttpClient().newCall(new Request.Builder().url(VERSION_URL).build()).execute();
			try {
				if (response.code() == 200) {
					return new Gson().fromJson(response.body().string(), VisionInfo.class);
				}
			} finally {
				response.body().close();// 非200的回复也释放连接
			}
		} catch (Exception e) {
			Log.e("Exception", "" + e.getMessage());
		}
		return null;
	}
}
