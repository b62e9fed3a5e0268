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

	/** 本地路径；SDK已下载或上传过这个url的媒体时即是它留的那份 */
	public String getPath() {
		return path != null ? path : GotyeAPI.heldPath(url);
	}

	/** 原图路径：本替身不另做缩略图，与getPath相同 */
	public String getPathEx() {
		return getPath();
	}

	public int getDuration() {
		return duration;
	}
}
