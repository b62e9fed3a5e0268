/*
 * Drives the picture strip of a voice-channel room: a large top image showing the chosen picture,
 * a horizontally scrolling row of thumbnails, and buttons to add pictures or delete them all.
 * Every path reads and writes the list returned by GetLiveImageTools.getLiveImages(), and
 * selectedImgId records which entry is on top, with -1 meaning none. Uploads and deletions go
 * through HttpUtils.post. After the server reports success, the shared list is updated, the strip
 * is rebuilt through inithorscrollviewAdapter, and a JSON payload is sent into the Gotye room so
 * others in it learn of the change. Construction wires the views and listeners, so it must finish
 * before the public methods are called.
 */
package com.jalsanor.app.live;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gotye.api.GotyeMessage;
import com.jalsanor.app.ActivityManager;
import com.jalsanor.app.BaseActivity;
import com.jalsanor.app.BaseApplication;
import com.jalsanor.app.Interface.GetLiveImageCallBack;
import com.jalsanor.app.R;
import com.jalsanor.app.http.GetLiveImageTools;
import com.jalsanor.app.http.HttpRequestParams;
import com.jalsanor.app.http.HttpUtils;
import com.jalsanor.app.http.RequestCallBack;
import com.jalsanor.app.http.SetWlxRequestParams;
import com.jalsanor.app.live.photo.ui.DynamicPost;
import com.jalsanor.app.login.LoginActivity;
import com.jalsanor.app.model.LiveImage;
import com.jalsanor.app.model.LiveImageResult;
import com.jalsanor.app.model.MainResult;
import com.jalsanor.app.model.WlxStatusCode;
import com.jalsanor.app.utils.ToastUtil;
import com.jalsanor.app.utils.UMengStatisticsUtil;
import com.jalsanor.app.widget.CustomDialogBefore;
import com.jalsanor.app.widget.MyHorizontalScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 初始化图片相关
 */
public class PPTPictureInit {
    /**
     * Request code given to startActivityForResult when the picker opens, so the host activity can
     * recognise the result of that request; 0x1001 is 4097 in decimal.
     */
    public static final int CHOOSEFIGURE = 0x1001;
    private View view;
    private LinearLayout upLoadImgLayout;// PPT区域布局
    private MyHorizontalScrollView hScrollView;// PPT
    private ImageView topImg;// PPT顶部图片
    private ImageView uploadImg;// 上传按钮
    private ImageView deleteImg;// 删除按钮
    private ChatVoiChannelActivity channelActivity;
    private HorizontalScrollViewAdapter horscrollviewAdapter;
    private boolean isUpLoading = false;//检查是否正在上传
    /**
     * ID of the entry shown in the top image, or -1 when none is chosen; upload, both deletions,
     * thumbnail selection and the fetch callback all test or reset it.
     */
    private int selectedImgId = -1;// 被选中的PPTID
    /**
     * Same object as channelActivity, held as BaseActivity for its dialog, application and
     * activity-start helpers.
     */
    private BaseActivity activity;

    public PPTPictureInit(View view, ChatVoiChannelActivity channelActivity) {
        this.channelActivity = channelActivity;
        this.activity = channelActivity;
        // initView runs last because it ends by wiring listeners and building the adapter, and
        // both of those use the two activity fields set above.
        initView(view);
    }

    /**
     * Looks up the upload layout, thumbnail strip, top image and both buttons inside the given
     * root view; every later method assumes these lookups found their views.
     */
    private void initView(View view) {
        this.view = view;
        upLoadImgLayout = (LinearLayout) view
                .findViewById(R.id.chat_voichannel_uploadimg_layout);
        hScrollView = (MyHorizontalScrollView) view
                .findViewById(R.id.w_chat_voichannel_uploadimg_hscrollview);
        topImg = (ImageView) view.findViewById(R.id.chat_voichannel_topimg);
        uploadImg = (ImageView) view
                .findViewById(R.id.w_chat_voichannel_uploadimg);
        deleteImg = (ImageView) view
                .findViewById(R.id.w_chat_voichannel_deleteimg);

        // Listeners and the first adapter build come after the lookups, since both dereference the
        // fields just assigned.
        initEvent();
    }

