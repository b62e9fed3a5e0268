/*
 * Each request here is a JSON POST to SERVICE, and its answer is parsed as a Reply; incoming
 * messages and notices arrive by long-polling the same service. The Gotye SDK instead connects to
 * Gotye's own cloud service, and no such server runs beside the app.
 */
package com.gotye.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Stand-in for the Gotye chat and voice SDK: a client of the chat service that the stand-in server
 * (stubs/server StubServer, which documents the protocol) runs at http://chat.gotye.example/chat/.
 * Requests run on a background thread and their results reach the listeners on the main thread;
 * while logged in a daemon thread long-polls the service for messages and notifications.
 * Codes: 0 成功, 1 离线登录中需重新登录 / 麦被占用 / 录音太短, 2 未登录, 5 已登录, 6 离线登录,
 * 33 房间不存在, 600 账号在别处登录, 700 网络不可用（服务连不上，或设备的ConnectivityManager报告无网络）.
 * The microphone and speaker are a plain device stand-in: a talk starts and stops (the room's members
 * are told who speaks), a voice message is a small file that carries its length, playing one lasts that long.
 */
public class GotyeAPI {
	private static final String SERVICE = "http://chat.gotye.example/chat/";
	private static final Gson GSON = new Gson();
	private static GotyeAPI instance;
	private static final Map<String, String> HELD = new ConcurrentHashMap<>();// 本地已有的媒体：url -> 文件
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor(r -> daemon(r, "gotye-api"));
	private final List<GotyeDelegate> mListeners = new CopyOnWriteArrayList<>();
	private final Set<Long> mRooms = Collections.synchronizedSet(new HashSet<Long>());
	private final Map<String, Long> mOldest = new ConcurrentHashMap<>();// 每个会话已取到的最早消息
	private Context mContext;
	private volatile int mState;// 0 未登录, 1 在线, 2 离线登录, 3 登录中
	private volatile String mSid;
	private volatile GotyeUser mMe = new GotyeUser("");
	private volatile String mLastName;
	private volatile boolean mOfflineMessages;
	private volatile int mReadIncrement = 10, mRequestIncrement = 10;
	// 麦克风与扬声器（主线程）
	private GotyeChatTarget mTalkTarget;
	private boolean mTalkRealtime;
	private long mTalkStart;
	private boolean mPlaying;
	private final Runnable mTalkTimeout = () -> stopTalk();
	private final Runnable mPlayEnd = () -> stopPlay();

	private interface Callback {
		void on(GotyeDelegate d);
	}

	static class Event {
		String kind;
		int code;
		GotyeMessage msg;
		GotyeRoom room;
		GotyeGroup group;
		GotyeUser who, actor;
	}

	static class Reply {
		int code;
		String sid, url;
		GotyeUser user;
		GotyeRoom room;
		GotyeGroup group;
		GotyeMessage msg;
		List<GotyeUser> users;
		List<GotyeMessage> msgs;
		List<Event> events;
	}

	public static synchronized GotyeAPI getInstance() {
		if (instance == null) {
			instance = new GotyeAPI();
		}
		return instance;
	}

	/**
	 * appKey is never read and the result is always 0, so a wrong key passes here; the Gotye SDK
	 * uses the key to find the app on its service.
	 */
	public int init(Context context, String appKey) {
		mContext = context.getApplicationContext();
		return 0;
	}

