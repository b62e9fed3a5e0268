/*
 * Download response: the inherited Res and Msg plus the saved file's path.
 */
package com.jalsanor.app.http;

import com.jalsanor.app.model.MainResult;

/**
 * 文件下载结果：Data 为保存的文件路径
 */
public class DownLoadFileResult extends MainResult {
	private String Data;

	public String getData() {
		return Data;
	}

	public void setData(String data) {
		Data = data;
	}
}
