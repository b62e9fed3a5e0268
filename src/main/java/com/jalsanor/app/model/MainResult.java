/*
 * Shared response base; subclasses add their own data fields.
 */
package com.jalsanor.app.model;

/**
 * 接口返回结果的公共部分：Res 状态码（见 WlxStatusCode），Msg 提示信息
 */
public class MainResult {
	private int Res;
	private String Msg;

	public int getRes() {
		return Res;
	}

	public void setRes(int res) {
		Res = res;
	}

	public String getMsg() {
		return Msg;
	}
}
