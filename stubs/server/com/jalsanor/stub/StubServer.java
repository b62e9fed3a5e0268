/*
 * Answers WeChat's OAuth and user-info paths from the accounts loaded from stubs/data.json instead
 * of from WeChat. A code is just "code_" followed by an account key, and the same code can be
 * traded for a new access token any number of times, whereas WeChat accepts each code once. Tokens
 * issued here stay valid for the life of the process, even though the reply says expires_in 7200.
 * Nothing here serves WeChat's refresh path, so a refresh_token is never accepted: such a request
 * is answered like userinfo without a token and gets errcode 40001.
 */
package com.jalsanor.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers (every *.example host), WeChat's web API (api.weixin.qq.com) and the
 * Gotye chat service (chat.gotye.example). All hosts point at 127.0.0.1 (stubs/hosts); this serves
 * http on port 80 and https on port 443 (key target/stub-keys.jks) with one in-memory state loaded
 * from stubs/data.json. The host name is not looked at: paths decide.
 *
 * App API (POST, JSON body as SetWlxRequestParams builds it; reply {Res, Msg, Data}):
 *   WeiXinLogin {UnionID} -> Data User + Set-Cookie token; "" 301, unknown/no WeID 401, Refused 403.
 *   Every other call needs "Cookie: token=..." (else 302). A "Sign" header must be MD5(body + signKey) (else 403).
 *   EnterRoom / OutRoom {WeID, RoomID}, GetRoomUserCount {RoomID} (Data = people entered, as text),
 *   GetUserOperations {BeWeID, RoomID} and EnterRoom -> Data UserRole {weid, RoomID, RoleID, Operations},
 *   SetUserRole {OperateWeID, BeWeID, RoomID, Content=role} (only a role_1001 caller), GetUserInfo {WeID}
 *   -> {NickName, HeadImgUrl}, GetAppImages -> [AdImage], GetWebViewUrl -> {Url}, GetAllRoomImages {RoomID}
 *   -> [LiveImage {ID, ImagePath}], UploadImages (multipart roomid, media0..n -> the new LiveImages),
 *   DeleteRoomImages {RoomID, ImagesID}, DeleteRoomAllImages {RoomID}.
 *   GetAppVersion -> {AndroidVer, AndroidUpdate, AndroidUrl} (no wrapper); POST /stub/version with such a
 *   JSON replaces it (the only control endpoint).
 * WeChat: GET /sns/oauth2/access_token?code=code_ACCOUNT -> {access_token, openid, unionid, ...};
 *   GET /sns/userinfo?access_token=..&openid=.. -> {openid, nickname, sex, headimgurl, unionid, ...};
 *   refusals as {errcode, errmsg}.
 * Files: GET /img/RRGGBB.png is a 64x64 PNG of that colour; uploads and chat media are kept under /img/ too.
 *   GET /app/NAME.html is a small page (login-failed, share, ads, find).
 *
 * Chat service (POST http://chat.gotye.example/chat/OP, JSON; reply {code, ...}; 0 ok, 2 not logged in,
 * 33 no such room or group, 1 the mic is taken). The caller is the session "sid" or, for a plain HTTP
 * second client without a session, "from" (a Gotye name, which is the user's WeID).
 *   login {name, offline} -> {sid, user}; a second login of a name tells the older session {kind:logout, code:600}.
 *   logout {sid}; poll {sid} -> {events} (waits up to 1 s). Events: {kind:msg, msg}, {kind:talkStart|talkStop,
 *   room, who}, {kind:logout, code}, {kind:invite, group, who}, {kind:kick, group, who, actor}, {kind:dismiss, group, actor}.
 *   enter / leave / members {room: id} (-> {room} / - / {users}); talk {room, start: true|false}.
 *   send {msg} -> {msg} with id, date and sender filled in. A message is the GotyeMessage JSON: {type:
 *   GotyeMessageTypeText|Image|Audio|UserData, toRoom:{id} | toGroup:{id} | toUser:{name}, text, extra,
 *   userData, media:{url, duration}}. Room messages reach the members online; user and group messages
 *   wait for offline users.
 *   history {toRoom|toGroup|toUser, before: id (0 = newest), count} -> {msgs} newest first.
 *   user {nickname, icon: url} -> {user}; media?ext=EXT (raw body) -> {url}.
 *   group {op: detail|invite|kick|dismiss, group: id, user: name} -> {group}.
 * A test posts as a second client, e.g. POST http://chat.gotye.example/chat/send
 *   {"from":"w1002","msg":{"type":"GotyeMessageTypeText","toRoom":{"id":10001},"text":"大家好","extra":"老师"}}
 */
public class StubServer {
	private static final Gson GSON = new Gson();
	private static boolean started;
	private static Data data;
	private static final Map<String, Account> tokens = new HashMap<>(), wxTokens = new HashMap<>();
	private static final Map<String, Set<String>> entered = new HashMap<>();
	private static final Map<String, String> roleSet = new HashMap<>();
	private static final Map<String, byte[]> files = new HashMap<>();
	private static int nextFile;
	// 聊天服务
	private static final Map<String, String> sessions = new HashMap<>(), current = new HashMap<>(), talkers = new HashMap<>();
	private static final Map<String, List<JsonObject>> queues = new HashMap<>(), offline = new HashMap<>(), histories = new HashMap<>();
	private static final Map<String, Set<String>> roomMembers = new HashMap<>();
	private static final Map<String, JsonObject> profiles = new HashMap<>();
	private static long nextMsg;

	static class Account {
		String UnionID, WeID, Name, NickName, Sex, Country, Province, City, HeadImgUrl, Role, StudentNo, StartDate, EndDate;
		int ClassNo;
		boolean Refused;
	}

	static class Group {
		long ID;
		String Name, Owner;
		LinkedHashSet<String> Members;
	}

	static class Data {
		String signKey, findUrl;
		JsonObject version;
		Map<String, String> roles, rooms;
		Map<String, Account> accounts;
		List<JsonObject> ads;
		Map<String, List<JsonObject>> roomImages;
		Map<String, Group> groups;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stub server on 127.0.0.1:80 and :443");
		Thread.currentThread().join();
	}

	public static synchronized void start() {
		// A test class in another Robolectric sandbox loads this class again: one server per JVM.
		if (started || System.getProperty("stub.server.started") != null) {
			return;
		}
		try {
			data = GSON.fromJson(new InputStreamReader(new FileInputStream("stubs/data.json"), StandardCharsets.UTF_8), Data.class);
			for (String id : data.rooms.keySet()) {
				roomMembers.put(id, new LinkedHashSet<String>());
			}
			HttpHandler handler = new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) {
					serve(ex);
				}
			};
			System.setProperty("sun.net.httpserver.nodelay", "true");// 小回复不等对方的延迟确认
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			char[] pw = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(new FileInputStream("target/stub-keys.jks"), pw);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer s : new HttpServer[]{http, https}) {
				s.createContext("/", handler);
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}));
				s.start();
			}
			started = true;
			System.setProperty("stub.server.started", "true");
		} catch (Exception e) {
			throw new RuntimeException("stub server failed to start", e);
		}
	}

	private static void serve(HttpExchange ex) {
		try {
			InputStream is = ex.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = is.read(b)) > 0; ) {
				buf.write(b, 0, n);
			}
			Object out;
			try {
				synchronized (StubServer.class) {
					out = route(ex, ex.getRequestURI().getPath(), buf.toByteArray());
				}
			} catch (Exception e) {
				e.printStackTrace();
				ex.sendResponseHeaders(500, -1);
				return;
			}
			if (out == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				String type = "application/json; charset=utf-8";
				if (out instanceof String[]) {
					type = ((String[]) out)[0];
					out = ((String[]) out)[1].getBytes(StandardCharsets.UTF_8);
				} else if (!(out instanceof byte[])) {
					out = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
				} else {
					type = URLConnection.guessContentTypeFromName(ex.getRequestURI().getPath());
				}
				ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
				ex.sendResponseHeaders(200, ((byte[]) out).length);
				OutputStream os = ex.getResponseBody();
				os.write((byte[]) out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private static Object route(HttpExchange ex, String path, byte[] in) throws Exception {
		String body = new String(in, StandardCharsets.UTF_8);
		if (path.startsWith("/img/")) {
			String name = path.substring(5);
			if (!files.containsKey(name) && name.matches("[0-9a-fA-F]{6}\\.png")) {
				files.put(name, png(Integer.parseInt(name.substring(0, 6), 16)));
			}
			return files.get(name);
		}
		if (path.startsWith("/app/") && path.endsWith(".html")) {
			return new String[]{"text/html; charset=utf-8", "<html><body><h2>" + path.substring(5) + "</h2></body></html>"};
		}
		if (path.startsWith("/sns/")) {
			return weixin(path, query(ex.getRequestURI().getRawQuery()));
		}
		if (path.equals("/chat/media")) {
			String name = "m" + (++nextFile) + "." + query(ex.getRequestURI().getRawQuery()).get("ext");
			files.put(name, in);
			JsonObject r = json("code", 0);
			r.addProperty("url", "http://chat.gotye.example/img/" + name);
			return r;
		}
		if (path.startsWith("/chat/")) {
			return chat(path.substring(6), body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject());
		}
		if (path.equals("/GetAppVersion")) {
			return data.version;
		}
		if (path.equals("/stub/version")) {
			data.version = JsonParser.parseString(body).getAsJsonObject();
			return data.version;
		}
		String sign = ex.getRequestHeaders().getFirst("Sign");
		if (sign != null && !sign.equalsIgnoreCase(md5(body + data.signKey))) {
			return res(403, "签名错误", null);
		}
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		JsonObject q = new JsonObject();
		TreeMap<Integer, String[]> parts = new TreeMap<>();
		if (ct != null && ct.startsWith("multipart/")) {
			multipart(in, ct, q, parts);
		} else if (body.trim().startsWith("{")) {
			q = JsonParser.parseString(body).getAsJsonObject();
		}
		if (path.equals("/WeiXinLogin")) {
			Account a = null;
			for (Account x : data.accounts.values()) {
				if (x.UnionID.equals(str(q, "UnionID"))) {
					a = x;
				}
			}
			if (str(q, "UnionID").isEmpty()) {
				return res(301, "登录信息无效", null);
			} else if (a == null || a.WeID == null) {
				return res(401, "用户不存在", null);
			} else if (a.Refused) {
				return res(403, "账号未通过认证", null);
			}
			String t = UUID.randomUUID().toString().replace("-", "");
			tokens.put(t, a);
			ex.getResponseHeaders().add("Set-Cookie", "token=" + t + "; Path=/");
			JsonObject u = GSON.toJsonTree(a).getAsJsonObject();
			u.addProperty("role", a.Role);
			u.addProperty("operations", data.roles.get(a.Role));
			boolean inRoom = false;
			for (Set<String> s : entered.values()) {
				inRoom |= s.contains(a.WeID);
			}
			u.addProperty("State", inRoom ? 1 : 0);
			return res(200, "登录成功", u);
		}
		Account me = null;
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		for (String c : cookie == null ? new String[0] : cookie.split(";")) {
			if (c.trim().startsWith("token=")) {
				me = tokens.get(c.trim().substring(6));
			}
		}
		if (me == null) {
			return res(302, "身份令牌信息有误", null);
		}
		String room = str(q, "RoomID");
		switch (path) {
			case "/EnterRoom":
			case "/OutRoom":
				if (!data.rooms.containsKey(room)) {
					return res(404, "直播间不存在", null);
				} else if (account(str(q, "WeID")) == null) {
					return res(401, "用户不存在", null);
				} else if (path.equals("/OutRoom")) {
					entered.computeIfAbsent(room, k -> new LinkedHashSet<String>()).remove(str(q, "WeID"));
					return res(200, "已退出直播间", null);
				}
				entered.computeIfAbsent(room, k -> new LinkedHashSet<String>()).add(str(q, "WeID"));
				return res(200, "进入成功", role(account(str(q, "WeID")), room));
			case "/GetRoomUserCount":
				return res(200, "成功", String.valueOf(entered.containsKey(room) ? entered.get(room).size() : 0));
			case "/GetUserOperations":
				return account(str(q, "BeWeID")) == null ? res(401, "用户不存在", null) : res(200, "成功", role(account(str(q, "BeWeID")), room));
			case "/SetUserRole": {
				Account who = account(str(q, "BeWeID"));
				if (!"role_1001".equals(role(me, room).get("RoleID").getAsString())) {
					return res(403, "只有管理员可以设置用户角色", null);
				} else if (who == null) {
					return res(401, "用户不存在", null);
				} else if (!data.roles.containsKey(str(q, "Content"))) {
					return res(303, "参数有误", null);
				}
				roleSet.put(room + "/" + who.WeID, str(q, "Content"));
				return res(200, "设置成功", role(who, room));
			}
			case "/GetUserInfo": {
				Account who = account(str(q, "WeID"));
				if (who == null) {
					return res(401, "用户不存在", null);
				}
				JsonObject u = json("NickName", who.NickName);
				u.addProperty("HeadImgUrl", who.HeadImgUrl);
				return res(200, "成功", u);
			}
			case "/GetAppImages":
				return res(200, "成功", data.ads);
			case "/GetWebViewUrl":
				return res(200, "成功", json("Url", data.findUrl));
			case "/GetAllRoomImages":
				return res(200, "成功", images(room));
			case "/UploadImages": {
				List<JsonObject> added = new ArrayList<>();
				for (String[] p : parts.values()) {
					int id = 0;
					for (JsonObject o : images(str(q, "roomid"))) {
						id = Math.max(id, o.get("ID").getAsInt());
					}
					String name = "up" + (++nextFile) + p[0].substring(Math.max(0, p[0].lastIndexOf('.'))).toLowerCase();
					files.put(name, p[1].getBytes(StandardCharsets.ISO_8859_1));
					JsonObject img = json("ID", id + 1);
					img.addProperty("ImagePath", "http://api.example/img/" + name);
					images(str(q, "roomid")).add(img);
					added.add(img);
				}
				return added.isEmpty() ? res(303, "没有收到图片", null) : res(200, "上传成功", added);
			}
			case "/DeleteRoomImages":
				for (JsonObject o : images(room)) {
					if (o.get("ID").getAsString().equals(str(q, "ImagesID"))) {
						images(room).remove(o);
						return res(200, "删除成功", null);
					}
				}
				return res(404, "没有该图片", null);
			case "/DeleteRoomAllImages":
				images(room).clear();
				return res(200, "删除成功", null);
		}
		return null;
	}

	private static Object weixin(String path, Map<String, String> q) {
		Account a = null;
		String key = null;
		// Only the code parameter is read. WeChat requires and checks appid, secret and
		// grant_type, but here they are ignored, so any app id or secret passes.
		if (path.equals("/sns/oauth2/access_token")) {
			String code = q.get("code") == null ? "" : q.get("code");
			key = code.startsWith("code_") ? code.substring(5) : "";
			// For example, code_admin returns the account stored under the key admin. An unknown
			// key, or a code without the "code_" prefix, gives the empty key, misses, and gets
			// errcode 40029.
			a = data.accounts.get(key);
			if (a == null) {
				return wxError(40029, "invalid code");
			}
			String t = UUID.randomUUID().toString();
			wxTokens.put(t, a);
			JsonObject r = json("access_token", t);
			// The stated lifetime is not enforced. wxTokens entries are never removed, so a token
			// still works after 7200 s, when WeChat would reject it.
			r.addProperty("expires_in", 7200);
			r.addProperty("refresh_token", "refresh_" + t);
			r.addProperty("openid", "openid_" + key);
			r.addProperty("scope", "snsapi_userinfo");
			r.addProperty("unionid", a.UnionID);
			return r;
		}
		// Every /sns/ path other than oauth2/access_token is answered as userinfo, whatever its
		// name. WeChat's lang parameter is ignored, and the stored province, city and country text
		// is returned as it is.
		a = wxTokens.get(q.get("access_token"));
		for (Map.Entry<String, Account> e : data.accounts.entrySet()) {
			key = e.getValue() == a ? e.getKey() : key;
		}
		if (a == null || !("openid_" + key).equals(q.get("openid"))) {
			return wxError(40001, "invalid credential, access_token is invalid");
		}
		JsonObject r = json("openid", "openid_" + key);
		r.addProperty("nickname", a.NickName);
		r.addProperty("sex", a.Sex == null ? 0 : Integer.parseInt(a.Sex));
		r.addProperty("province", a.Province);
		r.addProperty("city", a.City);
		r.addProperty("country", a.Country);
		r.addProperty("headimgurl", a.HeadImgUrl);
		r.add("privilege", new JsonArray());
		r.addProperty("unionid", a.UnionID);
		return r;
	}

	private static Object chat(String op, JsonObject q) throws InterruptedException {
		JsonObject r = json("code", 0);
		String sid = str(q, "sid");
		String me = sessions.containsKey(sid) ? sessions.get(sid) : str(q, "from");
		if (me.isEmpty() && !op.equals("login")) {
			r.addProperty("code", 2);
			return r;
		}
		String room = q.has("room") ? q.get("room").getAsString() : "";
		switch (op) {
			case "login": {
				String name = str(q, "name");
				if (current.containsKey(name)) {
					JsonObject kicked = json("kind", "logout");
					kicked.addProperty("code", 600);
					queues.get(current.get(name)).add(kicked);
				}
				sid = UUID.randomUUID().toString();
				sessions.put(sid, name);
				current.put(name, sid);
				List<JsonObject> waiting = offline.remove(name);
				queues.put(sid, waiting != null && q.has("offline") && q.get("offline").getAsBoolean() ? waiting : new ArrayList<JsonObject>());
				r.addProperty("sid", sid);
				r.add("user", profile(name));
				StubServer.class.notifyAll();
				break;
			}
			case "logout":
				sessions.remove(sid);
				queues.remove(sid);
				if (sid.equals(current.get(me))) {
					current.remove(me);
					for (String id : roomMembers.keySet()) {
						leave(me, id);
					}
				}
				break;
			case "poll": {
				List<JsonObject> qu = queues.get(sid);
				if (qu == null) {
					r.addProperty("code", 2);
					break;
				}
				for (long end = System.currentTimeMillis() + 1000, left; qu.isEmpty() && (left = end - System.currentTimeMillis()) > 0; ) {
					StubServer.class.wait(left);
				}
				r.add("events", GSON.toJsonTree(new ArrayList<>(qu)));
				qu.clear();
				if (!sid.equals(current.get(me))) {
					sessions.remove(sid);
					queues.remove(sid);
				}
				break;
			}
			case "enter":
			case "leave":
			case "members":
				if (!roomMembers.containsKey(room)) {
					r.addProperty("code", 33);
				} else if (op.equals("enter")) {
					roomMembers.get(room).add(me);
					r.add("room", roomJson(room));
				} else if (op.equals("leave")) {
					leave(me, room);
				} else {
					JsonArray a = new JsonArray();
					for (String n : roomMembers.get(room)) {
						a.add(profile(n));
					}
					r.add("users", a);
				}
				break;
			case "talk":
				if (!roomMembers.containsKey(room)) {
					r.addProperty("code", 33);
				} else if (q.get("start").getAsBoolean()) {
					if (talkers.containsKey(room) && !me.equals(talkers.get(room))) {
						r.addProperty("code", 1);
					} else {
						talkers.put(room, me);
						talkEvent("talkStart", me, room);
					}
				} else if (me.equals(talkers.get(room))) {
					talkers.remove(room);
					talkEvent("talkStop", me, room);
				}
				break;
			case "send": {
				JsonObject m = q.getAsJsonObject("msg");
				m.addProperty("id", ++nextMsg);
				m.addProperty("date", System.currentTimeMillis() / 1000);
				m.add("sender", profile(me));
				if (m.has("media")) {
					m.getAsJsonObject("media").remove("path");
				}
				Set<String> to = receivers(me, m);
				if (to == null) {
					r.addProperty("code", 33);
					break;
				}
				history(me, m).add(m);
				for (String n : to) {
					if (!n.equals(me)) {
						JsonObject ev = json("kind", "msg");
						ev.add("msg", m);
						deliver(n, ev, !m.has("toRoom"));
					}
				}
				r.add("msg", m);
				break;
			}
			case "history": {
				if (receivers(me, q) == null) {
					r.addProperty("code", 33);
					break;
				}
				List<JsonObject> h = history(me, q);
				long before = q.has("before") ? q.get("before").getAsLong() : 0;
				JsonArray a = new JsonArray();
				for (int i = h.size() - 1; i >= 0 && a.size() < q.get("count").getAsInt(); i--) {
					if (before == 0 || h.get(i).get("id").getAsLong() < before) {
						a.add(h.get(i));
					}
				}
				r.add("msgs", a);
				break;
			}
			case "user":
				if (q.has("nickname")) {
					profile(me).addProperty("nickname", str(q, "nickname"));
				}
				if (q.has("icon")) {
					profile(me).getAsJsonObject("icon").addProperty("url", str(q, "icon"));
				}
				r.add("user", profile(me));
				break;
			case "group": {
				Group g = data.groups.get(q.get("group").getAsString());
				if (g == null) {
					r.addProperty("code", 33);
					break;
				}
				JsonObject ev = json("kind", str(q, "op"));
				ev.add("group", groupJson(g));
				String user = str(q, "user");
				if (str(q, "op").equals("invite")) {
					ev.add("who", profile(me));
					deliver(user, ev, true);
				} else if (str(q, "op").equals("kick")) {
					ev.add("who", profile(user));
					ev.add("actor", profile(me));
					deliver(user, ev, true);
					g.Members.remove(user);
					for (String n : g.Members) {
						deliver(n, ev, true);
					}
				} else if (str(q, "op").equals("dismiss")) {
					ev.add("actor", profile(me));
					for (String n : g.Members) {
						deliver(n, ev, true);
					}
					data.groups.remove(String.valueOf(g.ID));
				}
				r.add("group", groupJson(g));
				break;
			}
			default:
				return null;
		}
		return r;
	}

	/** The names a message (or a history query) addresses; fills in the target's name. Null for an unknown room or group. */
	private static Set<String> receivers(String me, JsonObject m) {
		if (m.has("toRoom")) {
			String id = m.getAsJsonObject("toRoom").get("id").getAsString();
			m.add("toRoom", roomJson(id));
			return roomMembers.get(id);
		} else if (m.has("toGroup")) {
			Group g = data.groups.get(m.getAsJsonObject("toGroup").get("id").getAsString());
			m.add("toGroup", g == null ? null : groupJson(g));
			return g == null ? null : g.Members;
		}
		String to = m.getAsJsonObject("toUser").get("name").getAsString();
		m.add("toUser", profile(to));
		Set<String> s = new LinkedHashSet<>();
		s.add(to);
		return s;
	}

	private static List<JsonObject> history(String me, JsonObject m) {
		String key;
		if (m.has("toRoom")) {
			key = "room/" + m.getAsJsonObject("toRoom").get("id").getAsString();
		} else if (m.has("toGroup")) {
			key = "group/" + m.getAsJsonObject("toGroup").get("id").getAsString();
		} else {
			String to = m.getAsJsonObject("toUser").get("name").getAsString();
			key = me.compareTo(to) < 0 ? me + "/" + to : to + "/" + me;
		}
		return histories.computeIfAbsent(key, k -> new ArrayList<JsonObject>());
	}

	private static void deliver(String name, JsonObject ev, boolean keepOffline) {
		if (current.containsKey(name)) {
			queues.get(current.get(name)).add(ev);
		} else if (keepOffline) {
			offline.computeIfAbsent(name, k -> new ArrayList<JsonObject>()).add(ev);
		}
		StubServer.class.notifyAll();
	}

	private static void leave(String name, String room) {
		roomMembers.get(room).remove(name);
		if (name.equals(talkers.get(room))) {
			talkers.remove(room);
			talkEvent("talkStop", name, room);
		}
	}

	private static void talkEvent(String kind, String who, String room) {
		JsonObject ev = json("kind", kind);
		ev.add("room", roomJson(room));
		ev.add("who", profile(who));
		for (String n : roomMembers.get(room)) {
			if (!n.equals(who)) {
				deliver(n, ev, false);
			}
		}
	}

	private static JsonObject profile(String name) {
		if (!profiles.containsKey(name)) {
			JsonObject p = json("name", name);
			p.addProperty("nickname", "");
			p.add("icon", json("url", ""));
			profiles.put(name, p);
		}
		return profiles.get(name);
	}

	private static JsonObject roomJson(String id) {
		JsonObject o = json("id", Long.parseLong(id));
		o.addProperty("name", data.rooms.get(id));
		return o;
	}

	private static JsonObject groupJson(Group g) {
		JsonObject o = json("id", g.ID);
		o.addProperty("name", g.Name);
		return o;
	}

	private static Account account(String weId) {
		for (Account a : data.accounts.values()) {
			if (weId.equals(a.WeID)) {
				return a;
			}
		}
		return null;
	}

	private static JsonObject role(Account a, String room) {
		String role = roleSet.containsKey(room + "/" + a.WeID) ? roleSet.get(room + "/" + a.WeID) : a.Role;
		JsonObject o = json("weid", a.WeID);
		o.addProperty("RoomID", room);
		o.addProperty("RoleID", role);
		o.addProperty("Operations", data.roles.get(role));
		return o;
	}

	private static List<JsonObject> images(String room) {
		return data.roomImages.computeIfAbsent(room, k -> new ArrayList<JsonObject>());
	}

	private static JsonObject res(int code, String msg, Object d) {
		JsonObject o = json("Res", code);
		o.addProperty("Msg", msg);
		if (d != null) {
			o.add("Data", GSON.toJsonTree(d));
		}
		return o;
	}

	private static JsonObject wxError(int code, String msg) {
		JsonObject o = json("errcode", code);
		o.addProperty("errmsg", msg);
		return o;
	}

	private static JsonObject json(String key, Object value) {
		JsonObject o = new JsonObject();
		o.add(key, GSON.toJsonTree(value));
		return o;
	}

	private static String str(JsonObject q, String key) {
		JsonElement e = q.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> m = new HashMap<>();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		return m;
	}

	/** Text parts go to q; file parts mediaN go to parts as {file name, bytes as ISO-8859-1}, ordered by N. */
	private static void multipart(byte[] in, String ct, JsonObject q, TreeMap<Integer, String[]> parts) {
		String all = new String(in, StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
		for (String part : all.split(Pattern.quote("--" + ct.substring(ct.indexOf("boundary=") + 9)))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = name.matcher(h < 0 ? "" : part.substring(0, h));
			if (m.find()) {
				String value = part.substring(h + 4, part.length() - 2);
				if (m.group(3) == null) {
					q.addProperty(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				} else if (m.group(1).matches("media\\d+")) {
					parts.put(Integer.parseInt(m.group(1).substring(5)), new String[]{m.group(3), value});
				}
			}
		}
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}

	/** A 64x64 PNG of one colour. */
	static byte[] png(int rgb) throws Exception {
		int w = 64;
		byte[] raw = new byte[w * (1 + w * 3)];
		for (int i = 0; i < raw.length; i++) {
			int x = i % (1 + w * 3);
			raw[i] = x == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((x - 1) % 3)));
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream dz = new DeflaterOutputStream(z);
		dz.write(raw);
		dz.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		chunk(d, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
		chunk(d, "IDAT", z.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream d, String type, byte[] b) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(b);
		d.writeInt(b.length);
		d.writeBytes(type);
		d.write(b);
		d.writeInt((int) crc.getValue());
	}
}
