/*
 * Drives the app in Robolectric tests by keeping its own static back stack of activity controllers
 * and a map of created services, shared by all Host calls. launch and signIn start the server and
 * open the launcher activity. After that, every open and waitFor call runs pump, which advances
 * the main looper, turns recorded service and activity intents into real instances, and destroys
 * screens that have finished. finish must run after each test to clear this state. newToasts keeps
 * a static index into the app's shown toasts.
 */
package com.jalsanor.app;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gotye.api.GotyeAPI;
import com.jalsanor.app.config.SharedPreferencesConfig;
import com.jalsanor.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android for the app under Robolectric (which only records startActivity/startService): starts the
 * stand-in server, launches the manifest's LAUNCHER activity, creates every activity and service the app
 * starts from the recorded intents, destroys finished screens, and runs the main looper with the clock.
 */
public class Host {
	/**
	 * Ordered oldest to newest; the last entry that is not finishing is the visible screen.
	 */
	private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	/**
	 * Keyed by class name, so a second start of the same service reuses the instance and only
	 * calls onStartCommand again.
	 */
	private static final Map<String, Service> services = new HashMap<>();
	/**
	 * Index of the first shown toast not yet returned by newToasts.
	 */
	private static int toastsSeen;

	/** Starts the server and the app's pending services, then the LAUNCHER activity. */
	public static Activity launch() throws Exception {
		StubServer.start();
		screens.clear();
		services.clear();
		toastsSeen = 0;
		// setPackage limits the query to this app's own activities.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first match, so the manifest needs at least one launcher activity in the app
		// package, or get(0) throws.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		pump();
		return open(main);
	}

	/** Starts with a saved login of that account of stubs/data.json (auto sign-in) and waits for the main screen. */
	public static MainActivity signIn(String account) throws Exception {
		StubServer.start();
		// The flag and union id are committed before launch so the app finds them on start; for
		// example, account acct1 is stored as union id union_acct1.
		RuntimeEnvironment.getApplication().getSharedPreferences(BaseApplication.SHARE_PREFERENCE_NAME, 0).edit()
				.putString(SharedPreferencesConfig.LoginStatus, "true").putString(SharedPreferencesConfig.unionid, "union_" + account).commit();
		launch();
		// Returns null if the main screen has not appeared within ten seconds.
		return waitForScreen(MainActivity.class, 10000);
	}

	/** Closes every screen and service left open and signs out of Gotye, so the next test starts clean. */
	public static void finish() throws Exception {
		// Closes the newest screen first, the way a back stack unwinds.
		for (int i = screens.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = screens.get(i);
			c.get().finish();
			// finish is called first so the activity is already finishing when its lifecycle is
			// driven through to destroy.
			c.pause().stop().destroy();
		}
		screens.clear();
		toastsSeen = 0;// 下个测试的应用从零记toast
		for (Service s : services.values()) s.onDestroy();
		services.clear();
		// The Gotye API is a shared singleton, so its login is ended here and not left for the
		// next test.
		GotyeAPI.getInstance().logout();
		// A final idle runs callbacks that the teardown posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts an activity the way the system would for this intent, pausing the one below it. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws Exception {
		Activity top = current();
		// The intent must name an explicit component, whose class is loaded by name.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		screens.add(c);
		if (top != null) {
			// Only the previous top is paused, not stopped; pump resumes it when the screens above
			// it finish.
			for (ActivityController<? extends Activity> s : screens) if (s.get() == top) s.pause();
		}
		// setup drives the activity through create, start, postCreate, resume and visible, and
		// then pump handles whatever the new screen started.
		c.setup();
		pump();
		return c.get();
	}

