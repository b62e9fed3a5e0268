/*
 * Key names shared by the code that reads and writes login state and WeChat profile data in
 * SharedPreferences.
 */
package com.jalsanor.app.config;

/**
 * SharedPreferences 中使用的键名
 */
public class SharedPreferencesConfig {
	public static final String LoginStatus = "LoginStatus";// 是否已登录，"true" 表示已登录
	public static final String unionid = "unionid";// 微信unionid
	public static final String wxHeadimgUrl = "wxHeadimgUrl";// 微信头像
	public static final String wxNickname = "wxNickname";// 微信昵称
}