    private void initEvent() {
        // One listener class serves all three views and branches on the clicked view's ID.
        uploadImg.setOnClickListener(new SimpleOnClickListener());
        topImg.setOnClickListener(new SimpleOnClickListener());
        deleteImg.setOnClickListener(new SimpleOnClickListener());

        // Permission visibility is applied before the strip is filled from the shared list.
        loadLayout();
        inithorscrollviewAdapter();
    }

    /**
     * 是否上传图片权限
     */
    public void loadLayout() {
        // The upload area is shown only when the user's operation codes contain the string
        // oper_1002; otherwise it is set to GONE, so it takes no layout space.
        if (activity.getmBaseApplication().getWlxUser().getOperations()
                .contains("oper_1002")) {
            upLoadImgLayout.setVisibility(View.VISIBLE);
        } else {
            upLoadImgLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 删除全部图片
     */
    private void startDeleteFigure() {
        // The progress dialog opened here is dismissed first in both callbacks, so every outcome
        // of the request closes it.
        activity.showDialog();
        SetWlxRequestParams params = new SetWlxRequestParams();
        // The body names only the room, so the request removes every picture of channelActivity's
        // room.
        String obj = params
                .deleteAllLiveImages(channelActivity.getRoom().getId());

        ConcurrentHashMap<String, String> header = new SetWlxRequestParams()
                .getHeader(true, null);

        // The local list is changed only after the server's result code reports success; a
        // transport failure leaves it untouched.
        HttpUtils.post(false, "http://api.example/DeleteRoomAllImages", header, obj, null,
                new RequestCallBack<MainResult>() {

                    @Override
                    public void onSuccess(MainResult result) {
                        activity.dismissDialog();
                        // A token error logs the user out: stored user info is cleared, the UMeng
                        // kill-process event is recorded, every activity is finished and the login
                        // screen is started.
                        if (result.getRes() == WlxStatusCode.CodeTokenError) {
                            ToastUtil.showLongMessage("请重新登录");
                            activity.getmBaseApplication().clearUserInfo();
                            UMengStatisticsUtil.onKillProcess(activity); // 首先到umeng统计数据
                            ActivityManager.getInstanse().finishAllActivity(); // 结束所有的activity
                            Intent intent = new Intent(activity,
                                    LoginActivity.class);
                            activity.startActivity(intent);
                        } else if (result.getRes() == WlxStatusCode.CodeSuccess) {
                            ToastUtil
                                    .showLongMessage("删除成功");
                            // Clearing the shared list and setting selectedImgId to -1 before the
                            // broadcast and the rebuild keeps the strip and the selection in step
                            // with the now-empty server state.
                            GetLiveImageTools.getLiveImages().clear();
                            selectedImgId = -1;
                            // Peers receive {"operateImage":"1"}, a bare signal that the list
                            // changed, with no image IDs.
                            sendOperateImageData();
                            // The placeholder is set before the rebuild; with the list now empty,
                            // the rebuild leaves the top image alone, so the placeholder stays.
                            topImg.setImageDrawable(activity.getResources()
                                    .getDrawable(R.drawable.w_room_img_bg));
                            inithorscrollviewAdapter();
                        } else if (result.getRes() == WlxStatusCode.CodeFailed) {
                            ToastUtil
                                    .showLongMessage("服务器错误");
                        } else {
                            // Result codes other than token error, success and failure show the
                            // server's own message.
                            ToastUtil.showLongMessage(result.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        activity.dismissDialog();
                        // The transport error text is shown with a suffix saying the deletion
                        // failed.
                        ToastUtil.showLongMessage(error
                                + ",删除失败");
                    }
                });
    }

    /**
     * 发送选择图片消息
     */
    private void sendChooseImageData(int liveImageId) {
        // Builds the selection payload with the ID stored as a string, so ID 12 becomes
        // {"liveImageNum":"12"}; a JSON or send error is only logged.
        JSONObject json = new JSONObject();
        try {
            json.put("liveImageNum", String.valueOf(liveImageId));
            // String.getBytes() encodes with the platform default charset.
            byte[] str = json.toString().getBytes();
            sendUserDataMessage(str);
        } catch (Exception e) {
            Log.e("Exception", "" + e.getMessage());
        }
    }

    /**
     * 发送图片变动消息
     */
    private void sendOperateImageData() {
        // Builds the list-changed payload; it is sent after a delete-all, after a single delete,
        // and after an upload that keeps the current selection.
        JSONObject json = new JSONObject();
        try {
            json.put("operateImage", "1");
            byte[] str = json.toString().getBytes();
            sendUserDataMessage(str);
        } catch (Exception e) {
            Log.e("Exception", "" + e.getMessage());
        }
    }

    /**
     * 发送消息
     */
    public void sendUserDataMessage(byte[] bodyBytes) {
        // A null body sends nothing.
        if (bodyBytes != null) {
            activity.getmBaseApplication().getGotyeUtil()
                    .getGotyeAPI().isInRoom(channelActivity.getRoom());
            // 构建一条本地的文本消息
            GotyeMessage message = GotyeMessage.createTextMessage(
                    channelActivity.getRoom(), "UserDataMessage");
            // The payload rides as extra data on a text message whose text is the fixed string
            // UserDataMessage, addressed to channelActivity's room.
            message.putExtraData(bodyBytes);
            int code = activity.getmBaseApplication().getGotyeUtil()
                    .getGotyeAPI().sendMessage(message);
            // The code returned by sendMessage is only written to the log.
            Log.i("sdf", "" + code);
        }
    }

    public ImageView getUploadImg() {
        return uploadImg;
    }

    /**
     * 跳转到选择图片并上传
     */
    private void startChooseFigure() {
        // Only opens the DynamicPost picker for a result under CHOOSEFIGURE; the actual upload
        // happens when uploadImg receives the chosen paths.
        Intent intent = new Intent(activity,
                DynamicPost.class);
        activity.startActivityForResult(intent, CHOOSEFIGURE);
    }

    /**
     * 删除选中图片
     */
    private void deleteSelectedItem(final int liveImageID) {
        activity.showDialog();
        SetWlxRequestParams params = new SetWlxRequestParams();
        // The body carries the room ID and the single picture ID to delete.
        String obj = params.deleteLiveImages(channelActivity.getRoom().getId(),
                liveImageID);

        // Unlike the delete-all request, this header is built with the request body passed in.
        ConcurrentHashMap<String, String> header = new SetWlxRequestParams()
                .getHeader(true, obj);

        HttpUtils.post(false, "http://api.example/DeleteRoomImages", header, obj, null,
                new RequestCallBack<MainResult>() {

                    @Override
                    public void onSuccess(MainResult result) {
                        activity.dismissDialog();
                        if (result.getRes() == WlxStatusCode.CodeTokenError) {
                            ToastUtil.showLongMessage("请重新登录");
                            activity.getmBaseApplication().clearUserInfo();
                            UMengStatisticsUtil.onKillProcess(activity); // 首先到umeng统计数据
                            ActivityManager.getInstanse().finishAllActivity(); // 结束所有的activity
                            Intent intent = new Intent(activity,
                                    LoginActivity.class);
                            activity.startActivity(intent);
                        } else if (result.getRes() == WlxStatusCode.CodeSuccess) {
                            ToastUtil
                                    .showLongMessage("删除成功");
                            // Removes the first entry whose ID matches; the break right after
                            // remove ends the for-each loop, which would otherwise throw
                            // ConcurrentModificationException on its next step.
                            for (LiveImage liveImage : GetLiveImageTools
                                    .getLiveImages()) {
                                if (liveImage.getID() == liveImageID) {
                                    GetLiveImageTools.getLiveImages().remove(
                                            liveImage);
                                    break;
                                }
                            }
                            // Deleting the selected image clears the selection, so the next
                            // upload is selected again.
                            if (selectedImgId == liveImageID) {
                                selectedImgId = -1;
                            }
                            // Peers get only the list-changed signal; with selectedImgId reset,
                            // the rebuild below shows the first remaining picture on top locally.
                            sendOperateImageData();
                            try {
                                // Any exception from the rebuild is logged instead of escaping the
                                // HTTP callback.
                                inithorscrollviewAdapter();
                            } catch (Exception e) {
                                Log.e("Exception", "" + e.getMessage());
                            }
                        } else if (result.getRes() == WlxStatusCode.CodeFailed) {
                            ToastUtil
                                    .showLongMessage("服务器错误");
                        } else {
                            ToastUtil.showLongMessage(result.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        activity.dismissDialog();
                        ToastUtil.showLongMessage(error
                                + ",删除失败");
                    }
                });
    }

    /**
     * 重置最后一次的选择
     */
    public void resetLastSelected() {
        // Clears the flag on the first selected entry and stops, so it relies on at most one entry
        // being flagged; selectedImgId is not touched.
        for (int i = 0; i < GetLiveImageTools.getLiveImages().size(); i++) {
            LiveImage selectedImage = GetLiveImageTools.getLiveImages().get(i);
            if (selectedImage.isSelected()) {
                GetLiveImageTools.getLiveImages().get(i).setIsSelected(false);
                break;
            }
        }
    }

    /**
     * 上传图片
     */
    public void uploadImg(ArrayList<String> images) {
        if (!isUpLoading) {
            // A null or empty path list shows a toast instead of sending a request.
            if (images != null && images.size() > 0) {
                activity.showDialog();
                int length = images.size();
                File[] files = new File[length];

                // Each path becomes a File as given; nothing here checks that the file exists.
                for (int i = 0; i < length; i++) {
                    File file = new File(images.get(i));
                    files[i] = file;
                }

                ConcurrentHashMap<String, String> header = new SetWlxRequestParams()
                        .getHeader(true, null);
                // The room ID comes from the application's Gotye helper, not from
                // channelActivity.getRoom() as in the two delete requests.
                HttpRequestParams params = new SetWlxRequestParams()
                        .uploadMultiFile(BaseApplication.getInstance()
                                .getGotyeUtil().roomId, files);

                // The files travel as multipart params, so the string body argument is null.
                HttpUtils.post(false, "http://api.example/UploadImages", header, null,
                        params, new RequestCallBack<LiveImageResult>() {

                            @Override
                            public void onSuccess(LiveImageResult result) {
                                activity.dismissDialog();
                                if (result.getRes() == WlxStatusCode.CodeTokenError) {
                                    ToastUtil
                                            .showLongMessage("请重新登录");
                                    activity.getmBaseApplication()
                                            .clearUserInfo();
                                    UMengStatisticsUtil
                                            .onKillProcess(activity); // 首先到umeng统计数据
                                    ActivityManager.getInstanse()
                                            .finishAllActivity(); // 结束所有的activity
                                    Intent intent = new Intent(activity,
                                            LoginActivity.class);
                                    activity.startActivity(intent);
                                } else if (result.getRes() == WlxStatusCode.CodeSuccess) {
                                    if (result.getData() != null
                                            && result.getData() != null
                                            && result.getData().size() > 0) {
                                        // Returned entries are appended after the existing ones in
                                        // the order the server sent them; for example, list [3]
                                        // plus returned [7, 8] becomes [3, 7, 8].
                                        ArrayList<LiveImage> liveImages = result
                                                .getData();
                                        GetLiveImageTools.getLiveImages()
                                                .addAll(liveImages);
                                        // 更新TopImg
                                        inithorscrollviewAdapter();
                                        // The rebuild just above ran while selectedImgId was still
                                        // -1, so it put the list's first entry on top. This branch
                                        // then overrides that with the first returned picture:
                                        // with [3, 7, 8] the top shows 3, then 7, the selection
                                        // becomes 7, and {"liveImageNum":"7"} is broadcast.
                                        if (selectedImgId == -1) {
                                            // 如果之前没有选中图片，顶部图片显示第一张上传的图片
                                            activity.getmBaseApplication()
                                                    .getImageLoader()
                                                    .displayImage(
                                                            liveImages.get(0)
                                                                    .getImagePath(),
                                                            topImg,
                                                            channelActivity.getOptions());
                                            sendChooseImageData(liveImages
                                                    .get(0).getID());
                                            selectedImgId = liveImages
                                                    .get(0).getID();
                                            // The flag is set on the returned object, the same
                                            // reference just added to the shared list, so the
                                            // shared entry is marked too.
                                            liveImages
                                                    .get(0).setIsSelected(true);
                                        } else {
                                            // With a selection already in place, the top image
                                            // stays put and peers only learn that the list grew.
                                            sendOperateImageData();
                                        }
                                        ToastUtil
                                                .showLongMessage("上传成功");
                                    } else {
                                        ToastUtil
                                                .showLongMessage("上传图片失败");
                                    }
                                } else if (result.getRes() == WlxStatusCode.CodeFailed) {
                                    ToastUtil
                                            .showLongMessage("服务器错误");
                                } else {
                                    ToastUtil.showLongMessage(result.getMsg());
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                activity.dismissDialog();
                                // Transport errors show the raw error text.
                                ToastUtil.showLongMessage(error);
                            }
                        });
            } else {
                ToastUtil.showLongMessage("获取上传图片失败");
            }
        }

    }

    /**
     * 根据数据更新PPT
     */
    public void inithorscrollviewAdapter() {
        // The first call creates the adapter over the application, binds it and attaches the
        // select and delete listeners. Later calls point the existing adapter at the shared list
        // again and rebind it, so the listeners are attached only once.
        if (horscrollviewAdapter == null) {
            horscrollviewAdapter = new HorizontalScrollViewAdapter(
                    activity.getmBaseApplication());
            hScrollView.initDatas(horscrollviewAdapter);
            horscrollviewAdapter.setOnItemSelected(new SimpleOnItemSelected());
            horscrollviewAdapter
                    .setOnDeleteItem(new SimpleOnDeleteItemListener());
        } else {
            // Reassigning the list keeps the adapter on whatever list getLiveImages() currently
            // returns.
            horscrollviewAdapter.liveImageList = GetLiveImageTools
                    .getLiveImages();
            horscrollviewAdapter.notifyDataSetChanged();
            hScrollView.initDatas(horscrollviewAdapter);
        }

        // When the list is not empty and nothing is selected, the top image is set to the list's
        // first entry. A selection keeps its image on top, and an empty list leaves the top image
        // unchanged.
        if (GetLiveImageTools.getLiveImages().size() > 0 && selectedImgId == -1) {
            activity.getmBaseApplication()
                    .getImageLoader()
                    .displayImage(
                            GetLiveImageTools.getLiveImages().get(0)
                                    .getImagePath(), topImg,
                            channelActivity.getOptions());
        }

    }

    public ImageView getTopImg() {
        return topImg;
    }

    /**
     * Replaces only the field: the click listener stays on the view found in initView, while later
     * display calls draw into the new view.
     */
    public void setTopImg(ImageView topImg) {
        this.topImg = topImg;
    }

    public int getSelectedImgId() {
        return selectedImgId;
    }

    /**
     * Overwrites the selection ID without changing any isSelected flag or the top image.
     */
    public void setSelectedImgId(int selectedImgId) {
        this.selectedImgId = selectedImgId;
    }

    public LinearLayout getUpLoadImgLayout() {
        return upLoadImgLayout;
    }

    // *************************************************************************内部类

    private class SimpleOnDeleteItemListener implements HorizontalScrollViewAdapter.OnDeleteItemListener {

        @Override
        public void ondelete(int pos) {
            // Position -1 is ignored; any other position must be a valid index into the shared
            // list, and the entry leaves the list only after the server confirms.
            if (pos != -1) {
                LiveImage liveImage = GetLiveImageTools.getLiveImages().get(
                        pos);
                if (liveImage != null) {
                    deleteSelectedItem(liveImage.getID());
                }
            }
        }
    }

    /**
     * Reacts to a thumbnail tap by moving the selection flag, the top image and the broadcast
     * selection to the tapped position.
     */
    private class SimpleOnItemSelected implements HorizontalScrollViewAdapter.OnItemSelected {

        @Override
        public void selected(int position) {
            // The old flag is cleared before the new one is set, keeping a single flagged entry.
            resetLastSelected();
            LiveImage liveImage = GetLiveImageTools.getLiveImages().get(
                    position);
            GetLiveImageTools.getLiveImages().get(position)
                    .setIsSelected(true);
            // Tapping the picture that is already selected just flags it again; only a different
            // ID is broadcast, stored, redrawn in the strip and shown on top.
            if (selectedImgId != liveImage.getID()) {
                sendChooseImageData(liveImage.getID());
                selectedImgId = liveImage.getID();
                horscrollviewAdapter.notifyDataSetChanged();
                hScrollView.initDatas(horscrollviewAdapter);
                int counts = horscrollviewAdapter.getCount();
                int countOneScreen = hScrollView.getmCountOneScreen() - 3;
                activity.getmBaseApplication()
                        .getImageLoader()
                        .displayImage(liveImage.getImagePath(), topImg,
                                channelActivity.getOptions());
            }
        }
    }

    private class SimpleOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's ID to enlarge the top image, pick pictures, or
            // delete them all.
            switch (v.getId()) {
                case R.id.chat_voichannel_topimg:

                    // Opens the enlarged view only when a selection exists and the list is not
                    // empty; the path is looked up by selectedImgId, and if no entry matches or
                    // the path is empty, nothing opens.
                    if (selectedImgId >= 0
                            && GetLiveImageTools.getLiveImages().size() > 0) {
                        String liveUrl = null;
                        for (LiveImage liveImage : GetLiveImageTools
                                .getLiveImages()) {
                            if (selectedImgId == liveImage.getID()) {
                                liveUrl = liveImage.getImagePath();
                                break;
                            }
                        }
                        if (!TextUtils.isEmpty(liveUrl)) {
                            // The image path is passed under the extra key url.
                            channelActivity.startActivity(new Intent(
                                    channelActivity,
                                    ShowLargerImageActivity.class)
                                    .putExtra("url", liveUrl));
                        }
                    }

                    break;
                case R.id.w_chat_voichannel_uploadimg:// 上传图片
                    startChooseFigure();
                    break;
                case R.id.w_chat_voichannel_deleteimg:
                    // The confirmation dialog appears only when there is at least one picture;
                    // with an empty list the button does nothing.
                    if (GetLiveImageTools.getLiveImages() != null
                            && GetLiveImageTools.getLiveImages().size() > 0) {
                        CustomDialogBefore alertDialog = new CustomDialogBefore.Builder(
                                channelActivity).setTitle("提示")
                                .setMessage("确定删除所有图片？")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // The dialog is cancelled before the request starts;
                                                // startDeleteFigure then shows its own progress
                                                // dialog.
                                                dialog.cancel();
                                                startDeleteFigure();
                                            }
                                        })
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.cancel();
                                            }
                                        }).create();
                        // Outside touches and back presses cannot dismiss the dialog, so it closes
                        // only through its two buttons.
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setOnKeyListener(keylistener);
                        alertDialog.show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public class SimpleGetLiveImage implements GetLiveImageCallBack {

        @Override
        public void onGetSuccess() {
            // Restores the selection after the list is fetched: the entry whose ID equals
            // selectedImgId is flagged and shown on top. If no entry matches, the flags and the
            // top image are left as they were.
            if (GetLiveImageTools.getLiveImages().size() > 0) {
                String liveUrl = null;
                for (int i = 0; i < GetLiveImageTools.getLiveImages().size(); i++) {
                    if (selectedImgId == GetLiveImageTools.getLiveImages()
                            .get(i).getID()) {
                        liveUrl = GetLiveImageTools.getLiveImages().get(i)
                                .getImagePath();
                        GetLiveImageTools.getLiveImages().get(i)
                                .setIsSelected(true);
                        break;
                    }
                }
                if (!TextUtils.isEmpty(liveUrl)) {
                    activity.getmBaseApplication()
                            .getImageLoader()
                            .displayImage(liveUrl, topImg,
                                    channelActivity.getOptions());
                }
            }
            // 如果有上传图片权限，则更新图片
            if (activity.getmBaseApplication().getWlxUser().getOperations()
                    .contains("oper_1002")) {
                // The strip is rebuilt only for users holding oper_1002, the same rule loadLayout
                // uses for the upload area.
                inithorscrollviewAdapter();
            }
        }
    }

    /**
     * 监听back键
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            // Consumes back key events whose repeat count is zero, which keeps the dialog open;
            // repeated events from a held key return false and fall through to default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };
}
