/*
 * Collects text and file parameters for one request; file parameters are stored apart so the
 * sender can choose a multipart body whenever getFileParams is not null.
 */
package com.jalsanor.app.http;

import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 请求参数：文字参数和文件参数。有文件参数时 HttpUtils 发送 multipart 请求
 */
public class HttpRequestParams {
	private ConcurrentHashMap<String, String> strParams = new ConcurrentHashMap<String, String>();
	private ConcurrentHashMap<String, File> fileParams;// 添加文件前为null

	public void addParameter(String key, String value) {
		// ConcurrentHashMap rejects null keys and values, so a null value throws
		// NullPointerException; a repeated key replaces the earlier value.
		strParams.put(key, value);
	}

	public void addParameter(String key, File file) {
		if (fileParams == null) {
			fileParams = new ConcurrentHashMap<String, File>();
		}
		fileParams.put(key, file);
	}

	public ConcurrentHashMap<String, String> getStrParams() {
		return strParams;
	}

	public ConcurrentHashMap<String, File> getFileParams() {
		return fileParams;
	}

	/**
	 * 拼接为URL编码的 k=v&k=v，用于GET请求
	 */
	public String paramsToBuilder() {
		StringBuilder builder = new StringBuilder();
		// Order follows the hash map, not insertion. Example: key a with value x y encodes to
		// a=x+y.
		for (Map.Entry<String, String> entry : strParams.entrySet()) {
			if (builder.length() > 0) {
				builder.append('&');
			}
			try {
				builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				Log.e("Exception", "" + e.getMessage());
			}
		}
		return builder.toString();
	}

	@Override
	public String toString() {
		return "strParams=" + strParams + (fileParams == null ? "" : ", fileParams=" + fileParams);
	}
}