	public void addListener(GotyeDelegate listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeListener(GotyeDelegate listener) {
		mListeners.remove(listener);
	}

	/** 登录时取回离线期间收到的单聊、群聊消息 */
	public void beginReceiveOfflineMessage() {
		mOfflineMessages = true;
	}

	/** 0 请求已发出（结果见onLogin: 0成功, 6离线登录, 700网络不可用）, 5 已登录, 1 离线登录中需先logout */
	public int login(final String name, String password) {
		if (mState == 1) {
			fire(d -> d.onLogin(5, mMe));
			return 5;
		} else if (mState == 2) {
			return 1;
		} else if (mState == 3) {
			return 0;
		}
		mState = 3;
		final boolean down = networkDown();
		daemon(() -> {
			int code;
			try {
				if (down) {
					throw new IOException("网络不可用");
				}
				Reply r = call("login", "name", name, "offline", mOfflineMessages);
				code = r.code;
				if (code == 0) {
					mMe = r.user;
					mLastName = name;
					mSid = r.sid;
					poll(r.sid);
				}
			} catch (IOException e) {
				code = name.equals(mLastName) ? 6 : 700;
			}
			mState = code == 0 ? 1 : code == 6 ? 2 : 0;
			final int c = code;
			final GotyeUser me = mMe;
			fire(d -> d.onLogin(c, me));
		}, "gotye-login").start();
		return 0;
	}

	public int logout() {
		final String sid = mSid;
		boolean was = mState != 0;
		mState = 0;
		mSid = null;
		mRooms.clear();
		mOldest.clear();
		if (sid != null) {
			mWorker.execute(() -> {
				try {
					call("logout", "sid", sid);
				} catch (IOException e) {
					// 服务端会话随之失效
				}
			});
		}
		if (was) {
			fire(d -> d.onLogout(0));
		}
		return 0;
	}

	/** 1 在线 */
	public int isOnline() {
		return mState == 1 ? 1 : 0;
	}

	public GotyeUser getLoginUser() {
		return mMe;
	}

	public boolean supportRealtime(GotyeRoom room) {
		return true;// 聊天服务的每个房间都带实时语音
	}

	public int enterRoom(final GotyeRoom room) {
		mWorker.execute(() -> {
			Reply r = req("enter", "room", room.getRoomID());
			if (r.code == 0) {
				mRooms.add(room.getRoomID());
			}
			fire(d -> d.onEnterRoom(r.code, r.room != null ? r.room : room));
		});
		return 0;
	}

	public int leaveRoom(final GotyeRoom room) {
		mRooms.remove(room.getRoomID());
		mWorker.execute(() -> {
			Reply r = req("leave", "room", room.getRoomID());
			fire(d -> d.onLeaveRoom(r.code, room));
		});
		return 0;
	}

	public boolean isInRoom(GotyeRoom room) {
		return mRooms.contains(room.getRoomID());
	}

	/** 每页20人 */
	public int reqRoomMemberList(final GotyeRoom room, final int pageIndex) {
		mWorker.execute(() -> {
			Reply r = req("members", "room", room.getRoomID());
			List<GotyeUser> all = r.users == null ? new ArrayList<GotyeUser>() : r.users;
			List<GotyeUser> page = new ArrayList<>(all.subList(Math.min(all.size(), pageIndex * 20), Math.min(all.size(), pageIndex * 20 + 20)));
			fire(d -> d.onGetRoomMemberList(r.code, room, pageIndex, page, all));
		});
		return 0;
	}

	/** 会话激活只影响未读计数，本替身不计未读 */
	public void activeSession(GotyeChatTarget target) {
	}

	public void deactiveSession(GotyeChatTarget target) {
	}

	/** 从最新一页重新取历史消息 */
	public void clearMessages(GotyeChatTarget target) {
		mOldest.remove(key(target));
	}

	public void setMessageReadIncrement(int increment) {
		mReadIncrement = increment;
	}

	public void setMessageRequestIncrement(int increment) {
		mRequestIncrement = increment;
	}

	/**
	 * 历史消息，新的在前：每次向服务端要mRequestIncrement条更早的消息，交出其中最多mReadIncrement条；
	 * more为false时从最新的开始。
	 */
	public int getMessageList(final GotyeChatTarget target, boolean more) {
		final String key = key(target);
		if (!more) {
			mOldest.remove(key);
		}
		mWorker.execute(() -> {
			Reply r = req("history", to(target), target,
					"before", mOldest.containsKey(key) ? mOldest.get(key) : 0, "count", mRequestIncrement);
			List<GotyeMessage> list = new ArrayList<>();
			if (r.msgs != null) {
				list.addAll(r.msgs.subList(0, Math.min(mReadIncrement, r.msgs.size())));
			}
			if (!list.isEmpty()) {
				mOldest.put(key, list.get(list.size() - 1).getId());
			}
			fire(d -> d.onGetMessageList(r.code, list));
		});
		return 0;
	}

	/** 图片、语音先上传媒体文件；结果见onSendMessage，消息对象就地更新 */
	public int sendMessage(final GotyeMessage message) {
		mWorker.execute(() -> {
			Reply r;
			try {
				GotyeMedia media = message.getMedia();
				if (media != null && media.url.isEmpty()) {
					media.url = upload(media.path);
				}
				r = req("send", "msg", message);
			} catch (IOException e) {
				r = new Reply();
				r.code = 700;
			}
			if (r.code == 0) {
				message.id = r.msg.id;
				message.date = r.msg.date;
				message.sender = r.msg.sender;
			}
			final int code = r.code;
			fire(d -> d.onSendMessage(code, message));
		});
		return 0;
	}

	public int downloadMediaInMessage(final GotyeMessage message) {
		mWorker.execute(() -> {
			int code = download(message.getMedia());
			fire(d -> d.onDownloadMediaInMessage(code, message));
		});
		return 0;
	}

	public int downloadMedia(final GotyeMedia media) {
		mWorker.execute(() -> {
			int code = download(media);
			fire(d -> d.onDownloadMedia(code, media));
		});
		return 0;
	}

	/** 改昵称，iconPath不为空时上传为新头像 */
	public int reqModifyUserInfo(final GotyeUser user, final String iconPath) {
		mWorker.execute(() -> {
			Reply r;
			try {
				r = req("user", "nickname", user.getNickname(), "icon", iconPath == null ? user.getIcon().getUrl() : upload(iconPath));
			} catch (IOException e) {
				r = new Reply();
				r.code = 700;
			}
			if (r.code == 0) {
				mMe = r.user;
			}
			final Reply res = r;
			fire(d -> d.onModifyUserInfo(res.code, res.code == 0 ? res.user : user));
		});
		return 0;
	}

	/** 同步向服务端取群资料，失败为null */
	public GotyeGroup getGroupDetail(final GotyeGroup group, boolean forceRequest) {
		FutureTask<Reply> task = new FutureTask<>(() -> call("group", "sid", mSid, "op", "detail", "group", group.getGroupID()));
		daemon(task, "gotye-group").start();
		try {
			return task.get().group;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 开始说话：realtime为房间实时语音（上麦，房间其他成员收到onRealPlayStart），否则录一条语音消息，
	 * stopTalk后在onStopTalk中交出；maxDuration毫秒后自动停止。
	 */
	public int startTalk(final GotyeChatTarget target, WhineMode mode, boolean realtime, int maxDuration) {
		if (mTalkTarget != null) {
			return 1;
		}
		mTalkTarget = target;
		mTalkRealtime = realtime;
		mTalkStart = SystemClock.elapsedRealtime();
		mMain.postDelayed(mTalkTimeout, maxDuration);
		final int targetType = target.getType().ordinal();
		if (!realtime) {
			fire(d -> d.onStartTalk(0, false, targetType, target));
			return 0;
		}
		mWorker.execute(() -> {
			Reply r = req("talk", "room", target.getId(), "start", true);
			mMain.post(() -> {
				if (r.code != 0 && mTalkTarget == target) {
					mTalkTarget = null;
					mMain.removeCallbacks(mTalkTimeout);
				}
				each(d -> d.onStartTalk(r.code, true, targetType, target));
			});
		});
		return 0;
	}

	public int stopTalk() {
		final GotyeChatTarget target = mTalkTarget;
		if (target == null) {
			return 1;
		}
		mTalkTarget = null;
		mMain.removeCallbacks(mTalkTimeout);
		if (mTalkRealtime) {
			mWorker.execute(() -> {
				Reply r = req("talk", "room", target.getId(), "start", false);
				fire(d -> d.onStopTalk(r.code, null, true));
			});
			return 0;
		}
		final int length = (int) (SystemClock.elapsedRealtime() - mTalkStart);
		if (length < 1000) {
			fire(d -> d.onStopTalk(1, null, false));
			return 0;
		}
		// The file gets only the AMR header line and no audio frames, whereas the Gotye SDK writes
		// the recorded microphone sound into it. The message's length comes from elapsed time
		// alone: for example, a talk stopped 2500 ms after startTalk gives a duration of 2500.
		File file = new File(dir(), "voice_" + System.currentTimeMillis() + ".amr");
		try {
			Files.write(file.toPath(), "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
		} catch (IOException e) {
			fire(d -> d.onStopTalk(700, null, false));
			return 0;
		}
		final GotyeMessage message = GotyeMessage.createAudioMessage(mMe, target, file.getPath(), length);
		fire(d -> d.onStopTalk(0, message, false));
		return 0;
	}

	/** 播放语音消息：扬声器替身，按消息时长播放完后onPlayStop */
	public int playMessage(GotyeMessage message) {
		if (message.getMedia() == null) {
			return 1;
		}
		stopPlay();
		mPlaying = true;
		mMain.postDelayed(mPlayEnd, message.getMedia().getDuration());
		return 0;
	}

	/** 停止放音（语音消息或房间里别人的实时语音），主线程上立即onPlayStop */
	public int stopPlay() {
		mMain.removeCallbacks(mPlayEnd);
		if (mPlaying) {
			mPlaying = false;
			each(d -> d.onPlayStop(0));
		}
		return 0;
	}

	// ---------------------------------------------------------------- 内部

	/** SDK本地已有的那份媒体文件（下载过或上传过的），没有为null */
	static String heldPath(String url) {
		String path = HELD.get(url);
		return path != null && new File(path).exists() ? path : null;
	}

	/** 设备没有可用网络（系统的ConnectivityManager）时登录连不上服务 */
	private boolean networkDown() {
		ConnectivityManager cm = mContext == null ? null : (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return cm != null && (info == null || !info.isConnected());
	}

	private void poll(final String sid) {
		daemon(() -> {
			while (sid.equals(mSid)) {
				try {
					Reply r = call("poll", "sid", sid);
					if (r.code != 0) {
						throw new IOException("session lost: " + r.code);
					}
					for (Event e : r.events) {
						if (sid.equals(mSid)) {
							handle(e);
						}
					}
				} catch (IOException e) {
					if (sid.equals(mSid)) {// 断线：转为离线登录
						mState = 2;
						mSid = null;
						mRooms.clear();
					}
				}
			}
		}, "gotye-poll").start();
	}

	private void handle(final Event e) {
		switch (e.kind) {
			case "msg":
				fire(d -> d.onReceiveMessage(e.msg));
				break;
			case "talkStart":
				mMain.post(() -> {
					mPlaying = true;
					each(d -> d.onRealPlayStart(0, e.room, e.who));
				});
				break;
			case "talkStop":
				mMain.post(() -> stopPlay());
				break;
			case "logout":
				mState = 0;
				mSid = null;
				mRooms.clear();
				fire(d -> d.onLogout(e.code));
				break;
			case "invite":
				fire(d -> d.onReceiveNotify(new GotyeNotify(e.who, e.group)));
				break;
			case "kick":
				fire(d -> d.onUserKickedFromGroup(e.group, e.who, e.actor));
				break;
			case "dismiss":
				fire(d -> d.onUserDismissGroup(e.group, e.actor));
				break;
		}
	}

	private void fire(final Callback c) {
		mMain.post(() -> each(c));
	}

	private void each(Callback c) {
		for (GotyeDelegate d : mListeners) {
			c.on(d);
		}
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	/** 服务端消息JSON里接收方的字段名：toUser、toRoom、toGroup */
	private static String to(GotyeChatTarget target) {
		return "to" + target.getType().name().substring("GotyeChatTargetType".length());
	}

	private static String key(GotyeChatTarget target) {
		return target.getType() + "/" + target.getId() + "/" + target.getName();
	}

	private File dir() {
		File dir = new File(mContext.getCacheDir(), "gotye");
		dir.mkdirs();
		return dir;
	}

	/** 需要会话的请求：登录进行中（或刚要开始）时最多等5秒；网络错误为700 */
	private Reply req(String op, Object... kv) {
		for (int i = 0; i < 100 && (mState == 0 || mState == 3); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		Object[] all = new Object[kv.length + 3];
		all[0] = op;
		all[1] = "sid";
		all[2] = mSid;
		System.arraycopy(kv, 0, all, 3, kv.length);
		try {
			return call(all);
		} catch (IOException e) {
			Reply r = new Reply();
			r.code = 700;
			return r;
		}
	}

	/** call(op, key, value, ...): POST一个JSON对象 */
	private Reply call(Object... opAndKv) throws IOException {
		Map<String, Object> body = new HashMap<>();
		for (int i = 1; i < opAndKv.length; i += 2) {
			body.put((String) opAndKv[i], opAndKv[i + 1]);
		}
		return post((String) opAndKv[0], GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private Reply post(String op, byte[] body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(SERVICE + op).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(15000);
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body);
		out.close();
		try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
			return GSON.fromJson(in, Reply.class);
		}
	}

	/** 上传，并留一份在本地（与下载的同名） */
	private String upload(String path) throws IOException {
		byte[] bytes = Files.readAllBytes(new File(path).toPath());
		String url = post("media?ext=" + path.substring(path.lastIndexOf('.') + 1), bytes).url;
		File file = local(url);
		Files.write(file.toPath(), bytes);
		HELD.put(url, file.getPath());
		return url;
	}

	private File local(String url) {
		return new File(dir(), url.substring(url.lastIndexOf('/') + 1));
	}

	private int download(GotyeMedia media) {
		try (InputStream in = new URL(media.url).openStream()) {
			File file = local(media.url);
			try (OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
				}
			}
			media.path = file.getPath();
			HELD.put(media.url, media.path);
			return 0;
		} catch (IOException e) {
			return 700;
		}
	}
}
