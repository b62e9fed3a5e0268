// Stand-in for ShareSDK (sharing to WeChat): keeps the context and hands out the platforms by name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	private static Context sContext;

	/**
	 * Only keeps the context, while ShareSDK's initSDK also loads its platform settings.
	 */
	public static void initSDK(Context context) {
		sContext = context.getApplicationContext();
	}

	public static Platform getPlatform(String name) {
		if (Wechat.NAME.equals(name)) {
			return new Wechat(sContext);
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments(sContext);
		}
		return null;
	}
}