	/** Runs one round: due main-looper tasks (the clock moves on by step ms), started services and activities, finished screens. */
	public static void pump(long stepMs) throws Exception {
		// Moving the looper clock by stepMs fires delayed posts that fall due; waitFor uses 50 ms
		// steps, so short delays elapse within a few rounds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent s;
		while ((s = app.getNextStartedService()) != null) {
			String name = s.getComponent().getClassName();
			Service service = services.get(name);
			if (service == null) {
				// A service is built and created only on its first start, and its onStartCommand
				// always gets start id 1.
				service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), s).create().get();
				services.put(name, service);
			}
			service.onStartCommand(s, 0, 1);
		}
		Intent a;
		while ((a = app.getNextStartedActivity()) != null) {
			// Intents without a component are dropped. open calls pump again, so activities
			// started during a screen's setup are opened as well.
			if (a.getComponent() != null) open(a);
		}
		// Iterates over a copy because finished controllers are removed inside the loop.
		for (ActivityController<? extends Activity> c : new ArrayList<>(screens)) {
			if (c.get().isFinishing()) {
				screens.remove(c);
				c.pause().stop().destroy();
				Activity top = current();
				// After a screen goes away, the one now on top is resumed, matching the pause done
				// in open.
				if (top != null) for (ActivityController<? extends Activity> t : screens) if (t.get() == top) t.resume();
			}
		}
		// A last idle runs work posted by the lifecycle calls above without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void pump() throws Exception {
		pump(0);
	}

	/** Pumps (real time passes for the server and the fake clock moves on) until the condition holds. */
	public static boolean waitFor(Callable<Boolean> condition, long ms) throws Exception {
		// The deadline uses wall-clock time because the server answers on real threads; each round
		// also sleeps 20 ms to give those threads time.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			pump(50);
			if (Boolean.TRUE.equals(condition.call())) return true;
			Thread.sleep(20);
		}
		// One final check after the deadline, so a condition that became true during the last
		// sleep still counts.
		return Boolean.TRUE.equals(condition.call());
	}

	/** Waits until the newest screen is of that class. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T waitForScreen(final Class<T> cls, long ms) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cls.isInstance(current());
			}
		}, ms);
		// Null when the deadline passed with another screen on top.
		return cls.isInstance(current()) ? (T) current() : null;
	}

	/** The newest screen that is not closed. */
	public static Activity current() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			// Skips finishing screens that pump has not removed yet.
			if (!screens.get(i).get().isFinishing()) return screens.get(i).get();
		}
		return null;
	}

	/** The text of each toast shown since the last call (the app's toasts carry a custom view). */
	public static List<String> newToasts() {
		List<String> out = new ArrayList<>();
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		// toastsSeen advances past every toast read, so each toast is returned once until finish
		// or launch resets the count.
		for (; toastsSeen < shown.size(); toastsSeen++) {
			Toast t = shown.get(toastsSeen);
			View v = t.getView();
			// The app's toasts are read from their toast_message text view; a toast without that
			// view falls back to the text recorded by Robolectric's shadow.
			TextView text = v == null ? null : (TextView) v.findViewById(R.id.toast_message);
			out.add(text != null ? text.getText().toString() : String.valueOf((Object) ReflectionHelpers.getField(shadowOf(t), "text")));
		}
		return out;
	}

	/** Writes a PNG of the activity's window (needs @GraphicsMode(NATIVE)). */
	public static File screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A window that has not been laid out has zero size, so 480 by 800 pixels is used instead.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		// Exact measure specs and a layout call force the view tree to the chosen size before
		// drawing.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Parent directories are created so that a new output path works.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** A second chat client (StubServer's header): POSTs the JSON to http://chat.gotye.example/chat/OP; the reply. */
	public static String chat(String op, String json) throws Exception {
		try (Scanner in = new Scanner(post("http://chat.gotye.example/chat/" + op, json, null).getInputStream(), "UTF-8")) {
			// The \A delimiter makes next() return the whole body as one token.
			return in.useDelimiter("\\A").next();
		}
	}

	/** A plain client of the stand-in server (another user's phone, or POST /stub/version): POSTs the JSON with that Cookie header (null: none); the answered connection. */
	public static HttpURLConnection post(String url, String json, String cookie) throws Exception {
		// Makes sure the server is up even when no screen has been launched.
		StubServer.start();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		if (cookie != null) c.setRequestProperty("Cookie", cookie);
		c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		// Reading the response code sends the request and waits for the answer, so the returned
		// connection already holds the status and body.
		c.getResponseCode();
		return c;
	}
}
