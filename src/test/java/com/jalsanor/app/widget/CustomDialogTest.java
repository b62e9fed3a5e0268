/*
 * Shows CustomDialog in three ways: with a radio option and two buttons, with only a confirm
 * button, and on a screen that is finishing. The arguments of show are title, content, radio text
 * and whether the radio row is shown.
 */
package com.jalsanor.app.widget;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalsanor.app.AppTest;
import com.jalsanor.app.Host;
import com.jalsanor.app.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CustomDialogTest extends AppTest {
	private static String text(CustomDialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTextsRadioAndButtons() throws Exception {
		Activity screen = Host.launch();
		// An array, so the anonymous listener can change its element.
		final boolean[] confirmed = {false};
		CustomDialog dialog = new CustomDialog(screen, false);
		dialog.setConfirmBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmed[0] = true;
			}
		});
		dialog.show("删除图片", "确定删除全部图片吗？", "不再提示", true);
		assertTrue(dialog.isShowing());
		assertEquals("删除图片|确定删除全部图片吗？|不再提示", text(dialog, R.id.customdialog_title) + "|"
				+ text(dialog, R.id.customdialog_content) + "|" + text(dialog, R.id.customdialog_radio_btn));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.customdialog_radio_layout).getVisibility());
		((RadioButton) dialog.findViewById(R.id.customdialog_radio_btn)).performClick();
		assertTrue(dialog.getRadioStatus());
		dialog.findViewById(R.id.customdialog_confirm_btn).performClick();
		assertTrue(confirmed[0]);
		// Cancel has no listener set, and the tap dismisses the dialog.
		dialog.findViewById(R.id.customdialog_cancel_btn).performClick();// 没有监听：关闭
		assertFalse(dialog.isShowing());

		// true gives a dialog with only the confirm button; a null or empty text keeps the
		// layout's own text, such as the title "提示".
		CustomDialog single = new CustomDialog(screen, true);// 只有确定按钮，无单选，空文字保留布局里的
		single.show(null, "", null, false);
		assertEquals(View.GONE, single.findViewById(R.id.customdialog_cancel_btn).getVisibility());
		assertEquals(View.GONE, single.findViewById(R.id.customdialog_radio_layout).getVisibility());
		assertEquals("提示", text(single, R.id.customdialog_title));
		// Confirm with no listener also dismisses.
		single.findViewById(R.id.customdialog_confirm_btn).performClick();
		assertFalse(single.isShowing());

		screen.finish();// 正在关闭的界面不再显示
		// Built and shown after finish(), it is never shown.
		CustomDialog late = new CustomDialog(screen);
		late.show("提示", "内容", null, false);
		assertFalse(late.isShowing());
	}
}
