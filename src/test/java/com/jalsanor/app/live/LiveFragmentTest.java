/*
 * Tests the live tab on the main screen. They cover the ad banner's pages, auto-scroll and ad page
 * with sharing, the people-count poll that also shows the network type and a speed label, and the
 * speed band each reply time falls into. Both helpers work with Robolectric's main looper, whose
 * clock moves only when told. queued walks the main MessageQueue for callbacks of a class's inner
 * classes. poll uses queued to move the clock exactly to the fragment's next poll, then spins
 * until the reply fills the speed label, optionally back-dating the poll's start stamp to fake a
 * reply time.
 */
package com.jalsanor.app.live;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalsanor.app.AppTest;
import com.jalsanor.app.Host;
import com.jalsanor.app.MainActivity;
import com.jalsanor.app.R;
import com.jalsanor.app.http.HttpUtils;
import com.jalsanor.app.mine.MineFragmentTest;
import com.squareup.okhttp.OkHttpClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ScheduledExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveFragmentTest extends AppTest {
	@Test
	public void bannerShowsAdsScrollsAndOpensAd() throws Exception {
		final MainActivity main = Host.signIn("student");
		final ViewPager pager = (ViewPager) main.findViewById(R.id.w_live_vp);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.w_live_viewgroup);
		assertTrue(Host.waitFor(() -> pager.getAdapter() != null, 5000));
		assertEquals(3, pager.getAdapter().getCount());// 占位图 + 两条广告
		assertEquals(3, dots.getChildCount());
		assertTrue(Host.waitFor(() -> pager.getCurrentItem() == 1, 20000));// 三秒自动翻页
		LiveFragment.MyPagerAdapter pages = (LiveFragment.MyPagerAdapter) pager.getAdapter();
		pages.mListViews.get(2).findViewById(R.id.w_live_vp_item_iv).performClick();// 没有链接的广告
		Host.pump();
		// An ad without a link opens nothing, so the main screen stays current.
		assertTrue(Host.current() == main);
		pages.mListViews.get(1).findViewById(R.id.w_live_vp_item_iv).performClick();
		AdActivity ad = Host.waitForScreen(AdActivity.class, 3000);
		assertNotNull(ad);
		assertEquals("春季微课报名开始...", ((TextView) ad.findViewById(R.id.title_tv_title)).getText().toString());
		WebView page = (WebView) ad.findViewById(R.id.ad_webview);
		assertEquals("http://www.sample.example/app/ad_spring_course.html", shadowOf(page).getLastLoadedUrl());
		ad.findViewById(R.id.rl_submit).performClick();
		// Sharing starts a chooser, and the actual send intent is nested in its EXTRA_INTENT.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("分享到微信朋友圈", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("春季微课报名开始啦，欢迎大家一起来学习", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.sample.example/app/ad_spring_course.html"));
		// Drains earlier toasts so the check after returning sees only new ones.
		Host.newToasts();
		MineFragmentTest.leaveAndReturn(ad);// 分享后回到广告页
		assertTrue(Host.newToasts().contains("分享结束"));
		ad.findViewById(R.id.title_iv_back).performClick();
		Host.pump();
		assertTrue(Host.current() == main);
		LiveFragment live = (LiveFragment) main.getSupportFragmentManager().findFragmentById(R.id.live_fragment);
		main.finish();// 关掉主界面：人数轮询不再排队，轮播线程停下
		Host.pump();
		// -1 means no runnable of any LiveFragment inner class is left on the main queue after the
		// activity finished.
		assertEquals(-1, queued(LiveFragment.class));
		assertTrue(((ScheduledExecutorService) ReflectionHelpers.getField(live, "scheduledExecutorService")).isShutdown());
	}

	/** When the first main-queue task of one of that class's inner classes is due (uptime ms); -1 when none is queued. */
	private static long queued(Class<?> outer) {
		MessageQueue queue = Looper.getMainLooper().getQueue();
		// Holds the queue's own lock while walking its linked list of messages, because the queue
		// changes that list under the same lock.
		synchronized (queue) {
			for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
				// Matches by class-name prefix, e.g. a LiveFragment$1 runnable counts for
				// LiveFragment. The list is kept in order of when, so the first match is the
				// earliest.
				if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(outer.getName() + "$")) {
					return m.getWhen();
				}
			}
		}
		return -1;
	}

	/**
	 * Runs the clock to the live tab's next people-count poll (the one after must be due 5 s later) and lets the
	 * tab handle that poll's reply (earlier requests answered first) without moving the clock on; ms >= 0: as if the reply had taken ms (the poll's
	 * start stamp is moved back right before each dispatch: the app times it with the real clock).
	 */
	private static void poll(LiveFragment live, double ms) throws Exception {
		final TextView speed = live.getW_live_tv_wangluo_status();
		// Reaches the app's OkHttpClient through the HttpUtils singleton so that calls still
		// running can be counted.
		OkHttpClient client = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(HttpUtils.class, "httpUtils"), "mOkHttpClient");
		do {// 回复若已在推进时钟时处理（未经下面的计时），就等下一次轮询
			// Waits at most 500 × 10 ms = 5 s until no call runs and no HttpUtils callback is
			// queued. Each idle delivers replies already posted to the main thread.
			for (int i = 0; i < 500 && (client.getDispatcher().getRunningCallCount() > 0 || queued(HttpUtils.class) >= 0); i++) {
				Thread.sleep(10);// 先让之前的请求都回复完，下面等到的回复才是这一次的
				shadowOf(Looper.getMainLooper()).idle();
			}
			// The label is cleared, so text found after the clock moves means a reply was handled
			// during the advance without the timing below. The loop then waits for the next poll.
			speed.setText("");
			long due = queued(LiveFragment.class);
			// The poll must be queued, and due within one 5 s period.
			assertTrue(due > 0 && due - SystemClock.uptimeMillis() <= 5000);
			// Moves the clock by exactly the gap: with due 12000 and now 9500 it idles 2500 ms,
			// which runs the poll.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(due - SystemClock.uptimeMillis()));
			// Running the poll must have queued the following one exactly 5000 ms later.
			assertEquals(due + 5000, queued(LiveFragment.class));
		} while (speed.length() > 0);
		// Up to 5 s for the reply. Each round sleeps 10 ms for the network thread, then idles the
		// looper without moving the clock.
		for (int i = 0; i < 500 && speed.length() == 0; i++) {// 每次回复都设网速
			Thread.sleep(10);
			if (ms >= 0) {
				// With ms 200, startTime becomes now − 200, so the fragment measures a 200 ms
				// reply.
				ReflectionHelpers.setField(live, "startTime", System.currentTimeMillis() - ms);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(speed.length() > 0);
	}

	@Test
	public void roomStatusPollsPeopleCountWithNetworkType() throws Exception {
		// A connected Wi-Fi network is faked so the tab shows "Wi-Fi" as the network type.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MainActivity main = Host.signIn("student");
		LiveFragment live = (LiveFragment) main.getSupportFragmentManager().findFragmentById(R.id.live_fragment);
		assertEquals("Wi-Fi", live.getW_live_tv_wangluo().getText().toString());
		// Signs a second account in, and keeps only the cookie's name=value part before the first
		// ';'.
		String other = Host.post("http://api.example/WeiXinLogin", "{\"UnionID\":\"union_silenced\"}", null).getHeaderField("Set-Cookie").split(";")[0];
		String weid = "{\"WeID\":\"w1004\",\"RoomID\":\"10001\"}";
		// w1004 is taken out of the room first, so the baseline count does not include it; closing
		// the stream finishes each request.
		Host.post("http://api.example/OutRoom", weid, other).getInputStream().close();
		try {
			poll(live, -1);
			int before = Integer.parseInt(live.getW_live_tv_renshu().getText().toString());
			Host.post("http://api.example/EnterRoom", weid, other).getInputStream().close();// 另一个人进入直播间
			poll(live, -1);
			assertEquals(String.valueOf(before + 1), live.getW_live_tv_renshu().getText().toString());
			String speed = live.getW_live_tv_wangluo_status().getText().toString();
			assertTrue(speed, Arrays.asList("很差", "较差", "良好", "极佳").contains(speed));
			// The label shown is also what the application keeps as the network status.
			assertEquals(speed, main.getmBaseApplication().getNet_status());
		} finally {
			// Runs even when an assertion fails, so w1004 never stays in the room for later tests.
			Host.post("http://api.example/OutRoom", weid, other).getInputStream().close();
		}
	}

	@Test
	public void speedLabelBands() throws Exception {
		MainActivity main = Host.signIn("student");
		LiveFragment live = (LiveFragment) main.getSupportFragmentManager().findFragmentById(R.id.live_fragment);
		// 3 / 秒数：(0,64] 很差，(64,256] 较差，(256,1024] 良好，其上极佳
		double[] ms = {0.5, 6, 25, 200};
		String[] labels = {"极佳", "良好", "较差", "很差"};
		for (int i = 0; i < ms.length; i++) {
			poll(live, ms[i]);
			assertEquals(ms[i] + " ms", labels[i], live.getW_live_tv_wangluo_status().getText().toString());
		}
	}
}
