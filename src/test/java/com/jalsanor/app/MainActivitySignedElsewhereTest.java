/*
 * Checks how the signed-in main screen reacts to events pushed by the chat service: a second login
 * to the same account, and user-data messages that change the user's role. Each test signs in as
 * the student account, drives the chat side through Host.chat, and then waits for screens or
 * toasts. Host.newToasts is called first to drain toasts left over from signing in, so later
 * checks see only new ones.
 */
package com.jalsanor.app;

import com.gotye.api.GotyeAPI;
import com.jalsanor.app.login.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** MainActivity's Gotye delegate: signed in elsewhere, role change messages (MainActivityTest covers the rest). */
public class MainActivitySignedElsewhereTest extends AppTest {
	@Test
	public void signedInElsewhereOpensLogin() throws Exception {
		MainActivity main = Host.signIn("student");
		Host.newToasts();
		// The sid is kept so the finally block can log this second session out even when an
		// assertion fails.
		String sid = new JSONObject(Host.chat("login", "{\"name\":\"w1003\"}")).getString("sid");// 另一台设备登录同一账号
		try {
			assertNotNull(Host.waitForScreen(LoginActivity.class, 5000));
			assertTrue(main.isFinishing());
			assertTrue(Host.newToasts().contains("您的账号已经在其他设备登录"));
			// isOnline returning 0 shows that the app's own chat login ended, not just its screen.
			assertEquals(0, GotyeAPI.getInstance().isOnline());
		} finally {
			Host.chat("logout", "{\"sid\":\"" + sid + "\"}");
		}
	}

	@Test
	public void roleChangeMessageIsToldOnlyForControlMessages() throws Exception {
		Host.signIn("student");
		Host.newToasts();
		// A plain text goes first. Seen is filled per case below, so any toast from this text
		// would land in the first case's list and fail its exact comparison.
		sendToMe("你好", null);// 普通文字不提示
		String[][] cases = {{"role_1002", "你已经被设置为老师"}, {"role_1003", "你已经被设置为同学"}, {"role_1004", "你已经被禁言"}};
		List<String> seen = new ArrayList<>();
		for (String[] c : cases) {
			sendToMe("UserDataMessage", new JSONObject().put("Role", c[0]).put("Operations", "").toString());
			seen.clear();
			// Each poll drains new toasts into seen and stops once seen holds any. The exact-list
			// check that follows rejects a wrong or extra toast that arrived in the same batch.
			assertTrue(Host.waitFor(() -> seen.addAll(Host.newToasts()) | !seen.isEmpty(), 5000));
			assertEquals(Arrays.asList(c[1]), seen);
			BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
			// Reading the stored user again shows the role was saved, not only held in memory.
			app.readUserInfo();// 本地保存的用户
			assertEquals(c[0], app.getWlxUser().getRole());
		}
	}

	/**
	 * Builds a message from w1001 to w1003. A null data keeps it a plain text message; otherwise
	 * data goes into both extra and userData and the type becomes user data.
	 */
	private static void sendToMe(String text, String data) throws Exception {
		JSONObject msg = new JSONObject().put("type", data == null ? "GotyeMessageTypeText" : "GotyeMessageTypeUserData")
				.put("toUser", new JSONObject().put("name", "w1003")).put("text", text).put("extra", data).put("userData", data);
		Host.chat("send", new JSONObject().put("from", "w1001").put("msg", msg).toString());
	}
}
