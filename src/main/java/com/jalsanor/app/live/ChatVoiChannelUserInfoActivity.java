/*
 * Shows the members of a live room in a grid and lets a user whose role list contains "role_1001"
 * open a role dialog for another member. initEvents reads the room from the intent extra "room",
 * shows the progress dialog, and either requests the member list right away when already in the
 * room or enters the room first; onEnterRoom then requests page 0. onGetRoomMemberList refills the
 * shared userArrayList, refreshes the adapter and posts the member count to the title handler.
 * Tapping another member posts a role query, and the reply decides whether UserInfoDialog opens.
 */
package com.jalsanor.app.live;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeMedia;
import com.gotye.api.GotyeRoom;
import com.gotye.api.GotyeUser;
import com.jalsanor.app.BaseActivity;
import com.jalsanor.app.R;
import com.jalsanor.app.http.HttpUtils;
import com.jalsanor.app.http.RequestCallBack;
import com.jalsanor.app.http.SetWlxRequestParams;
import com.jalsanor.app.model.UserRole;
import com.jalsanor.app.model.UserRoleResult;
import com.jalsanor.app.model.WlxStatusCode;
import com.jalsanor.app.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ChatVoiChannelUserInfoActivity extends BaseActivity {

	private TextView titlebar_center_people_num;

	private RelativeLayout titlebar_cancle;
	private GridView userGridView;
	private ArrayList<GotyeUser> userArrayList;
	private ChatVoichannelUserInfoAdapter userInfoAdapter;

	/**
	 * The adapter's image listener sets this to the last avatar bitmap it finished loading, and
	 * onDestroy recycles it.
	 */
	public Bitmap bitmapSave;
	private GotyeRoom room;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.activity_chatvoichannel_userinfo);
		// Registers gotyeDelegate so that room-entry, member-list and media-download callbacks
		// come to this screen.
		initGotyeListener(gotyeDelegate);
	}

	@Override
	protected void initViews() {
		titlebar_center_people_num = (TextView) this.findViewById(R.id.titlebar_center_people_num);
		titlebar_cancle = (RelativeLayout) this.findViewById(R.id.titlebar_cancle);
		userGridView = (GridView) this.findViewById(R.id.chatvoichannel_userinfo_gridview);
	}

	@Override
	protected void initEvents() {
		
		titlebar_cancle.setOnClickListener(new SimpleOnClickListener());
		
		// The adapter keeps this same list object, and onGetRoomMemberList clears and refills it
		// rather than replacing it, so notifyDataSetChanged is enough to show new members.
		userArrayList = new ArrayList<>();
		userInfoAdapter = new ChatVoichannelUserInfoAdapter(ChatVoiChannelUserInfoActivity.this, userArrayList);
		userGridView.setAdapter(userInfoAdapter);
		userGridView.setOnItemClickListener(new GridViewOnItemClickListener());

		room = (GotyeRoom) getIntent().getSerializableExtra("room");
		// With no room extra the screen only shows a toast; no request is sent and the grid stays
		// empty.
		if (room == null) {
			ToastUtil.showLongMessage("获取直播间信息失败");
		} else {
			// Both branches show the progress dialog. onGetRoomMemberList dismisses it, or
			// onEnterRoom does when entering fails.
			if (api.isInRoom(room)) {
				showDialog();
				api.reqRoomMemberList(room, 0);
			} else {
				showDialog();
				api.enterRoom(room);
			}
		}
	}

	@Override
	protected void init() {

	}

	private class SimpleOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titlebar_cancle:
				acManager.finishActivity();
				break;
			}
		}
	}

	private class GridViewOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 只有管理员可以查看其他成员的身份
			if (getmBaseApplication().getWlxUser().getRole().contains("role_1001")) {
				GotyeUser gotyeUser = (GotyeUser) parent.getItemAtPosition(position);
				// A tap on one's own cell does nothing: the member name is compared with the
				// current user's WeID.
				if (!getmBaseApplication().getWlxUser().getWeID().equals(gotyeUser.getName())) {
					getUserRole(gotyeUser);
				}
			}
		}

	}

	/**
	 * Puts the member count in the title. msg.obj holds the Integer boxed from
	 * totalMembers.size(), and the cast unboxes it, so 12 members show as "12".
	 */
	private final Handler getTitleHandlder = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0x01:
				titlebar_center_people_num.setText(((int) msg.obj) + "");
				break;
			}
		}
	};

	/**
	 * 获取用户当前身份
	 */
	private void getUserRole(final GotyeUser gotyeUser) {

		// onSuccess and onFailure both dismiss this dialog.
		showDialog();
		String paramsStr = new SetWlxRequestParams().getUserRole(gotyeUser.getName(),
				getmBaseApplication().getGotyeUtil().getGotyeRoom().getRoomID());
		ConcurrentHashMap<String, String> header = new SetWlxRequestParams().getHeader(true, null);
		HttpUtils.post(false, "https://api-live.example/GetUserOperations", header, paramsStr, null, new RequestCallBack<UserRoleResult>(){

			@Override
			public void onSuccess(UserRoleResult result) {
				dismissDialog();
				// There are three outcomes. Success with data opens the dialog, or shows a short
				// toast when the target's role is also "role_1001". CodeFailed shows a generic
				// server error, and any other code shows the server's own message.
				if (result.getRes() == WlxStatusCode.CodeSuccess) {
					UserRole userRole = result.getData();
					if (userRole == null) {
						ToastUtil.showLongMessage("获取登录数据失败");
					} else {
						if ("role_1001".equals(userRole.getRoleID())) {
							ToastUtil.showShortMessage("同是管理员，相煎何太急");
						} else {
							// The dialog gets the target's role id and this screen's room from the
							// intent.
							UserInfoDialog userInfoDialog = new UserInfoDialog(ChatVoiChannelUserInfoActivity.this, gotyeUser,
									userRole.getRoleID(),room);
							userInfoDialog.showDialog();
						}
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

	private GotyeDelegate gotyeDelegate = new GotyeDelegate() {

		public void onEnterRoom(int code, GotyeRoom mroom) {
			// Code 0 counts as success and leads on to the member list. Any other code shows a
			// toast, dismisses the dialog and closes the screen.
			if (code == 0) {
				api.reqRoomMemberList(room, 0);
			} else {
				ToastUtil.showLongMessage("获取信息失败！");
				dismissDialog();
				finish();
			}
		}

		public void onDownloadMedia(int code, GotyeMedia media) {
			// When a media download finishes, the grid redraws so that rows can pick up the new
			// avatar.
			if (userInfoAdapter != null) {
				userInfoAdapter.notifyDataSetChanged();
			}
		}

		public void onGetRoomMemberList(int code, GotyeRoom room, int pageIndex, List<GotyeUser> currentPageMembers,
				List<GotyeUser> totalMembers) {
			dismissDialog();
			// A null totalMembers leaves both the list and the title unchanged, although the
			// dialog has already been dismissed.
			if (totalMembers != null) {
				userArrayList.clear();
				userArrayList.addAll(totalMembers);
				userInfoAdapter.notifyDataSetChanged();
				Message message = new Message();
				message.what = 0x01;
				message.obj = totalMembers.size();
				getTitleHandlder.sendMessage(message);
			}
		}
	};
	
	protected void onDestroy() {
		super.onDestroy();
		// The isRecycled check stops a second recycle, and clearing the field drops the reference.
		if (bitmapSave != null && !bitmapSave.isRecycled()) {
			bitmapSave.recycle();
			bitmapSave = null;
		}
	};
}
