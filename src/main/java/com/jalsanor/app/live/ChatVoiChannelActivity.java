/*
 * Runs a live chat room on the Gotye SDK. It enters the room held by the application's GotyeUtil,
 * loads text history in pages, shows incoming chat, lets permitted users talk on the realtime mic,
 * and keeps the PPT image panel in step with control messages. onCreate wires the views, then
 * initEvents enters the room and gotyeDelegate receives the SDK callbacks that drive most later
 * state: member polling through getTitleHandlder, history through getMessageTask, and mic state
 * through onRealTimeTalkFrom, isSpeak and isManualStop. The cached user's operations string
 * decides which bars appear, and pushed messages can rewrite it mid-session. Leaving goes
 * startLeaveRoom, then onLeaveRoom, then a server OutRoom call, and the activity finishes only
 * after that call succeeds.
 */
package com.jalsanor.app.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageType;
import com.gotye.api.GotyeRoom;
import com.gotye.api.GotyeUser;
import com.gotye.api.WhineMode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.jalsanor.app.BaseActivity;
import com.jalsanor.app.Interface.SendMessageCallBack;
import com.jalsanor.app.R;
import com.jalsanor.app.http.GetLiveImageTools;
import com.jalsanor.app.http.HttpUtils;
import com.jalsanor.app.http.RequestCallBack;
import com.jalsanor.app.http.SetWlxRequestParams;
import com.jalsanor.app.model.DataResult;
import com.jalsanor.app.model.LiveImage;
import com.jalsanor.app.model.User;
import com.jalsanor.app.model.UserRole;
import com.jalsanor.app.model.UserRoleResult;
import com.jalsanor.app.model.WlxStatusCode;
import com.jalsanor.app.utils.ImageCache;
import com.jalsanor.app.utils.LogUtil;
import com.jalsanor.app.utils.NetUtils;
import com.jalsanor.app.utils.NetWorkHelper;
import com.jalsanor.app.utils.SendImageMessageTask;
import com.jalsanor.app.utils.ToastUtil;
import com.jalsanor.app.utils.URIUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * @Function：实时音聊界面
 */
@SuppressLint("HandlerLeak")
public class ChatVoiChannelActivity extends BaseActivity {

    private static final String TAG = "ChatVoiChannelActivity";

    /**
     * Page size for history: initEvents passes it to both setMessageReadIncrement and
     * setMessageRequestIncrement, so each getMessageList call asks for this many messages.
     */
    private static final int GETMSGLIST_NUMBER = 100;// 每次获取历史记录的条数

    /**
     * Inflated root layout, kept so PPTPictureInit and FaceInit can look up their own child views
     * inside it.
     */
    private View view;// 整个页面布局
    
    private RelativeLayout titleBack;//标题返回按钮
    private LinearLayout titleCenter;// 标题中间部分
    private TextView titleTextPeopleNum;// 标题中间人数
    private ImageView titlebar_center_people_num_sanjiao;// 标题中间人数三角形
    private TextView titleTextNet;// 标题中间网络
    private TextView titleTextNetStatus;// 标题中间网络延迟状态
    private LinearLayout voiceLayout;// 标题右边说话头像布局
    private CircleImageView voiceHead;// 标题右边说话头像
    private ImageView voiceTalking;// 标题右边在说话

    private ListView chatListView;// 聊天记录listview

    private LinearLayout chatMsgLayout;//消息布局
    private ImageView chatVoice;// 开启语音按钮
    private EditText chatMsgEditText;// 聊天发送消息输入框
    private Button chatMsgSend;// 聊天发送消息按钮
    private ImageView chatFace;// 发送表情
    private LinearLayout chatAddFaceLayout;// 表情布局
    
    private LinearLayout chatVoiceLayout;// 说话布局
    private ImageView chatVoiceTalking;// 说话中
    private Button chatVoiceButton;// 说话按钮
    
    /**
     * Owns the PPT image strip; loadLayout, onEnterRoom and the control-message handling in
     * onReceiveMessage all call into it.
     */
    private PPTPictureInit pptPictureInit;// PPT图片管理
    /**
     * Progress row inside the list header; it is visible only while a pull-up history load is in
     * flight.
     */
    private LinearLayout listviewHeaderLayout;// 进度条布局
    //公告禁言禁麦布局
    private LinearLayout chat_voichannel_gag_layout;
    
    /**
     * Recycled and cleared in onDestroy if still set.
     */
    public Bitmap bitmapSave;
    private AnimationDrawable chatVoiceAnimation;// 说话帧动画
    private AnimationDrawable voiceAnimation;// 语音帧动画
    private ImageCache gotyeImageCache;// 图片缓存
    private DisplayImageOptions options;// 显示图片的配置

    /**
     * Starts as the GotyeUtil room and is replaced by the instance the SDK hands to onEnterRoom.
     */
    private GotyeRoom room;// 直播房间

    private boolean isUploadImg = false;
    /**
     * 实时语音记录
     */
    public int onRealTimeTalkFrom = -1;
    /**
     * Set to false by startSpeak and to true by stopSpeak; onStopTalk reads it, and when it is
     * false an SDK-side stop immediately restarts the talk instead of resetting the UI.
     */
    private boolean isManualStop = true;// 是否手动停止上麦,手动停止true,非手动停止false
    /**
     * True only between a successful realtime onStartTalk and a manual onStopTalk; startSpeak and
     * stopSpeak use it so the SDK is not asked to start twice or stop when idle.
     */
    private boolean isSpeak = false;

    /**
     * 下拉刷新标志位
     */
    private boolean isRefreshData = false;

    @Override
    protected void init() {
        // Runs last in onCreate, so the loading dialog is shown after initEvents; it is dismissed
        // later by the enter-room callback or when history arrives.
        showDialog();
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen flag is set before setContentView so the first layout already fills the
        // screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        view = getLayoutInflater().inflate(R.layout.activity_chat_voichannel, null);
        // The delegate is registered before initEvents calls enterRoom, so callbacks fired by that
        // call are not missed.
        initGotyeListener(gotyeDelegate);
        setContentView(view);
        // initViews must run before initEvents, which reads every view field it fills.
        initViews();
        initEvents();
        init();
    }
    
