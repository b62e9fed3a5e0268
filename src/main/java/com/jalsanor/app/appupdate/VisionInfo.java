/*
 * Target of the version JSON; field names must match the response keys.
 */
package com.jalsanor.app.appupdate;

/**
 * 服务端的版本信息
 */
public class VisionInfo {
	public String AndroidVer;// 最新版本号，格式 x.y.z
	public String AndroidUpdate;// "0" 可选更新，其他为强制更新
	public String AndroidUrl;// 安装包下载地址
}
