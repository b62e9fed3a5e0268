/*
 * A one-to-one or group chat screen built on the Gotye client API, chosen by whether the launching
 * intent carries a "user" or a "group" extra. onCreate wires the views, and clicks and touches
 * then turn into text, image and voice messages sent through api. Sent messages are added to the
 * adapter at once and updated later from the delegate's callbacks. The delegate also adds incoming
 * messages for this conversation, refreshes rows after media downloads or playback stops, and
 * closes the screen when the group is dismissed or the user is kicked. chatType, user/group and
 * the adapter are state shared by all of these paths.
 */
package com.jalsanor.app.live;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeChatTargetType;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeGroup;
import com.gotye.api.GotyeMedia;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageType;
import com.gotye.api.GotyeUser;
import com.gotye.api.WhineMode;
import com.jalsanor.app.BaseActivity;
import com.jalsanor.app.Interface.SendMessageCallBack;
import com.jalsanor.app.MainActivity;
import com.jalsanor.app.R;
import com.jalsanor.app.utils.GotyeVoicePlayClickPlayListener;
import com.jalsanor.app.utils.SendImageMessageTask;
import com.jalsanor.app.utils.ToastUtil;
import com.jalsanor.app.utils.URIUtil;

import java.util.ArrayList;

public class ChatCommonActivity extends BaseActivity{

	private static final String TAG = "ChatCommonActivity";
	private ListView chatListView;
	private ImageView chatVoice;
	private LinearLayout chatMsgLayout;
	private EditText chatMsgEditText;
	private Button chatVoiceButton;
	/**
	 * Set to false in onStopTalk only after a voice message was sent successfully.
	 */
	public boolean makingVoiceMessage = false;
	private Button chatMsgSend;
	private ImageView chatFace;
	private ImageView chatAddImg;
	private LinearLayout chatAddImgLayout;
	private LinearLayout chatAddFaceLayout;
	private LinearLayout chatAddImgFromPicLayout;
	private LinearLayout chatAddImgFromCameraLayout;

	private TextView titleTop;
	private ImageView titleRight;
	private RelativeLayout titleBack;


	/**
	 * user and group are used for voice recording, image targets and filtering incoming messages,
	 * while o_user and o_group receive text and user-data messages and are deactivated on destroy;
	 * initData assigns each pair the same reference from the intent.
	 */
	public GotyeGroup group;
	public GotyeUser user;
	public GotyeGroup o_group;
	public GotyeUser o_user;
	// 1: single chat, 2: group chat
	public int chatType = 1;
	private String groupId;
	private String userId;

