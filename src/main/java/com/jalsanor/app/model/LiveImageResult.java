/*
 * Response wrapper for a list of LiveImage in Data, initialised to an empty list so getData is
 * non-null unless setData is given null.
 */
package com.jalsanor.app.model;

import java.util.ArrayList;

/**
 * 直播中图文直播 实体
 *
 */
public class LiveImageResult extends MainResult {
	private ArrayList<LiveImage> Data = new ArrayList<LiveImage>();

	public ArrayList<LiveImage> getData() {
		return Data;
	}

	public void setData(ArrayList<LiveImage> data) {
		Data = data;
	}
}
