/*
 * One image of the live room's slides; only the selection flag can change after creation.
 */
package com.jalsanor.app.model;

/**
 * 直播间图片（幻灯片） 实体
 */
public class LiveImage {
	private int ID;// 图片ID
	private String ImagePath;// 图片地址
	private boolean isSelected;// 本地标记：是否为当前选中的图片

	public int getID() {
		return ID;
	}

	public String getImagePath() {
		return ImagePath;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
