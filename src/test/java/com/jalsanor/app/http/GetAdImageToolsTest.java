/*
 * Checks that an ad request rejected because the session expired closes every open screen, leaves
 * the login screen as the current activity, toasts a sign-in prompt and replaces the stored token.
 * The token is set to expired by hand, and MainActivity is then opened a second time with a notify
 * extra to start that request.
 */
package com.jalsanor.app.http;

import android.app.Activity;
import android.content.Intent;

import com.jalsanor.app.ActivityManager;
import com.jalsanor.app.AppTest;
import com.jalsanor.app.BaseApplication;
import com.jalsanor.app.Host;
import com.jalsanor.app.MainActivity;
import com.jalsanor.app.login.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class GetAdImageToolsTest extends AppTest {
	@Test
	public void expiredSessionClosesEveryScreenAndOpensLogin() throws Exception {
		MainActivity main = Host.signIn("student");
		BaseApplication app = main.getmBaseApplication();
		app.getWlxUser().setUserToken("expired");// the server no longer knows the session
		// the main screen opened again (as from a notification) asks for the ads: 302
		Activity again = Host.open(new Intent(main, MainActivity.class).putExtra("notify", 1));
		LoginActivity login = Host.waitForScreen(LoginActivity.class, 8000);
		assertNotNull(login);
		// Both the first and the reopened main screens must be finishing, not only the newer one.
		assertTrue(main.isFinishing() && again.isFinishing());
		assertSame(login, ActivityManager.getInstanse().currentActivity());
		assertTrue(Host.newToasts().contains("请重新登录"));
		// This only checks that the token changed, not what it became.
		assertNotEquals("expired", app.getWlxUser().getUserToken());
	}
}
