/*
 * Runs WeChat sign-in in three chained network steps and then a Gotye chat login. A tap calls
 * loginByWx, which sends a WeChat auth request. The returned code reaches wxLoginMethod, and
 * getUnionid trades it for an access token and unionid. wlxLoginServer then signs in to the app
 * server with that unionid and, on success, starts GotyeService. The result comes back through
 * gotyeDelegate, which init registers. wxAccessToken is set in getUnionid and read in onLogin. The
 * progress dialog is shown and dismissed across these steps, so every failure branch must dismiss
 * it.
 */
package com.jalsanor.app.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeUser;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.jalsanor.app.BaseActivity;
import com.jalsanor.app.MainActivity;
import com.jalsanor.app.R;
import com.jalsanor.app.config.SharedPreferencesConfig;
import com.jalsanor.app.http.HttpRequestParams;
import com.jalsanor.app.http.HttpUtils;
import com.jalsanor.app.http.RequestCallBack;
import com.jalsanor.app.http.SetWlxRequestParams;
import com.jalsanor.app.http.UpdateTools;
import com.jalsanor.app.model.User;
import com.jalsanor.app.model.UserResult;
import com.jalsanor.app.model.WlxStatusCode;
import com.jalsanor.app.model.WxAccessToken;
import com.jalsanor.app.model.WxUserInfo;
import com.jalsanor.app.service.GotyeService;
import com.jalsanor.app.utils.LogUtil;
import com.jalsanor.app.utils.ToastUtil;
import com.jalsanor.app.widget.RippleLayout;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * 登录模块
 * 
 */
public class LoginActivity extends BaseActivity {
	
	private static final String TAG = "LoginActivity";
	private ImageView w_login;
	private RippleLayout layout;
    
