/*
 * Opens settings from the "mine" page, then checks clearing the cache, the about page and
 * quitting. touch creates files in the app's cache, external cache and files directories and in
 * four app directories; clearing must delete those files and the four directories. Quitting must
 * finish the screens, open LoginActivity, empty the preferences and leave Gotye offline.
 */
package com.jalsanor.app.mine;

import android.content.Context;
import android.os.Environment;
import android.widget.TextView;

import com.gotye.api.GotyeAPI;
import com.jalsanor.app.AppTest;
import com.jalsanor.app.BaseApplication;
import com.jalsanor.app.Host;
import com.jalsanor.app.MainActivity;
import com.jalsanor.app.R;
import com.jalsanor.app.config.CGlobal;
import com.jalsanor.app.login.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MineSetActivityTest extends AppTest {
	private static File touch(File dir, String name) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		// createNewFile returns false when the file is already there, which is also allowed.
		assertTrue(f.createNewFile() || f.exists());
		return f;
	}

	@Test
	public void clearCacheAboutAndQuit() throws Exception {
		MainActivity main = Host.signIn("student");
		main.findViewById(R.id.btn_page_mine_view).performClick();
		main.findViewById(R.id.w_user_setting).performClick();
		MineSetActivity set = Host.waitForScreen(MineSetActivity.class, 3000);
		assertEquals("更多设置", ((TextView) set.findViewById(R.id.title_tv_title)).getText().toString());
		Context app = RuntimeEnvironment.getApplication();
		// getExternalCacheDir returns null unless external storage is mounted, so the state is set
		// first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);// 手机上的存储卡
		File[] kept = {touch(app.getCacheDir(), "a.tmp"), touch(app.getExternalCacheDir(), "b.tmp"), touch(app.getFilesDir(), "c.dat")};
		// The whole directory must go, not only the x.png put in it.
		String[] dirs = {CGlobal.SAVEIMAGE_URL, CGlobal.GOTYEDATA_URL, CGlobal.GOTYECACHE_URL, CGlobal.getIconcacheDir(app)};
		for (String dir : dirs) touch(new File(dir), "x.png");
		Host.newToasts();
		set.findViewById(R.id.w_user_setting_clear).performClick();
		for (File f : kept) assertFalse(f.getPath(), f.exists());
		for (String dir : dirs) assertFalse(dir, new File(dir).exists());
		assertTrue(Host.newToasts().contains("缓存清理成功"));

		set.findViewById(R.id.w_user_setting_aboout).performClick();
		MineSetAboutActivity about = Host.waitForScreen(MineSetAboutActivity.class, 3000);
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.title_tv_title)).getText().toString());
		about.findViewById(R.id.title_iv_back).performClick();
		Host.pump();
		// Back on the about page closes only that page.
		assertSame(set, Host.current());// 只关闭关于页

		set.findViewById(R.id.w_user_setting_quit).performClick();
		assertNotNull(Host.waitForScreen(LoginActivity.class, 3000));
		assertTrue(main.isFinishing() && set.isFinishing());
		assertTrue(((BaseApplication) app).spf.getAll().isEmpty());
		// Anything but 1 from isOnline is accepted as signed out.
		assertTrue(GotyeAPI.getInstance().isOnline() != 1);
	}
}
