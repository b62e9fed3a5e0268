/*
 * Live room screen. onCreateView finds the views, builds image options and then starts three jobs.
 * The first is a self-rescheduling handler task that fetches the room head count every 5 s, timing
 * each reply to label network quality. The second shows the network type once. The third fetches
 * ad images, whose callback builds the banner pages and dots and starts a 3 s scheduled executor;
 * that executor advances currentItem off the main thread and posts to a handler that moves the
 * pager. The enter button posts EnterRoom, stores the returned role, may start GotyeService login
 * and opens ChatVoiChannelActivity. onDestroyView stops the poll and the executor.
 */
package com.jalsanor.app.live;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.jalsanor.app.BaseApplication;
import com.jalsanor.app.Interface.GetLiveImageCallBack;
import com.jalsanor.app.MainActivity;
import com.jalsanor.app.R;
import com.jalsanor.app.http.GetAdImageTools;
import com.jalsanor.app.http.HttpUtils;
import com.jalsanor.app.http.RequestCallBack;
import com.jalsanor.app.http.SetWlxRequestParams;
import com.jalsanor.app.model.DataResult;
import com.jalsanor.app.model.UserRole;
import com.jalsanor.app.model.UserRoleResult;
import com.jalsanor.app.model.WlxStatusCode;
import com.jalsanor.app.service.GotyeService;
import com.jalsanor.app.utils.NetUtils;
import com.jalsanor.app.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 直播间
 *
 */
public class LiveFragment extends Fragment implements View.OnClickListener {

    private ViewPager w_live_vp;
    /**
     * Millisecond clock readings kept as doubles, taken around each head-count request and used to
     * grade the network.
     */
    private double startTime;
    private double endTime;

    private Button live_btn_enter;
    private ViewGroup w_live_viewgroup;
    /**
     * One dot per banner page, the placeholder included. It stays null until ads load, and
     * ScrollTask reads its length.
     */
    private ImageView[] imageViews;

    private TextView w_live_tv_renshu;
    private TextView w_live_tv_wangluo;
    private TextView w_live_tv_wangluo_status;

    private DisplayImageOptions options;
    private ImageView imageView;
    /**
     * Kept so SimpleGetLiveImage can inflate banner pages when the ad reply arrives after
     * onCreateView.
     */
    private LayoutInflater inflater;
    private volatile int currentItem = 0;// 轮播线程与主线程都会改
    // 定时器
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * The cast assumes the fragment is always hosted by MainActivity; later calls reach the
     * application through it.
     */
    private MainActivity mainActivity;
    /**
     * Built with no explicit Looper, so the poll runs on the looper of the thread that constructed
     * the fragment.
     */
    private Handler handlerNum = new Handler();
    /**
     * Reschedules itself 5000 ms ahead before fetching, so the poll keeps its pace however the
     * request ends, until onDestroyView removes it. The first run is immediate through post() in
     * initDatas.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            handlerNum.postDelayed(this, 5000);// 设定延迟时间
            initGetPeopleNum();
        }
    };


    /**
     * 切换图片
     */
    private Handler handler = new Handler() {
        // Ignores the message contents and only applies currentItem. ScrollTask changes that value
        // on its own thread and sends this message, so the pager itself is only moved on the
        // handler's thread.
        public void handleMessage(Message msg) {
            w_live_vp.setCurrentItem(currentItem);// 切换当前显示的图片
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Saved for later inflation of banner pages inside the ad callback.
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.w_live, null);
        mainActivity = (MainActivity) getActivity();
        // Views must be found before initEvent and initDatas use them, and options must exist
        // before loaded ads are displayed.
        initViews(view);
        initEvent();
        initDatas();
        return view;
    }

    private void initViews(View view) {
        live_btn_enter = (Button) view.findViewById(R.id.live_btn_enter);
        w_live_viewgroup = (ViewGroup) view.findViewById(R.id.w_live_viewgroup);
        w_live_vp = (ViewPager) view.findViewById(R.id.w_live_vp);
        w_live_tv_renshu = (TextView) view.findViewById(R.id.w_live_tv_renshu);
        w_live_tv_wangluo = (TextView) view.findViewById(R.id.w_live_tv_wangluo);
        w_live_tv_wangluo_status = (TextView) view.findViewById(R.id.w_live_tv_wangluo_status);
    }

