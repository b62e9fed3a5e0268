/*
 * Shows Gotye user avatars in ImageViews, with a process-wide memory cache of decoded bitmaps
 * keyed by local file path. setIcon first tries the local file through show. If that fails, it
 * shows the default icon, records the view as waiting for that media and asks Gotye to download
 * it. A listener added once, when the singleton is built, walks the waiting views on every
 * download and fills each view whose media URL matches. Views are held weakly, so a discarded view
 * drops out of the wait list.
 */
package com.jalsanor.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeMedia;
import com.gotye.api.GotyeUser;
import com.jalsanor.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Gotye用户头像的内存缓存：头像已下载到本地时解码显示并缓存；
 * 未下载时先显示默认头像并请求下载，下载完成(onDownloadMedia)后显示在还等着它的ImageView上。
 */
public class ImageCache {
	private static ImageCache instance;
	/**
	 * The budget is a sixteenth of the maximum heap, counted in bitmap bytes; with 256 MB of
	 * maximum memory that allows 16 MB of decoded avatars.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final Map<ImageView, GotyeMedia> waiting = new WeakHashMap<ImageView, GotyeMedia>();// 等头像下载的ImageView

	private ImageCache() {
		GotyeAPI.getInstance().addListener(new GotyeDelegate() {
			@Override
			public void onDownloadMedia(int code, GotyeMedia media) {
				// Iterates over a copy because matching views are removed from the map inside the
				// loop.
				for (ImageView view : new ArrayList<ImageView>(waiting.keySet())) {
					// A view stays waiting if the download failed or the file cannot be decoded,
					// so a later download can still fill it.
					if (code == 0 && waiting.get(view).getUrl().equals(media.getUrl()) && show(view, media)) {
						waiting.remove(view);
					}
				}
			}
		});
	}

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public void setIcon(ImageView imageView, GotyeUser user) {
		GotyeMedia icon = user == null ? null : user.getIcon();
		// Any earlier wait for this view is dropped first, so a recycled row never receives the
		// avatar of the user it showed before.
		waiting.remove(imageView);
		if (icon == null) {
			imageView.setImageResource(R.mipmap.icon);
			return;
		}
		if (!show(imageView, icon)) {
			imageView.setImageResource(R.mipmap.icon);
			// Media without a URL cannot be downloaded, so the default icon stays.
			if (!TextUtils.isEmpty(icon.getUrl())) {
				waiting.put(imageView, icon);
				GotyeAPI.getInstance().downloadMedia(icon);
			}
		}
	}

	/** 头像已在本地时解码（并缓存）显示在imageView上 */
	private boolean show(ImageView imageView, GotyeMedia icon) {
		String path = icon.getPath();
		// An empty path skips both the cache and the file, so show returns false.
		Bitmap bitmap = TextUtils.isEmpty(path) ? null : cache.get(path);
		if (bitmap == null && !TextUtils.isEmpty(path) && new File(path).exists()) {
			bitmap = BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				cache.put(path, bitmap);
			}
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		return bitmap != null;
	}
}