    /**
     * One request object is reused for every tap; its scope is set again before each send.
     */
    private final SendAuth.Req wxReq = new SendAuth.Req();
    /**
     * Registered with the same app id in init, which must happen before loginByWx sends anything.
     */
    private final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
    /**
     * Stays null until getUnionid succeeds; onLogin fetches the WeChat profile only when it is
     * non-null.
     */
    private WxAccessToken wxAccessToken;//解析微信登陆后返回的access_token
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		addView(R.layout.w_login);
	}

	@Override
	protected void initViews() {
		w_login=(ImageView) findViewById(R.id.w_login);
		layout=(RippleLayout) findViewById(R.id.ripple_layout);
	}

	@Override
	protected void initEvents() {

		w_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap only toggles the ripple, but loginByWx runs on every tap, so a second tap
				// stops the animation and still sends a new auth request.
				if (layout.isRippleAnimationRunning()) {
					layout.stopRippleAnimation();
				} else {
					layout.startRippleAnimation();
				}
				loginByWx();
			}
		});
	}

	@Override
	protected void init() {
		// onLogin only receives the outcome of goyteLogin because the delegate is registered here.
		initGotyeListener(gotyeDelegate);
		wxApi.registerApp("YOUR_WX_APP_ID");
	}
	
	private void loginByWx() {
		// With no network nothing further happens here and no dialog is shown.
		if (getmBaseApplication().checkNetWork()) {
			if (!wxApi.isWXAppInstalled()) {
				ToastUtil.showLongMessage("请安装微信后重试");
				return;
			}
			wxReq.scope = "snsapi_userinfo";
			wxApi.sendReq(wxReq);
			// The dialog stays up until one of the later callbacks dismisses it.
			showDialog();
		}
	}
	
	@Override
	public void wxLoginMethod(String code){
		getUnionid(code);//根据code获取unionid
	}

	/**
	 * 获取unionid
	 * @param code 微信分配
	 */
	private void getUnionid(final String code) {
		// An empty code ends the whole chain here, so the dialog from loginByWx must be closed.
		if(TextUtils.isEmpty(code)){
			ToastUtil.showShortMessage("获取微信信息失败");
			dismissDialog();
			return;
		}
		SetWlxRequestParams reqParams = new SetWlxRequestParams();
		final HttpRequestParams httpParams = reqParams.getWxUnionid(code);//根据code获取unionid
		// The query built from the code asks WeChat for an access token together with the openid
		// and unionid.
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?" + httpParams.paramsToBuilder();
		HttpUtils.get(url, null,new RequestCallBack<WxAccessToken>() {
			@Override
			public void onSuccess(WxAccessToken result) {
				dismissDialog();
				// Both the token and the unionid are required. On success the dialog is dismissed
				// and then shown again, so it stays visible during the server login.
				if(TextUtils.isEmpty(result.getAccess_token())||TextUtils.isEmpty(result.getUnionid())){
					ToastUtil.showShortMessage(getString(R.string.getUnionidFailed));
					return;
				}else{
					showDialog();
				}
				SharedPreferences.Editor edit = getmBaseApplication().spf.edit();
				edit.putString(SharedPreferencesConfig.unionid, result.getUnionid());
				edit.commit();
				// Kept so onLogin can later ask for the nickname and avatar with this token and
				// its openid.
				wxAccessToken=result;
				wlxLoginServer(result.getUnionid());//使用unionid登录服务器
			}
			@Override
			public void onFailure(String errorMsg) {
				dismissDialog();
				ToastUtil.showShortMessage("获取微信信息失败");
			}
		});
	}
	
	private void wlxLoginServer(String unionid){
		String wxLogin = new SetWlxRequestParams().wxLogin(unionid);
		// The header is derived from the same body string that is posted, so the two must match.
		ConcurrentHashMap<String, String> wlxHeader = new SetWlxRequestParams().getHeader(false, wxLogin);
		HttpUtils.post(false, "https://api.sample.example/WeiXinLogin", wlxHeader, wxLogin, null, new RequestCallBack<UserResult>(){
			@Override
			public void onSuccess(UserResult result) {
				if(result.getRes()==WlxStatusCode.CodeSuccess){
					User user = result.getData();
					if (user == null) {
						dismissDialog();
						ToastUtil.showLongMessage(getString(R.string.getLoginDataFailure));
					}else{
						// The token is read from HttpUtils rather than from the returned user, and
						// an empty one aborts the login even on CodeSuccess.
						user.setUserToken(HttpUtils.getLoginToken());
						if(TextUtils.isEmpty(user.getUserToken())){
							dismissDialog();
							ToastUtil.showLongMessage("获取登录数据失败");
						}else{
							getmBaseApplication().setIsUpdateIcon(true);//登陆时设置变量为true
							// The user is saved before goyteLogin, which reads its WeID for the
							// service extra.
							getmBaseApplication().saveUserInfo(user);
							goyteLogin();
						}
					}
				}else if (result.getRes() == WlxStatusCode.CodeFailed) {
					dismissDialog();
					ToastUtil.showLongMessage("服务器错误");
				}else if(result.getRes() == WlxStatusCode.CodeNoUser || result.getRes() == WlxStatusCode.CodeAutError){
					dismissDialog();
					Intent intent = new Intent(LoginActivity.this,LoginFailActivity.class);
					startActivity(intent);
				} else {
					dismissDialog();
					ToastUtil.showLongMessage(result.getMsg());
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				dismissDialog();
				ToastUtil.showLongMessage(errorMsg);
			}
		});
	}

	/**
	 * 获取微信用户信息
	 * @param access_token
	 * @param openid
	 */
	private void getWxUserInfo(final String access_token, final String openid) {
		if(TextUtils.isEmpty(access_token)||TextUtils.isEmpty(openid)){
			ToastUtil.showShortMessage("获取微信信息失败");
			dismissDialog();
			return;
		}
		SetWlxRequestParams reqParams = new SetWlxRequestParams();
		final HttpRequestParams httpParams = reqParams.getWxUserInfo(access_token, openid);
		String url = "https://api.weixin.qq.com/sns/userinfo?" + httpParams.paramsToBuilder();
		HttpUtils.get(url, null,new RequestCallBack<WxUserInfo>() {
			@Override
			public void onSuccess(WxUserInfo result) {
				// A non-empty nickname is the only test of success. This path leaves the dialog
				// alone because onLogin has already dismissed it.
				if (!TextUtils.isEmpty(result.getNickname())) {
					// 获取成功
					// 保存用信息
					getmBaseApplication().getWlxUser().setHeadImgUrl(result.getHeadimgurl());
					getmBaseApplication().getWlxUser().setNickName(result.getNickname());
					getmBaseApplication().spf.edit().
						putString(SharedPreferencesConfig.wxHeadimgUrl, result.getHeadimgurl())
						.putString(SharedPreferencesConfig.wxNickname, result.getNickname()).commit();
					getmBaseApplication().saveUserInfo(getmBaseApplication().getWlxUser());//保存用户信息
				} else {
					// 获取失败
					ToastUtil.showShortMessage("获取微信信息失败");
					dismissDialog();
				}
			}
			@Override
			public void onFailure(String errorMsg) {
				dismissDialog();
				// A failure here is only logged, because the user is already logged in.
				LogUtil.d("获取微信信息失败");
			}
		});
	}
	
	
	//调用Gotye登录
	private void goyteLogin(){
		getmBaseApplication().getGotyeUtil().getGotyeAPI();
		Log.d(TAG, GotyeAPI.getInstance().getLoginUser().getName());
		Intent gotyeservice =new Intent(LoginActivity.this,GotyeService.class);
		// GotyeService receives this action with the user's WeID as "name"; its result arrives in
		// gotyeDelegate.onLogin.
		gotyeservice.setAction("JalsaNor.login");
		gotyeservice.putExtra("name", getmBaseApplication().getWlxUser().getWeID());
		startService(gotyeservice);
	}
	/**
	 * Gotye 登录监听
	 */
	private GotyeDelegate gotyeDelegate = new GotyeDelegate() {
		/**
		 * 登录回调
		 * @param code 状态码
		 * @param me 当前用户
		 */
		@Override
		public void onLogin(int code, GotyeUser me) {
			// Results that arrive while the activity is finishing are dropped, so no screen is
			// opened from a closing activity.
			if (isFinishing()) {
				// Activity正在关闭，忽略回调
				return;
			}
			dismissDialog();
			// Codes 0, 5 and 6 all count as a login. Code 6 shows the offline toast, 0 shows the
			// normal toast, and 5 shows none.
			if (code == 0 || code == 5 || code == 6) {
				
				UpdateTools.updateGotyeUser(me, getmBaseApplication().getWlxUser());
				getmBaseApplication().getGotyeUtil().setGotyeUser(me);
				
				SharedPreferences.Editor edit = getmBaseApplication().spf.edit();
				// LoginStatus is stored as the string "true", not as a boolean.
				edit.putString(SharedPreferencesConfig.LoginStatus, "true");
				edit.commit();
				
				// MainActivity opens before the profile request, which finishes asynchronously and
				// only updates stored user data.
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				if (wxAccessToken != null) {// 微信授权登录时才取微信用户信息
					getWxUserInfo(wxAccessToken.getAccess_token(), wxAccessToken.getOpenid());
				}
				
				if(code == 6){
					ToastUtil.showLongMessage(getString(R.string.loginSuccessOffline));
				}else if(code == 0){
					ToastUtil.showLongMessage(getString(R.string.loginSuccess));
				}

				acManager.finishActivity();//关闭Activity

			} else {
				Log.e(TAG, "登录失败：code=" + code);
				ToastUtil.showShortMessage(getString(R.string.loginFailure));
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so the dialog is not left attached to a destroyed window.
		dismissDialog();
	}

	@Override
	protected void onResume() {
        super.onResume();
    }
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
