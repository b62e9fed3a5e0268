package com.jalsanor.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeMedia;
import com.gotye.api.GotyeUser;
import com.jalsanor.app.R;

import java.io.File;

/**
 * Gotye用户头像的内存缓存：头像已下载到本地时解码显示并缓存；
 * 未下载时先显示默认头像并请求下载，下载完成(onDownloadMedia)后界面刷新时再显示。
 */
public class ImageCache {
	private static ImageCache instance;
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public void setIcon(ImageView imageView, GotyeUser user) {
		GotyeMedia icon = user == null ? null : user.getIcon();
		if (icon == null) {
			imageView.setImageResource(R.mipmap.icon);
			return;
		}
		String path = icon.getPath();
		Bitmap bitmap = TextUtils.isEmpty(path) ? null : cache.get(path);
		if (bitmap == null && !TextUtils.isEmpty(path) && new File(path).exists()) {
			bitmap = BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				cache.put(path, bitmap);
			}
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.mipmap.icon);
			if (!TextUtils.isEmpty(icon.getUrl())) {
				GotyeAPI.getInstance().downloadMedia(icon);
			}
		}
	}
}
