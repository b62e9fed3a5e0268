/*
 * Read-only holder; fields keep snake_case names so they match the response keys.
 */
package com.jalsanor.app.model;

/**
 * 微信 oauth2/access_token 的返回结果（字段名同微信接口）
 */
public class WxAccessToken {
	private String access_token;
	private String openid;
	private String unionid;

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenid() {
		return openid;
	}

	public String getUnionid() {
		return unionid;
	}
}