    private void initEvent() {
        live_btn_enter.setOnClickListener(this);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.w_home_base)
                .showImageForEmptyUri(R.drawable.w_home_base)
                .showImageOnFail(R.drawable.w_home_base).cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    private void initDatas() {
        // post queues the first run, so the first fetch happens after the view has been returned
        // and attached.
        handlerNum.post(task);
        // Set once. The poll below updates only the quality label and the head count.
        w_live_tv_wangluo.setText(NetUtils.GetNetworkType(mainActivity.getApplication()));
        GetAdImageTools.getAdImage(mainActivity, new SimpleGetLiveImage());
    }

    /**
     * 判断时间是否超过20小时
     *
     * @param time
     * @return
     */
    private Boolean overOneDate(long time) {
        long nowTime = new Date().getTime();
        // Integer division drops the remainder, so 19 h 59 min gives 19 and false, while exactly
        // 20 h gives true. A time in the future gives a negative number and false.
        if ((nowTime - time) / 3600000 >= 20) {
            return true;
        }
        return false;
    }

    /**
     * 获取房间人数
     */
    private void initGetPeopleNum() {
        // Without a logged-in user and a token nothing is sent, but the task has already
        // rescheduled itself, so the check repeats every 5 s.
        if (BaseApplication.getInstance().getWlxUser() != null
                && BaseApplication.getInstance().getWlxUser().getUserToken() != null) {
            String paramsStr = new SetWlxRequestParams().getPeopleNum(mainActivity.getmBaseApplication().getGotyeUtil().roomId);
            // Taken just before the post; the success callback reads the clock again to get the
            // round trip.
            startTime = System.currentTimeMillis();
            ConcurrentHashMap<String, String> header = new SetWlxRequestParams().getHeader(true, null);
            HttpUtils.post(false, "https://api-live.example/GetRoomUserCount", header,
                    paramsStr, null, new RequestCallBack<DataResult>() {
                        @Override
                        public void onSuccess(DataResult result) {
                            endTime = System.currentTimeMillis();
                            // Elapsed seconds feed a rough score of 3 / time. A 0.5 s reply gives
                            // 6, which falls in the "very poor" band. A 0.002 s reply gives 1500,
                            // which is "fast". A zero reading (under a millisecond) counts as
                            // 0.001, which scores 3000 ("fast"), so an instant reply never
                            // produces Infinity.
                            double time = (endTime - startTime) / 1000;
                            if (time == 0) {
                                time = 0.001;
                            }
                            double v = 3 / time;
                            // Bands for the score: up to 64 is very poor, up to 256 poor, up to
                            // 1024 fine, and above that fast. A 0.02 s reply scores 150 and reads
                            // poor, and a 0.005 s reply scores 600 and reads fine.
                            if (v <= 0) {
                                w_live_tv_wangluo_status.setText(R.string.net_No);
                            } else if (v <= 64
                                    && v > 0) {
                                w_live_tv_wangluo_status
                                        .setText(R.string.net_verypoor);
                            } else if (v <= 256
                                    && v > 64) {
                                w_live_tv_wangluo_status
                                        .setText(R.string.net_poor);
                            } else if (v <= 1024
                                    && v > 256) {
                                w_live_tv_wangluo_status
                                        .setText(R.string.net_fine);
                            } else if (v > 1024) {
                                w_live_tv_wangluo_status
                                        .setText(R.string.net_fast);
                            }
                            // The label text is copied into the application before the result code
                            // is checked, so even an error reply updates the stored quality.
                            mainActivity.getmBaseApplication().setNet_status(w_live_tv_wangluo_status.getText().toString());
                            // The count text changes only on a success code; otherwise the server
                            // message is shown and the old count stays.
                            if (result.getRes() == WlxStatusCode.CodeSuccess) {
                                w_live_tv_renshu.setText(result.getData());
                            } else {
                                ToastUtil.showShortMessage(result.getMsg());
                            }
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            // A failed request only shows the error; the quality label keeps its
                            // last value.
                            ToastUtil.showShortMessage(errorMsg);
                        }
                    });
        }
    }

    /**
     * 开始轮播图切换
     */

