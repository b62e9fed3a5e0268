/*
 * Tests the live voice room: history, sending text, being silenced, the emoji panel, slide choice,
 * role changes, taking the mic and leaving. enter signs in, enters the room and stores it in the
 * room field that rows, head, shown and tap read, so each test must call it first. say and talk
 * act as other clients in room 10001 through Host.chat, and history reads that room's stored
 * messages back. offline points the app's shared OkHttp client at a local proxy on port 1 so its
 * requests fail, and every test that uses it switches it off in finally.
 */
package com.jalsanor.app.live;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsanor.app.AppTest;
import com.jalsanor.app.BaseApplication;
import com.jalsanor.app.Host;
import com.jalsanor.app.MainActivity;
import com.jalsanor.app.R;
import com.jalsanor.app.http.GetLiveImageTools;
import com.jalsanor.app.http.HttpUtils;
import com.jalsanor.app.model.LiveImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.squareup.okhttp.OkHttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ChatVoiChannelActivityTest extends AppTest {
	/**
	 * Set by enter and null until then.
	 */
	private ChatVoiChannelActivity room;

	/** Signs in, taps the live tab's enter button and waits until the room's history has been asked for. */
	private ChatVoiChannelActivity enter(String account, String weId) throws Exception {
		LiveRoomEntryTest.tapEnter(Host.signIn(account));
		room = Host.waitForScreen(ChatVoiChannelActivity.class, 10000);
		assertNotNull(room);
		// Joining the chat room happens after the screen opens, so the test waits for membership
		// separately.
		assertTrue(Host.waitFor(() -> LiveRoomEntryTest.inGotyeRoom(weId), 8000));
		Host.pump(300);
		return room;
	}

	/** A second client posts to the room: text with its label (extra). */
	static void say(String from, String text, String extra) throws Exception {
		JSONObject msg = new JSONObject().put("type", "GotyeMessageTypeText").put("toRoom", new JSONObject().put("id", 10001))
				.put("text", text).put("extra", extra);
		Host.chat("send", new JSONObject().put("from", from).put("msg", msg).toString());
	}

	static void talk(String from, boolean start) throws Exception {
		// true puts from on the mic in room 10001; false takes them off.
		Host.chat("talk", "{\"from\":\"" + from + "\",\"room\":10001,\"start\":" + start + "}");
	}

	private String history() throws Exception {
		// Reads the last 10 messages of room 10001 as w1001 sees them.
		return Host.chat("history", "{\"from\":\"w1001\",\"toRoom\":{\"id\":10001},\"count\":10}");
	}

	/** The chat rows as shown: "label|text" (label only when shown). */
	private List<String> rows() {
		ListView list = room.findViewById(R.id.chat_voichannel_listview);
		List<String> out = new ArrayList<>();
		View row = null;
		// Starts after the header views so that only message rows are read. The previous row is
		// passed back as convertView, so each row is read before the next getView call can reuse
		// it.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			row = list.getAdapter().getView(i, row, list);
			TextView label = row.findViewById(R.id.chatmsg_label);
			out.add((label.getVisibility() == View.VISIBLE ? label.getText() + "|" : "") + ((TextView) row.findViewById(R.id.chatmsg_text)).getText());
		}
		return out;
	}

	/** The colour of the speaker's head in the title (0: no image). */
	private int head() {
		Drawable d = ((ImageView) room.findViewById(R.id.titlebar_voice_head)).getDrawable();
		// The head images are single-coloured and named by their colour, so one pixel tells them
		// apart; for example, d04030.png reads as 0xffd04030.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(1, 1) : 0;
	}

	/** The app's HTTP client loses (true) or gets back its network. */
	static void offline(boolean off) {
		OkHttpClient client = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(HttpUtils.class, "httpUtils"), "mOkHttpClient");
		client.setProxy(off ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : null);
	}

	private int shown(int id) {
		return room.findViewById(id).getVisibility();
	}

	private void tap(int id) throws Exception {
		room.findViewById(id).performClick();
		Host.pump();
	}

	@Test
	public void historyLeavesOutControlAndTextGoesWithLabel() throws Exception {
		say("w1002", "历史消息一", "老师");
		// The control message is posted before entering so that it is part of the history, which
		// must leave it out.
		say("w1002", "UserDataMessage", "{\"operateImage\":\"1\"}");
		enter("student", "w1003");
		assertTrue(Host.waitFor(() -> rows().contains("老师|历史消息一"), 5000));
		assertFalse(rows().toString().contains("UserDataMessage"));
		assertEquals(View.GONE, shown(R.id.chat_voichannel_voice));// 没有oper_1001不能上麦
		EditText edit = room.findViewById(R.id.chat_voichannel_msg_edittext);
		edit.setText("同学发言[微笑]");
		tap(R.id.chat_voichannel_msg_send);
		assertEquals("", edit.getText().toString());
		// The student's own message is shown straight away with the label S2016003, without
		// waiting for the server.
		assertEquals("S2016003|同学发言[微笑]", rows().get(rows().size() - 1));
		// The server's copy stores that label in extra.
		assertTrue(Host.waitFor(() -> history().contains("\"text\":\"同学发言[微笑]\",\"extra\":\"S2016003\""), 5000));
	}

	@Test
	public void historyComesInPagesOldestOnTop() throws Exception {
		for (int i = 1; i <= 230; i++) say("w1002", "第" + i + "条", "老师");
		enter("student", "w1003");
		// With 230 messages, the first load shows 31 to 230 in order and leaves 30 out.
		assertTrue(Host.waitFor(() -> rows().contains("老师|第31条"), 8000));
		List<String> r = rows();
		assertTrue(r.indexOf("老师|第31条") < r.indexOf("老师|第131条") && r.indexOf("老师|第131条") < r.indexOf("老师|第230条"));
		assertFalse(r.contains("老师|第30条"));
		((ListView) room.findViewById(R.id.chat_voichannel_listview)).setSelection(0);// 滑到顶部取下一页
		assertTrue(Host.waitFor(() -> rows().contains("老师|第1条"), 8000));
		// 30 sits directly above 31, so the older page was inserted on top and kept its order.
		assertEquals(rows().indexOf("老师|第31条") - 1, rows().indexOf("老师|第30条"));
	}

	@Test
	public void silencedSeesGagBarAndCannotSend() throws Exception {
		enter("silenced", "w1004");
		assertEquals(View.VISIBLE, shown(R.id.chat_voichannel_gag_layout));
		assertEquals(View.GONE, shown(R.id.chat_voichannel_msg_layout));
		((EditText) room.findViewById(R.id.chat_voichannel_msg_edittext)).setText("禁言中发言");
		// Drains old toasts so that only the toast from the blocked send is looked at.
		Host.newToasts();
		tap(R.id.chat_voichannel_msg_send);
		assertTrue(Host.newToasts().contains("呵呵，你被禁言了，联系班长微信"));
		// Half a second gives a sent message time to reach the server before the history is read.
		Host.pump(500);
		assertFalse(history().contains("禁言中发言"));
	}

	@Test
	public void emojiPanelInsertsFacesAndDeletes() throws Exception {
		enter("student", "w1003");
		tap(R.id.chat_voichannel_face);
		assertEquals(View.VISIBLE, shown(R.id.chat_voichannel_face_layout));
		// The one-element array lets the lambda hand back the grid it found.
		GridView[] grid = new GridView[1];
		assertTrue(Host.waitFor(() -> (grid[0] = firstFacePage(room.findViewById(R.id.chat_voichannel_face_viewpager))) != null, 3000));
		EditText edit = room.findViewById(R.id.chat_voichannel_msg_edittext);
		// The first two items of the first page insert [微笑] and [撇嘴], each as text carrying an
		// image span.
		grid[0].performItemClick(null, 0, 0);
		grid[0].performItemClick(null, 1, 1);
		assertEquals("[微笑][撇嘴]", edit.getText().toString());
		assertEquals(2, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);
		// The last item of a page deletes one face, removing its whole bracketed text at once.
		grid[0].performItemClick(null, grid[0].getCount() - 1, 0);
		assertEquals("[微笑]", edit.getText().toString());
		room.onBackPressed();// 先收起表情
		Host.pump();
		assertEquals(View.GONE, shown(R.id.chat_voichannel_face_layout));
		assertTrue(Host.current() == room && !room.isFinishing());
	}

	private static GridView firstFacePage(View v) {
		// A grid counts only when its first item's phrase is [微笑], so the search stops at the
		// first face page and skips other grids.
		if (v instanceof GridView && ((GridView) v).getAdapter() != null
				&& "[微笑]".equals(((com.jalsanor.app.model.FacePhoto) ((GridView) v).getAdapter().getItem(0)).getPhrase())) {
			return (GridView) v;
		}
		// Searches depth-first through the children of any view group.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			GridView g = firstFacePage(((ViewGroup) v).getChildAt(i));
			if (g != null) return g;
		}
		return null;
	}

	@Test
	public void othersTextAndTeachersSlideChoiceAreShown() throws Exception {
		enter("student", "w1003");
		say("w1002", "老师上课啦", "老师");
		assertTrue(Host.waitFor(() -> rows().contains("老师|老师上课啦"), 5000));
		// The slide list must be loaded before its last slide can be chosen.
		assertTrue(Host.waitFor(() -> GetLiveImageTools.getLiveImages().size() > 0, 5000));
		LiveImage slide = GetLiveImageTools.getLiveImages().get(GetLiveImageTools.getLiveImages().size() - 1);
		// liveImageNum names the slide by its ID.
		say("w1002", "UserDataMessage", "{\"liveImageNum\":\"" + slide.getID() + "\"}");
		ImageView top = room.findViewById(R.id.chat_voichannel_topimg);
		// The top image must hold the exact bitmap cached for the slide's URL, not just any
		// picture.
		assertTrue(Host.waitFor(() -> top.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(
				slide.getImagePath(), ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) top.getDrawable()).getBitmap()), 5000));
		assertTrue(slide.isSelected());
	}

	@Test
	public void roleChangeToMeReloadsRights() throws Exception {
		enter("student", "w1003");
		String silenced = "{\"Role\":\"role_1004\",\"Operations\":\"\"}";
		// A user-data message to w1003 whose data sets role_1004 with no operations.
		JSONObject msg = new JSONObject().put("type", "GotyeMessageTypeUserData").put("toUser", new JSONObject().put("name", "w1003"))
				.put("text", "UserDataMessage").put("extra", silenced).put("userData", silenced);
		Host.chat("send", new JSONObject().put("from", "w1001").put("msg", msg).toString());
		assertTrue(Host.waitFor(() -> shown(R.id.chat_voichannel_gag_layout) == View.VISIBLE, 5000));
		assertEquals(View.GONE, shown(R.id.chat_voichannel_msg_layout));
		BaseApplication.getInstance().setWlxUser(null);// 从本地库重读
		assertEquals("role_1004", BaseApplication.getInstance().getWlxUser().getRole());
		String teacher = "{\"Role\":\"role_1002\",\"Operations\":\"oper_1001,oper_1002,oper_1003\"}";
		msg.put("extra", teacher).put("userData", teacher);
		offline(true);// 断网时再查身份：查询失败也关加载框
		try {
			Host.chat("send", new JSONObject().put("from", "w1001").put("msg", msg).toString());
			// The mic button appears and the loading dialog closes, even though the rights query
			// failed while offline.
			assertTrue(Host.waitFor(() -> shown(R.id.chat_voichannel_voice) == View.VISIBLE && !ShadowDialog.getLatestDialog().isShowing(), 5000));
		} finally {
			offline(false);
		}
	}

	@Test
	public void micOnAndOffAndOthersSpeaking() throws Exception {
		// Gives w1001 an icon whose colour head can tell apart from the signed-in user's.
		Host.chat("user", "{\"from\":\"w1001\",\"icon\":\"http://api.example/img/d04030.png\"}");// 对方的Gotye头像
		talk("w1001", true);// 进房前别人已在麦上
		try {
			enter("teacher", "w1002");
			assertTrue(Host.waitFor(() -> !BaseApplication.getInstance().getGotyeUtil().getGotyeUser().getIcon().getUrl().isEmpty(), 5000));// 登录时同步的头像
			Host.newToasts();
			tap(R.id.chat_voichannel_voice);
			// While w1001 holds the mic, trying to take it fails with a toast.
			assertTrue(Host.waitFor(() -> Host.newToasts().contains("上麦失败，请稍后重试上麦"), 5000));
			talk("w1001", false);
			tap(R.id.chat_voichannel_voice);
			assertTrue(Host.waitFor(() -> shown(R.id.chat_voichannel_voice_layout) == View.VISIBLE, 5000));
			assertEquals(View.GONE, shown(R.id.chat_voichannel_msg_layout));
			assertEquals(View.VISIBLE, shown(R.id.titlebar_voice_right));
			assertTrue(Host.waitFor(() -> head() == 0xff3070d0, 5000));// 我的头像
			room.onBackPressed();
			// While on the mic, back is refused with a toast and the room stays open.
			assertTrue(Host.newToasts().contains("正在实时语音,无法返回"));
			assertFalse(room.isFinishing());
			// Tapping the voice image gives the mic up and brings the text input back.
			tap(R.id.chat_voichannel_voice_img);
			assertTrue(Host.waitFor(() -> shown(R.id.chat_voichannel_msg_layout) == View.VISIBLE, 5000));
			assertEquals(View.GONE, shown(R.id.chat_voichannel_voice_layout));

			talk("w1001", true);// 麦已放开，别人上麦
			assertTrue(Host.waitFor(() -> shown(R.id.titlebar_voice_right) == View.VISIBLE, 5000));
			assertTrue(Host.waitFor(() -> head() == 0xffd04030, 5000));// 说话人的头像
			assertTrue(Host.waitFor(() -> ((AnimationDrawable) ((ImageView) room.findViewById(R.id.titlebar_voice_talking)).getDrawable()).isRunning(), 2000));
			Host.newToasts();
			tap(R.id.chat_voichannel_voice);
			// While someone else is talking, the mic button only toasts.
			assertTrue(Host.newToasts().contains("当前嘉宾正在讲话，请稍后重试上麦"));
			talk("w1001", false);
			assertTrue(Host.waitFor(() -> shown(R.id.titlebar_voice_right) == View.GONE, 5000));
			assertEquals(View.VISIBLE, shown(R.id.chat_voichannel_msg_layout));
		} finally {
			// w1001 is taken off the mic again so that later tests start with it free.
			talk("w1001", false);
		}
	}

	@Test
	public void titleShowsPeopleOnlineAndBackLeavesRoom() throws Exception {
		enter("student", "w1003");
		TextView title = room.findViewById(R.id.titlebar_center_people_num);
		assertTrue(Host.waitFor(() -> title.getText().toString().matches("\\d+人在线"), 5000));
		// Counts the name fields in the members reply; split returns one more part than there are
		// matches.
		int members = Host.chat("members", "{\"from\":\"w1001\",\"room\":10001}").split("\"name\"").length - 1;
		assertEquals(members + "人在线", title.getText().toString());
		tap(R.id.titlebar_center);
		Activity list = Host.waitForScreen(ChatVoiChannelUserInfoActivity.class, 5000);
		assertNotNull(list);
		list.finish();
		Host.pump();
		offline(true);// 断网时退出失败：关加载框，可再按返回
		try {
			tap(R.id.titlebar_back);
			// A failed leave request closes the loading dialog and keeps the room open, so back
			// can be pressed again.
			assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
		} finally {
			offline(false);
		}
		assertFalse(room.isFinishing());
		tap(R.id.titlebar_back);
		assertNotNull(Host.waitForScreen(MainActivity.class, 5000));
		assertTrue(room.isFinishing());
		assertFalse(LiveRoomEntryTest.inGotyeRoom("w1003"));
		// Reads the title handler by reflection; no message 1 may still be queued once the room is
		// gone.
		assertFalse(((Handler) ReflectionHelpers.getField(room, "getTitleHandlder")).hasMessages(1));// 销毁后不再刷新标题
	}
}
