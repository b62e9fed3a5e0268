/*
 * Sends an image chat message in two phases. doInBackground checks that the file exists and, when
 * the image's longer side exceeds 1024 pixels, decodes a subsampled copy and writes it as a JPEG
 * into the app's cache path. onPostExecute then runs on the main thread, builds the Gotye image
 * message for the target from the resulting path and reports success or failure through the
 * callback. A failed shrink falls back to the original path, so only a missing file stops the
 * send.
 */
package com.jalsanor.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeMessage;
import com.jalsanor.app.BaseApplication;
import com.jalsanor.app.Interface.SendMessageCallBack;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 发送图片消息：后台把长边超过1024像素的大图按比例缩小另存，再向target发送图片消息。
 * execute(path)
 */
public class SendImageMessageTask extends AsyncTask<String, Void, String> {
	private static final int MAX_SIDE = 1024;
	private GotyeAPI api;
	private SendMessageCallBack callBack;
	private GotyeChatTarget target;

	public SendImageMessageTask(GotyeAPI api, SendMessageCallBack callBack, GotyeChatTarget target) {
		this.api = api;
		this.callBack = callBack;
		this.target = target;
	}

	@Override
	protected String doInBackground(String... params) {
		String path = params[0];
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode reads the image size without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		if (side <= MAX_SIDE) {
			return path;
		}
		opts.inJustDecodeBounds = false;
		// The sample size is the ceiling of side/1024: a 3000-pixel side gives (3000+1023)/1024 =
		// 3. The decoder may round this down to a power of two.
		opts.inSampleSize = (side + MAX_SIDE - 1) / MAX_SIDE;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return path;
		}
		// A timestamped name keeps separate sends from overwriting each other's file.
		File out = new File(BaseApplication.getInstance().getCachePath(), "send_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
			return out.getAbsolutePath();
		} catch (Exception e) {
			return path;
		} finally {
			// The bitmap is recycled whether or not writing succeeded; from here on only the file
			// path is used.
			bitmap.recycle();
		}
	}

	@Override
	protected void onPostExecute(String path) {
		if (path == null) {
			callBack.onSendMessageError("图片不存在");
			return;
		}
		GotyeMessage message = GotyeMessage.createImageMessage(api.getLoginUser(), target, path);
		int code = api.sendMessage(message);
		if (code != 0) {
			callBack.onSendMessageError("发送图片失败,code=" + code);
		} else {
			callBack.onSendMessage(message);
		}
	}
}
