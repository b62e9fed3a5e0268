/*
 * Response wrapper whose Data is a single string.
 */
package com.jalsanor.app.model;

public class DataResult  extends MainResult {
	private String Data;

	public String getData() {
		return Data;
	}

	public void setData(String data) {
		Data = data;
	}
}
