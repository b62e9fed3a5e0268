package com.jalsanor.app.live;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.jalsanor.app.AppTest;
import com.jalsanor.app.Host;
import com.jalsanor.app.R;
import com.jalsanor.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ChatVoiChannelUserInfoActivityTest extends AppTest {
	/** A second chat client signed in as that WeID (its session id). */
	static String member(String weId) throws Exception {
		StubServer.start();
		String sid = JsonParser.parseString(Host.chat("login", "{\"name\":\"" + weId + "\"}")).getAsJsonObject().get("sid").getAsString();
		sids.add(sid);
		return sid;
	}

	static final List<String> sids = new ArrayList<>();

	@After
	public void signOutMembers() throws Exception {
		for (String sid : sids) Host.chat("logout", "{\"sid\":\"" + sid + "\"}");
		sids.clear();
	}

	/** Names shown in the member grid. */
	static List<String> names(ChatVoiChannelUserInfoActivity list) {
		GridView grid = list.findViewById(R.id.chatvoichannel_userinfo_gridview);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) out.add(((TextView) grid.getChildAt(i).findViewById(R.id.chatvoichannel_info_name)).getText().toString());
		return out;
	}

	static ChatVoiChannelUserInfoActivity openList(String account, String sid) throws Exception {
		Host.chat("enter", "{\"sid\":\"" + sid + "\",\"room\":10001}");
		ChatVoiChannelActivity room = PPTPictureInitTest.enter(account, -1);
		room.findViewById(R.id.titlebar_center).performClick();
		final ChatVoiChannelUserInfoActivity list = Host.waitForScreen(ChatVoiChannelUserInfoActivity.class, 5000);
		assertNotNull(list);
		return list;
	}

	@Test
	public void adminSetsMemberRoles() throws Exception {
		String sid = member("w1003");
		ChatVoiChannelUserInfoActivity list = openList("admin", sid);
		assertTrue(Host.waitFor(() -> names(list).contains("小张同学") && names(list).contains("管理员小王"), 8000));
		assertEquals("2", ((TextView) list.findViewById(R.id.titlebar_center_people_num)).getText().toString());
		GridView grid = list.findViewById(R.id.chatvoichannel_userinfo_gridview);
		int i = names(list).indexOf("小张同学");
		grid.performItemClick(grid.getChildAt(i), i, i);
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
		View teacher = ShadowDialog.getLatestDialog().findViewById(R.id.w_live_userinfo_tb_teacher);
		teacher.performClick();
		assertTrue(Host.waitFor(() -> Host.newToasts().contains("设置用户权限成功"), 5000));
		System.out.println("POLL " + Host.chat("poll", "{\"sid\":\"" + sid + "\"}"));
		teacher.performClick();
		assertTrue(Host.waitFor(() -> Host.newToasts().contains("设置用户权限成功"), 5000));
		System.out.println("POLL " + Host.chat("poll", "{\"sid\":\"" + sid + "\"}"));
	}
}
