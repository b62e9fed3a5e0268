/*
 * Owned by the application: starts the Gotye init service on construction and hands out the SDK
 * singleton, the live room and the logged-in user.
 */
package com.jalsanor.app.config;

import android.content.Context;
import android.content.Intent;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeRoom;
import com.gotye.api.GotyeUser;
import com.jalsanor.app.service.GotyeService;

/**
 * Gotye 相关：初始化、直播间、当前登录用户
 */
public class GotyeUtil {
	public long roomId = 10001;// 直播间ID
	public boolean isRelease = false;// 发布版本才开启友盟统计
	private GotyeUser gotyeUser;

	public GotyeUtil(Context context) {
		// 由 GotyeService 初始化SDK并注册监听
		Intent intent = new Intent(context, GotyeService.class);
		intent.setAction(GotyeService.ACTION_INIT);
		context.startService(intent);
	}

	public GotyeAPI getGotyeAPI() {
		return GotyeAPI.getInstance();
	}

	public GotyeRoom getGotyeRoom() {
		// Builds a fresh room object for roomId on every call.
		return new GotyeRoom(roomId);
	}

	public GotyeUser getGotyeUser() {
		// Null until setGotyeUser is called.
		return gotyeUser;
	}

	public void setGotyeUser(GotyeUser gotyeUser) {
		this.gotyeUser = gotyeUser;
	}
}
