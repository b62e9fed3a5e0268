/*
 * Process-wide application object that other code reaches through getInstance(). onCreate opens
 * the shared preferences, creates the GotyeUtil, registers itself as the singleton, starts Fresco
 * and the UMeng push agent, loads the stored User from the local database, configures the image
 * loader and finally caches the default Display. The current user lives in wlxUser and is written
 * to the database by saveUserInfo; getWlxUser falls back to the database when the field is empty.
 * The screen-size getters need the Display cached by init(), so they work only after onCreate.
 */
package com.jalsanor.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jalsanor.app.config.CGlobal;
import com.jalsanor.app.config.GotyeUtil;
import com.jalsanor.app.live.photo.common.LocalImageHelper;
import com.jalsanor.app.model.User;
import com.jalsanor.app.utils.DbHelper;
import com.jalsanor.app.utils.NetWorkHelper;
import com.jalsanor.app.utils.ToastUtil;

import java.io.File;

public class BaseApplication extends Application {
	static public String SHARE_PREFERENCE_NAME = "JalsaNor_config";
	private static final String APP_CACAHE_DIRNAME = "/weleadercache";
	public SharedPreferences spf;
	/**
	 * Set in onCreate; getInstance returns null until the framework has called it.
	 */
	private static BaseApplication app = null;
	private final String PREFRENCE_GUIDE = "Guide";
	private Display display;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private int optionsImage;// options所用的占位图
	/**
	 * Filled on the first getICONCACHE_DIR call and reused afterwards.
	 */
	private String ICONCACHE_DIR;
	private boolean isUpdateIcon = false;
	/**
	 * In-memory copy of the signed-in user; null after clearUserInfo or when no row is stored.
	 */
	private User wlxUser;
	private PushAgent mPushAgent;
	private String net_status;
	private GotyeUtil gotyeUtil;
	private static final String TAG = BaseApplication.class.getSimpleName();

	public BaseApplication() {

	}

	@Override
	public void onCreate() {
		super.onCreate();
		spf = getSharedPreferences(SHARE_PREFERENCE_NAME
				, MODE_PRIVATE);
		gotyeUtil = new GotyeUtil(this);
		app = this;

		Fresco.initialize(this);

		MobclickAgent.setDebugMode(true);
		// 获取消息推送代理示例
		mPushAgent = PushAgent.getInstance(this);
		// 开启推送
		mPushAgent.enable();
		
		// Runs before any Activity starts, so the stored user is normally already in memory when
		// screens ask for it.
		readUserInfo();

		imageLoader = getImageLoader();

		// init() caches the Display last; getWindowWidth and the other size getters dereference it
		// and would fail if called before this point.
		init();
	}

	/*
	 * 获取ImageLoader 可以通过这个方法进行初始化配置。
	 * 
	 * @return ImageLoader
	 */
	public ImageLoader getImageLoader() {
		// Configured only once per process: later calls return the same shared ImageLoader without
		// running init again.
		if (imageLoader == null) {
			// The cache directory is created up front so the disk cache has a place to write.
			File imageLoaderCache = new File(CGlobal.getImageLoaderDir(this));
			if (!imageLoaderCache.exists()) {
				imageLoaderCache.mkdirs();
			}
			ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(
					this)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.threadPoolSize(3).denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.diskCacheSize(20*1024*1024)
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.diskCache(new UnlimitedDiskCache(imageLoaderCache))
					.memoryCache(new WeakMemoryCache()).build();

			imageLoader = ImageLoader.getInstance();
			imageLoader.init(imageLoaderConfiguration);
		}
		return imageLoader;
	}

