/*
 * Checks that screen visits are recorded only once the app counts as a release build. The sign-in
 * passes through onResume and onPause of the welcome and main screens with isRelease off, so
 * nothing may be stored. With isRelease on, the settings screen's onResume and onPause must leave
 * its class name in the "activities" entry.
 */
package com.jalsanor.app.utils;

import android.content.SharedPreferences;

import com.jalsanor.app.AppTest;
import com.jalsanor.app.BaseApplication;
import com.jalsanor.app.Host;
import com.jalsanor.app.MainActivity;
import com.jalsanor.app.R;
import com.jalsanor.app.mine.MineSetActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * MobclickAgent (the real UMeng jar) keeps what it records in its preferences "umeng_general_config": a screen
 * resumed and then left is stored under "activities" with its time. Sending needs an app key, which the manifest does not hold.
 */
public class UMengStatisticsUtilTest extends AppTest {
	@Test
	public void screensAreRecordedOnlyInRelease() throws Exception {
		final SharedPreferences umeng = RuntimeEnvironment.getApplication().getSharedPreferences("umeng_general_config", 0);
		MainActivity main = Host.signIn("student");// 欢迎页、主界面都经过了onResume/onPause
		assertFalse(umeng.contains("activities"));
		// Set on the shared util, so it holds for every screen visited after this line.
		BaseApplication.getInstance().getGotyeUtil().isRelease = true;// 发布版本
		main.findViewById(R.id.btn_page_mine_view).performClick();
		main.findViewById(R.id.w_user_setting).performClick();
		MineSetActivity set = Host.waitForScreen(MineSetActivity.class, 3000);
		set.findViewById(R.id.title_iv_back).performClick();// 设置页onResume后onPause：记下它的停留
		Host.pump();
		// The stored entry must name MineSetActivity.
		assertTrue(Host.waitFor(() -> umeng.getString("activities", "").contains(MineSetActivity.class.getName()), 5000));
	}
}
