/*
 * Response wrapper carrying a single CFind object in Data.
 */
package com.jalsanor.app.model;

/**
 * 发现
 *
 */
public class FindResult extends MainResult {
	private CFind Data;

	public CFind getData() {
		return Data;
	}

	public void setData(CFind data) {
		Data = data;
	}
}
