// Stand-in for ShareSDK (sharing to WeChat): share() hands title, text and link to Android as a
// send intent (a chooser titled with the platform), as the WeChat app would receive them.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;

	private final Context context;
	private final String label;

	protected Platform(Context context, String label) {
		this.context = context;
		this.label = label;
	}

	/**
	 * shareType is never read, so every share is plain text followed by the link; in ShareSDK,
	 * SHARE_WEBPAGE sends WeChat a web page card.
	 */
	public void share(ShareParams sp) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, sp.title);
		send.putExtra(Intent.EXTRA_TITLE, sp.title);
		send.putExtra(Intent.EXTRA_TEXT, sp.text + "\n" + sp.url);
		Intent chooser = Intent.createChooser(send, label);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	public static class ShareParams {
		int shareType;
		String title;
		String text;
		String url;
		Bitmap imageData; // 发送的文字意图不带图片

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}
	}
}
