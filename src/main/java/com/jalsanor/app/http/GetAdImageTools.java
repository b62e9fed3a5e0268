/*
 * Fetches the ad image list from the server into one static list that any caller can read. A call
 * is skipped when there is no network. A token error clears the user, closes every activity and
 * opens login. A transport failure retries while the shared failure count stays at three or less.
 * The callback fires only on a success status, even when the data is empty.
 */
package com.jalsanor.app.http;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalsanor.app.ActivityManager;
import com.jalsanor.app.BaseApplication;
import com.jalsanor.app.Interface.GetLiveImageCallBack;
import com.jalsanor.app.login.LoginActivity;
import com.jalsanor.app.model.AdImage;
import com.jalsanor.app.model.AdImageResult;
import com.jalsanor.app.model.WlxStatusCode;
import com.jalsanor.app.utils.ToastUtil;
import com.jalsanor.app.utils.UMengStatisticsUtil;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告图片获取
 */

public class GetAdImageTools {
    /**
     * Counts transport failures across one chain of retries; it is static, so calls made at the
     * same time share the count.
     */
    public static int errorTime = 0;
    /**
     * Always the same list object; setAdImages replaces its contents, so references already handed
     * out see the new images.
     */
    private static ArrayList<AdImage> adImages = new ArrayList<>();

    //获取广告图片列表
    public static void getAdImage(final  Context context ,final GetLiveImageCallBack getLiveImageCallBack){
        getAdImage(context, getLiveImageCallBack, false);
    }

    //失败重试时不重置失败次数
    private static void getAdImage(final  Context context ,final GetLiveImageCallBack getLiveImageCallBack, boolean isRetry){
        // With no network nothing is sent and the callback is never invoked.
        if (BaseApplication.getInstance().checkNetWork()) {
            // Only a fresh call resets the count; retries keep adding to it.
            if (!isRetry) {
                errorTime = 0;
            }

            ConcurrentHashMap<String , String> map = new SetWlxRequestParams().getHeader(true , null);


            HttpUtils.post(false, "http://api.example/GetAppImages" , map , "", null, new RequestCallBack<AdImageResult>() {
                @Override
                public void onSuccess(AdImageResult adImageResult) {
                    // A token error forces a logout and a return to login, and the callback is not
                    // called.
                    if (adImageResult.getRes() == WlxStatusCode.CodeTokenError) {
                        ToastUtil.showLongMessage("请重新登录");
                        BaseApplication.getInstance().clearUserInfo();
                        UMengStatisticsUtil.onKillProcess(context);
                        ActivityManager.getInstanse().finishAllActivity();
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    } else if (adImageResult.getRes() == WlxStatusCode.CodeSuccess){
                        // When data is missing, the previous list is left as it was, yet success
                        // is still reported below.
                        if (adImageResult != null && adImageResult.getData() != null) {
                            setAdImages(adImageResult.getData());
                            Log.d("getLiveImage", "获取直播图片列表成功");
                        } else {
                            Log.d("getLiveImage", "获取直播图片列表失败或图片列表为空");
                        }

                        getLiveImageCallBack.onGetSuccess();

                    } else if (adImageResult.getRes() == WlxStatusCode.CodeFailed) {
                        ToastUtil.showLongMessage("服务器错误");
                    } else {
                        ToastUtil.showLongMessage(adImageResult.getMsg());
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    errorTime++;
                    // Example: failures one to three each retry, and the fourth failure makes
                    // errorTime 4, so it stops with no callback. That gives at most four requests.
                    if (errorTime <= 3) {
                        getAdImage(context,getLiveImageCallBack, true);
                    }
                }
            });

        }


    }

    public static ArrayList<AdImage> getAdImages() {
        return adImages;
    }

    public static void setAdImages(ArrayList<AdImage> adImages) {
        // Clearing and refilling the one list keeps its identity; a null argument would throw at
        // addAll.
        getAdImages().clear();
        getAdImages().addAll(adImages);
    }
}
