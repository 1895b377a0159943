/*
 * Runs HttpClient against a local HttpServer whose address is published through the print.server
 * property; the tests then use unrelated host names and expect every request to reach this server.
 * recorder() appends each callback to calls as an array headed by the callback's name. awaitCalls
 * sleeps and runs the main looper until enough non-progress results exist, so callbacks posted
 * there get a chance to run. Routes: /app/echo reflects the request back, /app/login sets a
 * cookie, /files/ returns 100000 bytes, and one test adds a blocking /app/page route.
 */
package com.welnotia.print.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientTest {

	private HttpServer server;
	private Application app;
	/**
	 * Each entry is the callback name followed by its arguments in order: onFailed puts the
	 * Throwable at index 3, and onProgress puts current at index 1 and total at index 2.
	 */
	private final List<Object[]> calls = new ArrayList<Object[]>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, which is read back when the property is set.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers the "status" field it was sent, with what it saw of the request.
		server.createContext("/app/echo", exchange -> {
			// The query string and, only for URL-encoded requests, the body are parsed together as
			// one form, and each decoded pair becomes a JSON field. A multipart body is therefore
			// echoed raw but not parsed.
			String body = read(exchange.getRequestBody());
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			// getRawQuery is null when there is no query, which turns into the text null followed
			// by &. That piece has no '=' and is skipped.
			String form = exchange.getRequestURI().getRawQuery() + "&"
					+ (type.startsWith("application/x-www-form-urlencoded") ? body : "");
			JSONObject json = new JSONObject();
			try {
				for (String pair : form.split("&")) {
					if (!pair.contains("=")) {
						continue;
					}
					String[] kv = pair.split("=", 2);
					json.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
				}
				// status is put back as a number so the client reads an int. A request without
				// status makes getInt throw, and the handler rethrows.
				json.put("status", json.getInt("status"));
				json.put("method", exchange.getRequestMethod());
				// When no Cookie header was sent, the text null is echoed.
				json.put("cookie", String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
				json.put("type", type);
				json.put("body", body);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			answer(exchange, json.toString().getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/app/login", exchange -> {
			// The login route answers success and sets a token cookie with a one-hour lifetime.
			exchange.getResponseHeaders().add("Set-Cookie", "token=abc123; Path=/; Max-Age=3600");
			answer(exchange, "{\"status\":2000}".getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/files/", exchange -> {
			// Any path under /files/ gets the same 100000 bytes, each the low byte of its index.
			byte[] data = new byte[100000];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) i;
			}
			answer(exchange, data);
		});
		server.start();
		System.setProperty("print.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		System.clearProperty("print.server");
		server.stop(0);
	}

	@Test
	public void routesByStatusAndReachesTheConfiguredServer() throws Exception {
		// Status 2000 goes to onSuccess. Status 3001 goes to onFailed with the parsed JSON and a
		// null error. An unknown path goes to onFailed with the HTTP code and a Throwable.
		RequestParams params = new RequestParams();
		params.put("status", 2000);
		// A space and an ampersand in the value check that encoding survives the round trip back
		// to the same text.
		params.put("name", "a b&c");
		// request is expected to send POST, and get to send GET, as the echoed method fields
		// assert.
		HttpClient.getInstance().request(app, "http://api.made-up.example/app/echo", params, recorder());
		awaitCalls(1);
		assertEquals("onSuccess", calls.get(0)[0]);
		JSONObject ok = (JSONObject) calls.get(0)[2];
		assertEquals("POST", ok.getString("method"));
		assertEquals("a b&c", ok.getString("name"));

		params.put("status", 3001);
		HttpClient.getInstance().get(app, "https://other.example:8443/app/echo", params, recorder());
		awaitCalls(2);
		assertEquals("onFailed", calls.get(1)[0]);
		assertNull(calls.get(1)[3]);
		JSONObject failed = (JSONObject) calls.get(1)[2];
		assertEquals(3001, failed.getInt("status"));
		assertEquals("GET", failed.getString("method"));

		// No context matches /app/missing, so HttpServer answers 404.
		HttpClient.getInstance().request(app, "http://api.made-up.example/app/missing", recorder());
		awaitCalls(3);
		assertEquals("onFailed", calls.get(2)[0]);
		assertEquals(404, calls.get(2)[1]);
		assertTrue(calls.get(2)[3] instanceof Throwable);
	}

	@Test
	public void sendsTheFieldsTheParamsHeldAtTheCall() throws Exception {
		// The latch holds every /app/page handler until release, and only non-empty bodies are
		// queued.
		CountDownLatch release = new CountDownLatch(1);
		BlockingQueue<String> bodies = new LinkedBlockingQueue<String>();
		server.createContext("/app/page", exchange -> {
			try {
				release.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			String body = read(exchange.getRequestBody());
			if (body.length() > 0) {
				bodies.add(body);
			}
			answer(exchange, "{\"status\":2000}".getBytes(StandardCharsets.UTF_8));
		});
		// The client's three threads wait on the server, so the fourth request starts only after the release.
		for (int i = 0; i < 3; i++) {
			// These three carry no params, so their empty bodies are not queued and the first
			// queued body is the fourth request's.
			HttpClient.getInstance().request(app, "http://api.example/app/page", null);
		}
		RequestParams params = new RequestParams();
		params.put("pageIndex", 1);
		HttpClient.getInstance().request(app, "http://api.example/app/page", params, null);
		// The fourth request can only be sent after release, yet the body polled is pageIndex=1.
		// This shows the fields are captured when the call is made, not when it is sent.
		params.put("pageIndex", 2);
		release.countDown();
		assertEquals("pageIndex=1", bodies.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void uploadsAFileAsMultipartWithProgress() throws Exception {
		File file = new File(app.getCacheDir(), "doc.txt");
		Files.write(file.toPath(), "file-content-123".getBytes(StandardCharsets.UTF_8));
		RequestParams params = new RequestParams();
		params.put("file", file);
		params.put("status", 2000);
		// The echo cannot parse a multipart body, so status also goes in the query string;
		// otherwise getInt would fail.
		HttpClient.getInstance().post(app, "http://api.example/app/echo?status=2000", params, recorder());
		awaitCalls(1);
		JSONObject res = (JSONObject) calls.get(calls.size() - 1)[2];
		assertTrue(res.getString("type").startsWith("multipart/form-data; boundary="));
		String body = res.getString("body");
		assertTrue(body.contains("name=\"file\"; filename=\"doc.txt\""));
		assertTrue(body.contains("file-content-123"));
		assertTrue(body.contains("name=\"status\"\r\n\r\n2000\r\n"));
		// The callback just before the result is progress with current equal to total, meaning the
		// upload reported completion.
		Object[] progress = calls.get(calls.size() - 2);
		assertEquals("onProgress", progress[0]);
		assertEquals(progress[1], progress[2]);
	}

	@Test
	public void downloadsIntoTheFolderWithProgressAndRename() throws Exception {
		File dir = new File(app.getCacheDir(), "dl");
		dir.mkdirs();
		// An empty big.bin already exists, so with renameIfExists the download is expected to land
		// in big(1).bin instead of overwriting it.
		new FileOutputStream(new File(dir, "big.bin")).close();
		JsonResponseHandler handler = recorder();
		handler.setFile(dir);
		handler.setRenameIfExists(true);
		handler.setType(JsonResponseHandler.ResponseType.FILE);
		HttpClient.getInstance().download(app, "http://cdn.example/files/big.bin", handler);
		awaitCalls(1);
		Object[] last = calls.get(calls.size() - 1);
		assertEquals("onSuccess", last[0]);
		File file = (File) last[2];
		// The success response is the saved File itself, holding all 100000 bytes, and the last
		// progress call reports 100000 of 100000.
		assertEquals(new File(dir, "big(1).bin"), file);
		assertEquals(100000, file.length());
		Object[] progress = calls.get(calls.size() - 2);
		assertEquals("onProgress", progress[0]);
		assertEquals(100000L, progress[1]);
		assertEquals(100000L, progress[2]);
	}

	@Test
	public void keepsTheServersCookiesAndSendsThemBack() throws Exception {
		// The login answer's Set-Cookie is stored, getValue reads it, and the next request sends
		// it back as token=abc123.
		HttpClient.getInstance().request(app, "http://api.example/app/login", new RequestParams(), recorder());
		awaitCalls(1);
		assertEquals("abc123", HttpClient.getInstance().getValue("token"));

		RequestParams params = new RequestParams();
		params.put("status", 2000);
		HttpClient.getInstance().request(app, "http://api.example/app/echo", params, recorder());
		awaitCalls(2);
		assertEquals("token=abc123", ((JSONObject) calls.get(1)[2]).getString("cookie"));

		// A new PersistentCookieStore on the same application reads the single cookie back, so it
		// was written to persistent storage, not only kept in memory.
		List<Cookie> reloaded = new PersistentCookieStore(app).getCookies();
		assertEquals(1, reloaded.size());
		assertEquals("token", reloaded.get(0).getName());
		assertEquals("abc123", reloaded.get(0).getValue());
	}

	private JsonResponseHandler<Object> recorder() {
		return new JsonResponseHandler<Object>() {
			@Override
			public void onSuccess(int statusCode, Object response) {
				// Success callbacks must run on the main looper thread; one delivered from a
				// worker thread fails here.
				assertTrue(Looper.getMainLooper().isCurrentThread());
				calls.add(new Object[] { "onSuccess", statusCode, response });
			}

			@Override
			public void onFailed(int statusCode, Throwable error, Object response) {
				calls.add(new Object[] { "onFailed", statusCode, response, error });
			}

			@Override
			public void onProgress(long current, long total) {
				calls.add(new Object[] { "onProgress", current, total });
			}
		};
	}

	/** Waits for the background request and runs what it posted to the main looper. */
	private void awaitCalls(int results) throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about ten seconds, and each round runs the main looper. The
		// exact count is asserted afterwards, so extra results fail the test too.
		for (int i = 0; i < 1000 && countResults() < results; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(results, countResults());
	}

	/**
	 * Progress calls are left out because how many arrive varies; only final results count.
	 */
	private int countResults() {
		int n = 0;
		for (Object[] call : calls) {
			if (!"onProgress".equals(call[0])) {
				n++;
			}
		}
		return n;
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString("UTF-8");
	}

	/**
	 * The content length is set to exactly data.length before writing. Closing the body stream
	 * ends the exchange.
	 */
	private static void answer(HttpExchange exchange, byte[] data) throws java.io.IOException {
		exchange.sendResponseHeaders(200, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