    /**
     * 获取控件
     */
	@Override
	protected void initViews() {
		// title
		titleBack = (RelativeLayout) findViewById(R.id.titlebar_back);
		titleCenter = (LinearLayout) findViewById(R.id.titlebar_center);
		titleTextPeopleNum = (TextView) findViewById(R.id.titlebar_center_people_num);
		titlebar_center_people_num_sanjiao = (ImageView) findViewById(R.id.titlebar_center_people_num_sanjiao);
		titleTextNet = (TextView) findViewById(R.id.titlebar_center_net);
		titleTextNetStatus = (TextView) findViewById(R.id.titlebar_center_net_status);
		voiceLayout = (LinearLayout) findViewById(R.id.titlebar_voice_right);
		voiceHead = (CircleImageView) findViewById(R.id.titlebar_voice_head);
		voiceTalking = (ImageView) findViewById(R.id.titlebar_voice_talking);
		// listview
		chatListView = (ListView) findViewById(R.id.chat_voichannel_listview);
		// 底部消息
		chatMsgLayout = (LinearLayout) findViewById(R.id.chat_voichannel_msg_layout);
		chatVoice = (ImageView) findViewById(R.id.chat_voichannel_voice);
		chatMsgEditText = (EditText) findViewById(R.id.chat_voichannel_msg_edittext);
		chatMsgSend = (Button) findViewById(R.id.chat_voichannel_msg_send);
		chatFace = (ImageView) findViewById(R.id.chat_voichannel_face);
		chatAddFaceLayout = (LinearLayout) findViewById(R.id.chat_voichannel_face_layout);
		// 底部说话
		chatVoiceLayout = (LinearLayout) findViewById(R.id.chat_voichannel_voice_layout);
		chatVoiceTalking = (ImageView) findViewById(R.id.chat_voichannel_voice_img);

		//公告禁言禁麦布局
		chat_voichannel_gag_layout = (LinearLayout) findViewById(R.id.chat_voichannel_gag_layout);
	}

