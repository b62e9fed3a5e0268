/*
 * Fetches the image list for the current live room into one static list that is shared. The room
 * id is read from the app's Gotye helper and sent as the JSON body. A call is skipped when there
 * is no network. A token error forces a logout to the login screen. A transport failure retries
 * until the shared failure count passes three. The callback fires only on a success status.
 */
package com.jalsanor.app.http;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalsanor.app.ActivityManager;
import com.jalsanor.app.BaseApplication;
import com.jalsanor.app.Interface.GetLiveImageCallBack;
import com.jalsanor.app.login.LoginActivity;
import com.jalsanor.app.model.LiveImage;
import com.jalsanor.app.model.LiveImageResult;
import com.jalsanor.app.model.WlxStatusCode;
import com.jalsanor.app.utils.ToastUtil;
import com.jalsanor.app.utils.UMengStatisticsUtil;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 直播间图片获取
 */

public class GetLiveImageTools {
    /**
     * Failures counted across one retry chain; it is static and public, so it is shared by calls
     * made at the same time.
     */
    public static int errorTime = 0;
    /**
     * Always the same list instance; its contents are replaced, not the reference.
     */
    private static ArrayList<LiveImage> liveImages = new ArrayList<>();

    //获取直播间图片列表
    public static void getLiveImage(Context context, GetLiveImageCallBack getLiveImageCallBack){
        getLiveImage(context, getLiveImageCallBack, false);
    }

    //失败重试时不重置失败次数
    private static void getLiveImage(Context context, GetLiveImageCallBack getLiveImageCallBack, boolean isRetry){
        // No network means no request and no callback.
        if (BaseApplication.getInstance().checkNetWork()) {
            if (!isRetry) {
                // Retries keep the count so the limit covers the whole chain.
                errorTime = 0;
            }

            ConcurrentHashMap<String , String> map = new SetWlxRequestParams().getHeader(true , null);

            // The room id is taken at call time, so every retry sends the current room, which may
            // not be the original one.
            String roomId = new SetWlxRequestParams().getRoomIdJson(BaseApplication.getInstance().getGotyeUtil().roomId);


            HttpUtils.post(false, "http://api.example/GetAllRoomImages" , map , roomId, null, new RequestCallBack<LiveImageResult>() {
                @Override
                public void onSuccess(LiveImageResult liveImageResult) {
                    // On a token error the user data is cleared, all activities close and login
                    // opens; the callback is not called.
                    if (liveImageResult.getRes() == WlxStatusCode.CodeTokenError) {
                        ToastUtil.showLongMessage("请重新登录");
                        BaseApplication.getInstance().clearUserInfo();
                        UMengStatisticsUtil.onKillProcess(context);
                        ActivityManager.getInstanse().finishAllActivity();
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    } else if (liveImageResult.getRes() == WlxStatusCode.CodeSuccess){
                        // Missing data keeps the earlier images but still counts as success.
                        if (liveImageResult != null && liveImageResult.getData() != null) {
                            setLiveImages(liveImageResult.getData());
                            Log.d("getLiveImage", "获取直播图片列表成功");
                        } else {
                            Log.d("getLiveImage", "获取直播图片列表失败或图片列表为空");
                        }

                        getLiveImageCallBack.onGetSuccess();

                    } else if (liveImageResult.getRes() == WlxStatusCode.CodeFailed) {
                        ToastUtil.showLongMessage("服务器错误");
                    } else {
                        ToastUtil.showLongMessage(liveImageResult.getMsg());
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    errorTime++;
                    // errorTime goes to 1, 2 and 3 with a retry each time; the fourth failure
                    // makes it 4 and ends the chain silently.
                    if (errorTime <= 3) {
                        getLiveImage(context,getLiveImageCallBack, true);
                    }
                }
            });

        }
    }

    public static ArrayList<LiveImage> getLiveImages() {
        return liveImages;
    }

    public static void setLiveImages(ArrayList<LiveImage> liveImages) {
        // Clearing and refilling the list keeps its identity for holders of getLiveImages.
        getLiveImages().clear();
        getLiveImages().addAll(liveImages);
    }
}
