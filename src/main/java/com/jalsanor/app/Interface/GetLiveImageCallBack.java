/*
 * Callback fired once the live room's image list has loaded.
 */
package com.jalsanor.app.Interface;

/**
 * 获取直播间图片列表成功的回调
 */
public interface GetLiveImageCallBack {
	void onGetSuccess();
}
