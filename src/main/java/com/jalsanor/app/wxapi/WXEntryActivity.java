/*
 * Receives WeChat SDK callbacks. Each incoming intent, whether at creation or on reuse, is handed
 * to the API, which calls back onReq or onResp. An authorization response yields its code only
 * when it succeeded and carries one; otherwise the code is an empty string. The code goes to the
 * current screen if that screen is a BaseActivity, and this activity closes in every case.
 */
package com.jalsanor.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.jalsanor.app.ActivityManager;
import com.jalsanor.app.BaseActivity;

/**
 * 微信回调：把授权得到的code（拒绝或取消时为空）交给发起登录的界面，然后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest callback intent.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests from WeChat are not handled; the activity only closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		String code = "";
		if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp
				&& ((SendAuth.Resp) resp).code != null) {
			code = ((SendAuth.Resp) resp).code;
		}
		Activity current = ActivityManager.getInstanse().currentActivity();
		if (current instanceof BaseActivity) {
			((BaseActivity) current).wxLoginMethod(code);
		}
		finish();
	}
}
