/*
 * Carries the nickname and head image URL of a WeChat user through two read-only getters.
 */
package com.jalsanor.app.model;

/**
 * 微信 sns/userinfo 的返回结果（字段名同微信接口）
 */
public class WxUserInfo {
	private String nickname;
	private String headimgurl;

	public String getNickname() {
		return nickname;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}
}
