// Stand-in for the WeChat SDK (sign-in only). It plays the WeChat app on this machine: sendReq of a
// SendAuth.Req "signs in" the account named by the system property wechat.account (default admin;
// "" or "cancel" = the user refuses) and answers by starting <package>.wxapi.WXEntryActivity with a
// code "code_<account>", which the stand-in server's /sns/oauth2/access_token maps to that account.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
	private static final String EXTRA_ERRCODE = "_wxapi_errcode";
	private static final String EXTRA_CODE = "_wxapi_sendauth_code";
	private static final String EXTRA_STATE = "_wxapi_sendauth_state";
	private static final String EXTRA_TRANSACTION = "_wxapi_transaction";

	/**
	 * appId and checkSignature are ignored. No WeChat app signature is checked, unlike the real
	 * SDK when checkSignature is true.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		// context may not be attached yet (an Activity's field initializer): it is used only on sendReq
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return id != null;
			}

			@Override
			public boolean isWXAppInstalled() {
				// Always true here, even with no WeChat app on the device; the real SDK reports
				// whether it is installed.
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof SendAuth.Req)) {
					return false;
				}
				String account = System.getProperty("wechat.account", "admin");
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"));
				if (account.isEmpty() || "cancel".equals(account)) {
					intent.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				} else {
					intent.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
					intent.putExtra(EXTRA_CODE, "code_" + account);
				}
				intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
				intent.putExtra(EXTRA_TRANSACTION, req.transaction);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				resp.code = intent.getStringExtra(EXTRA_CODE);
				resp.state = intent.getStringExtra(EXTRA_STATE);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
