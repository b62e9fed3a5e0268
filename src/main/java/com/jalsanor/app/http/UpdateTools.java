/*
 * Keeps the Gotye user profile in step with the app's own User: the nickname is copied across when
 * it differs, and the avatar is refreshed by downloading the user's head image to a cache file and
 * submitting the result. Static flags carry state across calls: isUpdate turns away new calls
 * while a download is pending, and isModify remembers a nickname change so the failure paths still
 * send it. The application's isUpdateIcon flag decides whether a download is attempted.
 */
package com.jalsanor.app.http;

import android.text.TextUtils;

import com.gotye.api.GotyeUser;
import com.jalsanor.app.BaseApplication;
import com.jalsanor.app.model.User;
import com.jalsanor.app.model.WlxStatusCode;
import com.jalsanor.app.utils.ToastUtil;

import java.io.File;

public class UpdateTools {
	private static BaseApplication mBaseApplication = BaseApplication.getInstance();
	private static boolean isUpdate=false;
	private static boolean isModify = false;

	public static void updateGotyeUser(GotyeUser gotyeUser,User wlxUser) {
		if (gotyeUser==null||wlxUser==null||isUpdate) {
			return;
		}
		isModify = false;
		// An empty Gotye nickname always counts as different, so it is overwritten even when the
		// app nickname is empty too.
		if (TextUtils.isEmpty(gotyeUser.getNickname())||!(gotyeUser.getNickname().equals(wlxUser.getNickName()))) {
			gotyeUser.setNickname(wlxUser.getNickName());
			isModify = true;
		}
		// A missing icon URL forces a download even when the application flag was off.
		if (TextUtils.isEmpty(gotyeUser.getIcon().getUrl())) {
			mBaseApplication.setIsUpdateIcon(true);
		}
		final GotyeUser moUser=gotyeUser;
		if(mBaseApplication.isUpdateIcon()){

				// Set before the download so repeat calls return early, which also keeps isModify
				// from being reset before a callback reads it.
				isUpdate = true;
				File saveFile = new File(mBaseApplication.getICONCACHE_DIR(), "icon.jpg");
				// deleteOnExit only marks the file for removal when the JVM exits; it does not
				// delete it now.
				saveFile.deleteOnExit();
				HttpUtils.sendDownLoad(wlxUser.getHeadImgUrl(), saveFile, new RequestCallBack<DownLoadFileResult>() {

					@Override
					public void onSuccess(DownLoadFileResult result) {
						if(result.getRes()==WlxStatusCode.CodeSuccess){
							mBaseApplication.getGotyeUtil().getGotyeAPI().reqModifyUserInfo(moUser, result.getData());
							// The icon flag is cleared only on success, so a failed download is
							// retried on the next call.
							mBaseApplication.setIsUpdateIcon(false);
							isUpdate = false;
						}else {
							isUpdate = false;
							ToastUtil.showLongMessage("更新头像失败！");
							if (isModify) {
								// The nickname change is still sent, with a null icon.
								mBaseApplication.getGotyeUtil().getGotyeAPI().reqModifyUserInfo(moUser, null);
							}
						}
					}
					@Override
					public void onFailure(String errorMsg) {
						isUpdate = false;
						ToastUtil.showLongMessage("更新头像失败！");
						if (isModify) {
							mBaseApplication.getGotyeUtil().getGotyeAPI().reqModifyUserInfo(moUser, null);
						}
					}
				});

		}else if (isModify) {
			mBaseApplication.getGotyeUtil().getGotyeAPI().reqModifyUserInfo(moUser,null);
		}
	}


}
