/*
 * Summary of one local image folder, filled in by LocalImageHelper.loadFolders and shown in the
 * folder list and picker footer.
 */
package com.jalsanor.app.model;

/**
 * 本地图片文件夹 实体
 */
public class FigureImageFloder {
	private String dir;// 文件夹路径
	private String name;// 文件夹名称
	/**
	 * Set to the folder's newest image, as the scan is sorted newest first.
	 */
	private String firstImagePath;// 第一张图片的路径
	private int count;// 图片数量

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
