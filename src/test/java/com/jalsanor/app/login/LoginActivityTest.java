/*
 * Exercises WeChat sign-in from the login screen. The WeChat account on the phone is chosen with
 * the system property wechat.account, which restoreWeChat clears after every test. The tests cover
 * a success that opens MainActivity and saves the profile, failures that stay on the login screen
 * with a toast, a Gotye sign-in started by GotyeService, and refused accounts that open
 * LoginFailActivity. tapWith records how many toasts were shown before the tap, so it can wait for
 * either a new toast or a change of screen.
 */
package com.jalsanor.app.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalsanor.app.AppTest;
import com.jalsanor.app.BaseApplication;
import com.jalsanor.app.Host;
import com.jalsanor.app.MainActivity;
import com.jalsanor.app.R;
import com.jalsanor.app.config.SharedPreferencesConfig;
import com.jalsanor.app.service.GotyeService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {
	private static BaseApplication app() {
		return (BaseApplication) RuntimeEnvironment.getApplication();
	}

	/** The login screen as the app opens it (no saved login). */
	private static LoginActivity loginScreen() throws Exception {
		Host.launch();
		// Host.launch opens the app from its launcher; with no saved login this is expected to
		// reach LoginActivity within 5 seconds.
		return Host.waitForScreen(LoginActivity.class, 5000);
	}

	/** Taps the WeChat button with that WeChat account on the phone; waits for a toast or another screen. */
	private static List<String> tapWith(LoginActivity login, String account) throws Exception {
		System.setProperty("wechat.account", account);
		// Counting first means toasts from earlier steps cannot end the wait.
		int shown = shadowOf(app()).getShownToasts().size();
		login.findViewById(R.id.w_login).performClick();
		// The wait's result is ignored; callers check the returned toasts or the current screen
		// instead.
		Host.waitFor(() -> Host.current() != login || shadowOf(app()).getShownToasts().size() > shown, 8000);
		return Host.newToasts();
	}

	@After
	public void restoreWeChat() {
		System.clearProperty("wechat.account");
	}

	@Test
	public void weChatSignInOpensMainAndStoresTheWeChatProfile() throws Exception {
		LoginActivity login = loginScreen();
		// Set by hand instead of through tapWith, because this test waits up to 10 seconds for
		// MainActivity, not for a toast.
		System.setProperty("wechat.account", "teacher");
		login.findViewById(R.id.w_login).performClick();
		assertNotNull(Host.waitForScreen(MainActivity.class, 10000));
		SharedPreferences spf = app().spf;
		// The nickname is waited for, while the other fields are read straight after it.
		assertTrue(Host.waitFor(() -> "李老师".equals(spf.getString(SharedPreferencesConfig.wxNickname, "")), 5000));
		assertEquals("http://api.example/img/3070d0.png", spf.getString(SharedPreferencesConfig.wxHeadimgUrl, ""));
		assertEquals("true", spf.getString(SharedPreferencesConfig.LoginStatus, ""));
		assertEquals("union_teacher", spf.getString(SharedPreferencesConfig.unionid, ""));
		assertTrue(login.isFinishing());
		// The user is read after clearUserInfo, so the nickname and WeID checked are the ones the
		// sign-in stored.
		app().clearUserInfo();
		assertEquals("李老师", app().getWlxUser().getNickName());
		assertEquals("w1002", app().getWlxUser().getWeID());
	}

	@Test
	public void failuresEndInTheirMessageOnTheLoginScreen() throws Exception {
		LoginActivity login = loginScreen();
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		ShadowConnectivityManager cm = shadowOf(manager);
		// With no active network the tap ends in the network message alone.
		cm.setActiveNetworkInfo(null);
		assertEquals("no network", "[当前网络不可用，请检查您的网络设置]", tapWith(login, "teacher").toString());
		// The network is restored so the remaining accounts reach WeChat.
		cm.setActiveNetworkInfo(network);
		// Each case is an account name and the toast it must produce; "nobody" and "nounion" share
		// one message.
		String[][] cases = {{"cancel", "获取微信信息失败"}, {"nobody", "获取微信授权失败，请重试"}, {"nounion", "获取微信授权失败，请重试"}};
		for (String[] c : cases) {
			assertTrue(c[0], tapWith(login, c[0]).contains(c[1]));
			assertSame(c[0], login, Host.current());
		}
		// None of the failures stored a login status or unionid.
		assertEquals("", app().spf.getString(SharedPreferencesConfig.LoginStatus, ""));
		assertEquals("", app().spf.getString(SharedPreferencesConfig.unionid, ""));
	}

	/** Gotye's sign-in answered on the login screen without a WeChat sign-in of its own (the service signed in). */
	@Test
	public void aGotyeSignInNotStartedHereOpensMain() throws Exception {
		Host.signIn("student");
		Host.finish();
		// Clearing LoginStatus makes the next launch stop at the login screen instead of signing
		// in again.
		app().spf.edit().putString(SharedPreferencesConfig.LoginStatus, "").commit();
		LoginActivity login = loginScreen();
		// The sign-in is started from the service for w1003, not by a tap; its answer still has to
		// take the login screen to MainActivity.
		app().startService(new Intent(app(), GotyeService.class).setAction(GotyeService.ACTION_LOGIN).putExtra("name", "w1003"));
		assertNotNull(Host.waitForScreen(MainActivity.class, 8000));
		assertTrue(login.isFinishing());
	}

	@Test
	public void refusedAccountOpensLoginFailWhoseBackClosesIt() throws Exception {
		LoginActivity login = loginScreen();
		for (String account : new String[]{"refused", "stranger"}) {
			tapWith(login, account);
			// One second is enough because tapWith has already waited for the screen to change.
			LoginFailActivity fail = Host.waitForScreen(LoginFailActivity.class, 1000);
			assertNotNull(account, fail);
			fail.findViewById(R.id.back).performClick();
			Host.pump();
			// Back must return to the same login instance, which the next account then reuses.
			assertSame(account, login, Host.current());
		}
	}
}