	/**
	 * Id passed in through setPlayingId; onPlayStop sets it to -1.
	 */
	private long playingId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The delegate is passed in before the layout is inflated, and initView has to run before
		// initData because initData uses every view that initView looks up.
		initGotyeListener(gotyeDelegate);
		setContentView(R.layout.activity_chat_common);
		initView();initData();
	}
	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initEvents() {
		
	}
	
	@Override
	protected void init() {
		
	}

	private void initView() {
		titleBack = (RelativeLayout) findViewById(R.id.titlebar_back);
		titleTop = (TextView) findViewById(R.id.titlebar_center_people_num);
		titleRight = (ImageView) findViewById(R.id.titlebar_center);
		chatListView = (ListView) findViewById(R.id.chat_common_listview);
		chatVoice = (ImageView) findViewById(R.id.chat_common_voice);
		chatMsgLayout = (LinearLayout) findViewById(R.id.chat_common_msg_layout);
		chatMsgEditText = (EditText) findViewById(R.id.chat_common_msg_edittext);
		chatVoiceButton = (Button) findViewById(R.id.chat_common_voice_btn);
		chatMsgSend = (Button) findViewById(R.id.chat_common_msg_send);
		chatFace = (ImageView) findViewById(R.id.chat_common_face);
		chatAddImg = (ImageView) findViewById(R.id.chat_common_addimg);
		chatAddImgLayout = (LinearLayout) findViewById(R.id.chat_common_addimg_layout);
		chatAddImgFromPicLayout = (LinearLayout) findViewById(R.id.chat_common_addimg_frompic);
		chatAddImgFromCameraLayout = (LinearLayout) findViewById(R.id.chat_common_addimg_fromcamera);
	}



	private void initData() {
		//head 
		titleBack.setVisibility(View.VISIBLE);
		titleBack.setOnClickListener(new SimpleOnClickListener());
		
		//init titlebar right 
		titleRight.setImageResource(R.drawable.chat_voichannel_title_right);
		titleRight.setVisibility(View.VISIBLE);
		
		
		//text input
		chatMsgEditText.clearFocus();
		chatMsgEditText.setOnClickListener(new SimpleOnClickListener());
		// Either focus change hides the image picker panel, and losing focus also hides the soft
		// keyboard.
		chatMsgEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					chatAddImgLayout.setVisibility(View.GONE);
				}else{
					chatAddImgLayout.setVisibility(View.GONE);
					getmBaseApplication().hideKeyboard(ChatCommonActivity.this);
				}
			}
		});
		
		chatMsgLayout.setVisibility(View.VISIBLE);
		chatVoiceButton.setVisibility(View.GONE);
		// The tag is the toggle state read by setMsgBtn: "edit" means the text row is showing and
		// "btn" means the hold-to-talk button is showing.
		chatVoice.setTag("edit");
		chatVoice.setOnClickListener(new SimpleOnClickListener());
		chatVoiceButton.setOnTouchListener(new VoiceOnTouchListener());
		
		chatMsgSend.setOnClickListener(new SimpleOnClickListener());
		chatFace.setOnClickListener(new SimpleOnClickListener());
		chatAddImg.setOnClickListener(new SimpleOnClickListener());
		
		//初始化添加发送照片布局
		chatAddImgLayout.setVisibility(View.GONE);
		chatAddImgFromPicLayout.setOnClickListener(new SimpleOnClickListener());
		chatAddImgFromCameraLayout.setOnClickListener(new SimpleOnClickListener());

		//init data 
		adapter = new ChatMessageAdapter(this,new ArrayList<GotyeMessage>());
		chatListView.setAdapter(adapter);
		// AdapterView不接受setOnClickListener（抛异常），点条目时收起面板
		chatListView.setOnItemClickListener((parent, view, position, id) -> new SimpleOnClickListener().onClick(parent));
		
		o_user = user = (GotyeUser)getIntent().getSerializableExtra("user");

		o_group = group = (GotyeGroup)getIntent().getSerializableExtra("group");
		// A user extra takes priority; if both extras are null, chatType keeps its default of 1
		// and no session is activated.
		if (user != null) {
			chatType = 1;
			titleTop.setText("和 " + user.getName() + " 聊天");

			api.activeSession(user);
		} else if(group != null){
			chatType = 2;
			
			String titleText;
			
			// The group title falls back in steps: the group's own name, then the name from
			// api.getGroupDetail, then the numeric id. For example, a group with id 1001 whose
			// name is empty in both places gets the title "群：1001".
			if(!TextUtils.isEmpty(group.getGroupName()))
				titleText = group.getGroupName();
			else
			{
				GotyeGroup temp = api.getGroupDetail(group,true);
				if (temp != null && !TextUtils.isEmpty(temp.getGroupName())) {
					titleText = temp.getGroupName();
				}
				else
					titleText = String.valueOf(group.getGroupID());
			}
			titleTop.setText("群：" + titleText);
		}
	}

	/**
	 * 点击语音或文字按钮
	 * @param view
	 */
	private void setMsgBtn(View view) {
		if(view.getTag().toString()!=null){
			// Clicking in "edit" state switches to voice mode, shows the keyboard icon and hides
			// the keyboard; clicking in "btn" state restores the text row. Any other tag does
			// nothing.
			if (view.getTag().toString().equals("edit")) {
				((ImageView) view).setImageResource(R.drawable.ic_chat_bottom_keyboard);
				view.setTag("btn");
				chatMsgLayout.setVisibility(View.GONE);
				chatVoiceButton.setVisibility(View.VISIBLE);
				getmBaseApplication().hideKeyboard(this);
			} else if (view.getTag().toString().equals("btn")) {
				((ImageView) view).setImageResource(R.drawable.w_room_input_voice);
				view.setTag("edit");
				chatMsgLayout.setVisibility(View.VISIBLE);
				chatVoiceButton.setVisibility(View.GONE);
			}
		}
	}
	
    /**
     * One listener class is shared by all clickable views, and it branches on the clicked view's
     * id.
     */
    private class SimpleOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titlebar_back:
				onBackPressed();
				break;
			case R.id.chat_common_listview:
				chatAddImgLayout.setVisibility(View.GONE);
				getmBaseApplication().hideKeyboard(ChatCommonActivity.this);
				break;
				//btn or edittext
			case R.id.chat_common_voice:
				setMsgBtn(v);
				if (chatAddFaceLayout != null) {
					chatAddFaceLayout.setVisibility(View.GONE);
				}
				chatAddImgLayout.setVisibility(View.GONE);
				break;
				//send text message
			case R.id.chat_common_msg_send:
				// The text is trimmed before sending, so whitespace-only input is dropped by
				// sendTextMessage, but the field is cleared either way.
				sendTextMessage(chatMsgEditText.getText().toString().trim());
				chatMsgEditText.setText("");
				break;
				//add emoji
			case R.id.chat_common_face:
				if (chatAddFaceLayout != null) {
					chatAddFaceLayout.setVisibility(View.VISIBLE);
				}
				getmBaseApplication().hideKeyboard(ChatCommonActivity.this);
				chatAddImgLayout.setVisibility(View.GONE);
				break;
				//add picture
			case R.id.chat_common_addimg:
				// Toggles the image panel; opening it also hides the emoji panel, if one exists,
				// and the keyboard.
				if(chatAddImgLayout.getVisibility()==View.GONE){
					if (chatAddFaceLayout != null) {
						chatAddFaceLayout.setVisibility(View.GONE);
					}
					getmBaseApplication().hideKeyboard(ChatCommonActivity.this);
					chatAddImgLayout.setVisibility(View.VISIBLE);
				}else if(chatAddImgLayout.getVisibility()==View.VISIBLE){
					chatAddImgLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.chat_common_addimg_frompic:
				selectPicFromAlbum();
				break;
			case R.id.chat_common_addimg_fromcamera:
				selectPicFromCamera();
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Implements hold-to-talk: pressing starts recording, and releasing or cancelling stops it.
	 * The finished recording arrives in gotyeDelegate.onStopTalk, which sends it.
	 */
	private class VoiceOnTouchListener implements View.OnTouchListener{
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Any voice clip that is playing is stopped first, so playback and recording
					// do not overlap.
					if (GotyeVoicePlayClickPlayListener.isPlaying){
						GotyeVoicePlayClickPlayListener.currentPlayListener.stopPlayVoice(true);
					}
					if (chatType == 1){
						// The target depends on chatType, and 60000 is passed as the fixed last
						// argument to startTalk.
						api.startTalk(user, WhineMode.DEFAULT, false, 60000);
					}
					else if(chatType == 2){
						api.startTalk(group, WhineMode.DEFAULT, false, 60000);
					}
					chatVoiceButton.setText("松开 发送");
					break;
				case MotionEvent.ACTION_UP:
					Log.d("chat_page", "onTouch action=ACTION_UP" + event.getAction());
	
					api.stopTalk();
					Log.d("chat_page", "after stopTalk action=" + event.getAction());
					
					chatVoiceButton.setText("按住 说话");
					break;
				case MotionEvent.ACTION_CANCEL:
					Log.d("chat_page", "onTouch action=ACTION_CANCEL" + event.getAction());

					api.stopTalk();
					chatVoiceButton.setText("按住 说话");
					break;
				default:
					Log.d("chat_page", "onTouch action=default" + event.getAction());
					break;
			}
			// Returning false lets the button's own touch handling run as well.
			return false;
		}
	}

	/**
	 * Does nothing for empty text. The return code of sendMessage is only logged. The message is
	 * shown right away, and gotyeDelegate.onSendMessage later updates the same message through
	 * adapter.updateMessage.
	 */
	private void sendTextMessage(String text)
	{
		if(!TextUtils.isEmpty(text))
		{
			GotyeMessage toSend;
			if(chatType==1){
				toSend = GotyeMessage.createTextMessage(api.getLoginUser(), o_user, text);
			}else{
				toSend = GotyeMessage.createTextMessage(api.getLoginUser(), o_group, text);
			}
			int code = api.sendMessage(toSend);
			Log.d("sendTextMessage" ,"code:"+code);
			adapter.addMsgToBottom(toSend);
		}
	}


	/**
	 * Sends a raw byte payload with its full length to the current peer or group. The text
	 * parameter is unused, and the message is not added to the list. A null payload sends nothing.
	 */
	public void sendUserDataMessage(byte[] userData,String text)
	{
		if(userData != null)
		{
			GotyeMessage toSend;
			if(chatType==1){
				toSend = GotyeMessage.createUserDataMessage(api.getLoginUser(), o_user, userData,userData.length);
			}else{
				toSend = GotyeMessage.createUserDataMessage(api.getLoginUser(), o_group, userData,userData.length);
			}
			api.sendMessage(toSend);
		}
	}
	
	//发送图片部分功能
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the album pick, where the returned URI is turned into a file path.
		// Request code 2 is the camera, which requires RESULT_OK and an existing cameraFile.
		if (requestCode == 1) {
			if (data != null) {
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					String fileName = URIUtil.uriToPath(ChatCommonActivity.this, selectedImage);
					sendPicture(fileName);
				}
			}
		} else if (requestCode == 2) { 
			if (resultCode == RESULT_OK) {
				if (cameraFile != null && cameraFile.exists()) {
					sendPicture(cameraFile.getAbsolutePath());
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The target is user for single chat and group otherwise. The background task sends the image
	 * and reports back through the callback below.
	 */
	private void sendPicture(String imagePath) {
		GotyeChatTarget target = null;
		if (chatType == 1)
			target = user;
		else
			target = group;
		SendImageMessageTask task = new SendImageMessageTask(api,new SendMessageCallBack(){

			@Override
			public void onSendMessageError(String errorMessage) {
				dismissDialog(R.string.entering);
				ToastUtil.showShortMessage("" + errorMessage);
				
			}

			@Override
			public void onSendMessage(GotyeMessage message) {
				// On success the progress dialog is dismissed and the message goes into the list;
				// on error the dialog is dismissed and the error text is shown as a toast.
				dismissDialog(R.string.entering);
				adapter.addMsgToBottom(message);
			}
	    	
	    },target);
		
		// The progress dialog is shown before the task starts. Both callbacks dismiss it.
		showDialog(R.string.entering);
	    task.execute(new String[] {imagePath});
		
	}
	
	/**
	 * Changing the id refreshes every row so the adapter can redraw which voice message is
	 * playing.
	 */
	public void setPlayingId(long playingId) {
		this.playingId = playingId;
		adapter.notifyDataSetChanged();
	}

	public long getPlayingId() {
		return playingId;
	}
	
	@Override
	public void onBackPressed() {
		// Any recording or playback in progress is stopped before the activity closes.
		api.stopTalk();
		api.stopPlay();
		super.onBackPressed();

	}
	
	@Override
	protected void onPause() {
		// A clip is stopped only when one is marked as playing and its listener is set.
		if(GotyeVoicePlayClickPlayListener.isPlaying && GotyeVoicePlayClickPlayListener.currentPlayListener != null) {
		    //如果没有停止播放，则要保存当前语音图片的状态和停止播放
		    GotyeVoicePlayClickPlayListener.currentPlayListener.stopPlayVoice(false);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Deactivates the session for the same kind of target that initData activated when it saw
		// a user extra.
		if(chatType==1){
			api.deactiveSession(o_user);	
		}else{
			api.deactiveSession(o_group);
		}
		Log.d("onDestroy","");
		super.onDestroy();
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		
		switch(keyCode)
		{
			// The home key goes through onBackPressed, so talk and playback are stopped. Returning
			// false reports the key as not handled.
			case KeyEvent.KEYCODE_HOME:
				onBackPressed();
				result = false;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
				
		}
		return result;
	}
	
	
	//聊天监听
	private GotyeDelegate gotyeDelegate= new GotyeDelegate() {
		@Override
		public void onSendMessage(int code,GotyeMessage message) {
			Log.d("onSendMessage" , "code= " + code +",message = "+message);
			
			// Replaces the locally added copy of the message with the sent version, including its
			// result state.
			adapter.updateMessage(message);
			if (message.getType() == GotyeMessageType.GotyeMessageTypeAudio) {
				
			}
		}
	
		@Override
		public void onReceiveMessage(GotyeMessage message) {
			Log.d("onReceiveMessage" ,"message = " + message);
			// Only messages for this conversation are shown. In single chat that is decided by
			// isMyMessage; in group chat the receiver id must equal this group's id. After adding
			// a message, the list scrolls to the last row.
			if(chatType==1){
				if(isMyMessage(message)){
					adapter.addMsgToBottom(message);
					chatListView.setSelection(chatListView.getCount() - 1);
				}
			}else if(chatType==2){
				if(message.getReceiver().getId() == group.getGroupID()){
					adapter.addMsgToBottom(message);
					chatListView.setSelection(chatListView.getCount() - 1);
				}
			}
			
			super.onReceiveMessage(message);
		}
		
		@Override
		public void onDownloadMediaInMessage(int code, GotyeMessage message){
			Log.d("DownloadMediaInMessage", "code=" + code + ",message = " + message);
			adapter.updateChatMessage(message);

			super.onDownloadMediaInMessage(code, message);
		}
	
		@Override
		public void onDownloadMedia(int code, GotyeMedia media){
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onStopTalk(int code, GotyeMessage message, boolean isVoiceReal) {
			Log.d("onStopTalk", "code=" + code + ",message = " + message+",isVoiceReal=" + isVoiceReal);
			
			// A nonzero code, or a zero code with no message, both show the "too short" toast and
			// send nothing. Otherwise the recorded message is sent and added to the list.
			if (code != 0) {
				ToastUtil.showShortMessage("时间太短...");
				
			} else {
				if(message == null)
				{
					ToastUtil.showShortMessage("时间太短...");
					return;
				}
				api.sendMessage(message);
				adapter.addMsgToBottom(message);
				makingVoiceMessage = false;
				
				super.onStopTalk(code, message, isVoiceReal);
			}
		}

		@Override
		public void onPlayStop(int code) {
			// -1 is stored as the playing id, and setPlayingId redraws the list.
			setPlayingId(-1);
			super.onPlayStop(code);
		}



		@Override
		public void onUserDismissGroup(GotyeGroup mGroup,GotyeUser user) {
			// Reacts only to the group on screen: it shows a toast, finishes, and returns to
			// MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
			if(group != null && mGroup.getGroupID() == group.getGroupID())
			{
				Intent i = new Intent(ChatCommonActivity.this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				ToastUtil.showShortMessage("群主解散了该群,会话结束");
				finish();

				startActivity(i);
			}
		}

		@Override
		public void onUserKickedFromGroup(GotyeGroup mGroup,GotyeUser kicked, GotyeUser actor) {
			// Besides matching the group, the kicked user's name must equal the logged-in user's
			// name, so other members being kicked are ignored.
			if (group != null && mGroup.getGroupID() == group.getGroupID() && kicked.getName().equals(api.getLoginUser().getName())) {
				Intent i = new Intent(ChatCommonActivity.this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				ToastUtil.showShortMessage("您被踢出了群,会话结束");
				finish();

				startActivity(i);
			}
		}

		@Override
		public void onReport(int code, GotyeMessage message) {
			if(code == 0){
				ToastUtil.showShortMessage(ChatCommonActivity.this, "举报成功");
			}else{
				ToastUtil.showShortMessage(ChatCommonActivity.this, "举报失败");
			}
			super.onReport(code, message);
		}
	};

	/**
	 * True only for a peer-to-peer message from the current chat partner to the logged-in user.
	 * The sender must be non-null, the sender's name must match user, the receiver's name must
	 * match the login user, and the receiver type must be user.
	 */
	private boolean isMyMessage(GotyeMessage message){
		return message.getSender()!=null && user.getName().equals(message.getSender().getName()) && api.getLoginUser().getName().equals(message.getReceiver().getName()) && message.getReceiver().getType() == GotyeChatTargetType.GotyeChatTargetTypeUser;
	}
}
