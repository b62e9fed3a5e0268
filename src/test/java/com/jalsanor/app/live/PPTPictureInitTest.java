/*
 * Tests the slide strip in the voice room. A teacher selects a slide, which posts a liveImageNum
 * control message into the room and lets the top image open the large view. The teacher can also
 * delete all slides or a single one, and upload photos picked in DynamicPost, which reach the room
 * as an activity result. enter signs in and waits until both the strip and GetLiveImageTools'
 * in-process list hold the expected count. lastRoomMessage fetches the newest room message as
 * w1003, and told waits for a newer one carrying the control. The list is cleared before each test
 * so the counts start from the server's slides only.
 */
package com.jalsanor.app.live;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.jalsanor.app.AppTest;
import com.jalsanor.app.Host;
import com.jalsanor.app.R;
import com.jalsanor.app.http.GetLiveImageTools;
import com.jalsanor.app.live.photo.ui.DynamicPost;
import com.jalsanor.app.live.photo.ui.DynamicPostTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PPTPictureInitTest extends AppTest {
	@Before
	public void freshProcess() {
		GetLiveImageTools.getLiveImages().clear();// 进程内的讲义列表（新进程为空）
	}

	/** Signs in, taps the live tab's enter button and waits for the room (and that many slides in its strip, unless -1). */
	static ChatVoiChannelActivity enter(String account, int slides) throws Exception {
		Host.signIn(account).findViewById(R.id.live_btn_enter).performClick();
		final ChatVoiChannelActivity room = Host.waitForScreen(ChatVoiChannelActivity.class, 10000);
		assertNotNull(room);
		// Both the strip's views and the static list must reach the count; -1 skips the wait
		// entirely.
		assertTrue(slides < 0 || Host.waitFor(() -> strip(room).getChildCount() == slides && GetLiveImageTools.getLiveImages().size() == slides, 8000));
		return room;
	}

	static ViewGroup strip(Activity room) {
		// The scroll view's only child is the row that holds one cell per slide.
		return (ViewGroup) ((ViewGroup) room.findViewById(R.id.w_chat_voichannel_uploadimg_hscrollview)).getChildAt(0);
	}

	static View slide(Activity room, int i) {
		return strip(room).getChildAt(i).findViewById(R.id.horscrollview_item_image);
	}

	static String lastRoomMessage() throws Exception {
		return Host.chat("history", "{\"from\":\"w1003\",\"toRoom\":{\"id\":10001},\"count\":1}");
	}

	/** Whether the room's newest message becomes a new one (not before) that carries that control JSON. */
	static boolean told(String before, String control) throws Exception {
		// The control JSON sits escaped inside the history reply, so {"liveImageNum":"2"} is
		// searched as {\"liveImageNum\":\"2\"}. The inequality with before rules out an older
		// identical message.
		return Host.waitFor(() -> !lastRoomMessage().equals(before) && lastRoomMessage().contains(control.replace("\"", "\\\"")), 5000);
	}

	@Test
	public void teacherManagesSlides() throws Exception {
		ChatVoiChannelActivity room = enter("teacher", 2);
		String second = GetLiveImageTools.getLiveImages().get(1).getImagePath();
		// 选中第二张：告诉房间，点顶部看大图
		String before = lastRoomMessage();
		slide(room, 1).performClick();
		// Slide numbers in the control are 1-based: index 1 is announced as "2".
		assertTrue(told(before, "{\"liveImageNum\":\"2\"}"));
		room.findViewById(R.id.chat_voichannel_topimg).performClick();
		Host.pump();
		assertEquals(second, ((ShowLargerImageActivity) Host.current()).getIntent().getStringExtra("url"));
		Host.current().finish();
		Host.pump();
		// 全部删除（确认框）
		room.findViewById(R.id.w_chat_voichannel_deleteimg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.h3_dialog_before_positive).performClick();
		assertTrue(Host.waitFor(() -> Host.newToasts().contains("删除成功"), 5000));
		// Confirming the dialog empties the strip.
		assertEquals(0, strip(room).getChildCount());
		// 上传三张：选图界面的结果交回直播间
		before = lastRoomMessage();
		upload(room, "Camera/p1.png", "Camera/p2.png", "Camera/p3.png");
		assertEquals(3, strip(room).getChildCount());
		// After uploading into an empty strip, the first slide becomes selected and is announced
		// as "1".
		assertTrue(told(before, "{\"liveImageNum\":\"1\"}"));
		// 长按第三张删除
		deleteThird(room);
	}

	/** Picks those new photos (all of them) in the slide picker, hands them to the room and waits for the upload. */
	static void upload(ChatVoiChannelActivity room, String... names) throws Exception {
		DynamicPostTest.photos(names);
		room.findViewById(R.id.w_chat_voichannel_uploadimg).performClick();
		Host.pump();
		DynamicPost picker = (DynamicPost) Host.current();
		// The wait's result is ignored; a grid short of photos would fail at the tap or upload
		// check.
		Host.waitFor(() -> ((ViewGroup) picker.findViewById(R.id.dynamicpost_gridview)).getChildCount() == names.length, 5000);
		DynamicPostTest.tap(picker, IntStream.range(0, names.length).toArray());
		picker.findViewById(R.id.dynamicpost_done).performClick();
		// Passes the picker's result code and intent to the room by hand.
		ChatCommonActivityTest.answer(room, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertTrue(Host.waitFor(() -> Host.newToasts().contains("上传成功"), 8000));
	}

	/** Long-presses the third slide and deletes it. */
	static void deleteThird(ChatVoiChannelActivity room) throws Exception {
		slide(room, 2).performLongClick();
		// The long press opens a popup, and its delete item is clicked.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lp_popup_delet).performClick();
		assertTrue(Host.waitFor(() -> strip(room).getChildCount() == 2, 5000));
	}

	@Test
	public void uploadWithNoneSelectedSelectsIt() throws Exception {
		ChatVoiChannelActivity room = enter("teacher", 2);
		String before = lastRoomMessage();
		upload(room, "Camera/p4.png");
		// With no slide selected, the new third slide (index 2) becomes selected and is announced
		// as "3".
		assertTrue(told(before, "{\"liveImageNum\":\"3\"}"));
		room.findViewById(R.id.chat_voichannel_topimg).performClick();// 大图是新传的这张
		Host.pump();
		assertEquals(GetLiveImageTools.getLiveImages().get(2).getImagePath(), ((ShowLargerImageActivity) Host.current()).getIntent().getStringExtra("url"));
		Host.current().finish();
		Host.pump();
		deleteThird(room);// 删掉选中的：不再有选中，再上传的又被选中
		before = lastRoomMessage();
		upload(room, "Camera/p5.png");
		assertTrue(told(before, "{\"liveImageNum\":\"3\"}"));
		deleteThird(room);
	}

	@Test
	public void selectionRules() throws Exception {
		ChatVoiChannelActivity room = enter("teacher", 2);
		room.findViewById(R.id.chat_voichannel_topimg).performClick();// 没有选中：不看大图
		Host.pump();
		assertSame(room, Host.current());
		String before = lastRoomMessage();
		slide(room, 0).performClick();
		assertTrue(told(before, "{\"liveImageNum\":\"1\"}"));
		String last = lastRoomMessage();
		slide(room, 0).performClick();// 再点同一张：不再通知
		slide(room, 0).performLongClick();// 选中的不能删
		// A 1.5 s wait with no new room message shows that neither the repeat tap nor the long
		// press posted anything.
		assertFalse(Host.waitFor(() -> !lastRoomMessage().equals(last), 1500));
		// Long-pressing the selected slide opens no delete popup.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void slideToolsNeedOper1002() throws Exception {
		// A student account gets the slide tools layout hidden.
		assertEquals(View.GONE, enter("student", -1).findViewById(R.id.chat_voichannel_uploadimg_layout).getVisibility());
	}
}
