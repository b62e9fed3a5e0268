/*
 * Hosts the three main tabs (live, find, mine), whose fragments come from the layout and are
 * switched by hiding all three and showing one. Tab clicks update the highlight, the status bar
 * colour and the visible fragment. Back presses use the find tab's WebView history first,
 * otherwise a two-press exit guarded by the static isExit flag and a delayed handler message. At
 * startup a worker thread compares the server's three-part version with the installed one and
 * posts a message so the handler shows an optional or forced update dialog. A Gotye delegate
 * handles forced logout and pushed role changes.
 */
package com.jalsanor.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gotye.api.GotyeChatTargetType;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;
import com.jalsanor.app.appupdate.ApkDownLoadUtils;
import com.jalsanor.app.appupdate.ApplactionVersion;
import com.jalsanor.app.appupdate.VisionInfo;
import com.jalsanor.app.find.FindFragment;
import com.jalsanor.app.live.LiveFragment;
import com.jalsanor.app.login.LoginActivity;
import com.jalsanor.app.mine.MineFragment;
import com.jalsanor.app.utils.ToastUtil;
import com.jalsanor.app.utils.UMengStatisticsUtil;
import com.jalsanor.app.widget.CustomDialogBefore;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = MainActivity.class.getSimpleName();
	private Button btn_page_live;
	private TextView btn_page_live_text;
	private Button btn_page_spread;
	private TextView btn_page_spread_text;
	private Button btn_page_mine;
	private TextView btn_page_mine_text;
	private View btn_page_live_view;
	private View btn_page_spread_view;
	private View btn_page_mine_view;
	/**
	 * Shared across instances; set by the first back press and reset by handler message 0 two
	 * seconds later or by any tab switch.
	 */
	private static boolean isExit = false;
	private static final int EVENT_UPDATE_VERSION = 1;// 更新信息
	private static final int EVENT_UPDATE_VERSION_MUST = 2;// 强制更新信息
	private static final int EVENT_UPDATE_ISNEW = 3;// 已经是最新版本
	/**
	 * Context used by the update dialogs and toasts; onCreate sets it to this activity.
	 */
	public Context m_updateContext = null; // 版本更新提示所用的上下文
	/**
	 * Static so the dialog button handlers can read the download URL and version filled in by the
	 * background check.
	 */
	static private VisionInfo info = null; // 版本信息

	private FindFragment mFindFragment;
	private LiveFragment mLiveFragment;
	private MineFragment mMinefragment;
	/**
	 * Runs on the main thread, so the worker thread in updateVersion posts here instead of
	 * touching views itself.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 取消退出
			case 0:
				// Posted by exit() two seconds after the first back press, closing the window for
				// the second press.
				isExit = false;
				break;
			case EVENT_UPDATE_VERSION:
				showUpdateDialog(m_updateContext); // 更新提示对话框（可以不更新）
				break;
			case EVENT_UPDATE_VERSION_MUST:
				showUpdateDialogMust(m_updateContext);// 更新提示对话框（强制更新）
				break;
			case EVENT_UPDATE_ISNEW:
				// The startup check stores this activity in m_updateContext, so the latest-version
				// toast is skipped then and appears only when another context has been stored.
				if (m_updateContext != MainActivity.this)
					ToastUtil.showLongMessage(m_updateContext, "已经是最新的版本！");
				break;
			default:
				break;
			}
		}
	};
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Consumes the first back event so the update dialogs cannot be dismissed with the
			// back key; repeated events fall through.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			} // 拦截返回
			else
				return false;
		}
	};
		
		
	private GotyeDelegate gotyeDelegate = new GotyeDelegate() {

		@Override
		public void onLogout(int code) {
			// Only code 600 is acted on; other logout codes are ignored.
			if (code == 600) {
				ToastUtil.showShortMessage("您的账号已经在其他设备登录");
				// Every activity is closed and the in-memory user cleared before the login screen
				// starts.
				acManager.finishAllActivity();
				getmBaseApplication().clearUserInfo();
				Intent intent = new Intent(MainActivity.this,LoginActivity.class);
				startActivity(intent);
			}
		}

		@Override
		public void onReceiveMessage(GotyeMessage gotyeMessage) {
			if (gotyeMessage == null) {
				return;
			}

			// Only one-to-one messages addressed to the currently logged-in Gotye user whose text
			// is UserDataMessage carry role data; anything else is dropped by these checks in
			// order.
			if (gotyeMessage.getReceiver().getType() != GotyeChatTargetType.GotyeChatTargetTypeUser) {
				return;
			}

			if (!gotyeMessage.getReceiver().getName().equals(api.getLoginUser().getName())) {
				return;
			}

			if (!gotyeMessage.getText().equals("UserDataMessage")) {
				return;
			}

			// The extra bytes are turned into text with the platform default charset before
			// URL-decoding.
			String dataStr = new String(gotyeMessage.getExtraData());

			//解码json字符串 中文乱码
			String json = URLDecoder.decode(dataStr);

			try{
				JSONObject jsonObject = new JSONObject(json);
				// An empty or absent Role leaves the user untouched. Otherwise Role and Operations
				// are set on the in-memory user at once, but it is saved only when Role contains
				// role_1002, role_1003 or role_1004, checked in that order, so a Role holding both
				// role_1002 and role_1004 saves once and shows only the first toast.
				if (!TextUtils.isEmpty(jsonObject.optString("Role"))) {
					getmBaseApplication().getWlxUser().setRole(jsonObject.optString("Role"));
					getmBaseApplication().getWlxUser().setOperations(jsonObject.optString("Operations"));
					if (jsonObject.optString("Role").contains("role_1002")){
						getmBaseApplication().saveUserInfo(getmBaseApplication().getWlxUser());
						ToastUtil.showLongMessage("你已经被设置为老师");
					}else if (jsonObject.optString("Role").contains("role_1003")){
						getmBaseApplication().saveUserInfo(getmBaseApplication().getWlxUser());
						ToastUtil.showLongMessage("你已经被设置为同学");
					}else if (jsonObject.optString("Role").contains("role_1004")){
						getmBaseApplication().saveUserInfo(getmBaseApplication().getWlxUser());
						ToastUtil.showLongMessage("你已经被禁言");
					}
				}

			}catch (Exception e){
				// Malformed JSON or a null current user ends up here and is only logged.
				Log.e("Exception",""+e.getMessage());
			}

		}

		@Override
		public void onModifyUserInfo(int code, GotyeUser gotyeUser) {
			// Only code 0 replaces the cached GotyeUser.
			if (code == 0) {
				// 修改了个人信息后，更新本地保存的GotyeUser
				getmBaseApplication().getGotyeUtil().setGotyeUser(gotyeUser);
			}
		}

		@Override
		public void onGetProfile(int code, GotyeUser gotyeUser) {
			if (code == 0) {
				getmBaseApplication().getGotyeUtil().setGotyeUser(gotyeUser);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.activity_main);
		initGotyeListener(gotyeDelegate);
		// The fragment fields are still null here, so showFragment inside setliveclick commits an
		// empty transaction; the tab highlight and status bar colour take effect, and the fragment
		// itself is shown after the lookups below.
		setliveclick();

		// All three fragments exist from the start because they come from the layout; tab switches
		// only hide and show them.
		mLiveFragment = (LiveFragment) getSupportFragmentManager()
				.findFragmentById(R.id.live_fragment);
		mFindFragment = (FindFragment) getSupportFragmentManager()
				.findFragmentById(R.id.spread_fragment);
		mMinefragment = (MineFragment) getSupportFragmentManager()
				.findFragmentById(R.id.mine_fragment);
		showFragment(mLiveFragment);
		initTabback(0);
		// Must be set before updateVersion, since the handler's dialogs and toasts use it.
		m_updateContext = this;
		updateVersion();

	}

	/**
	 * 判断当前是不是最新版, 包含两种提示更新方式
	 */
	public void updateVersion() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on a worker thread; results reach the UI only through mHandler messages.
				try {
					info = ApplactionVersion.getVersionInfo();
					if (info != null) {

						String temp = info.AndroidVer; // temp的版本号格式:xx.xx.xx
						String[] array = temp.split("\\.", 3);
						int[] infoarray = new int[3];
						for (int i = 0; i < 3; i++) {
							infoarray[i] = Integer.parseInt(array[i]);
						}

						temp = getVersion(); // temp的版本号格式:xx.xx.xx
						array = temp.split("\\.", 3);
						int[] versionarray = new int[3];
						for (int i = 0; i < 3; i++) {
							versionarray[i] = Integer.parseInt(array[i]);
						}

						// Compares major, minor, patch from left to right. Server 1.2.10 against
						// local 1.2.3: the first two parts match, then 10 > 3, so an update is
						// offered, optional when AndroidUpdate is 0 and forced for any other
						// value. Local 1.3.0 against server 1.2.9 stops at the second part with no
						// message. All three equal sends EVENT_UPDATE_ISNEW on the last part.
						for (int j = 0; j < 3; j++) {
							if (infoarray[j] > versionarray[j]) {
								if (info.AndroidUpdate.equals("0")) {
									// 请求更新
									mHandler.sendEmptyMessage(EVENT_UPDATE_VERSION);
									return;
								} else {
									// 请求强制更新
									mHandler.sendEmptyMessage(EVENT_UPDATE_VERSION_MUST);
									return;
								}
							} else if (infoarray[j] == versionarray[j]) {
								// 如果相等则一直循环
								if (j == 2) {
									mHandler.sendEmptyMessage(EVENT_UPDATE_ISNEW);
								}
							} else {
								return; // 如果本地的比服务端的高，什么都不做
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	/**
	 * Returns the first visible fragment in the manager's list, or null when none is visible.
	 */
	public Fragment getVisibleFragment(){
	    FragmentManager fragmentManager = getSupportFragmentManager();
	    List<Fragment> fragments = fragmentManager.getFragments();
	    for(Fragment fragment : fragments){
	        if(fragment != null && fragment.isVisible())
	            return fragment;
	    }
	    return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the find tab a back press walks the WebView history first; only when there is none
		// does it count toward exiting.
		if( keyCode == KeyEvent.KEYCODE_BACK && getVisibleFragment() instanceof FindFragment){
			
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& mFindFragment.webView.canGoBack()) {
				mFindFragment.webView.goBack();
				return false; 
			}else{				
			
				exit();
				return false;
			}
		}else if(keyCode == KeyEvent.KEYCODE_BACK){		
			exit();
			return false;	
		}else {
			// Every other key keeps the default handling.
			return super.onKeyDown(keyCode, event);
		}
	}

	private void exit() {
		// The first press arms the flag and schedules its reset in 2000 ms; a second press before
		// then ends the session and the process.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			// 清理登录信息
			getmBaseApplication().clearUserInfo();
			getmBaseApplication().getGotyeUtil().getGotyeAPI().logout();
			UMengStatisticsUtil.onKillProcess(this);
			acManager.finishAllActivity();
			System.exit(0);
		}
	}

	public void showFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// A null fragment skips hide and show but still commits an empty transaction;
		// commitAllowingStateLoss avoids the exception a plain commit throws after the state has
		// been saved.
		if (fragment != null) {
			ft.hide(mLiveFragment);
			ft.hide(mFindFragment);
			ft.hide(mMinefragment);
			ft.show(fragment);
		}
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void initViews() {
		btn_page_live = (Button) findViewById(R.id.btn_page_live);
		btn_page_spread = (Button) findViewById(R.id.btn_page_find);
		btn_page_mine = (Button) findViewById(R.id.btn_page_mine);
		btn_page_live_text = (TextView) findViewById(R.id.btn_page_live_text);
		btn_page_spread_text = (TextView) findViewById(R.id.btn_page_find_text);
		btn_page_mine_text = (TextView) findViewById(R.id.btn_page_mine_text);
		btn_page_live_view = findViewById(R.id.btn_page_live_view);
		btn_page_spread_view = findViewById(R.id.btn_page_find_view);
		btn_page_mine_view = findViewById(R.id.btn_page_mine_view);

	}

	@Override
	protected void initEvents() {
		btn_page_live_view.setOnClickListener(this);
		btn_page_spread_view.setOnClickListener(this);
		btn_page_mine_view.setOnClickListener(this);
	}

	@Override
	protected void init() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_page_live_view:
			setliveclick();
			break;
		case R.id.btn_page_find_view:
			setspreadtclick();
			break;

		case R.id.btn_page_mine_view:
			setmineclick();
			break;
		default:
			break;
		}
	}

	public void setmineclick() {
		initTabback(2);
		initTitleStatusBar(R.color.main_title_status_bar_black);
		showFragment(mMinefragment);
		// Switching tabs disarms a pending exit, so a back press on the new tab starts the
		// two-press sequence again.
		isExit = false;
	};

	public void setspreadtclick() {
		initTabback(1);
		initTitleStatusBar(R.color.main_title_status_bar_withe);
		showFragment(mFindFragment);
		isExit = false;
	}

	public void setliveclick() {
		initTabback(0);
		initTitleStatusBar(R.color.main_title_status_bar_red);
		showFragment(mLiveFragment);
		isExit = false;
	}

	/**
	 * Clears all highlights and then selects one: 0 live, 1 find, 2 mine; any other index leaves
	 * none selected.
	 */
	public void initTabback(int index) {
		btn_page_live.setSelected(false);
		btn_page_spread.setSelected(false);
		btn_page_mine.setSelected(false);

		btn_page_live_text.setSelected(false);
		btn_page_spread_text.setSelected(false);
		btn_page_mine_text.setSelected(false);
		if (index == 0) {
			btn_page_live.setSelected(true);
			btn_page_live_text.setSelected(true);
		} else if (index == 1) {
			btn_page_spread.setSelected(true);
			btn_page_spread_text.setSelected(true);
		} else if (index == 2) {
			btn_page_mine.setSelected(true);
			btn_page_mine_text.setSelected(true);
		}
	}

	/*************************************** 版本更新 *************************************/
	// 更新提示对话框（非强制更新）
		public void showUpdateDialog(Context context) {
			CustomDialogBefore alertDialog = new CustomDialogBefore.Builder(context)
					.setTitle("通知").setMessage("亲！想更新软件吗？")
					.setPositiveButton("欣然接受", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Uses the static info filled by updateVersion; a server version
							// 1.2.10 gives the file name medialonline1.2.10.apk.
							ApkDownLoadUtils.downloadApk(MainActivity.this,
									info.AndroidUrl, "medialonline"
											+ info.AndroidVer + ".apk");
							dialog.cancel();
							ToastUtil.showLongMessage(m_updateContext, "已在后台开始下载...");

						}
					}).setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create();

			// 点击对话框之外的区域和返回键都不能关闭对话框，只能通过按钮关闭
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setOnKeyListener(keylistener);

			alertDialog.show();
		}
		
		
	// 更新提示对话框（强制更新）
	public void showUpdateDialogMust(Context context) {
		// Has no negative button, and with outside touches and the back key blocked, accepting is
		// the only way to close it.
		CustomDialogBefore alertDialog = new CustomDialogBefore.Builder(context)
				.setTitle("通知").setMessage("请立即更新软件，否则程序将无法正常运行。")
				.setPositiveButton("接受", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ApkDownLoadUtils.downloadApk(MainActivity.this,
								info.AndroidUrl, "medialonline" + info.AndroidVer
								+ ".apk");
						dialog.cancel();
						ToastUtil.showLongMessage(m_updateContext, "已在后台开始下载...");

						// After the download is started, every activity is closed.
						acManager.finishAllActivity();
					}
				}).create();

		// 点击对话框之外的区域和返回键都不能关闭对话框，只能通过按钮关闭
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setOnKeyListener(keylistener);
		alertDialog.show();
	}
}
