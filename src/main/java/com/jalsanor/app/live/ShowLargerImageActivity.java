/*
 * Shows one image full screen in a zoomable PhotoView and can save the last loaded bitmap as a PNG
 * on external storage. showMap chooses a source: a local file uri if its file exists, then a url,
 * then a default resource. Loading goes through the app's image loader, and its listener keeps the
 * finished bitmap in bitmapSave. The save button reads bitmapSave through saveHandler, and
 * onDestroy recycles it. initEvents uses the views that initViews assigns, so initViews must run
 * first.
 */
package com.jalsanor.app.live;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jalsanor.app.BaseActivity;
import com.jalsanor.app.R;
import com.jalsanor.app.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowLargerImageActivity extends BaseActivity {
	private final static String TAG = "ShowLargerImageActivity";
	private PhotoView image;
	private DisplayImageOptions options;
	/**
	 * Placeholder resource, replaced in initViews by the "default_image" intent extra when one is
	 * given.
	 */
	private int default_res = R.mipmap.icon;
	private String url;
	private Uri uri;
	private ImageView saveImg;
	private Bitmap bitmapSave;
	private String saveImgDir;
	private String saveImgFile;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		addView(R.layout.activity_show_larger_image);
	}

	@Override
	protected void initViews() {
		image = (PhotoView) this.findViewById(R.id.larger_image);
		saveImg = (ImageView) this.findViewById(R.id.saveImg);
		default_res = getIntent().getIntExtra("default_image",
				R.mipmap.icon);
	}

	@Override
	protected void initEvents() {
		// saveImgDir stays null when storage is not mounted, and saveImgToPhone treats that null
		// as "cannot save".
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			saveImgDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/wlx/image/";
		} else {
			ToastUtil.showShortMessage("sdcard暂不可用，暂无法保存图片");
		}

		options = getmBaseApplication().getDisplayImageOptions(
				R.mipmap.icon);
		saveImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveImgToPhone();
			}
		});

		showMap(getIntent());
	}

	@Override
	protected void init() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the pixel memory of the last loaded bitmap; the check skips a bitmap that is null
		// or already recycled.
		if (bitmapSave != null && !bitmapSave.isRecycled()) {
			bitmapSave.recycle();
			bitmapSave = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused activity reloads from the new intent's extras, overwriting url and uri and
		// dropping the image loaded before.
		if (intent != null) {
			showMap(intent);
		}
	}

	private void showMap(Intent intent) {
		url = intent.getStringExtra("url");
		uri = intent.getParcelableExtra("uri");
		bitmapSave = null;// 新图片载入完成前不能保存旧图
		// The uri wins only when its path names an existing file; otherwise the url is tried even
		// if a uri was passed.
		if (uri != null && new File(uri.getPath()).exists()) {
			getmBaseApplication().getImageLoader()
					.displayImage(uri.toString(), image, options,
							new imageLoaderListener());
		} else if (!TextUtils.isEmpty(url)) {
			getmBaseApplication().getImageLoader()
					.displayImage(url, image, options,
							new imageLoaderListener());
		} else {
			image.setImageResource(default_res);
		}

		// 单击图片或控件时关闭页面
		image.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				 Log.d(TAG,"onPhotoTap,view:"+view+",x:"+x+",y:"+y);
				acManager.finishActivity();
			}
		});
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				acManager.finishActivity();
			}
		});
	}

	private class imageLoaderListener implements ImageLoadingListener {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String url, View view, Bitmap bitmap) {
			// Only a completed load sets bitmapSave; after a failed or cancelled load it stays
			// null from showMap, and saving shows the "cannot save" toast.
			bitmapSave = bitmap;
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

	}

	/**
	 * Created while the activity is constructed, so it is bound to the main looper; the PNG encode
	 * and file write run on the UI thread on its next turn.
	 */
	private final Handler saveHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// The name is "wlxliveimg" plus the current millisecond count, so each save
				// usually gets a new file.
				saveImgFile = "wlxliveimg" + System.currentTimeMillis() + ".png";
				if (bitmapSave != null) {
					File f = new File(saveImgDir, saveImgFile);
					if (!new File(saveImgDir).exists()) {
						new File(saveImgDir).mkdirs();
					}
					// A file with the same name, from a repeat save in the same millisecond, is
					// replaced.
					if (f.exists()) {
						f.delete();
					}
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(f);
						// Quality 100 is ignored for PNG, which is lossless.
						bitmapSave.compress(Bitmap.CompressFormat.PNG, 100,
								out);
						out.flush();
						out.close();
						ToastUtil.showLongMessage("图片已保存至" + f.getParent()
								+ "文件夹");
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showLongMessage("保存图片失败");
					} finally {
						// 出错时也关闭文件（已关闭的再关无妨）
						try {
							if (out != null) {
								out.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					ToastUtil.showLongMessage("暂无法保存图片");
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	private void saveImgToPhone() {
		if (TextUtils.isEmpty(saveImgDir)) {
			ToastUtil.showLongMessage("sdcard暂不可用，暂无法保存图片");
		} else {
			// Message code 1 matches the only case the handler acts on.
			saveHandler.sendEmptyMessage(1);
		}

	}
}
