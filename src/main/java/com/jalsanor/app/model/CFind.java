/*
 * Holds the address that the discover page loads.
 */
package com.jalsanor.app.model;

/**
 * 发现页 实体
 */
public class CFind {
	private String Url;// 发现页加载的网址

	public String getUrl() {
		return Url;
	}
}
