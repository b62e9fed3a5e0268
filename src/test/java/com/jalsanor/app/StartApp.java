/*
 * Runs the app for the number of seconds in start.seconds, or 15 when it is unset, pumping the
 * main looper in 100 ms steps. Each time the current activity changes, it saves a screenshot under
 * target/screens with a running two-digit number and prints every new toast. When wechat.account
 * is set, it clicks the w_login view once on the first login screen seen.
 */
package com.jalsanor.app;

import android.app.Activity;

import com.jalsanor.app.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): launches the app from its LAUNCHER activity, follows the screens it opens,
 * writes a PNG of each to target/screens/ and prints the toasts. With -Dwechat.account=NAME it taps the
 * WeChat sign-in on the login screen, signing in as that account of stubs/data.json.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Integer.getInteger reads a system property, so -Dstart.seconds=30 gives an end 30000 ms
		// from now.
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 15);
		boolean tapped = false;
		Activity shown = null;
		int n = 0;
		Host.launch();
		while (System.currentTimeMillis() < end) {
			Host.pump(100);
			for (String toast : Host.newToasts()) System.out.println("toast: " + toast);
			Activity now = Host.current();
			if (now != shown && now != null) {
				shown = now;
				Host.pump();
				// The %02d counter keeps the files in screen order; for example, a third screen of
				// type LoginActivity is saved as 03-LoginActivity.png.
				File png = Host.screenshot(now, new File("target/screens", String.format("%02d-%s.png", ++n, now.getClass().getSimpleName())));
				System.out.println("screen: " + now.getClass().getSimpleName() + " -> " + png);
			}
			// tapped limits the click to one, even if the login screen comes back.
			if (now instanceof LoginActivity && !tapped && System.getProperty("wechat.account") != null) {
				now.findViewById(R.id.w_login).performClick();
				tapped = true;
			}
			Thread.sleep(20);
		}
	}
}
