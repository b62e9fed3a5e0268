/*
 * Shows the popup over a launched activity and expects two new windows with the content attached,
 * then after dismiss expects the window count back where it started and the content detached.
 */
package com.jalsanor.app.widget;

import android.app.Activity;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.jalsanor.app.AppTest;
import com.jalsanor.app.Host;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SharePopWindowTest extends AppTest {
	/**
	 * Counts every view root the process has registered, so any window the popup adds or removes
	 * shows up here.
	 */
	private static int windows() {
		return WindowManagerGlobal.getInstance().getViewRootNames().length;
	}

	@Test
	public void showsContentOverDimmedScreenAndDismissesBoth() throws Exception {
		Activity screen = Host.launch();
		TextView content = new TextView(screen);
		content.setText("分享到");
		// Taken first, so windows that are already open cancel out of both checks.
		int before = windows();
		SharePopWindow popup = new SharePopWindow(screen, screen.getWindow().getDecorView(), content);
		popup.showPopupWindow();
		Host.pump();
		assertEquals(before + 2, windows());// 半透明遮罩 + 内容
		assertTrue(content.isAttachedToWindow());
		popup.dismiss();
		Host.pump();
		assertEquals(before, windows());
		assertFalse(content.isAttachedToWindow());
	}
}