	@Override
	protected void initEvents() {
		// The setText with getNet() further down replaces this text.
		titleTextNet.setText(NetUtils.GetNetworkType(getApplication()));
		
		titleBack.setOnClickListener(new SimpleOnClickListener());
		titleCenter.setOnClickListener(new SimpleOnClickListener());
		
		titleTextNet.setText(getNet());
		pptPictureInit = new PPTPictureInit(view, this);
		chatMsgEditText.clearFocus();
		chatMsgEditText.setOnClickListener(new SimpleOnClickListener());
		// Both branches hide the emoji panel; losing focus also hides the soft keyboard.
		chatMsgEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					chatAddFaceLayout.setVisibility(View.GONE);
				}else {
					chatAddFaceLayout.setVisibility(View.GONE);
                    getmBaseApplication().hideKeyboard(ChatVoiChannelActivity.this);
				}
			}
		});
		
        // Starts in text mode: message bar shown, talk bar and its animation hidden, and the mic
        // button tagged "edit".
        chatMsgLayout.setVisibility(View.VISIBLE);// 显示编辑消息布局
        chatVoiceLayout.setVisibility(View.GONE);// 隐藏说话布局
        chatVoiceTalking.setVisibility(View.GONE);// 隐藏说话中
        chatVoice.setTag("edit");// 设置标志位为编辑消息模式
        
        chatVoice.setOnClickListener(new SimpleOnClickListener());
        chatMsgSend.setOnClickListener(new SimpleOnClickListener());
        chatFace.setOnClickListener(new SimpleOnClickListener());
        
        chatAddFaceLayout.setVisibility(View.GONE);// 隐藏表情布局
        
        // 获取headerview
        View headerView = LayoutInflater.from(getmBaseApplication()).inflate(R.layout.layout_listview_headerview, null);
        // The header is added before setAdapter, since ListView needs headers in place before it
        // wraps the adapter; it takes list position 0, which the scroll listener and
        // getMessageTask both count on.
        listviewHeaderLayout = (LinearLayout) headerView.findViewById(R.id.listview_header_layout);
        chatListView.addHeaderView(headerView);// 添加headerview到listview
        
        adapter = new ChatMessageAdapter(this, new ArrayList<GotyeMessage>());
		chatListView.setAdapter(adapter);
        listviewHeaderLayout.setVisibility(View.GONE);
        
        // With overscroll off, pulling at the top never bounces, so reaching firstVisibleItem 0 is
        // what starts loading more history.
        chatListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		chatListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                // A touch on the list closes the emoji panel first; otherwise canHideKeyboard is
                // asked to deal with the keyboard.
                if (chatAddFaceLayout.getVisibility() == View.VISIBLE) {
                    chatAddFaceLayout.setVisibility(View.GONE);
                }else if (getmBaseApplication().canHideKeyboard(ChatVoiChannelActivity.this)) {
                }
				// Returning true while a history page is loading consumes the touch, so the list
				// cannot be scrolled until getMessageTask or onGetMessageList clears
				// isRefreshData.
				return isRefreshData;
			}
		});
		
        /**
         * 判断当前是否获取了roomid，没获取提示
         */
        if (getmBaseApplication().getGotyeUtil().roomId != 0) {

            // A roomId of 0 means no room was chosen, and the else branch below leaves the screen
            // at once.
            showDialog();
            room = getmBaseApplication().getGotyeUtil().getGotyeRoom();

            boolean support = api.supportRealtime(room);

            Log.d(TAG, "是否支持实时语音：" + support);

            // Local messages for the room are cleared before entering, so the first history page
            // starts from an empty list.
            api.clearMessages(room);

            // A return code of 0 activates the session and loads history right away; onEnterRoom
            // does the same on success, and other codes are handled there.
            int code = api.enterRoom(room);
            if (code == 0) {
                // 监听消息
                api.activeSession(room);
                dismissDialog();
                loadData();
            }
        } else {
            ToastUtil.showLongMessage("进入失败");
            finish();
        }
        // The emoji grid writes chosen faces into chatMsgEditText.
        FaceInit faceInit = new FaceInit(view, this, chatMsgEditText);

        //初始表情
        faceInit.initFace();


        api.setMessageReadIncrement(GETMSGLIST_NUMBER);// 设置获取历史消息条数
        api.setMessageRequestIncrement(GETMSGLIST_NUMBER);// 设置一次加载历史消息条数

        voiceLayout.setVisibility(View.GONE);
        // The list tag holds a Boolean meaning "more history may exist"; the scroll listener reads
        // it and onGetMessageList flips it to false when a page comes back empty.
        chatListView.setTag(true);
        chatListView.setOnScrollListener(new ChatListViewScrollListener());


        chatVoiceTalking.setOnClickListener(new SimpleOnClickListener());
        // Applies the user's operations to the bottom bars; it needs pptPictureInit, so it runs
        // after that is built.
        loadLayout();
        // Every state of the shared PPT image (loading, empty URI, failure) shows the same default
        // drawable, and the image is cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.chatvoichannel_toploadimg_default)
                .showImageForEmptyUri(R.drawable.chatvoichannel_toploadimg_default)
                .showImageOnFail(R.drawable.chatvoichannel_toploadimg_default).cacheInMemory(true).cacheOnDisk(true).build();
        // Both ImageViews must carry AnimationDrawable sources in the layout, or these casts fail.
        voiceAnimation = (AnimationDrawable) voiceTalking.getDrawable();
        chatVoiceAnimation = (AnimationDrawable) chatVoiceTalking.getDrawable();
        gotyeImageCache = ImageCache.getInstance();
    }
    
    /**
     * 获取用户角色后更新布局
     */
    private void loadLayout() {
        // 公告禁言禁麦
        if (getmBaseApplication().getWlxUser().getOperations().equals("")) {
        	// An empty operations string means the user is muted: the mute banner replaces the
        	// message bar and any active talk is stopped.
        	chat_voichannel_gag_layout.setVisibility(View.VISIBLE);// 显示禁言布局
        	chatMsgLayout.setVisibility(View.GONE);
        	
        	stopSpeak();
        }else {
        	chat_voichannel_gag_layout.setVisibility(View.GONE);// 隐藏禁言布局

        	// oper_1003 alone decides whether the text message bar is shown.
        	if (getmBaseApplication().getWlxUser().getOperations().contains("oper_1003")) {
        		chatMsgLayout.setVisibility(View.VISIBLE);
        	}else {
        		chatMsgLayout.setVisibility(View.GONE);
			}
        	
        	// oper_1001 shows the mic button and also re-reads the roles from the server, so a
        	// fresh set of operations is stored for the next layout pass.
        	if (getmBaseApplication().getWlxUser().getOperations().contains("oper_1001")) {
        		chatVoice.setVisibility(View.VISIBLE);
            	// getUserRole only stores the new operations on the cached user; the bars change
            	// again only when loadLayout runs next.
            	getUserRole(getmBaseApplication().getWlxUser());
			}else {
				stopSpeak();
				chatVoice.setVisibility(View.GONE);
			}
		}
        // The PPT panel applies its own rules after the bars here are set.
        pptPictureInit.loadLayout();
    }
    
    /**
     * 获取用户角色
     *
     * @param user user
     */
    private void getUserRole(User user) {
        // 网络获取单个信息
        showDialog();
        // The request carries the user's WeID and the current room ID from GotyeUtil.
        String paramsStr = new SetWlxRequestParams().getUserRole(user.getWeID(), getmBaseApplication().getGotyeUtil().getGotyeRoom().getRoomID());
        ConcurrentHashMap<String, String> header = new SetWlxRequestParams().getHeader(true, null);
        HttpUtils.post(false, "http://api.example/GetUserOperations", header, paramsStr, null, new RequestCallBack<UserRoleResult>() {
            @Override
            public void onSuccess(final UserRoleResult result) {
                dismissDialog();
                // Only a success result with non-null data replaces the operations; a CodeFailed
                // status shows a generic server error and any other status shows the server's
                // message.
                if (result.getRes() == WlxStatusCode.CodeSuccess) {
                    UserRole userRole = result.getData();
                    if (userRole == null) {
                        ToastUtil.showLongMessage("获取权限数据失败");
                    } else {
                        getmBaseApplication().getWlxUser().setOperations(userRole.getOperations());
                    }
                } else if (result.getRes() == WlxStatusCode.CodeFailed) {
                    ToastUtil.showLongMessage("服务器错误");
                } else {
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
     * 点击上麦
     */
    private void startSpeak() {
         // onRealTimeTalkFrom is -1 when nobody is on the mic, 0 when this user is talking (set in
         // onStartTalk) and 1 while another user's voice plays (set in onRealPlayStart), so a
         // value above 0 blocks taking the mic.
         if (onRealTimeTalkFrom > 0) {
            ToastUtil.showShortMessage("当前嘉宾正在讲话，请稍后重试上麦");
        }else {
            if (!isSpeak) {
                // Marked as not manual before starting, so if the SDK later ends this talk by
                // itself onStopTalk starts it again.
                isManualStop = false;
                api.startTalk(room, WhineMode.DEFAULT, true, 12000000);
            }
        }
    }
    
    /**
     * 停止上麦
     */
    private void stopSpeak() {
        // stopTalk is called only while isSpeak is true; setting isManualStop first makes
        // onStopTalk reset the UI instead of restarting the talk.
        if (isSpeak) {
            isManualStop = true;
            api.stopTalk();
        }
    }
    
    /**
     * 发送文字消息
     *
     * @param text 内容
     */
    private void sendTextMessage(String text) {

        User loginUser = getmBaseApplication().getWlxUser();
        // A user with empty operations is muted and cannot send text, whatever the input holds.
        if (loginUser.getOperations().equals("")) {
            ToastUtil.showLongMessage("呵呵，你被禁言了，联系班长微信");
        } else {

            // The click handler trims the text first, so whitespace-only input is also dropped
            // here.
            if (!TextUtils.isEmpty(text)) {
                GotyeMessage mgMessage = GotyeMessage.createTextMessage(getmBaseApplication().getGotyeUtil().getGotyeUser(), room, text);
                // Extra data labels the sender: the admin tag when operations contain oper_1004,
                // else the teacher tag for oper_1001, else the student number when it is set, else
                // nothing. The order matters, so a user holding both 1004 and 1001 is labelled
                // admin.
                String extraStr = null;
                if (getmBaseApplication().getWlxUser() != null) {
                    if (getmBaseApplication().getWlxUser().getOperations().contains("oper_1004")) {
                        extraStr = "管理员";
                    } else if (getmBaseApplication().getWlxUser().getOperations().contains("oper_1001")) {
                        extraStr = "老师";
                    } else {
                        if (TextUtils.isEmpty(getmBaseApplication().getWlxUser().getStudentNo())) {
                            extraStr = null;
                        } else {
                            extraStr = getmBaseApplication().getWlxUser().getStudentNo();
                        }
                    }
                }
                if (extraStr != null) {
                    mgMessage.putExtraData(extraStr.getBytes());
                }
                // The return code is only logged; delivery status comes later through
                // onSendMessage.
                int code = api.sendMessage(mgMessage);
                Log.d("sendTextMessage", "code:" + code);
                // The message is shown before the SDK confirms it, and onSendMessage later
                // refreshes the same entry through adapter.updateMessage.
                adapter.addMsgToBottom(mgMessage);
                chatListView.setSelection(chatListView.getCount() - 1);
            }
        }
    }
    
    /**
     * 发送图片
     *
     * @param path 图片路径
     */
    private void sendPicture(String path) {
        // The task sends the picture at the given path into the room; only failures are handled
        // here, by closing the dialog and showing the error.
        SendImageMessageTask task = new SendImageMessageTask(api, new SendMessageCallBack() {

            @Override
            public void onSendMessageError(String error) {
                dismissDialog();
                ToastUtil.showShortMessage(error + "");
            }

            @Override
            public void onSendMessage(GotyeMessage message) {

            }
        }, room);
        // The dialog stays up until the callback reports an error or onSendMessage reports a
        // failed image send.
        showDialog();
        task.execute(path);
    }
    
    /**
     * 加载历史数据
     */
    private void loadData() {
        // 获取消息列表
        chatListView.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the list view so the request runs on the UI thread after pending
                // layout; results arrive in onGetMessageList, and with the increments set in
                // initEvents each call fetches the next 100 older messages.
                api.getMessageList(room, true);
                LogUtil.d("开始获取数据----------");
            }
        });
    }
    
    private String getNet(){
    	String result = "";
        // The helper's label is passed through only for Wi-Fi, 2G, 3G and 4G; any other value,
        // such as "5G", becomes the unknown-network text.
        String currentNetworkType = NetWorkHelper.getCurrentNetworkType(getmBaseApplication());
        if (currentNetworkType.equals("Wi-Fi")) {
            result = "Wi-Fi";
        } else if (currentNetworkType.equals("2G")) {
            result = "2G";
        } else if (currentNetworkType.equals("3G")) {
            result = "3G";
        } else if (currentNetworkType.equals("4G")) {
            result =  "4G";
        } else {
            result = "未知网络";
        }
        return result;
    }
    
    /**
     * 关闭语音权限
     */
    private void stopAllowMicrophone() {
        // Resets the mic button to edit mode, hides it and brings back the text bar, so a user
        // without mic rights is left in text-only mode.
        chatVoice.setImageResource(R.drawable.w_room_input_voice);// 设置图片
        chatVoice.setTag("edit");
        chatVoice.setVisibility(View.GONE);// 隐藏语音按钮
        chatMsgLayout.setVisibility(View.VISIBLE);// 显示编辑消息布局
        chatVoiceLayout.setVisibility(View.GONE);// 隐藏说话布局
        // The talk is stopped only when this user is the speaker (0); another user's playback (1)
        // is left alone.
        if (onRealTimeTalkFrom == 0) {
            stopSpeak();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result is processed; for CHOOSEFIGURE each returned URI string is
        // turned into a file path and the whole list is handed to the PPT uploader.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PPTPictureInit.CHOOSEFIGURE:// 选择讲义图PPT
                     if (data != null) {
                        // The picker returns URIs as strings under "chooseFigureImage"; each is
                        // parsed and resolved to a local path with URIUtil.
                        ArrayList<String> uploadImgsUri = (ArrayList<String>) data
                                .getSerializableExtra("chooseFigureImage");// 获取uri
                        ArrayList<String> uploadImgs = new ArrayList<String>();
                        for (int i = 0; i < uploadImgsUri.size(); i++) {
                            Uri uri = Uri.parse(uploadImgsUri.get(i));
                            uploadImgs.add(URIUtil.uriToPath(ChatVoiChannelActivity.this, uri));
                        }
                        pptPictureInit.uploadImg(uploadImgs);// 上传讲义图所用方法
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back presses unwind in order: first close the emoji panel, then let the keyboard absorb
        // the press, then refuse while this user is talking, and only then start leaving the room.
        if (chatAddFaceLayout.getVisibility() == View.VISIBLE) {
            chatAddFaceLayout.setVisibility(View.GONE);
        }else  if (getmBaseApplication().canHideKeyboard(ChatVoiChannelActivity.this)) {
            return;
        }else if (onRealTimeTalkFrom == 0) {
            ToastUtil.showShortMessage("正在实时语音,无法返回");
        }else {
            // Leaving does not finish the activity here; finish happens in onLeaveRoom after the
            // server confirms the exit.
            startLeaveRoom();
        }
    }
    /**
     * Shows the dialog and stops any talk and playback before leaving, because leaving while audio
     * runs would leave the SDK streaming; the result arrives in onLeaveRoom.
     */
    private void startLeaveRoom(){
        showDialog();
        //调用用户离开房间接口，（若有必要）停止正在进行的语音通话或放音
        api.stopTalk(); // 停止通话
        api.stopPlay(); // 停止放音
        api.leaveRoom(room);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending message 1 ends the 5-second member polling loop, which otherwise keeps
        // calling the SDK after the views are gone.
        getTitleHandlder.removeMessages(1);// 停止定时刷新标题
        // 已经正常离开房间时不再离开一次；界面已销毁，不留加载框
        if (api.isInRoom(room)) {
            startLeaveRoom();
            dismissDialog();
        }
        // Frees the saved bitmap's pixels at once instead of waiting for garbage collection.
        if (bitmapSave != null && !bitmapSave.isRecycled()) {
            bitmapSave.recycle();
            bitmapSave = null;
        }
    }
    
    /*
     * 封装的一些常用点击方法
     * */
    private class SimpleOnClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            // One listener instance per view, dispatching on the clicked view's ID.
            switch (v.getId()) {
                case R.id.chat_voichannel_voice:// 上麦
                    startSpeak();// 点击说话
                    chatAddFaceLayout.setVisibility(View.GONE);
                    break;
                case R.id.chat_voichannel_msg_edittext:
                    chatAddFaceLayout.setVisibility(View.GONE);
                    break;
                case R.id.chat_voichannel_msg_send:
                    // The input is cleared even when sendTextMessage refused the text because the
                    // user is muted.
                    sendTextMessage(chatMsgEditText.getText().toString().trim());
                    chatMsgEditText.setText("");
                    break;
                case R.id.chat_voichannel_face:
                    // Toggles the emoji panel; opening it also hides the keyboard so the two never
                    // share the screen.
                    if (chatAddFaceLayout.getVisibility() == View.GONE) {
                        chatAddFaceLayout.setVisibility(View.VISIBLE);
                        getmBaseApplication().hideKeyboard(ChatVoiChannelActivity.this);
                    }else  if (chatAddFaceLayout.getVisibility() == View.VISIBLE) {
                        chatAddFaceLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.chat_voichannel_voice_img:// 停止上麦
                    stopSpeak();
                    break;
                case R.id.titlebar_back:
                    // Same rule as onBackPressed: the room cannot be left while this user holds
                    // the mic (state 0).
                    if (onRealTimeTalkFrom == 0) {
                        ToastUtil.showShortMessage("正在实时语音,无法返回");
                    }else {
                        startLeaveRoom();
                    }
                    break;
                case R.id.titlebar_center:
                	// Opens the member list screen, passing the current room as an Intent extra.
                	ChatVoiChannelActivity.this.startActivity(new Intent(ChatVoiChannelActivity.this,ChatVoiChannelUserInfoActivity.class)
                    .putExtra("room", room));
                    break;
            }
        }
    }
    @SuppressLint("HandlerLeak")
    private final  Handler getTitleHandlder = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Message 1 is a self-repeating poll: it asks for the member list (answered in
            // onGetRoomMemberList), shows the latest network delay and queues itself again 5000 ms
            // later until onDestroy removes it.
            switch (msg.what) {
                case 1:
                    api.reqRoomMemberList(room, 0);// 获取在线用户列表
                    titleTextNetStatus.setText(getmBaseApplication().getNet_status());// 设置网络延迟时间
                    getTitleHandlder.sendEmptyMessageDelayed(1, 5000);
                    break;
            }
        }
    };
    
    /**
     * 全局监听
     */
    protected GotyeDelegate gotyeDelegate = new GotyeDelegate() {
        @Override
        public void onEnterRoom(int code, final GotyeRoom mroom) {
            // Closes the dialog shown by initEvents whatever the result code.
            dismissDialog();
            if (code == 0) {
                // The SDK's room instance replaces the one from GotyeUtil before the session is
                // activated and history is requested.
                room = mroom;
                api.activeSession(room);
                loadData();
                // Mobile data (2G, 3G or 4G) only triggers a toast suggesting Wi-Fi; the room
                // stays open.
                String netWorkType = NetWorkHelper.getCurrentNetworkType(getmBaseApplication());
                if (netWorkType.equals("Wi-Fi")) {
                    LogUtil.d("Wi-Fi网络");
                } else if (netWorkType.equals("2G") || netWorkType.equals("3G") || netWorkType.equals("4G")) {
                    ToastUtil.showLongMessage("建议使用高速Wi-Fi，以获取最佳听课体验");
                } else {
                    LogUtil.d("未知网络");
                }
                if (room != null) {
                    // The first poll runs after 100 ms and then repeats every 5 s.
                    getTitleHandlder.sendEmptyMessageDelayed(1, 100);// 开始定时刷新标题信息
                }
                // When no live images are cached they are fetched through PPTPictureInit's
                // callback; users with oper_1004 get the horizontal image scroller either way.
                if (GetLiveImageTools.getLiveImages().size() == 0) {
                    GetLiveImageTools.getLiveImage(ChatVoiChannelActivity.this, pptPictureInit.new SimpleGetLiveImage());
                    if (getmBaseApplication().getWlxUser().getOperations().contains("oper_1004")) {
                        pptPictureInit.inithorscrollviewAdapter();
                    }
                } else {
                    if (getmBaseApplication().getWlxUser().getOperations().contains("oper_1004")) {
                        pptPictureInit.inithorscrollviewAdapter();
                    }
                }
            } else if (code == 34) {
                // Codes 34 and 33 get their own toasts, and any other non-zero code a generic one;
                // all three close the screen.
                ToastUtil.showLongMessage("直播间人数已满（5000），请稍后重试");
                finish();
            } else if (code == 33) {
                ToastUtil.showLongMessage("房间不存在...");
                finish();
            } else {
                ToastUtil.showLongMessage("无法进入房间，请稍后重试");
                finish();
            }
            Log.d("onEnterRoom", "o_room:" + room + ",GotyeRoom:" + room);
        }

        @Override
        public void onGetRoomMemberList(int code, GotyeRoom room, int next, List<GotyeUser> currentPageMembers, List<GotyeUser> totalMembers) {
            // The count shows totalMembers.size(); code and paging values are not checked.
            titleTextPeopleNum.setText(totalMembers.size() + "人在线");
            titlebar_center_people_num_sanjiao.setVisibility(View.VISIBLE);// 显示在线人数三角形
        }

        @Override
        public void onGetMessageList(int code, final List<GotyeMessage> list) {
            // 判断消息是否存在
            if (list != null && list.size() > 0) {
                // A non-empty page keeps pull-up loading enabled and is handed to getMessageTask
                // to be filtered off the UI thread.
                chatListView.setTag(true);
                Log.d("onGetMessageList", "code:" + code + ",listsize:" + list.size());
                new getMessageTask().execute(list);
            } else {
                // An empty page means no older history: the tag stops further pull-ups and any
                // pending header spinner is hidden.
                chatListView.setTag(false);
                if (isRefreshData) {
                    isRefreshData = false;
                    listviewHeaderLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onSendMessage(int code, GotyeMessage message) {
            if (message != null) {
                Log.d("onSendMessage", "code= " + code + ",message = " + message);
                // On success only non-image messages are refreshed in the adapter, since this
                // screen never adds sent images to the list.
                if (code == 0) {
					if (message.getType() != GotyeMessageType.GotyeMessageTypeImage) {
						adapter.updateMessage(message);
					}
                } else {
                	// A failed image send reports the failure and closes the dialog opened by
                	// sendPicture; a failed text send updates its list entry so the adapter can
                	// show the failed state.
                	if (message.getType() == GotyeMessageType.GotyeMessageTypeImage) {
						ToastUtil.showShortMessage("图片发送失败");
						 dismissDialog();
					}else {
						adapter.updateMessage(message);
					}
                }
                if (message.getType() == GotyeMessageType.GotyeMessageTypeAudio) {
                }
            }
            super.onSendMessage(code, message);
        }

        @Override
        public void onReceiveMessage(GotyeMessage message) {
            if (message != null) {
                Log.d("onReceiveMessage", "message = " + message);
                // Messages from the logged-in user are skipped, matched by user name, since
                // sendTextMessage already placed them in the list.
                if (!message.getSender().getName().equals(api.getLoginUser().getName())) {
                    // 确定是发往本房间的消息
                    if (message.getReceiver().getId() == room.getRoomID()) {
                        // Room messages split three ways: real images have their media downloaded,
                        // text marked "UserDataMessage" is a PPT control message, and other text
                        // is appended to the list.
                        if (message.getType() == GotyeMessageType.GotyeMessageTypeImage) {// 得到的是图片信息
                            if (!message.getText().equals("UserDataMessage")) {
                                api.downloadMediaInMessage(message);
                            }
                        } else {// 文本类型
                            if (message.getText().equals("UserDataMessage")) {
                                // Control payloads are URL-encoded JSON stored in the message's
                                // extra data.
                                String msg = URLDecoder.decode(new String(message.getExtraData()));
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(msg);
                                } catch (Exception e) {
                                    Log.e("Exception", "" + e.getMessage());
                                }
                                if (jsonObject != null) {
                                    // A liveImageNum key selects a PPT image by ID. If the ID is
                                    // in the cached list it is marked selected and shown on the
                                    // top image; if not, or the cache is empty, the list is
                                    // fetched again through PPTPictureInit's callback.
                                    String liveImageNum = jsonObject.optString("liveImageNum");
                                    if (!TextUtils.isEmpty(liveImageNum)) {
                                        // Assumes liveImageNum is a decimal integer string, for
                                        // example "12" gives imageID 12.
                                        int imageID = Integer.valueOf(liveImageNum).intValue();
                                        boolean isContainer = false;
                                        // The previous selection is cleared before searching, so
                                        // at most one cached image stays selected.
                                        pptPictureInit.resetLastSelected();
                                        LiveImage liveImage = new LiveImage();
                                        if (GetLiveImageTools.getLiveImages().size() > 0) {
                                            for (int i = 0; i < GetLiveImageTools.getLiveImages().size(); i++) {
                                                LiveImage tempLiveImage = GetLiveImageTools.getLiveImages().get(i);
                                                if (imageID == tempLiveImage.getID()) {
                                                    isContainer = true;
                                                    liveImage = tempLiveImage;
                                                    pptPictureInit.setSelectedImgId(imageID);
                                                    GetLiveImageTools.getLiveImages().get(i).setIsSelected(true);
                                                    break;
                                                }
                                            }
                                            if (isContainer) {
                                                pptPictureInit.inithorscrollviewAdapter();
                                                getmBaseApplication().getImageLoader().displayImage(liveImage.getImagePath(), pptPictureInit.getTopImg(), options);
                                            } else {
                                                GetLiveImageTools.getLiveImage(ChatVoiChannelActivity.this, pptPictureInit.new SimpleGetLiveImage());
                                            }
                                        } else {
                                            GetLiveImageTools.getLiveImage(ChatVoiChannelActivity.this, pptPictureInit.new SimpleGetLiveImage());
                                        }
                                    } else {
                                        // An operateImage key asks for the image list to be
                                        // refetched; while the cache is still empty the top image
                                        // falls back to the room background drawable.
                                        String operateImage = jsonObject.optString("operateImage");
                                        if (!TextUtils.isEmpty(operateImage)) {
                                            GetLiveImageTools.getLiveImage(ChatVoiChannelActivity.this, pptPictureInit.new SimpleGetLiveImage());
                                            if (GetLiveImageTools.getLiveImages().size() == 0) {
                                                pptPictureInit.getTopImg().setImageDrawable(getResources().getDrawable(R.drawable.w_room_img_bg));
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Plain text from other users goes straight to the bottom of the
                                // list.
                                adapter.addMsgToBottom(message); // 文字信息直接加到adapter里
                            }
                        }
                    } else if (message.getReceiver().getName().equals(getmBaseApplication().getGotyeUtil().getGotyeUser().getName())) {
                        // A user-data message addressed to this user by name carries URL-encoded
                        // JSON with Role and Operations; both are stored, saved, applied through
                        // loadLayout and then re-read from the server.
                        if (message.getType().equals(GotyeMessageType.GotyeMessageTypeUserData)) {
                            String msg = URLDecoder.decode(new String(message.getUserData()));
                            try {
                                JSONObject jsonObject = new JSONObject(msg);
                                getmBaseApplication().getWlxUser().setRole(jsonObject.optString("Role"));
                                getmBaseApplication().getWlxUser().setOperations(jsonObject.optString("Operations"));
                                getmBaseApplication().saveUserInfo(getmBaseApplication().getWlxUser());
                                loadLayout();
                                getUserRole(getmBaseApplication().getWlxUser());
                            } catch (Exception e) {
                                Log.e("Exception", "" + e.getMessage());
                            }
                        }
                    }
                    // The base delegate sees only messages from other users; this user's echoed
                    // messages are returned from before reaching it.
                    super.onReceiveMessage(message);
                }
            }
        }

        @Override
        public void onDownloadMediaInMessage(int code, GotyeMessage message) {
            Log.d("DownloadMediaInMessage", "code=" + code + ",message = " + message);
            // Only non-image messages for the current room refresh their list entry when a
            // download completes.
            if (message.getReceiver().getId() == room.getRoomID()) {
				if (message.getType() != GotyeMessageType.GotyeMessageTypeImage) {
					adapter.updateMessage(message);
				}
			}
            super.onDownloadMediaInMessage(code, message);
        }

        @Override
        public void onRealPlayStart(int code, GotyeRoom mRoom, GotyeUser who) {
            Log.d("onPlayStartReal", "code=" + code + ",roomId = " + getmBaseApplication().getGotyeUtil().roomId + ",who=" + who);
            if (code == 0) {
                // 实时语音播放成功
                if (getmBaseApplication().getGotyeUtil().roomId == mRoom.getRoomID()) {
                    // State 1 marks another user's voice as playing; startSpeak and onStartTalk
                    // refuse the mic while it holds.
                    onRealTimeTalkFrom = 1;
                    if (voiceLayout.getVisibility() == View.GONE) {
                        voiceLayout.setVisibility(View.VISIBLE);
                    }
                    // The top-right badge shows the speaking user's avatar from the image cache.
                    gotyeImageCache.setIcon(voiceHead, who);// 设置头像
                    if (!voiceAnimation.isRunning()) {
                        // The frame animation is started from a posted Runnable rather than
                        // directly in this callback.
                        voiceTalking.post(new Runnable() {
                            @Override
                            public void run() {
                                voiceAnimation.start();
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onStartTalk(int code, boolean realtime, int flag, GotyeChatTarget target) {
            Log.d("onStartTalk", "code=" + code + ",isRealTime = " + realtime + ",targetType=" + flag + ",target=" + target);
            // 是否为实时语音
            if (realtime) {
                // A realtime start that arrives while another user is playing is refused with a
                // toast and returns without calling the base delegate.
                if (onRealTimeTalkFrom == 1) {
                    ToastUtil.showLongMessage("当前嘉宾正在讲话，请稍后重试上麦");
                    return;
                }else {
                    if (code == 0) {

                        // 成功上麦
                        isSpeak = true;
                        // On success the text bar is swapped for the talk bar, the top badge shows
                        // this user's own avatar and both frame animations run.
                        chatMsgLayout.setVisibility(View.GONE);// 隐藏编辑消息布局
                        chatVoiceLayout.setVisibility(View.VISIBLE);// 显示说话布局
                        if (voiceLayout.getVisibility() == View.GONE) {
                            voiceLayout.setVisibility(View.VISIBLE);
                        }

                        gotyeImageCache.setIcon(voiceHead, getmBaseApplication().getGotyeUtil().getGotyeUser());// 设置头像
                        if (!voiceAnimation.isRunning()) {
                            voiceTalking.post(new Runnable() {
                                @Override
                                public void run() {
                                    voiceAnimation.start();// 开启右上角说话动画
                                }
                            });
                        }
                        chatVoiceTalking.setVisibility(View.VISIBLE);
                        chatVoiceTalking.post(new Runnable() {
                            @Override
                            public void run() {
                                chatVoiceAnimation.start();
                            }
                        });
                        // State 0 marks this user as the speaker, which blocks back navigation and
                        // the title back button.
                        onRealTimeTalkFrom = 0;
                    } else {
                        // 上麦失败
                        ToastUtil.showLongMessage("上麦失败，请稍后重试上麦");
                        // A failed start shows a toast and returns, leaving isSpeak false and the
                        // text bar in place.
                        return;
                    }
                }
            }
            super.onStartTalk(code, realtime, flag, target);
        }

        @Override
        public void onLeaveRoom(int code, final GotyeRoom mroom) {
            // Only a successful leave tells the server; the exit request sends the user's WeID and
            // the GotyeUtil room ID as a string.
            if (code == 0) {
                // 调用退出接口
                String paramsStr = new SetWlxRequestParams().enterAndOutRoom(getmBaseApplication().getWlxUser().getWeID(),
                        String.valueOf(getmBaseApplication().getGotyeUtil().roomId));
                ConcurrentHashMap<String, String> header = new SetWlxRequestParams().getHeader(true, null);
                HttpUtils.post(false, "http://api.example/OutRoom", header, paramsStr, null, new RequestCallBack<DataResult>() {

                            @Override
                            public void onSuccess(DataResult result) {
                                if (result.getRes() == WlxStatusCode.CodeSuccess) {
                                    dismissDialog();
                                    // The session is deactivated and the activity finished only
                                    // after the server accepts the exit.
                                    api.deactiveSession(mroom);//解绑session
                                    finish();
                                } else if (result.getRes() == WlxStatusCode.CodeFailed) {
                                    // Failure paths only close the dialog and show a message, so
                                    // the user stays in the room UI and can press back again.
                                    dismissDialog();// 退出失败，关掉加载框，可再按返回重试
                                    ToastUtil.showLongMessage("服务器错误");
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
                        }
                );
            }
        }

        @Override
        public void onStopTalk(int code, GotyeMessage message, boolean realtimeRoom) {
            // Ignored while the activity is finishing, so no views are touched during teardown.
            if (!isFinishing()) {

                Log.d("onStopTalk", "code=" + code + ",message = " + message + ",isVoiceReal=" + realtimeRoom);
                // After a manual stop in a realtime room, the top badge is hidden, the state goes
                // back to -1, isSpeak is cleared and the text bar returns.
                if (isManualStop){
                    if (realtimeRoom) {
                        voiceLayout.setVisibility(View.GONE);
                        onRealTimeTalkFrom = -1;
                        // 成功结束上麦说话
                        isSpeak = false;
                        chatMsgLayout.setVisibility(View.VISIBLE);// 显示编辑消息布局
                        chatVoiceLayout.setVisibility(View.GONE);// 隐藏说话布局
                        chatVoiceAnimation.stop();
                        chatVoiceTalking.setVisibility(View.GONE);
                    }
                }else {
                    // A stop that stopSpeak did not request is answered by starting the talk again
                    // with the same arguments startSpeak uses.
                    api.startTalk(room, WhineMode.DEFAULT, true, 12000000);
                }

                super.onStopTalk(code, message, realtimeRoom);
            }
        }

        @Override
        public void onPlayStop(int code) {
            if (!isFinishing()) {
                Log.d("onPlayStop", "code=" + code);
                // Playback ended, so the state drops to -1 at once, and the badge is hidden one
                // second later.
                onRealTimeTalkFrom = -1;
                voiceTalking.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After the delay the badge is hidden only when no new speaker set the
                        // state back to 1, so a speaker who starts within that second keeps the
                        // badge visible.
                        if (onRealTimeTalkFrom == -1 || onRealTimeTalkFrom == 0) {
                            voiceAnimation.stop();
                            voiceLayout.setVisibility(View.GONE);
                        } else if (onRealTimeTalkFrom == 1) {

                        }
                    }
                }, 1000);
                super.onPlayStop(code);
            }
        }

        @Override
        public void onOutputAudioData(byte[] audioData) {
            Log.d("onOutputAudioData", "");
        }
    };
    
    /**
     * 收到消息异步处理
     */
    private class getMessageTask extends AsyncTask<Object, Object, List<GotyeMessage>> {

        @Override
        protected List<GotyeMessage> doInBackground(Object... params) {
            // The first argument must be the List of GotyeMessage that onGetMessageList received.
            @SuppressWarnings("unchecked")
            List<GotyeMessage> list =  (List<GotyeMessage>) params[0];
            if (list != null) {
                // Collects indices of messages that must not appear as chat: image messages, and
                // "UserDataMessage" control messages whose extra data holds a liveImageNum or
                // operateImage key.
                List<Integer> deleteList = new ArrayList<Integer>();
                for (int i = 0; i < list.size(); i++) {
                    GotyeMessage message = list.get(i);
                    if (message.getType() == GotyeMessageType.GotyeMessageTypeImage) {
                        deleteList.add(i);
                    } else {
                        if (message.getText().equals("UserDataMessage")) {
                            // Unlike onReceiveMessage, history extra data is parsed without
                            // URL-decoding.
                            String data = new String(message.getExtraData());
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(data);
                            } catch (Exception e) {
                                Log.e("Exception", "" + e.getMessage());
                            }
                            if (jsonObject != null) {
                                String liveImageNum = jsonObject.optString("liveImageNum");
                                if (!TextUtils.isEmpty(liveImageNum)) {
                                    deleteList.add(i);
                                } else {
                                    String operateImage = jsonObject.optString("operateImage");
                                    if (!TextUtils.isEmpty(operateImage)) {
                                        deleteList.add(i);
                                    }
                                }
                            }
                        }
                    }
                }
                if (deleteList.size() > 0) {
                    // Indices are removed from the highest down so earlier indices stay valid; for
                    // deleteList [1, 3] in a five-item list, index 3 goes first, then index 1.
                    for (int k = deleteList.size() - 1; k >= 0; k--) {
                        if (k <= list.size()) {
                            list.remove(deleteList.get(k).intValue());
                        }
                    }

                }
            }
            if (isRefreshData) {
                try {
                    // On a pull-up load the thread sleeps one second so the header spinner is on
                    // screen long enough to be seen.
                    Thread.sleep(1000);// 休眠1秒，让headerView显示出来
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (list != null && list.size() > 0) {
                // The page is reversed before addMessagesToTop receives it.
                Collections.reverse(list);
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<GotyeMessage> result) {
            super.onPostExecute(result);
            LogUtil.d("获取加载数据----------");
            // A page left empty after filtering is not shown; loadData asks for the next older
            // page instead, and isRefreshData stays set until a page holds displayable messages or
            // onGetMessageList reports no more.
            if (result != null && result.size() > 0) {
                if (isRefreshData) {
                    isRefreshData = false;
                    listviewHeaderLayout.setVisibility(View.GONE);
                    adapter.addMessagesToTop(result);
                    adapter.notifyDataSetChanged();
                    // Position result.size() + 1 skips the header at 0 and the newly added rows,
                    // landing on the row that was topmost before; for 100 new messages that is
                    // position 101, placed just below the header's height.
                    chatListView.setSelectionFromTop(result.size() + 1, listviewHeaderLayout.getHeight());
                } else {
                    adapter.addMessagesToTop(result);
                    adapter.notifyDataSetChanged();
                    if (result.size() > 0) {
                        // On the first load the list jumps to position result.size() - 1, counted
                        // with the header at position 0, so the newest messages are in view.
                        chatListView.setSelection(result.size() - 1);
                    }
                }
                LogUtil.d("数据更新成功----------");
                dismissDialog();
            } else {
                loadData();
            }
        }

    }
    
    /**
     * 滑动监听
     */
    private class ChatListViewScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {// 从上到下更新数据
            // Pull-up loading runs only while the list tag is true, the top row (the header) is
            // visible, and the list holds more than the header alone.
            if (Boolean.valueOf(chatListView.getTag().toString())) {
                if (firstVisibleItem == 0) {
                    if (visibleItemCount != 0) {
                        if (totalItemCount > 1) {
                            // isRefreshData is set after loadData is posted; the request itself
                            // runs later on the UI thread, so the flag is already true by then and
                            // repeated scroll callbacks do not queue duplicate requests.
                            if (!isRefreshData) {// 判断是否已经加载数据
                                listviewHeaderLayout.setVisibility(View.VISIBLE);
                                loadData();
                                isRefreshData = true;// 标示开始加载数据
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Returns the current room, which onEnterRoom may have replaced with the SDK's instance.
     */
    public GotyeRoom getRoom() {
        return room;
    }
    /**
     * Null until initEvents builds the options for the PPT top image.
     */
    public DisplayImageOptions getOptions() {
        return options;
    }
}
