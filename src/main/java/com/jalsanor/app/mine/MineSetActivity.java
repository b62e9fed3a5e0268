/*
 * Presents the settings menu: a back button plus rows to clear caches, open the about page and
 * sign out. Clearing empties the app's internal cache, external cache and files through
 * DataCleanManager. It then recursively deletes each of four CGlobal folders that exists and
 * toasts once at the end. Signing out finishes every tracked activity, clears the shared
 * preferences, logs out of the chat API, clears the application's user info and starts
 * LoginActivity.
 */
package com.jalsanor.app.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsanor.app.BaseActivity;
import com.jalsanor.app.R;
import com.jalsanor.app.config.CGlobal;
import com.jalsanor.app.login.LoginActivity;
import com.jalsanor.app.utils.DataCleanManager;
import com.jalsanor.app.utils.FileHelper;
import com.jalsanor.app.utils.ToastUtil;

import java.io.File;

/**
 * 更多设置
 *
 */
public class MineSetActivity extends BaseActivity implements View.OnClickListener {
	/** TitleLayout **/
	private RelativeLayout title_iv_back;
	private TextView title_tv_title;
	// 更多设置
	private RelativeLayout w_user_setting_clear;
	private RelativeLayout w_user_setting_aboout;
	private RelativeLayout w_user_setting_quit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	initTitleStatusBar(R.color.main_title_status_bar_withe);
	addView(R.layout.w_mine_setting);
}

	@Override
	protected void initViews() {
		title_iv_back = (RelativeLayout) findViewById(R.id.title_iv_back);
		title_tv_title = (TextView) findViewById(R.id.title_tv_title);

		w_user_setting_clear = (RelativeLayout) findViewById(R.id.w_user_setting_clear);
		w_user_setting_aboout = (RelativeLayout) findViewById(R.id.w_user_setting_aboout);
		w_user_setting_quit = (RelativeLayout) findViewById(R.id.w_user_setting_quit);
	}

	@Override
	protected void initEvents() {
		title_iv_back.setOnClickListener(this);

		w_user_setting_clear.setOnClickListener(this);
		w_user_setting_aboout.setOnClickListener(this);
		w_user_setting_quit.setOnClickListener(this);
	}

	@Override
	protected void init() {
		title_tv_title.setText("更多设置");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_back:
			finish();
			acManager.finishActivity();
			break;
		case R.id.w_user_setting_clear:
			// 清除所有缓存
			DataCleanManager.cleanInternalCache(this
					.getApplicationContext());
			DataCleanManager.cleanExternalCache(this
					.getApplicationContext());
			DataCleanManager.cleanFiles(this.getApplicationContext());
			//直播间返回截图存储
			File file = new File(CGlobal.SAVEIMAGE_URL);
			// Each folder is checked for existence before the recursive delete, so a missing
			// folder is skipped without error.
			if (file.exists()) {// 判断文件是否存在
				FileHelper.RecursionDeleteFile(file);
			}
			// Gotye存储
			File gotyeDataFile = new File(CGlobal.GOTYEDATA_URL);
			if (gotyeDataFile.exists()) {// 判断文件是否存在
				FileHelper.RecursionDeleteFile(gotyeDataFile);
			}
			File gotyeCacheFile = new File(CGlobal.GOTYECACHE_URL);
			if (gotyeCacheFile.exists()) {
				FileHelper.RecursionDeleteFile(gotyeCacheFile);
			}
			// 图片
			File imageFile = new File(CGlobal.getIconcacheDir(this));
			if (imageFile.exists()) {// 判断文件是否存在
				FileHelper.RecursionDeleteFile(imageFile);
			}
			// The success toast shows whether or not any of the folders existed.
			ToastUtil.showShortMessage("缓存清理成功");
			break;
		case R.id.w_user_setting_aboout:
			// 关于我们
			startActivity(new Intent(MineSetActivity.this,MineSetAboutActivity.class));
			break;
		case R.id.w_user_setting_quit:
			// This also finishes the current activity, but the steps below still run, because
			// finish only schedules destruction and does not return from onClick.
			acManager.finishAllActivity();// 退出应用时销毁所有activity
			// 退出清除用户数据
			SharedPreferences.Editor editor = getmBaseApplication().spf.edit();
			// clear removes every key in these preferences, not only user fields, and commit
			// writes the change synchronously before the login screen starts.
			editor.clear();
			editor.commit();//退出时清空sp

			//退出登录
			getmBaseApplication().getGotyeUtil().getGotyeAPI().logout();
			getmBaseApplication().clearUserInfo();//清除用户信息

			// Started from this finishing activity, LoginActivity becomes the screen left after
			// sign-out.
			startActivity(new Intent(MineSetActivity.this,LoginActivity.class));
			break;
		default:
			break;
		}
	}
}
