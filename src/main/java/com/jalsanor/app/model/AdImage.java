/*
 * Read-only entity for an ad image on the live page; fields are filled from outside, as only
 * getters exist.
 */
package com.jalsanor.app.model;

/**
 * 直播页广告图 实体
 */
public class AdImage {
	private String ImagePath;// 图片地址
	private String ClickUrl;// 点击打开的链接
	private String ShareUrl;// 分享链接
	private String ImageDesc;// 图片描述

	public String getImagePath() {
		return ImagePath;
	}

	public String getClickUrl() {
		return ClickUrl;
	}

	public String getShareUrl() {
		return ShareUrl;
	}

	public String getImageDesc() {
		return ImageDesc;
	}
}
