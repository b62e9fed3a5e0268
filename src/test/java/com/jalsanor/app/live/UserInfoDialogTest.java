/*
 * Opens the member-info dialog for member w1003 in room 10001 while signed in as a chosen account,
 * taps its teacher and gag toggles, and checks the toasts and the role messages the member
 * received. show signs in and fetches the dialog, tap clicks a toggle and fails unless the
 * expected toast appears within five seconds, and told pulls the role values out of the text the
 * member heard. Members are signed out after every test, so each test starts with no one signed
 * in.
 */
package com.jalsanor.app.live;

import android.app.Dialog;
import android.widget.ToggleButton;

import com.gotye.api.GotyeRoom;
import com.gotye.api.GotyeUser;
import com.jalsanor.app.AppTest;
import com.jalsanor.app.Host;
import com.jalsanor.app.MainActivity;
import com.jalsanor.app.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UserInfoDialogTest extends AppTest {
	@After
	public void signOutMembers() throws Exception {
		ChatCommonActivityTest.signOut();
	}

	/** Signs in, shows the dialog of member w1003 with that role; the dialog. */
	static Dialog show(String account, String role) throws Exception {
		MainActivity main = Host.signIn(account);
		new UserInfoDialog(main, new GotyeUser("w1003"), role, new GotyeRoom(10001)).showDialog();
		// The dialog is taken as the latest one Robolectric recorded as shown.
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the toggle and waits for the server's answer. */
	static void tap(ToggleButton toggle, String toast) throws Exception {
		toggle.performClick();
		assertTrue(Host.waitFor(() -> Host.newToasts().contains(toast), 5000));
	}

	/** The roles the member was told, in order. */
	static String told(String heard) {
		StringBuilder roles = new StringBuilder();
		// Each match is the escaped JSON inside a "userData" string, such as
		// {\"Role\":\"role_1004\"...; its role_ digits are appended with a space, and trim drops
		// the last space.
		for (Matcher m = Pattern.compile("\"userData\":\"\\{\\\\\"Role\\\\\":\\\\\"(role_\\d+)").matcher(heard); m.find(); ) roles.append(m.group(1)).append(' ');
		return roles.toString().trim();
	}

	@Test
	public void togglesSetOneRoleAtATime() throws Exception {
		String member = ChatCommonActivityTest.member("w1003");
		Dialog dialog = show("admin", "role_1004");
		ToggleButton teacher = dialog.findViewById(R.id.w_live_userinfo_tb_teacher), gag = dialog.findViewById(R.id.w_live_userinfo_tb_denytalk);
		assertFalse(teacher.isChecked());
		assertTrue(gag.isChecked());
		// The admin opens a member whose role is role_1004, so gag starts checked and teacher
		// unchecked.
		tap(teacher, "设置用户权限成功");// 老师：禁言随之取消，不另发学生
		assertFalse(gag.isChecked());
		tap(gag, "设置用户权限成功");
		assertFalse(teacher.isChecked());
		tap(gag, "设置用户权限成功");// 两个都关：回到学生
		// Three taps give three messages: teacher on sends role_1002, gag on sends role_1004, and
		// gag off with teacher already off sends role_1003. Turning teacher on clears gag without
		// a separate role_1003 message.
		assertEquals("role_1002 role_1004 role_1003", told(ChatCommonActivityTest.heard(member, "role_1003")));
	}

	@Test
	public void onlyAdminMaySetRoles() throws Exception {
		String member = ChatCommonActivityTest.member("w1003");
		ToggleButton teacher = show("teacher", "role_1003").findViewById(R.id.w_live_userinfo_tb_teacher);
		tap(teacher, "只有管理员可以设置用户角色，设置用户权限失败");
		// After the refusal the toggle can still be clicked.
		assertTrue(teacher.isClickable());
		// An empty result means the member's poll held no role message at all.
		assertEquals("", told(Host.chat("poll", "{\"sid\":\"" + member + "\"}")));
	}
}
