/*
 * Read-only nickname and avatar address of a user.
 */
package com.jalsanor.app.model;

/**
 * 用户昵称和头像 实体
 */
public class UserInfo {
	private String NickName;// 用户昵称
	private String HeadImgUrl;// 用户头像

	public String getNickName() {
		return NickName;
	}

	public String getHeadImgUrl() {
		return HeadImgUrl;
	}
}