	/*
	 * 获取DisplayImageOptions 可以通过此方法获取加载图片时的配置
	 * 
	 * @return
	 */
	public DisplayImageOptions getDisplayImageOptions(int loading_image ) {
		// One options object is cached and keyed only by the placeholder id: calling with drawable
		// a twice reuses it, but alternating a, b, a rebuilds it on every call.
		if (options == null || optionsImage != loading_image) {
			optionsImage = loading_image;
			// 加载中、空地址和加载失败时都显示同一张图片；缓存到内存和磁盘，使用RGB_565解码
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(loading_image).showImageForEmptyUri(loading_image).showImageOnFail(loading_image)
					.cacheInMemory(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.cacheOnDisk(true)
					// 设置下载的图片是否缓存在SD卡中
					.build();
		}
		return options;
	}

	/*
	 * 返回引导页使用的偏好名
	 */
	public String getGuidePreName() {
		return PREFRENCE_GUIDE;
	}

	/*
	 * 读取本地存储的用户信息
	 */
	public void readUserInfo() {
		DbUtils.DaoConfig daoConfig = DbHelper.getDaoConfig(getApplicationContext());
		daoConfig.setDbName(CGlobal.DATABASE_NAME);
		daoConfig.setDbVersion(CGlobal.DATABASE_Version);
		// 得到DbUtils实例
		DbUtils db = DbUtils.create(daoConfig);
		try {
			// If several rows exist, only the first is loaded.
			User user = db.findFirst(User.class);
			if (user != null) {
				setWlxUser(user);
				Log.d("readUserInfo", "读取本地用户信息:" + new Gson().toJson(user));
			}
		} catch (DbException e) {
			// A database error leaves wlxUser unchanged, so callers may still get null.
			e.printStackTrace();
		}

	}

	/*
	 * 保存方法
	 */
	public void saveUserInfo(User user) { 
		// A null user is ignored; nothing is written and wlxUser keeps its old value.
		if (user != null) {
			DbUtils.DaoConfig daoConfig = DbHelper.getDaoConfig(getApplicationContext());
			// 得到DbUtils实例
			DbUtils db = DbUtils.create(daoConfig);
			try {
				// Insert-or-update keyed on getWeID(): a new id becomes a new row, an existing one
				// has all its fields overwritten.
				if (db.findById(User.class, user.getWeID()) == null) {
					// 保存注册成功信息
					db.save(user);
				} else {
					// update方法可以更新所有字段
					db.update(user);
				}
				// Reached only when the write succeeded; on DbException the in-memory user is left
				// as it was.
				setWlxUser(user);
				Log.d("AppContext", "保存用户信息到本地:" + new Gson().toJson(user));
			} catch (DbException e) {
				e.printStackTrace();
			} finally {
				// The connection is closed whether or not the write failed.
				db.close();
			}
		}
	}

	public void clearUserInfo() {
		// Only the in-memory field is cleared; the stored row stays, so a later getWlxUser call
		// reloads it from the database.
		setWlxUser(null);
	}

	/**
	 * @return the isUpdateIcon
	 */
	public boolean isUpdateIcon() {
		return isUpdateIcon;
	}

	/**
	 * @param isUpdateIcon
	 *            the isUpdateIcon to set
	 */
	public void setIsUpdateIcon(boolean isUpdateIcon) {
		this.isUpdateIcon = isUpdateIcon;
	}

	/************************************* 获取、设置 *******************************************/

	/**
	 * 隐藏键盘
	 * 
	 * @param activity
	 *            需要的activity
	 */
	public void hideKeyboard(Activity activity) {
		try {
			// If no view has focus, getCurrentFocus returns null and the resulting exception is
			// swallowed, so the call does nothing.
			InputMethodManager imm = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {

		}
	}

	/**
	 * 隐藏键盘，返回是否成功隐藏
	 * 
	 * @param activity
	 *            需要的activity
	 */
	public boolean canHideKeyboard(Activity activity) {
		try {
			InputMethodManager imm = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Returns the InputMethodManager's result; any exception, including having no focused
			// view, yields false.
			return imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {

		}
		return false;
	}
	
	public GotyeUtil getGotyeUtil() {
		return gotyeUtil;
	}

	public User getWlxUser() {
		// An empty field triggers a database read, so this can return a user that was cleared
		// earlier, or null if nothing is stored.
		if (wlxUser == null)
			readUserInfo();
		return wlxUser;
	}

	public void setWlxUser(User wlxUser) {
		this.wlxUser = wlxUser;
	}

	public PushAgent getmPushAgent() {
		return mPushAgent;
	}

	/**
	 * @return the iCONCACHE_DIR
	 */
	public String getICONCACHE_DIR() {
		// Resolved once through CGlobal and kept for the life of the process.
		if (ICONCACHE_DIR == null) {
			ICONCACHE_DIR = CGlobal.getIconcacheDir(getApplicationContext());
			return ICONCACHE_DIR;
		} else {
			return ICONCACHE_DIR;
		}
	}

	public static BaseApplication getInstance() {
		return app;
	}

	// 在此获取全局变量，如，屏幕的宽和高
	private void init() {
		LocalImageHelper.init(this);
		if (display == null) {
			WindowManager wm = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			display = wm.getDefaultDisplay();
		}
	}

	public String getCachePath() {
		File cacheDirectory = null;
		// Uses the external cache directory when external storage is mounted, otherwise the
		// internal one; the directory is created if absent.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDirectory = getExternalCacheDir();
		} else {
			cacheDirectory = getCacheDir();
		}
		if (!cacheDirectory.exists()) {
			cacheDirectory.mkdirs();
		}

		return cacheDirectory.getAbsolutePath();
	}

	public PackageInfo packageInfo() {
		// Stays null, and is returned as null, if the package lookup throws.
		PackageInfo pi = null;
		try {
			PackageManager pm = getApplicationContext().getPackageManager();
			pi = pm.getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}

	public boolean checkNetWork() {

		// With no connection the user gets a long toast and the method returns false, so callers
		// only need to test the result.
		if (!NetWorkHelper.checkNetState(getApplicationContext())) {
			ToastUtil.showLongMessage("当前网络不可用，请检查您的网络设置");
			return false;
		}
		return true;

	}

	public int getWindowWidth() {
		// Values are pixels of the default display cached in init().
		return display.getWidth();
	}

	public int getWindowHeight() {
		return display.getHeight();
	}

	public int getHalfWidth() {
		// Integer division truncates: a width of 1081 gives 540 here and 270 from getQuarterWidth.
		return display.getWidth() / 2;
	}

	public int getQuarterWidth() {
		return display.getWidth() / 4;
	}

	/**
	 * @return the net_status
	 */
	public String getNet_status() {
		return net_status;
	}

	/**
	 * @param net_status
	 *            the net_status to set
	 */
	public void setNet_status(String net_status) {
		this.net_status = net_status;
	}

}
