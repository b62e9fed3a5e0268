/*
 * Holds intent extra key names; here, the key for a local album folder name.
 */
package com.jalsanor.app.live.photo.common;

public class ExtraKey {
	
	/** 本地相册文件夹的名字 */
	public static final String LOCAL_FOLDER_NAME = "local_folder_name";

}
