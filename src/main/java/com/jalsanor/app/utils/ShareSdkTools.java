/*
 * Shares a fixed web-page card (title, text, link and a bundled drawable image) to WeChat chats or
 * WeChat Moments through the ShareSDK. The constructor initializes the SDK with the given context,
 * so an instance must exist before any share method runs. Each share method builds its parameters,
 * decodes the image again and hands them to the platform looked up by name. shareMyData differs
 * only in taking the title and link from the caller while keeping the fixed text.
 */
package com.jalsanor.app.utils;

import android.content.Context;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalsanor.app.R;

public class ShareSdkTools {
	private Context mContext;

	//分享的内容
	private static final String shareTitle = "云帆直播间APP";
	private static final String shareText = "云帆商学院－分享干货不装B";
	private static final String shareUrl = "http://www.yunfan.example/app/share.html";

	/**
	 * The context is kept because every share call uses its resources to decode the share image
	 * into a bitmap.
	 */
	public ShareSdkTools(Context context) {
		this.mContext=context;
		ShareSDK.initSDK(mContext);
	}
	
	public void setShareWeChat() {
		// This one goes to a WeChat chat, while setShareWeChatCircle and shareMyData both target
		// Moments.
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(shareTitle);
		sp.setText(shareText);
		sp.setUrl(shareUrl);
		// 此处无法直接访问图片资源文件需先用BitmapFactory转为bitmap型
		sp.setImageData(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.w_share));
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.share(sp);
	}

	public void setShareWeChatCircle() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(shareTitle);
		sp.setText(shareText);
		sp.setUrl(shareUrl);
		// 此处无法直接访问图片资源文件需先用BitmapFactory转为bitmap型
		sp.setImageData(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.w_share));
		Platform wechatmoment = ShareSDK.getPlatform(WechatMoments.NAME);
		wechatmoment.share(sp);
	}	
	/**
	 *  以指定标题和链接分享到朋友圈
	 * @param url  分享的链接
	 */
	public void shareMyData(String Caption, String url) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(Caption);
		sp.setText(shareText);
		sp.setUrl(url);
		sp.setImageData(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.w_share));
		Platform wechatmoment = ShareSDK.getPlatform(WechatMoments.NAME);
		wechatmoment.share(sp);
	}	
}
