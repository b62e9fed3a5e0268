/*
 * Tests the live tab's enter button. A teacher's entry stores the role and operations returned by
 * the server, which are checked by re-reading the user after clearing it in memory, and joins the
 * Gotye room. A client that is offline in Gotye is signed in while the room opens. A refused
 * entry, either an unknown room or no network, leaves the button clickable on the main screen.
 * inGotyeRoom asks Host.chat, as w1001, for room 10001's members and looks for the given name in
 * the reply.
 */
package com.jalsanor.app.live;

import android.content.Context;
import android.net.ConnectivityManager;

import com.gotye.api.GotyeAPI;
import com.jalsanor.app.AppTest;
import com.jalsanor.app.BaseApplication;
import com.jalsanor.app.Host;
import com.jalsanor.app.MainActivity;
import com.jalsanor.app.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveRoomEntryTest extends AppTest {
	/** Taps the live tab's enter button of the main screen. */
	static void tapEnter(MainActivity main) {
		main.findViewById(R.id.live_btn_enter).performClick();
	}

	static boolean inGotyeRoom(String weId) throws Exception {
		return Host.chat("members", "{\"from\":\"w1001\",\"room\":10001}").contains("\"name\":\"" + weId + "\"");
	}

	@Test
	public void enterStoresRoleAndOpensRoom() throws Exception {
		MainActivity main = Host.signIn("teacher");
		BaseApplication app = BaseApplication.getInstance();
		// These values differ from what the server returns, so reading role_1002 back proves that
		// entry overwrote them.
		app.getWlxUser().setRole("role_1003");
		app.getWlxUser().setOperations("oper_1003");
		tapEnter(main);
		assertNotNull(Host.waitForScreen(ChatVoiChannelActivity.class, 10000));
		app.setWlxUser(null);// 从本地库重读
		assertEquals("role_1002", app.getWlxUser().getRole());
		assertEquals("oper_1001,oper_1002,oper_1003", app.getWlxUser().getOperations());
		assertTrue(Host.waitFor(() -> inGotyeRoom("w1002"), 5000));
	}

	@Test
	public void enterWhenOfflineSignsInToGotye() throws Exception {
		MainActivity main = Host.signIn("student");
		// Logging out of Gotye makes the enter path sign in first, which raises the connecting
		// toast.
		GotyeAPI.getInstance().logout();
		Host.newToasts();
		tapEnter(main);
		assertNotNull(Host.waitForScreen(ChatVoiChannelActivity.class, 10000));
		assertTrue(Host.newToasts().contains("正在连接语音服务器!"));
		assertTrue(Host.waitFor(() -> GotyeAPI.getInstance().isOnline() == 1 && inGotyeRoom("w1003"), 8000));
	}

	@Test
	public void refusalsAreShown() throws Exception {
		MainActivity main = Host.signIn("student");
		// The server does not know room 99, so entry is refused with a toast.
		BaseApplication.getInstance().getGotyeUtil().roomId = 99;
		Host.newToasts();
		tapEnter(main);
		assertTrue(Host.waitFor(() -> Host.newToasts().contains("直播间不存在"), 5000));
		assertTrue(main.findViewById(R.id.live_btn_enter).isClickable());// 未进房，可再点
		// A null active network is what makes the app report that no network is available.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tapEnter(main);
		assertTrue(Host.newToasts().contains("当前网络不可用，请检查您的网络设置"));
		assertTrue(main.findViewById(R.id.live_btn_enter).isClickable());
		// Waits 500 ms so that a late room screen would be caught by the next check.
		Host.pump(500);
		assertTrue(Host.current() instanceof MainActivity);
	}
}
