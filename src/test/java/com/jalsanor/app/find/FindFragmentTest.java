package com.jalsanor.app.find;

import android.app.Dialog;
import android.app.ProgressDialog;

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
		assertTrue(Host.waitFor(() -> "http://www.sample.example/app/find.html".equals(shadowOf(find.webView).getLastLoadedUrl()), 5000));
		assertTrue(loading());
		shadowOf(find.webView).getWebViewClient().onPageFinished(find.webView, find.findUrl);// 网页引擎：加载完成
		assertFalse(find.webView.getSettings().getBlockNetworkImage());
		assertFalse(loading());
	}
}
