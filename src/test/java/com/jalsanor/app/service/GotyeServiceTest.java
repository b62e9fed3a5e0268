/*
 * Checks that a group invitation raises a notification only when the app is not in front. A
 * listener added after the service's own collects every notify, so a count of one means the
 * service has already handled the invite. The running tasks reported by ActivityManager decide
 * whether the app counts as in front. invite sends the invitation through Host.chat.
 */
package com.jalsanor.app.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeNotify;
import com.jalsanor.app.AppTest;
import com.jalsanor.app.Host;
import com.jalsanor.app.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GotyeServiceTest extends AppTest {
	@Test
	public void groupInvitationNotifiesOnlyWhenAppNotInFront() throws Exception {
		Host.signIn("student");
		Context app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		final List<GotyeNotify> told = new ArrayList<>();
		GotyeDelegate seen = new GotyeDelegate() {// 在服务的监听之后收到
			@Override
			public void onReceiveNotify(GotyeNotify notify) {
				told.add(notify);
			}
		};
		GotyeAPI.getInstance().addListener(seen);
		try {
			ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
			top.topActivity = new ComponentName(app.getPackageName(), MainActivity.class.getName());
			// A single task whose top activity is this app's MainActivity is what counts as the
			// app being in front.
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
			invite();
			assertTrue(Host.waitFor(() -> told.size() == 1, 5000));
			assertEquals(0, notes.size());// 应用在前台：不提示

			// With no running tasks the app counts as not in front.
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
			invite();
			assertTrue(Host.waitFor(() -> notes.size() == 1, 5000));
			Notification n = notes.getNotification(0);
			assertEquals("w1002邀请您加入群[微课学习群]", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			// Tapping the notification opens MainActivity with the extra notify=1.
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(1, open.getIntExtra("notify", 0));
		} finally {
			// Removed even when an assertion fails, so later tests don't collect notifies.
			GotyeAPI.getInstance().removeListener(seen);
		}
	}

	private static void invite() throws Exception {
		// w1002 invites w1003 to group 20001.
		Host.chat("group", "{\"from\":\"w1002\",\"op\":\"invite\",\"group\":20001,\"user\":\"w1003\"}");
	}
}
