/*
 * Opens the "mine" page while signed in, then checks the shortened nickname, the head image, the
 * two share buttons and the settings button. shared taps a share button and reads the chooser
 * intent it starts. leaveAndReturn runs the lifecycle of leaving and coming back, and the test
 * expects a "分享结束" toast only after a share was started.
 */
package com.jalsanor.app.mine;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jalsanor.app.AppTest;
import com.jalsanor.app.BaseApplication;
import com.jalsanor.app.Host;
import com.jalsanor.app.MainActivity;
import com.jalsanor.app.R;
import com.jalsanor.app.config.SharedPreferencesConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineFragmentTest extends AppTest {
	/** The user leaves the screen (for the share target) and comes back: it stops and starts again. */
	public static void leaveAndReturn(Activity a) throws Exception {
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		// Called in the platform's own order: pause, stop, restart, start, resume.
		in.callActivityOnPause(a);
		in.callActivityOnStop(a);
		in.callActivityOnRestart(a);
		in.callActivityOnStart(a);
		in.callActivityOnResume(a);
		Host.pump();
	}

	/** The share sent to Android by the tap: the chooser's title and the text shared. */
	private static String shared(int button, MainActivity main) {
		main.findViewById(button).performClick();
		// getNextStartedActivity takes the intent off the queue, so each call reads the chooser
		// started by its own tap.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The result has the form "chooser title|subject|text".
		return chooser.getStringExtra(Intent.EXTRA_TITLE) + "|" + send.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void showsNameAndHeadSharesAndOpensSettings() throws Exception {
		// 微信登录时保存的昵称和头像（自动登录用它们）
		RuntimeEnvironment.getApplication().getSharedPreferences(BaseApplication.SHARE_PREFERENCE_NAME, 0).edit()
				.putString(SharedPreferencesConfig.wxNickname, "云帆学员ABCDEFGH")
				.putString(SharedPreferencesConfig.wxHeadimgUrl, "http://api.example/img/30a050.png").commit();
		MainActivity main = Host.signIn("student");
		main.findViewById(R.id.btn_page_mine_view).performClick();
		// The 12-character nickname is cut to its first 8 characters plus "...".
		assertEquals("云帆学员ABCD...", ((TextView) main.findViewById(R.id.w_user_name)).getText().toString());
		final ImageView head = (ImageView) main.findViewById(R.id.w_user_img);
		// Waits until the view holds a decoded bitmap whose pixel at (1,1) is 0xff30a050, the
		// digits in the saved head URL; any other drawable keeps the wait going.
		assertTrue(Host.waitFor(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(1, 1) == 0xff30a050, 5000));
		// Clears the toast backlog so later checks see only toasts from sharing.
		Host.newToasts();
		assertEquals("分享给微信好友|云帆直播间APP|云帆商学院－分享干货不装B\nhttp://www.yunfan.example/app/share.html", shared(R.id.w_user_weixin, main));
		leaveAndReturn(main);
		assertTrue(Host.newToasts().contains("分享结束"));
		assertTrue(shared(R.id.w_user_pengyouquan, main).startsWith("分享到微信朋友圈|云帆直播间APP|"));
		leaveAndReturn(main);
		// After the second share exactly one toast appears, so no earlier one is repeated.
		assertEquals("[分享结束]", Host.newToasts().toString());
		leaveAndReturn(main);// 没有分享就不提示
		assertTrue(Host.newToasts().isEmpty());
		main.findViewById(R.id.w_user_setting).performClick();
		assertNotNull(Host.waitForScreen(MineSetActivity.class, 3000));
		// Settings opens on top of main without finishing it.
		assertFalse(main.isFinishing());
	}
}
