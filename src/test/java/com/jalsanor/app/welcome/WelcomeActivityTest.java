/*
 * Covers what the splash screen does at launch: with no saved login it opens LoginActivity, a
 * saved login signs in and opens MainActivity, the server's refusals return to login with their
 * message, and offline only the last account signs in. launchSaved stores LoginStatus and unionid
 * before launching, and offline removes the active network.
 */
package com.jalsanor.app.welcome;

import android.content.Context;
import android.net.ConnectivityManager;

import com.jalsanor.app.AppTest;
import com.jalsanor.app.BaseApplication;
import com.jalsanor.app.Host;
import com.jalsanor.app.MainActivity;
import com.jalsanor.app.config.SharedPreferencesConfig;
import com.jalsanor.app.login.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeActivityTest extends AppTest {
	private static BaseApplication app() {
		return (BaseApplication) RuntimeEnvironment.getApplication();
	}

	/** A saved login with that status and unionid, then the app started from its launcher. */
	private static void launchSaved(String status, String unionid) throws Exception {
		// commit writes before Host.launch, so the splash reads the new values.
		app().spf.edit().putString(SharedPreferencesConfig.LoginStatus, status).putString(SharedPreferencesConfig.unionid, unionid).commit();
		Host.launch();
	}

	private static void offline() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void splashOpensLoginWithoutSavedLogin() throws Exception {
		WelcomeActivity welcome = (WelcomeActivity) Host.launch();
		// At 1900 ms the splash is still the current screen.
		Host.pump(1900);
		assertTrue(Host.current() == welcome);
		assertNotNull(Host.waitForScreen(LoginActivity.class, 5000));
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void savedLoginSignsInAndOpensMain() throws Exception {
		MainActivity main = Host.signIn("student");
		assertNotNull(main);
		assertTrue(Host.newToasts().contains("登录成功"));
		assertEquals("w1003", app().getWlxUser().getWeID());
		assertNotNull(app().getWlxUser().getUserToken());
	}

	@Test
	public void onlyTheExactTextTrueCountsAsASavedLogin() throws Exception {
		// "TRUE" is not the exact text "true", so this counts as no saved login: login opens
		// without a toast and no user is set.
		launchSaved("TRUE", "union_student");
		assertNotNull(Host.waitForScreen(LoginActivity.class, 5000));
		Host.pump(500);
		assertTrue(Host.newToasts().isEmpty());
		assertNull(app().getWlxUser());
	}

	@Test
	public void serverRefusalsReturnToLoginWithTheirMessage() throws Exception {
		// Each case is a saved unionid and the toast it must produce; an empty unionid gives the
		// invalid-login message.
		String[][] cases = {{"", "登录信息无效，请重新登录"}, {"union_stranger", "用户不存在"}, {"union_refused", "账号未通过认证"}};
		for (String[] c : cases) {
			launchSaved("true", c[0]);
			assertNotNull(c[0], Host.waitForScreen(LoginActivity.class, 8000));
			assertTrue(c[0], Host.newToasts().contains(c[1]));
			assertNull(app().getWlxUser());
			// Screens are closed between cases so every launch starts fresh.
			Host.finish();
		}
	}

	/** Gotye's sign-in without network: offline sign-in (6) for the account signed in last, 700 for another. */
	@Test
	public void withoutNetworkOnlyTheLastAccountSignsInOffline() throws Exception {
		Host.signIn("student");
		// Signing in once makes student the last account before going offline.
		Host.finish();
		offline();
		launchSaved("true", "union_student");
		assertNotNull(Host.waitForScreen(MainActivity.class, 8000));
		assertTrue(Host.newToasts().contains("离线登录成功"));
		Host.finish();
		// Offline, a different account gets the network message and the login screen.
		launchSaved("true", "union_teacher");
		assertNotNull(Host.waitForScreen(LoginActivity.class, 8000));
		List<String> toasts = Host.newToasts();
		assertTrue(toasts.toString(), toasts.contains("网络不可用，请检查网络"));
	}
}
