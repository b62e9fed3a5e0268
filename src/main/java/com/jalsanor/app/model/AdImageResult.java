/*
 * Response wrapper holding a list of AdImage in Data, which starts as an empty list rather than
 * null.
 */
package com.jalsanor.app.model;

import java.util.ArrayList;

/**
 * 广告二级页面
 *
 */
public class AdImageResult extends MainResult {
	private ArrayList<AdImage> Data = new ArrayList<AdImage>();

	public ArrayList<AdImage> getData() {
		return Data;
	}
	
	public void setData(ArrayList<AdImage> data) {
		Data = data;
	}
}
