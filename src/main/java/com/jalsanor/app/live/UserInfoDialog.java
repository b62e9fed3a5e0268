/*
 * Shows a dialog with one chat-room user's avatar and name, plus two toggles that change that
 * user's role in the room through a SetUserRole POST. Checking "teacher" requests role_1002 and
 * checking "deny talk" requests role_1004. Unchecking one while the other is also unchecked
 * requests role_1003. On success, refreshLayout sends the returned role and operations to the
 * target user as a Gotye user-data message and re-syncs both toggles from the role string. A token
 * error clears the login, finishes all activities and opens LoginActivity. showDialog must be
 * called before anything else, because it creates the views and the dialog that the other methods
 * use.
 */
package com.jalsanor.app.live;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeRoom;
import com.gotye.api.GotyeUser;
import com.jalsanor.app.BaseActivity;
import com.jalsanor.app.R;
import com.jalsanor.app.http.HttpUtils;
import com.jalsanor.app.http.RequestCallBack;
import com.jalsanor.app.http.SetWlxRequestParams;
import com.jalsanor.app.login.LoginActivity;
import com.jalsanor.app.model.UserRole;
import com.jalsanor.app.model.UserRoleResult;
import com.jalsanor.app.model.WlxStatusCode;
import com.jalsanor.app.utils.ImageCache;
import com.jalsanor.app.utils.LogUtil;
import com.jalsanor.app.utils.ToastUtil;
import com.jalsanor.app.utils.UMengStatisticsUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class UserInfoDialog {
	private CircleImageView w_live_userinfo_image;
	private TextView w_live_userinfo_nickname;
	private ToggleButton w_live_userinfo_tb_teacher;
	private ToggleButton w_live_userinfo_tb_denytalk;
	private ImageView w_live_userinfo_close;
	private BaseActivity activity;
	private Dialog dialog;
	private GotyeUser gotyeUser;
	/**
	 * Role string of the target user, tested by substring in refreshToggle; it must not be null.
	 */
	private String RoleID;
	private GotyeRoom gotyeRoom;

	public UserInfoDialog(BaseActivity activity, GotyeUser gotyeUser,
			String RoleID, GotyeRoom gotyeRoom) {
		this.activity = activity;
		this.gotyeUser = gotyeUser;
		this.RoleID = RoleID;
		this.gotyeRoom = gotyeRoom;
	}

	public void showDialog() {
		ImageCache cache = ImageCache.getInstance();
		LinearLayout view = (LinearLayout) LayoutInflater.from(activity)
				.inflate(R.layout.w_live_userinfo, null);
		w_live_userinfo_image = (CircleImageView) view
				.findViewById(R.id.w_live_userinfo_image);
		w_live_userinfo_nickname = (TextView) view
				.findViewById(R.id.w_live_userinfo_nickname);
		w_live_userinfo_tb_teacher = (ToggleButton) view
				.findViewById(R.id.w_live_userinfo_tb_teacher);
		w_live_userinfo_tb_denytalk = (ToggleButton) view
				.findViewById(R.id.w_live_userinfo_tb_denytalk);
		w_live_userinfo_close = (ImageView) view
				.findViewById(R.id.w_live_userinfo_close);
		// The layout is set on the window after show(), so it replaces the content the dialog
		// installs when first shown.
		dialog = new AlertDialog.Builder(activity).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.getWindow().setContentView(view);

		// Falls back to the account name only when the nickname is exactly the empty string.
		if (!"".equals(gotyeUser.getNickname())) {
			w_live_userinfo_nickname.setText(gotyeUser.getNickname());
		} else {
			w_live_userinfo_nickname.setText(gotyeUser.getName());
		}

		cache.setIcon(w_live_userinfo_image, gotyeUser);

		// Runs before the listeners are attached, so setting the initial state sends no role
		// request.
		refreshToggle(RoleID);

		w_live_userinfo_tb_teacher
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unchecking teacher while deny-talk is still checked sends nothing. For
						// example, with both checked, unchecking teacher does nothing, and then
						// unchecking deny-talk sends role_1003.
						if (isChecked) {
							setUserTeacher();
						} else if (!isChecked
								&& !w_live_userinfo_tb_denytalk.isChecked()) {
							setUserCommon();
						}
					}
				});
		w_live_userinfo_tb_denytalk
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setUserDenytalk();
						} else if (!isChecked
								&& !w_live_userinfo_tb_teacher.isChecked()) {
							setUserCommon();
						}
					}
				});
		w_live_userinfo_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void refreshToggle(String role) {
		// Substring tests, so a role string holding both codes checks both toggles, and one
		// holding neither unchecks both.
		w_live_userinfo_tb_teacher.setChecked(role.contains("role_1002"));
		w_live_userinfo_tb_denytalk.setChecked(role.contains("role_1004"));
	}

	private void setUserTeacher() {
		// The toggle stays unclickable until onSuccess or onFailure re-enables it, which blocks a
		// second request while one is pending.
		w_live_userinfo_tb_teacher.setClickable(false);
		// Parameters are the logged-in operator's name, the target user's name, the room id as
		// text and the requested role code; the header is derived from the same parameter string.
		String paramsStr = new SetWlxRequestParams().setUserRole(
				activity.getmBaseApplication().getGotyeUtil().getGotyeUser()
						.getName(), gotyeUser.getName(),
				String.valueOf(gotyeRoom.getRoomID()), "role_1002");
		ConcurrentHashMap<String, String> header = new SetWlxRequestParams()
				.getHeader(true, paramsStr);
		HttpUtils.post(false, "https://api-zb.example/SetUserRole", header, paramsStr, null,
				new RequestCallBack<UserRoleResult>() {
					@Override
					public void onSuccess(UserRoleResult result) {
						w_live_userinfo_tb_teacher.setClickable(true);
						// The toggle stays re-enabled on every result, but only CodeSuccess with
						// non-null data changes the toggles through refreshLayout; every other
						// result leaves them as the user set them.
						if (result.getRes() == WlxStatusCode.CodeTokenError) {
							ToastUtil.showLongMessage("请重新登录");
							activity.getmBaseApplication().clearUserInfo();
							UMengStatisticsUtil
									.onKillProcess(activity);
							activity.acManager.finishAllActivity();
							Intent intent = new Intent(activity,
									LoginActivity.class);
							activity.startActivity(intent);
						} else if (result.getRes() == WlxStatusCode.CodeSuccess) {
							UserRole data = result.getData();
							if (data == null) {
								ToastUtil.showLongMessage("数据错误，设置用户权限失败");
							} else {
								ToastUtil.showLongMessage("设置用户权限成功");
								refreshLayout(data.getRoleID(),
										data.getOperations());
								w_live_userinfo_tb_teacher.setChecked(true);
							}
						} else if (result.getRes() == WlxStatusCode.CodeFailed) {
							ToastUtil.showLongMessage("服务器错误，设置用户权限失败");
						} else {
							ToastUtil.showLongMessage(result.getMsg()
									+ "，设置用户权限失败");
						}
					}
					@Override
					public void onFailure(String errorMsg) {
						w_live_userinfo_tb_teacher.setClickable(true);
						ToastUtil.showLongMessage(errorMsg + "，设置用户权限失败");
					}
				});
	}

	private void setUserDenytalk() {
		// Same flow as setUserTeacher, but with role code role_1004 and the deny-talk toggle.
		w_live_userinfo_tb_denytalk.setClickable(false);
		String paramsStr = new SetWlxRequestParams().setUserRole(
				activity.getmBaseApplication().getGotyeUtil().getGotyeUser()
						.getName(), gotyeUser.getName(),
				String.valueOf(gotyeRoom.getRoomID()), "role_1004");
		ConcurrentHashMap<String, String> header = new SetWlxRequestParams()
				.getHeader(true, paramsStr);
		HttpUtils.post(false, "https://api-zb.example/SetUserRole", header, paramsStr, null,
				new RequestCallBack<UserRoleResult>() {
					@Override
					public void onSuccess(UserRoleResult result) {
						w_live_userinfo_tb_denytalk.setClickable(true);
						if (result.getRes() == WlxStatusCode.CodeTokenError) {
							ToastUtil.showLongMessage("请重新登录");
							activity.getmBaseApplication().clearUserInfo();
							UMengStatisticsUtil
									.onKillProcess(activity);
							activity.acManager.finishAllActivity();
							Intent intent = new Intent(activity,
									LoginActivity.class);
							activity.startActivity(intent);
						} else if (result.getRes() == WlxStatusCode.CodeSuccess) {
							UserRole data = result.getData();
							if (data == null) {
								ToastUtil.showLongMessage("数据错误，设置用户权限失败");
							} else {
								ToastUtil.showLongMessage("设置用户权限成功");
								refreshLayout(data.getRoleID(),
										data.getOperations());
								w_live_userinfo_tb_denytalk.setChecked(true);
							}
						} else if (result.getRes() == WlxStatusCode.CodeFailed) {
							ToastUtil.showLongMessage("服务器错误，设置用户权限失败");
						} else {
							ToastUtil.showLongMessage(result.getMsg()
									+ "，设置用户权限失败");
						}
					}

					@Override
					public void onFailure(String errorMsg) {
						w_live_userinfo_tb_denytalk.setClickable(true);
						ToastUtil.showLongMessage(errorMsg + "，设置用户权限失败");
					}
				});
	}

	/**
	 * Both toggles are disabled because role_1003 clears both states, and both are re-enabled in
	 * each callback.
	 */
	private void setUserCommon() {
		w_live_userinfo_tb_denytalk.setClickable(false);
		w_live_userinfo_tb_teacher.setClickable(false);
		String paramsStr = new SetWlxRequestParams().setUserRole(
				activity.getmBaseApplication().getGotyeUtil().getGotyeUser()
						.getName(), gotyeUser.getName(),
				String.valueOf(gotyeRoom.getRoomID()), "role_1003");
		ConcurrentHashMap<String, String> header = new SetWlxRequestParams()
				.getHeader(true, paramsStr);
		HttpUtils.post(false, "https://api-zb.example/SetUserRole", header, paramsStr, null,
				new RequestCallBack<UserRoleResult>() {
					@Override
					public void onSuccess(UserRoleResult result) {
						w_live_userinfo_tb_denytalk.setClickable(true);
						w_live_userinfo_tb_teacher.setClickable(true);
						if (result.getRes() == WlxStatusCode.CodeTokenError) {
							ToastUtil.showLongMessage("请重新登录");
							activity.getmBaseApplication().clearUserInfo();
							UMengStatisticsUtil
									.onKillProcess(activity);
							activity.acManager.finishAllActivity();
							Intent intent = new Intent(activity,
									LoginActivity.class);
							activity.startActivity(intent);
						} else if (result.getRes() == WlxStatusCode.CodeSuccess) {
							UserRole data = result.getData();
							if (data == null) {
								ToastUtil.showLongMessage("数据错误，设置用户权限失败");
							} else {
								ToastUtil.showLongMessage("设置用户权限成功");
								refreshLayout(data.getRoleID(),
										data.getOperations());
								// Both toggles are forced off after refreshLayout, whatever the
								// returned role string holds.
								w_live_userinfo_tb_denytalk.setChecked(false);
								w_live_userinfo_tb_teacher.setChecked(false);
							}
						} else if (result.getRes() == WlxStatusCode.CodeFailed) {
							ToastUtil.showLongMessage("服务器错误，设置用户权限失败");
						} else {
							ToastUtil.showLongMessage(result.getMsg()
									+ "，设置用户权限失败");
						}
					}

					@Override
					public void onFailure(String errorMsg) {
						w_live_userinfo_tb_denytalk.setClickable(true);
						w_live_userinfo_tb_teacher.setClickable(true);
						ToastUtil.showLongMessage(errorMsg + "，设置用户权限失败");
					}
				});
	}

	private void refreshLayout(String role, String operations) {
		// If the dialog is already dismissed, the server change still stands, but no message is
		// sent and the toggles are not updated.
		if (dialog.isShowing()) {
			JSONObject jsonObject =new JSONObject();
			try {
				// The payload is a JSON object with keys "Role" and "Operations", sent as bytes in
				// the platform default charset.
				jsonObject.put("Role", role);
				jsonObject.put("Operations", operations);
				sendUserDataMessage(jsonObject.toString().getBytes());
			} catch (Exception ex) {
				Log.e("Exception", "" + ex.getMessage());
			}
			refreshToggle(role);
		}
	}

	public void sendUserDataMessage(byte[] userData) {
		if (userData != null) {
			// The message goes from the logged-in user to the user this dialog shows; null data
			// sends nothing.
			GotyeMessage toSend = GotyeMessage.createUserDataMessage(activity
					.getmBaseApplication().getGotyeUtil().getGotyeUser(),
					this.gotyeUser, userData, userData.length);
			// The send result code is only logged and does not affect the dialog.
			int code = activity.getmBaseApplication().getGotyeUtil()
					.getGotyeAPI().sendMessage(toSend);

			LogUtil.d(code + "");
		}
	}
}
