/*
 * Integer status codes for API replies: 200 is success and 500 an API error. The 301 to 307 values
 * name failure kinds such as a bad token, bad parameters, not logged in, and empty or wrong
 * content. The 401 to 404 values cover a missing user, a wrong password, an authentication error
 * and a record not found.
 */
package com.jalsanor.app.model;

/**
 * 状态码
 *
 */
public class WlxStatusCode {

	public static final int CodeSuccess = 200;// 成功
    public static final int ApiError = 500;
	public static final int CodeFailed = 301;// 失败
	public static final int CodeTokenError = 302;// 身份令牌信息有误
    public static final int CodeParameterError = 303;//参数有误
    public static final int CodeUnLogin = 304;//未登录状态
    public static final int CodeValueNull = 305;//返回内容为空
    public static final int CodeValueError = 306;//返回内容有误
    public static final int CodeSignError = 307;//现在没有在课程中，不能打开第三方摄像头

    public static final int CodeNoUser = 401;//用户不存在
    public static final int CodePasswordError = 402;//账号密码错误
    public static final int CodeAutError = 403;//认证错误
    public static final int NoInfoError = 404;//没有该信息或者没有查找到该信息
}
