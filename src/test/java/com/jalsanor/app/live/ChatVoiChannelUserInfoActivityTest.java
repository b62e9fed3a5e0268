/*
 * Robolectric tests for the voice room's member grid and the role dialog it opens. openList puts a
 * second member into room 10001 through Host.chat, then enters the room as the given account and
 * taps the title bar to reach the list. names reads each laid-out cell's name text. tap clicks the
 * named cell and returns the latest dialog only if that dialog holds the teacher toggle.
 * ChatCommonActivityTest.signOut runs after every test, including failed ones.
 */
package com.jalsanor.app.live;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.gotye.api.GotyeUser;
import com.jalsanor.app.AppTest;
import com.jalsanor.app.Host;
import com.jalsanor.app.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChatVoiChannelUserInfoActivityTest extends AppTest {
	@After
	public void signOutMembers() throws Exception {
		ChatCommonActivityTest.signOut();
	}

	/** Member w1003 (a second client) is in the room; the account enters and taps the room's title. */
	static ChatVoiChannelUserInfoActivity openList(String account, String member) throws Exception {
		Host.chat("enter", "{\"sid\":\"" + member + "\",\"room\":10001}");
		PPTPictureInitTest.enter(account, -1).findViewById(R.id.titlebar_center).performClick();
		ChatVoiChannelUserInfoActivity list = Host.waitForScreen(ChatVoiChannelUserInfoActivity.class, 5000);
		// Waits up to 8 s for the joined member's name, and fails here if it never appears, so
		// callers can index the grid at once.
		assertTrue(Host.waitFor(() -> names(list).contains("小张同学"), 8000));
		return list;
	}

	static List<String> names(ChatVoiChannelUserInfoActivity list) {
		GridView grid = list.findViewById(R.id.chatvoichannel_userinfo_gridview);
		List<String> out = new ArrayList<>();
		// Only laid-out children are read, so a cell scrolled out of view would be missing from
		// the result.
		for (int i = 0; i < grid.getChildCount(); i++) out.add(((TextView) grid.getChildAt(i).findViewById(R.id.chatvoichannel_info_name)).getText().toString());
		return out;
	}

	/** Taps that member's head; the role dialog, if one opens. */
	static Dialog tap(ChatVoiChannelUserInfoActivity list, String name) throws Exception {
		GridView grid = list.findViewById(R.id.chatvoichannel_userinfo_gridview);
		// The same index is passed below as the clicked view, the position and the id.
		int i = names(list).indexOf(name);
		grid.performItemClick(grid.getChildAt(i), i, i);
		// The wait's result is ignored: after at most 3 s the latest dialog is judged by whether
		// it holds the teacher toggle, and null is returned otherwise.
		Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.w_live_userinfo_tb_teacher) != null, 3000);
		Dialog d = ShadowDialog.getLatestDialog();
		return d.findViewById(R.id.w_live_userinfo_tb_teacher) != null ? d : null;
	}

	@Test
	public void adminSetsMemberRoles() throws Exception {
		String member = ChatCommonActivityTest.member("w1003");
		ChatVoiChannelUserInfoActivity list = openList("admin", member);
		assertTrue(names(list).contains("管理员小王"));// Gotye昵称；小张同学来自GetUserInfo
		// A count of 2 means the signed-in admin plus the member that joined.
		assertEquals("2", ((TextView) list.findViewById(R.id.titlebar_center_people_num)).getText().toString());
		// 一格在资料回复前复用给另一位成员：资料记在原成员名下，不显示在这一格
		GotyeUser wang = new GotyeUser("w1001");
		wang.setNickname("管理员小王");
		List<GotyeUser> users = new ArrayList<>(Arrays.asList(new GotyeUser("w1004"), wang));
		// This adapter is separate from the screen's. Position 0 is first rendered for w1004, then
		// that user is removed and the same cell view is rendered again for w1001.
		ChatVoichannelUserInfoAdapter cells = new ChatVoichannelUserInfoAdapter(list, users);
		View cell = cells.getView(0, null, list.findViewById(R.id.chatvoichannel_userinfo_gridview));
		users.remove(0);
		cells.getView(0, cell, list.findViewById(R.id.chatvoichannel_userinfo_gridview));
		// The profile that arrives for w1004 must be stored under w1004, while the reused cell
		// keeps w1001's nickname.
		assertTrue(Host.waitFor(() -> cells.selectorUserInfo("w1004") != null, 5000));
		assertEquals("老赵", cells.selectorUserInfo("w1004").getNickName());
		assertEquals("管理员小王", ((TextView) cell.findViewById(R.id.chatvoichannel_info_name)).getText().toString());
		Dialog dialog = tap(list, "小张同学");
		// Two taps on the toggle each succeed, and the member's client hears two role messages,
		// role_1002 then role_1003.
		UserInfoDialogTest.tap(dialog.findViewById(R.id.w_live_userinfo_tb_teacher), "设置用户权限成功");
		UserInfoDialogTest.tap(dialog.findViewById(R.id.w_live_userinfo_tb_teacher), "设置用户权限成功");
		assertEquals("role_1002 role_1003", UserInfoDialogTest.told(ChatCommonActivityTest.heard(member, "role_1003")));
	}

	@Test
	public void onlyAdminOpensRoleDialogOfOthers() throws Exception {
		ChatVoiChannelUserInfoActivity list = openList("teacher", ChatCommonActivityTest.member("w1003"));
		// A teacher gets no role dialog for another member.
		assertEquals(null, tap(list, "小张同学"));
		Host.finish();
		list = openList("admin", ChatCommonActivityTest.member("w1003"));
		// The admin's own cell also gives no dialog.
		assertEquals(null, tap(list, "管理员小王"));
		assertFalse(Host.newToasts().contains("同是管理员，相煎何太急"));// 点自己不查询
	}
}
