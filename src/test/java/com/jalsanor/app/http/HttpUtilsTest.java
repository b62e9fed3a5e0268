/*
 * Runs HttpUtils against a com.sun.net.httpserver server on a free local port. The server answers
 * with the status, body and cookie headers the test last set and records what it received. Each
 * request takes a callback made by login, plain or download, which clears the shared result as it
 * is made. answer then waits up to 5 s for the callback to fill it. The server fields are volatile
 * because the handler writes and reads them on the server's own thread.
 */
package com.jalsanor.app.http;

import com.jalsanor.app.AppTest;
import com.jalsanor.app.Host;
import com.jalsanor.app.model.MainResult;
import com.jalsanor.app.model.UserResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** HttpUtils against a small server of the test's own that answers as told and keeps what it got. */
public class HttpUtilsTest extends AppTest {
	private HttpServer server;
	private String url;
	private volatile int status = 200;
	/**
	 * The defaults reply 200 with a body whose Res is 200. setCookie and cookie are added as
	 * response headers only when they are not null.
	 */
	private volatile String reply = "{\"Res\":200,\"Msg\":\"ok\"}", setCookie, cookie;
	private volatile String got;// "METHOD content-type|body|Sign header|Cookie header"
	private volatile int port;// the client's port of the last request: the same again when the connection was given back
	private Object result;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, and url is built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			InputStream in = ex.getRequestBody();
			port = ex.getRemoteAddress().getPort();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The whole request body is read before replying, so got always holds the complete
			// body.
			for (int b; (b = in.read()) >= 0; ) body.write(b);
			got = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + "|" + body.toString("UTF-8")
					+ "|" + ex.getRequestHeaders().getFirst("Sign") + "|" + ex.getRequestHeaders().getFirst("Cookie");
			if (setCookie != null) ex.getResponseHeaders().add("Set-Cookie", setCookie);
			if (cookie != null) ex.getResponseHeaders().add("cookie", cookie);
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			// An empty reply is sent with length -1, which tells HttpServer there is no body; a
			// length of 0 would instead mean a chunked body.
			ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/Call";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private RequestCallBack<UserResult> login() {
		// Creating the callback clears result, so it must be made just before its request so that
		// answer sees only that request's reply.
		result = null;
		return new RequestCallBack<UserResult>() {
			@Override
			public void onFailure(String errorMsg) {
				result = errorMsg;
			}

			@Override
			public void onSuccess(UserResult r) {
				result = r;
			}
		};
	}

	private RequestCallBack<MainResult> plain() {
		result = null;
		return new RequestCallBack<MainResult>() {
			@Override
			public void onFailure(String errorMsg) {
				result = errorMsg;
			}

			@Override
			public void onSuccess(MainResult r) {
				result = r;
			}
		};
	}

	private RequestCallBack<DownLoadFileResult> download() {
		result = null;
		return new RequestCallBack<DownLoadFileResult>() {
			@Override
			public void onFailure(String errorMsg) {
				result = errorMsg;
			}

			@Override
			public void onSuccess(DownLoadFileResult r) {
				result = r;
			}
		};
	}

	private Object answer() throws Exception {
		// A timeout leaves result null, and the caller's assertion then fails on it.
		Host.waitFor(() -> result != null, 5000);
		return result;
	}

	@Test
	public void onlyA200IsParsedOtherRepliesGiveTheirMessage() throws Exception {
		HttpUtils.post(false, url, null, "x", null, plain());
		assertEquals(200, ((MainResult) answer()).getRes());
		// An empty 200 body cannot be parsed, so the parse error message is reported instead.
		reply = "";
		HttpUtils.get(url, null, plain());
		assertEquals("解析数据失败", answer());
		reply = "{}";
		status = 503;
		// A 503 gives the server error message and a 404 gives the request failed message,
		// whatever the body says.
		HttpUtils.get(url, null, plain());
		assertEquals("服务器错误", answer());
		// Keeps the client port of the 503 request to compare with later requests.
		int used = port;
		status = 404;
		HttpUtils.get(url, null, plain());
		assertEquals("请求失败", answer());
		assertEquals(used, port);// the 503's connection was closed and given back
		// A download answered with 404 fails with the same message. The get that follows still
		// comes from the same port, so the failed download released its connection as well.
		HttpUtils.sendDownLoad(url, new File(RuntimeEnvironment.getApplication().getCacheDir(), "d.png"), download());
		assertEquals("请求失败", answer());
		HttpUtils.get(url, null, plain());
		answer();
		assertEquals(used, port);
		// Port 1 on the local host is not listened on here, so the connection fails and the
		// timeout message is given.
		HttpUtils.get("http://127.0.0.1:1/Call", null, plain());
		assertEquals("网络异常，请求超时", answer());
	}

	/** Per setTokenOnLogin's comment; cookies count only on replies read as UserResult. */
	@Test
	public void loginTokenIsTakenFromTheCookiesOfLoginReplies() throws Exception {
		// Each case gives Set-Cookie, an extra cookie response header, and the expected token. The
		// value ends at a semicolon or a further equals sign, so token=ab=c gives ab. A later
		// token replaces an earlier one, xtoken does not count, and the cookie header wins over
		// Set-Cookie. The last case has no token, so header from the case before is kept.
		String[][] cases = {{"a=1; token=abc; Path=/", null, "abc"}, {"xtoken=1; token=ab=c", null, "ab"},
				{"token=first; token=second", null, "second"}, {"token=set", "token=header", "header"}, {"xtoken=2", null, "header"}};
		for (String[] c : cases) {
			setCookie = c[0];
			cookie = c[1];
			HttpUtils.post(false, url, null, "{}", null, login());
			answer();
			assertEquals(c[0], c[2], HttpUtils.getLoginToken());
		}
		setCookie = "token=other";
		// The same cookie on a reply read as MainResult is ignored, so the token stays header.
		HttpUtils.post(false, url, null, "{}", null, plain());
		answer();
		assertEquals("header", HttpUtils.getLoginToken());
	}

	@Test
	public void theBodyFollowsWhatIsGiven() throws Exception {
		ConcurrentHashMap<String, String> header = new ConcurrentHashMap<>();
		header.put("Sign", "s1");
		// An empty Cookie value is not sent, which is why the server records null for it.
		header.put("Cookie", "");
		HttpUtils.post(false, url, header, "{\"a\":1}", null, plain());
		answer();
		// A post with a string body and no params is sent as text/html.
		assertEquals("POST text/html; charset=utf-8|{\"a\":1}|s1|null", got);
		HttpUtils.postJson(false, url, null, "{\"a\":1}", null, plain());
		answer();
		assertEquals("POST application/json; charset=utf-8|{\"a\":1}|null|null", got);
		HttpRequestParams params = new HttpRequestParams();
		params.addParameter("roomid", "10001");
		// When params are given, the string body is ignored and the params are form-encoded.
		HttpUtils.post(false, url, null, "{\"ignored\":1}", params, plain());
		answer();
		assertEquals("POST application/x-www-form-urlencoded|roomid=10001|null|null", got);
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
		FileOutputStream out = new FileOutputStream(png);
		out.write("PNGDATA".getBytes(StandardCharsets.UTF_8));
		out.close();
		// Adding a file switches the same params to multipart/form-data; the file part p.png is
		// sent with content type image/png.
		params.addParameter("media0", png);
		HttpUtils.post(false, url, null, null, params, plain());
		answer();
		assertTrue(got, got.startsWith("POST multipart/form-data; boundary="));
		assertTrue(got, got.contains("name=\"roomid\"") && got.contains("10001") && got.contains("PNGDATA")
				&& got.contains("name=\"media0\"; filename=\"p.png\"\r\nContent-Type: image/png"));
		// An empty body without params goes out as an empty form, not as text/html.
		HttpUtils.post(false, url, null, "", null, plain());
		answer();
		assertEquals("POST application/x-www-form-urlencoded||null|null", got);
		HttpUtils.get(url, header, plain());
		answer();
		// A get sends no content type and no body, but it keeps the Sign header and still drops
		// the empty Cookie.
		assertEquals("GET null||s1|null", got);
	}
}
