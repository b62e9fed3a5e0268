/*
 * Tests the one-to-one and group chat screen against the chat service driven through Host.chat.
 * member signs a second client in and records its sid in the static sids list, which
 * signOutMembers empties after every test. heard polls that client, pumping the app between polls,
 * until the wanted text arrives or 8 s pass. rows reads the chat list as type and text. answer
 * feeds a result to the activity the screen last started for one, which is how the gallery and
 * camera replies are delivered.
 */
package com.jalsanor.app.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.gotye.api.GotyeGroup;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;
import com.jalsanor.app.AppTest;
import com.jalsanor.app.Host;
import com.jalsanor.app.MainActivity;
import com.jalsanor.app.R;
import com.jalsanor.app.live.photo.ui.DynamicPostTest;
import com.jalsanor.app.utils.GotyeVoicePlayClickPlayListener;
import com.jalsanor.app.utils.URIUtil;
import com.jalsanor.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatCommonActivityTest extends AppTest {
	/**
	 * Static so that the static helpers share it. Only signOut empties it.
	 */
	private static final List<String> sids = new ArrayList<>();

	/** A second chat client signed in as that WeID; its session id (signed out after the test). */
	static String member(String weId) throws Exception {
		StubServer.start();
		String sid = JsonParser.parseString(Host.chat("login", "{\"name\":\"" + weId + "\"}")).getAsJsonObject().get("sid").getAsString();
		sids.add(sid);
		return sid;
	}

	/** What that client heard, polling (while the app runs) until it holds the text (or 8 s pass). */
	static String heard(String sid, String text) throws Exception {
		StringBuilder all = new StringBuilder();
		// Every poll result is appended, so everything heard across polls is kept. The loop ends
		// as soon as the text appears anywhere in it.
		for (long end = System.currentTimeMillis() + 8000; !all.toString().contains(text) && System.currentTimeMillis() < end; ) {
			Host.pump(50);
			all.append(Host.chat("poll", "{\"sid\":\"" + sid + "\"}"));
		}
		return all.toString();
	}

	@After
	public void signOutMembers() throws Exception {
		signOut();
	}

	static void signOut() throws Exception {
		for (String sid : sids) Host.chat("logout", "{\"sid\":\"" + sid + "\"}");
		sids.clear();
	}

	static ChatCommonActivity open(String extra, java.io.Serializable target) throws Exception {
		MainActivity main = Host.signIn("teacher");
		return (ChatCommonActivity) Host.open(new Intent(main, ChatCommonActivity.class).putExtra(extra, target));
	}

	static List<String> rows(Activity chat) {
		ListView list = chat.findViewById(R.id.chat_common_listview);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			GotyeMessage m = (GotyeMessage) list.getAdapter().getItem(i);
			// substring(16) drops the 16-character GotyeMessageType prefix, so
			// GotyeMessageTypeText becomes Text.
			out.add(m.getType().name().substring(16) + ":" + m.getText());
		}
		return out;
	}

	/** Gives the activity the answer of the activity it started for a result. */
	static void answer(Activity a, int code, Intent data) {
		// getNextStartedActivityForResult consumes the recorded request, so each call answers the
		// next pending one in order.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, code, data);
	}

	@Test
	public void oneToOneChat() throws Exception {
		String partner = member("w1003");
		ChatCommonActivity chat = open("user", new GotyeUser("w1003"));
		assertEquals("和 w1003 聊天", ((TextView) chat.findViewById(R.id.titlebar_center_people_num)).getText().toString());
		// 文字
		((EditText) chat.findViewById(R.id.chat_common_msg_edittext)).setText("老师好");
		chat.findViewById(R.id.chat_common_msg_send).performClick();
		// The partner's poll must show the text and that it was addressed to w1003.
		assertTrue(heard(partner, "老师好").contains("\"toUser\":{\"name\":\"w1003\""));
		// 收到的消息
		Host.chat("send", "{\"sid\":\"" + partner + "\",\"msg\":{\"type\":\"GotyeMessageTypeText\",\"toUser\":{\"name\":\"w1002\"},\"text\":\"在吗\"}}");
		assertTrue(Host.waitFor(() -> rows(chat).contains("Text:在吗"), 5000));
		// 按住说话，松开发送语音，点击播放
		chat.findViewById(R.id.chat_common_voice).performClick();
		TextView hold = chat.findViewById(R.id.chat_common_voice_btn);
		// Touch down starts recording. The two seconds pumped before release produce a clip that
		// the partner sees with duration 2000.
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals("松开 发送", hold.getText().toString());
		Host.pump(2000);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(heard(partner, "GotyeMessageTypeAudio").contains("\"duration\":2000"));
		// Rows 0 and 1 are the sent and received texts, so the voice message is row 2 and has
		// empty text.
		assertEquals("Audio:", rows(chat).get(2));
		ListView list = chat.findViewById(R.id.chat_common_listview);
		// Pumped so the list lays out its child views before child 2 is clicked.
		Host.pump();
		list.getChildAt(2).findViewById(R.id.chatmsg_voice_layout).performClick();
		assertTrue(GotyeVoicePlayClickPlayListener.isPlaying);
		// 2100 ms covers the 2000 ms clip, after which playing must have stopped.
		Host.pump(2100);
		assertFalse(GotyeVoicePlayClickPlayListener.isPlaying);
		// 相册和相机的图片
		File album = DynamicPostTest.photos("Camera/album.png").get(0);
		chat.findViewById(R.id.chat_common_addimg).performClick();
		chat.findViewById(R.id.chat_common_addimg_frompic).performClick();
		// The gallery reply is the content URI of image 1 in the media store.
		answer(chat, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		Dialog entering = ShadowDialog.getLatestDialog();// 发送图片时的加载框
		assertTrue(entering.isShowing());
		assertTrue(heard(partner, "GotyeMessageTypeImage").contains("GotyeMessageTypeImage"));
		chat.findViewById(R.id.chat_common_addimg_fromcamera).performClick();
		// Peek leaves the request in place so that answer can consume it after the photo file has
		// been written.
		Uri out = shadowOf(chat).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(album.toPath(), new File(URIUtil.uriToPath(chat, out)).toPath(), StandardCopyOption.REPLACE_EXISTING);// 相机写入照片
		answer(chat, Activity.RESULT_OK, null);
		assertTrue(heard(partner, "GotyeMessageTypeImage").contains("GotyeMessageTypeImage"));
		// Five rows: two texts, one voice message and two images.
		assertTrue(Host.waitFor(() -> rows(chat).size() == 5, 5000));
		// By now the loading dialog opened for the first image has closed.
		assertFalse(entering.isShowing());
	}

	@Test
	public void groupChatEndsWhenKickedOrDismissed() throws Exception {
		ChatCommonActivity chat = open("group", new GotyeGroup(20002));
		assertEquals("群：备课小组", ((TextView) chat.findViewById(R.id.titlebar_center_people_num)).getText().toString());
		Host.chat("group", "{\"from\":\"w1001\",\"op\":\"kick\",\"group\":20002,\"user\":\"w1004\"}");// 踢别人：无关
		Host.chat("send", "{\"from\":\"w1001\",\"msg\":{\"type\":\"GotyeMessageTypeText\",\"toGroup\":{\"id\":20001},\"text\":\"别的群\"}}");
		Host.chat("send", "{\"from\":\"w1001\",\"msg\":{\"type\":\"GotyeMessageTypeText\",\"toGroup\":{\"id\":20002},\"text\":\"开会了\"}}");
		assertTrue(Host.waitFor(() -> rows(chat).contains("Text:开会了"), 5000));
		// Kicking another member and a message to group 20001 change nothing, so only the 20002
		// message is listed.
		assertEquals(1, rows(chat).size());
		assertFalse(chat.isFinishing());
		// Kicking w1002, the signed-in account, ends the chat and returns to MainActivity.
		Host.chat("group", "{\"from\":\"w1001\",\"op\":\"kick\",\"group\":20002,\"user\":\"w1002\"}");
		assertTrue(Host.waitFor(() -> Host.newToasts().contains("您被踢出了群,会话结束") && Host.current() instanceof MainActivity, 5000));
		assertTrue(chat.isFinishing());
		// A second chat, on group 20003, checks that dismissing a group ends its screen too.
		ChatCommonActivity other = (ChatCommonActivity) Host.open(new Intent(chat, ChatCommonActivity.class).putExtra("group", new GotyeGroup(20003)));
		Host.chat("group", "{\"from\":\"w1001\",\"op\":\"dismiss\",\"group\":20003}");
		assertTrue(Host.waitFor(() -> Host.newToasts().contains("群主解散了该群,会话结束") && Host.current() instanceof MainActivity, 5000));
		assertTrue(other.isFinishing());
	}
}
