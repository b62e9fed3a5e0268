// Stand-in for the WeChat SDK (sign-in only): a request handed to the WeChat app.
package com.tencent.mm.sdk.modelbase;

/**
 * Unlike the real SDK's BaseReq, this has no getType or checkArgs, so a request is never validated
 * before it is sent.
 */
public abstract class BaseReq {
	public String transaction;
}
