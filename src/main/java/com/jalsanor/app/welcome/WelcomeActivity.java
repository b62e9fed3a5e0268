/*
 * Shows a full-screen splash for two seconds, then routes the user. Without a stored login status
 * of "true" it opens LoginActivity; otherwise it logs in to the server again with the stored
 * unionid. A successful server login saves the user and starts GotyeService for the chat login,
 * and gotyeDelegate's onLogin then opens MainActivity or LoginActivity. Each failure path shows a
 * toast, opens LoginActivity and calls acManager.finishActivity().
 */
package com.jalsanor.app.welcome;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.sharesdk.framework.ShareSDK;

import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeUser;
import com.jalsanor.app.BaseActivity;
import com.jalsanor.app.MainActivity;
import com.jalsanor.app.R;
import com.jalsanor.app.config.SharedPreferencesConfig;
import com.jalsanor.app.http.HttpUtils;
import com.jalsanor.app.http.RequestCallBack;
import com.jalsanor.app.http.SetWlxRequestParams;
import com.jalsanor.app.http.UpdateTools;
import com.jalsanor.app.login.LoginActivity;
import com.jalsanor.app.model.User;
import com.jalsanor.app.model.UserResult;
import com.jalsanor.app.model.WlxStatusCode;
import com.jalsanor.app.service.GotyeService;
import com.jalsanor.app.utils.LogUtil;
import com.jalsanor.app.utils.ToastUtil;

import java.util.concurrent.ConcurrentHashMap;

public class WelcomeActivity extends BaseActivity{
	private static final String TAG = "WelcomeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		Handler handler = new Handler();
		// gotyeDelegate is an instance field initialized before onCreate runs, so it is already
		// non-null when passed here, before any chat login can start from this screen.
		initGotyeListener(gotyeDelegate);
		setContentView(R.layout.w_welcom);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Only the exact string "true" counts as logged in; a missing key reads as "" and
				// leads to LoginActivity.
				if(!"true".equals(getmBaseApplication().spf.getString(SharedPreferencesConfig.LoginStatus, ""))){
					Intent intent = new Intent(WelcomeActivity.this,LoginActivity.class);
					startActivity(intent);
					acManager.finishActivity();
				}else{
					String unionid = getmBaseApplication().spf.getString(SharedPreferencesConfig.unionid, "");
					wlxLoginServer(unionid);
				}
				// This runs after whichever startActivity the branch made, so the fade applies to
				// that transition; it is used only on API level 5 or later.
				if (Integer.valueOf(Build.VERSION.SDK_INT) >= 5) {	
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
		}, 2000);
	}

	@Override
	protected void initViews() {}

	@Override
	protected void initEvents() {}

	@Override
	protected void init() {}

	private void wlxLoginServer(String unionid) {
		final String url = "https://api.yunfan.example/WeiXinLogin";
		final String params = new SetWlxRequestParams().wxLogin(unionid);
		// The header is computed from the same params string that is posted as the body.
		final ConcurrentHashMap<String, String> header = new SetWlxRequestParams().getHeader(false, params);
		HttpUtils.post(false, url, header, params, null,
				new RequestCallBack<UserResult>() {

					@Override
					public void onSuccess(UserResult result) {
						 // Success needs both a non-null user and a non-empty token. The token
						 // comes from HttpUtils.getLoginToken(), not from the result, and is set
						 // on the user before it is saved.
						 if (result.getRes() == WlxStatusCode.CodeSuccess) {
							User user = result.getData();
							if (user == null) {
								dismissDialog();
								ToastUtil.showLongMessage(getString(R.string.getLoginDataFailure));
								startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
								acManager.finishActivity();
							} else {
								user.setUserToken(HttpUtils.getLoginToken());
								if (TextUtils.isEmpty(user.getUserToken())) {
									dismissDialog();
									ToastUtil.showLongMessage(getString(R.string.getLoginDataFailure));
									startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
									acManager.finishActivity();
								} else {
									// Only this branch leaves the activity open; it stays until
									// gotyeDelegate's onLogin finishes it.
									getmBaseApplication().setIsUpdateIcon(true);
									getmBaseApplication().saveUserInfo(user);
									goyteLogin();
								}
							}
						}else if(result.getRes() == WlxStatusCode.CodeFailed){
							//登录信息无效
							dismissDialog();
							ToastUtil.showLongMessage(getString(R.string.loginDataFailure));
							startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
							acManager.finishActivity();
						}else if (WlxStatusCode.CodeNoUser==result.getRes()){
							 dismissDialog();
							 ToastUtil.showLongMessage(result.getMsg());
							 startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
							 acManager.finishActivity();
						 }
						else {
							dismissDialog();
							ToastUtil.showLongMessage(result.getMsg());
							startActivity(new Intent(WelcomeActivity.this,LoginActivity.class));
							acManager.finishActivity();
						}
					}

					@Override
					public void onFailure(String errorMsg) {
						// Network or request failures show errorMsg exactly as given.
						dismissDialog();
						ToastUtil.showLongMessage(errorMsg);
						startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
						acManager.finishActivity();

					}
				} );
	}

	private GotyeDelegate gotyeDelegate = new GotyeDelegate(){
		@Override
		public void onLogin(int code, GotyeUser user) {

			// A callback that arrives after this activity has begun finishing is ignored, so no
			// further screen is opened.
			if (!isFinishing()) {
				// 0: 登录成功，5: 已登录，6: 离线登录
				if (code==0||code==5||code==6) {
					UpdateTools.updateGotyeUser(user,getmBaseApplication().getWlxUser());
					getmBaseApplication().getGotyeUtil().setGotyeUser(user);
					startActivity(new Intent(WelcomeActivity.this,MainActivity.class));
					// The avatar URL and nickname on the app user are filled from saved
					// preferences, or empty if absent, after the Gotye update call.
					getmBaseApplication().getWlxUser().setHeadImgUrl(getmBaseApplication().spf.getString(SharedPreferencesConfig.wxHeadimgUrl, ""));
					getmBaseApplication().getWlxUser().setNickName(getmBaseApplication().spf.getString(SharedPreferencesConfig.wxNickname, ""));
					// Code 5 (already logged in) shows no toast.
					if (code == 6) {
						ToastUtil.showLongMessage(getString(R.string.loginSuccessOffline));
					} else if (code == 0) {
						ToastUtil.showLongMessage(getString(R.string.loginSuccess));
					}
				}else{
					LogUtil.d(TAG, "登录失败：code="+code);
					// 700: 网络不可用
					if (code==700) {
						ToastUtil.showShortMessage(getString(R.string.netDiscontinue));
						startActivity(new Intent(WelcomeActivity.this,LoginActivity.class));
					} else {
						ToastUtil.showShortMessage(getString(R.string.loginFailure));
						startActivity(new Intent(WelcomeActivity.this,LoginActivity.class));
					}
				}
				// Both success and failure branches reach this, so each handled callback dismisses
				// the dialog and calls acManager.finishActivity() once.
				dismissDialog();
				acManager.finishActivity();
			}
		}
	};

	private void goyteLogin() {
		// The chat login runs in GotyeService, selected by the "JalsaNor.login" action with the
		// user's WeID as "name"; onLogin in gotyeDelegate handles the result.
		Intent intent = new Intent(this, GotyeService.class);
		intent.setAction("JalsaNor.login");
		intent.putExtra("name", getmBaseApplication().getWlxUser().getWeID());
		startService(intent);
	}

}
