/*
 * Common base for the app's screens: each registers with ActivityManager in onCreate and
 * unregisters in onDestroy, takes the GotyeAPI from the application, and gets a shared loading
 * dialog, status-bar tint and photo pickers. Subclasses call addView from onCreate, which sets the
 * layout and then runs initViews, initEvents and init in that order, so views exist before
 * listeners are bound and data loading starts. A Gotye listener passed to initGotyeListener is
 * removed again when the activity is destroyed.
 */
package com.jalsanor.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeDelegate;
import com.jalsanor.app.live.ChatMessageAdapter;
import com.jalsanor.app.utils.UMengStatisticsUtil;

import java.io.File;

/**
 * 所有界面的基类：登记到ActivityManager，持有GotyeAPI，提供加载框、状态栏颜色、选图等公共方法。
 */
public abstract class BaseActivity extends AppCompatActivity {
	public ActivityManager acManager;
	protected GotyeAPI api;
	protected ChatMessageAdapter adapter;
	/** 拍照保存的文件，相机返回后读取 */
	protected File cameraFile;
	private GotyeDelegate gotyeDelegate;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		acManager = ActivityManager.getInstanse();
		acManager.addActivity(this);
		// getmBaseApplication casts getApplication, so the manifest's application class must be
		// BaseApplication.
		api = getmBaseApplication().getGotyeUtil().getGotyeAPI();
	}

	protected abstract void initViews();

	protected abstract void initEvents();

	protected abstract void init();

	/**
	 * 设置布局后依次调用initViews、initEvents、init
	 */
	protected void addView(int layoutId) {
		setContentView(layoutId);
		initViews();
		initEvents();
		init();
	}

	/**
	 * 注册Gotye监听，onDestroy时移除
	 */
	protected void initGotyeListener(GotyeDelegate delegate) {
		// Only one delegate is kept; calling again replaces the one that onDestroy will remove.
		gotyeDelegate = delegate;
		api.addListener(delegate);
	}

	public void showDialog() {
		// The dialog is built on first use and reused afterwards.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("加载中...");
			progressDialog.setCanceledOnTouchOutside(false);
		}
		// Not shown once the activity is finishing, nor when it is already visible.
		if (!isFinishing() && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * showDialog(int)/dismissDialog(int)：id为字符串资源，显示带该文字的加载框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Here id is a string resource id, used both as the dialog id and as its message.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(id));
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * 设置状态栏颜色
	 */
	protected void initTitleStatusBar(int colorRes) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
		}
	}

	public BaseApplication getmBaseApplication() {
		return (BaseApplication) getApplication();
	}

	/**
	 * 当前版本号（versionName，格式x.y.z）
	 */
	public String getVersion() {
		return getmBaseApplication().packageInfo().versionName;
	}

	/**
	 * 微信授权返回code（拒绝或取消时为空），由WXEntryActivity调用，登录界面重写
	 */
	public void wxLoginMethod(String code) {
	}

	/**
	 * 从相册选择图片，requestCode 1
	 */
	protected void selectPicFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 1);
	}

	/**
	 * 拍照，照片存到cameraFile，requestCode 2
	 */
	protected void selectPicFromCamera() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// The file name uses the current time in milliseconds; cameraFile is set before the camera
		// starts so the result handler for request code 2 can read it.
		cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UMengStatisticsUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMengStatisticsUtil.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Listener removal and unregistering happen before super.onDestroy; without them the API
		// and the stack would keep referencing this activity.
		if (gotyeDelegate != null) {
			api.removeListener(gotyeDelegate);
		}
		acManager.removeActivity(this);
		super.onDestroy();
	}
}
