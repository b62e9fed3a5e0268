package com.gotye.api;

import java.io.Serializable;

/** Gotye SDK stand-in (see GotyeAPI): an image, voice or icon file: its url on the chat service, its local path once there, a voice's length in ms. */
public class GotyeMedia implements Serializable {
	String url = "";
	String path;
	int duration;

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	/** 原图路径：本替身不另做缩略图，与getPath相同 */
	public String getPathEx() {
		return path;
	}

	public int getDuration() {
		return duration;
	}
}
