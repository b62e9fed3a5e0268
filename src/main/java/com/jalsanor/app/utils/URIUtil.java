/*
 * Turns a Uri into a file path. File and scheme-less URIs return their path directly; other
 * schemes are looked up through the content resolver for the media DATA column.
 */
package com.jalsanor.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class URIUtil {
	/**
	 * Uri转文件路径：无scheme或file://直接取路径，content://从媒体库查询，查不到为null
	 */
	public static String uriToPath(Context context, Uri uri) {
		String scheme = uri.getScheme();
		if (scheme == null || "file".equals(scheme)) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// A null cursor or an empty result leaves path null; the cursor is closed once read.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
