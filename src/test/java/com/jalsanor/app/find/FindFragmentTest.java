/*
 * Checks that the find tab's web view loads the expected page under a progress dialog, and that
 * the dialog goes away when the page finishes or the request fails. loading scans every dialog
 * ever shown for a ProgressDialog that is still showing. Page completion is simulated by calling
 * the web view client's onPageFinished directly.
 */
package com.jalsanor.app.find;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jalsanor.app.AppTest;
import com.jalsanor.app.Host;
import com.jalsanor.app.MainActivity;
import com.jalsanor.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindFragmentTest extends AppTest {
	private static boolean loading() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) return true;
		}
		return false;
	}

	@Test
	public void loadsTheServersPageInWebView() throws Exception {
		MainActivity main = Host.signIn("student");
		main.findViewById(R.id.btn_page_find_view).performClick();
		final FindFragment find = (FindFragment) main.getSupportFragmentManager().findFragmentById(R.id.spread_fragment);
		// The page URL is loaded asynchronously after the tab click, hence the wait.
		assertTrue(Host.waitFor(() -> "http://www.sample.example/app/find.html".equals(shadowOf(find.webView).getLastLoadedUrl()), 5000));
		assertTrue(loading());
		shadowOf(find.webView).getWebViewClient().onPageFinished(find.webView, find.findUrl);// 网页引擎：加载完成
		// Once the page has finished, network images are no longer blocked.
		assertFalse(find.webView.getSettings().getBlockNetworkImage());
		assertFalse(loading());
		main.finish();// 网页加载完之前离开
		Host.pump();
		// A late onPageFinished after the screen was finished must not throw.
		shadowOf(find.webView).getWebViewClient().onPageFinished(find.webView, find.findUrl);
	}

	@Test
	public void anErrorReplyClosesTheLoadingDialog() throws Exception {
		MainActivity main = Host.signIn("student");
		main.getmBaseApplication().getWlxUser().setUserToken("expired");// 服务端答302
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);// 广告不再请求
		// Opening MainActivity again sends a request with the expired token. Its error reply must
		// close the progress dialog shown for it.
		Host.open(new Intent(main, MainActivity.class));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		assertTrue(Host.waitFor(() -> !dialog.isShowing(), 5000));
	}
}
