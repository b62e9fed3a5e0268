/*
 * Drives the main screen through its tabs, the double back press that exits, and the version check
 * that can offer or force an update. TABS, ICONS, TEXTS, FRAGMENTS and BARS are parallel arrays
 * indexed by tab position, so one index names a tab's button, its selected views, its fragment and
 * its status bar colour. serverVersion rewrites the server's version record. Each test that
 * changes it puts 1.0.0 back in finally, so later tests meet the same record.
 */
package com.jalsanor.app;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.gotye.api.GotyeAPI;
import com.jalsanor.app.find.FindFragment;
import com.jalsanor.app.widget.CustomDialogBefore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
	/**
	 * Index 0 is the live tab, 1 the find tab and 2 the mine tab. All five arrays must keep this
	 * order.
	 */
	private static final int[] TABS = {R.id.btn_page_live_view, R.id.btn_page_find_view, R.id.btn_page_mine_view};
	private static final int[] ICONS = {R.id.btn_page_live, R.id.btn_page_find, R.id.btn_page_mine};
	private static final int[] TEXTS = {R.id.btn_page_live_text, R.id.btn_page_find_text, R.id.btn_page_mine_text};
	private static final int[] FRAGMENTS = {R.id.live_fragment, R.id.spread_fragment, R.id.mine_fragment};
	private static final int[] BARS = {R.color.main_title_status_bar_red, R.color.main_title_status_bar_withe, R.color.main_title_status_bar_black};

	private static void back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Sets the server's version record (stubs' POST /stub/version). */
	static void serverVersion(String ver, String update) throws Exception {
		Host.post("http://api.example/stub/version", "{\"AndroidVer\":\"" + ver + "\",\"AndroidUpdate\":\"" + update
				+ "\",\"AndroidUrl\":\"http://api.example/app/jalsanor" + ver + ".apk\"}", null).getInputStream().close();
	}

	/** The update dialog showing, waiting up to ms for one; null when none came. */
	private static CustomDialogBefore updateDialog(long ms) throws Exception {
		// The wait's result is ignored. Looking again afterwards turns a timeout into null instead
		// of a failure, which lets a test assert that no dialog came.
		Host.waitFor(() -> updateDialog() != null, ms);
		return updateDialog();
	}

	private static CustomDialogBefore updateDialog() {
		// getShownDialogs also lists dialogs already dismissed, so isShowing picks out the one
		// still up.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof CustomDialogBefore && d.isShowing()) return (CustomDialogBefore) d;
		}
		return null;
	}

	private static ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
	}

	@Test
	public void tabsSwitchAndBackTwiceExits() throws Exception {
		MainActivity main = Host.signIn("student");
		// The order 1, 2, 0 means each click leaves a different tab, and the loop ends on the live
		// tab.
		for (int tab : new int[]{1, 2, 0}) {
			main.findViewById(TABS[tab]).performClick();
			Host.pump();
			for (int i = 0; i < 3; i++) {
				// On the chosen tab both the icon and the label are selected; on every other tab
				// at least one of them is not.
				assertEquals(i == tab, main.findViewById(ICONS[i]).isSelected() && main.findViewById(TEXTS[i]).isSelected());
				assertEquals(i == tab, main.getSupportFragmentManager().findFragmentById(FRAGMENTS[i]).isVisible());
			}
			assertEquals(ContextCompat.getColor(main, BARS[tab]), main.getWindow().getStatusBarColor());
		}
		back(main);
		assertTrue(Host.newToasts().contains("再按一次退出程序"));
		// After the first press the activity stays open and the chat login stays online with
		// isOnline equal to 1.
		assertTrue(!main.isFinishing() && GotyeAPI.getInstance().isOnline() == 1);
		// A second press within the window calls System.exit(0). The refusing security manager in
		// backUntilExit turns that call into the returned status.
		assertEquals(0, backUntilExit(main));
		assertTrue(main.isFinishing());
		assertTrue(GotyeAPI.getInstance().isOnline() != 1);
	}

	/** Presses back with System.exit refused; the exit status (-1 when the app did not exit). */
	private static int backUntilExit(MainActivity main) {
		// checkPermission is left empty so that installing and removing this manager is allowed.
		// Only checkExit refuses, and it carries the exit status in the exception message.
		SecurityManager noExit = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException(String.valueOf(status));
			}
		};
		System.setSecurityManager(noExit);
		try {
			back(main);
			// Reaching this line means the press returned without calling System.exit.
			return -1;
		} catch (SecurityException e) {
			return Integer.parseInt(e.getMessage());
		} finally {
			// Cleared in finally so that no later code runs under the refusing manager.
			System.setSecurityManager(null);
		}
	}

	@Test
	public void backWaitsTwoSecondsAndFindTabGoesBackInPage() throws Exception {
		MainActivity main = Host.signIn("student");
		back(main);
		Host.pump(2000);// 两秒内没有再按：重新计
		// The -1 shows that the press after the wait did not exit, and the toast checked below
		// shows it was taken as a first press again.
		assertEquals(-1, backUntilExit(main));
		assertTrue(Host.newToasts().contains("再按一次退出程序"));
		main.findViewById(R.id.btn_page_find_view).performClick();// 切换标签也重新计
		Host.pump();
		FindFragment find = (FindFragment) main.getSupportFragmentManager().findFragmentById(R.id.spread_fragment);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));// 别的键不算退出
		// Two history entries let the web view go back, so the back press is spent on the page
		// instead of on the exit count.
		shadowOf(find.webView).pushEntryToHistory("http://www.sample.example/app/find.html");
		shadowOf(find.webView).pushEntryToHistory("http://www.sample.example/app/next.html");
		assertEquals(-1, backUntilExit(main));
		assertEquals(1, shadowOf(find.webView).getGoBackInvocations());
		// No toast appears, so a back press that the page used does not count towards exiting.
		assertTrue(Host.newToasts().isEmpty());
		assertFalse(main.isFinishing());
	}

	@Test
	public void newerVersionOffersUpdateAndQueuesDownload() throws Exception {
		// 1.0.1 with update flag 0 is a newer, optional version compared with the 1.0.0 record
		// that is treated below as equal.
		serverVersion("1.0.1", "0");
		try {
			MainActivity main = Host.signIn("student");
			CustomDialogBefore dialog = updateDialog(5000);
			assertEquals("亲！想更新软件吗？", ((TextView) dialog.findViewById(R.id.h3_dialog_before_message)).getText().toString());
			dialog.findViewById(R.id.h3_dialog_before_positive).performClick();
			assertFalse(dialog.isShowing());
			assertEquals(1, downloads().getRequestCount());
			ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
			assertEquals("http://api.example/app/jalsanor1.0.1.apk", request.getUri().toString());
			// Only the file name ending is checked. It carries a prefix different from the URL's,
			// while the directory in front of it is not asserted.
			assertTrue(request.getDestination().toString().endsWith("/medialonline1.0.1.apk"));
			assertTrue(Host.newToasts().contains("已在后台开始下载..."));
			assertFalse(main.isFinishing());
		} finally {
			serverVersion("1.0.0", "0");
		}
	}

	@Test
	public void versionComparisonBranches() throws Exception {
		serverVersion("1.1.0", "0");// 第二位更高：可选更新，可拒绝
		try {
			MainActivity main = Host.signIn("student");
			CustomDialogBefore dialog = updateDialog(5000);
			// The negative button declines an optional update and just closes the dialog.
			dialog.findViewById(R.id.h3_dialog_before_negative).performClick();
			assertFalse(dialog.isShowing());
			serverVersion("0.9.9", "1");// 服务端更低：什么都不做
			main.updateVersion();
			assertNull(updateDialog(1500));
			serverVersion("1.0.0", "0");// 相同：从别的界面检查时提示已是最新
			// With m_updateContext set to the application context, an equal version produces only
			// the up-to-date toast, as the check below expects.
			main.m_updateContext = main.getApplicationContext();
			main.updateVersion();
			assertTrue(Host.waitFor(() -> Host.newToasts().contains("已经是最新的版本！"), 3000));
			assertNull(updateDialog());
			serverVersion("2.0.0", "1");// 强制更新：只有接受，接受后关闭所有界面
			// Set back to the activity before the forced case, whose dialog is then looked for.
			main.m_updateContext = main;
			main.updateVersion();
			dialog = updateDialog(5000);
			assertEquals("请立即更新软件，否则程序将无法正常运行。", ((TextView) dialog.findViewById(R.id.h3_dialog_before_message)).getText().toString());
			assertEquals(View.GONE, dialog.findViewById(R.id.h3_dialog_before_negative).getVisibility());
			dialog.findViewById(R.id.h3_dialog_before_positive).performClick();
			assertEquals(1, downloads().getRequestCount());
			// Accepting a forced update both queues the download and finishes the main screen.
			assertTrue(main.isFinishing());
		} finally {
			serverVersion("1.0.0", "0");
		}
	}
}