    private void startAd() {
        // A new single-thread executor is made on each call, and onDestroyView shuts it down. The
        // first switch comes after 3 s.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // 当Activity显示出来后，每三秒钟切换一次图片显示
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 3, 3,
                TimeUnit.SECONDS);
    }

    /**
     * Builds page 0 from the local placeholder drawable and pages 1 to n from the ads, so 3 ads
     * give 4 pages and 4 dots. With no ads nothing is built, the pager gets no adapter and
     * autoplay never starts.
     */
    public class SimpleGetLiveImage implements GetLiveImageCallBack {
        @Override
        public void onGetSuccess() {
            if (GetAdImageTools.getAdImages().size() > 0) {
                ArrayList<View> listViews = new ArrayList<>();
                View view1 = inflater.inflate(R.layout.w_live_vp_item, null);
                ImageView iv1 = (ImageView) view1
                        .findViewById(R.id.w_live_vp_item_iv);
                iv1.setImageDrawable(getResources().getDrawable(R.drawable.w_home_base));
                listViews.add(view1);
                for (int i = 0; i < GetAdImageTools.getAdImages().size(); i++) {
                    View view = inflater.inflate(R.layout.w_live_vp_item, null);
                    ImageView iv = (ImageView) view
                            .findViewById(R.id.w_live_vp_item_iv);
                    // Ad i sits on page i + 1. The listener reads the ad list again when tapped
                    // and opens AdActivity only when that ad has a click URL; the placeholder page
                    // has no listener.
                    final int finalI = i;
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (GetAdImageTools.getAdImages().get(finalI).getClickUrl() != null) {
                                Intent intent = new Intent(mainActivity, AdActivity.class);
                                intent.putExtra("url", GetAdImageTools.getAdImages().get(finalI).getClickUrl());
                                intent.putExtra("shareurl", GetAdImageTools.getAdImages().get(finalI).getShareUrl());
                                intent.putExtra("desc", GetAdImageTools.getAdImages().get(finalI).getImageDesc());
                                startActivity(intent);
                            }
                        }
                    });
                    mainActivity.getmBaseApplication().getImageLoader().displayImage(
                            GetAdImageTools.getAdImages().get(i).getImagePath(), iv,
                            options);
                    listViews.add(view);
                }

                // Sized from the page list, so dots and pages always match in count and index.
                imageViews = new ImageView[listViews.size()];

                for (int i = 0; i < imageViews.length; i++) {
        /* 设置小圆点imageview的参数 */
                    LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
                            15, 15);

                    // The sizes and the margin are in pixels: a 15 by 15 dot with a 10 px gap on
                    // its left.
                    margin.setMargins(10, 0, 0, 0);

                    imageView = new ImageView(mainActivity);

                    imageViews[i] = imageView;

                    // Dot 0 starts lit to match page 0.
                    if (i == 0) {
                        imageViews[i]
                                .setBackgroundResource(R.drawable.home_banner_dot_light);
                    } else {
                        imageViews[i]
                                .setBackgroundResource(R.drawable.home_banner_dot);
                    }

                    w_live_viewgroup.addView(imageViews[i], margin);
                }

                w_live_vp.setAdapter(new MyPagerAdapter(listViews));
                w_live_vp.setCurrentItem(currentItem);
                w_live_vp
                        .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageSelected(int position) {
                                // Storing a swiped page lets ScrollTask continue from where the
                                // user left the banner.
                                currentItem = position;

                                if (imageViews.length == position) {
                                    w_live_vp.setCurrentItem(0);
                                } else {
                                    // Lights the dot at position and dims every other dot. At
                                    // position 2 of 4, dot 2 is lit and dots 0, 1 and 3 are
                                    // dimmed.
                                    for (int i = 0; i < imageViews.length; i++) {
                                        imageViews[position]
                                                .setBackgroundResource(R.drawable.home_banner_dot_light);

                                        if (position != i) {
                                            imageViews[i]
                                                    .setBackgroundResource(R.drawable.home_banner_dot);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onPageScrolled(int arg0, float arg1,
                                                       int arg2) {
                            }

                            @Override
                            public void onPageScrollStateChanged(int arg0) {
                            }

                        });

                // Started only after the adapter is set, so the first tick already has pages to
                // move through.
                startAd();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Opening the chat screen after a successful enter pauses this fragment, and that pause is
        // what makes the button usable again.
        live_btn_enter.setClickable(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 视图销毁后停止人数轮询和轮播线程；重建视图时initDatas会重新开始
        handlerNum.removeCallbacks(task);
        // Null when no ads were loaded. After shutdown the executor runs no further periodic
        // ScrollTask.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_btn_enter:
                // When checkNetWork returns false, the tap does nothing here.
                if (mainActivity.getmBaseApplication().checkNetWork()) {
                    // Disabled while the enter request is pending so repeat taps send no extra
                    // requests. Re-enabled when the reply does not open the room, and in onPause.
                    live_btn_enter.setClickable(false);
                    // The request body is built from the user's WeID and the room id as a string.
                    String paramsStr = new SetWlxRequestParams()
                            .enterAndOutRoom(mainActivity.getmBaseApplication()
                                            .getWlxUser().getWeID(),
                                    String.valueOf(mainActivity.getmBaseApplication()
                                            .getGotyeUtil().roomId));
                    ConcurrentHashMap<String, String> header = new SetWlxRequestParams().getHeader(true, null);
                    HttpUtils.post(false, "https://api-live.example/EnterRoom",
                            header, paramsStr, null,
                            new RequestCallBack<UserRoleResult>() {
                                @Override
                                public void onSuccess(UserRoleResult result) {
                                    // On a success code the returned operations and role are
                                    // copied into the cached user and saved before the room opens.
                                    if (result.getRes() == WlxStatusCode.CodeSuccess) {
                                        UserRole userRole = result.getData();
                                        mainActivity.getmBaseApplication().getWlxUser().setOperations(userRole.getOperations());
                                        mainActivity.getmBaseApplication().getWlxUser().setRole(userRole.getRoleID());
                                        mainActivity.getmBaseApplication().saveUserInfo(mainActivity.getmBaseApplication().getWlxUser());
                                        // When isOnline returns any value other than 1,
                                        // GotyeService is started with the login action and the
                                        // user's WeID. The chat screen then opens at once, without
                                        // waiting for that login.
                                        if (mainActivity.getmBaseApplication().getGotyeUtil().getGotyeAPI().isOnline() != 1) {
                                            Intent intent = new Intent(mainActivity, GotyeService.class);
                                            intent.setAction("JalsaNor.login");
                                            intent.putExtra(
                                                    "name",
                                                    mainActivity
                                                            .getmBaseApplication()
                                                            .getWlxUser().getWeID());
                                            mainActivity.startService(intent);
                                            ToastUtil.showLongMessage("\u6b63\u5728\u8fde\u63a5\u8bed\u97f3\u670d\u52a1\u5668!");

                                            startActivity(new Intent(mainActivity, ChatVoiChannelActivity.class));

                                        } else {
                                            startActivity(new Intent(mainActivity, ChatVoiChannelActivity.class));
                                        }
                                    } else {
                                        live_btn_enter.setClickable(true);
                                        ToastUtil.showShortMessage(result.getMsg());
                                    }
                                }

                                @Override
                                public void onFailure(String errorMsg) {
                                    live_btn_enter.setClickable(true);
                                    ToastUtil.showShortMessage(errorMsg);
                                }
                            });
                }
                break;
        }
    }

    /**
     * Pager over a fixed list of views in which each page's key object is its view, so
     * isViewFromObject can compare by identity. It uses the older overloads that take a View
     * container.
     */
    public class MyPagerAdapter extends PagerAdapter {

        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            // Returning the view itself as the key is what makes the identity check in
            // isViewFromObject work.
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager saves no adapter state.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

    }

    /**
     * 轮播图切换任务
     */
    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            // Runs on the executor thread. It only computes the next index; the handler moves the
            // pager.
            synchronized (w_live_vp) {
                // Wraps around the page count: with 4 pages, 3 becomes (3 + 1) % 4 = 0, which is
                // the placeholder page.
                currentItem = (currentItem + 1) % imageViews.length;
                handler.obtainMessage().sendToTarget();
            }
        }

    }

    /**
     * These views stay null until onCreateView has run initViews.
     */
    public TextView getW_live_tv_renshu() {
        return w_live_tv_renshu;
    }

    public TextView getW_live_tv_wangluo() {
        return w_live_tv_wangluo;
    }


    public TextView getW_live_tv_wangluo_status() {
        return w_live_tv_wangluo_status;
    }

    private void InitViewPager() {

    }
}
