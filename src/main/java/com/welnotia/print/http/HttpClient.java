/*
 * Runs every HTTP call as a Request task on a three-thread daemon pool and tracks requests per
 * Context so a screen can cancel its own. execute rewrites the URL and submits the task.
 * Request.run opens the connection, attaches matching cookies from the shared store and writes the
 * form or multipart body for POST. It then stores Set-Cookie replies and either saves a file or
 * parses a JSON object, posting the outcome to the handler on the main thread. finished untracks
 * the request whatever the result.
 */
package com.welnotia.print.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * The app's one HTTP client: requests run on a small pool, handlers are called on the main thread.
 * request/send/post send the params as a form (multipart when a File is put), get as a query,
 * each with the fields the params hold at the call.
 * The system property print.server, when set, replaces the scheme and host of every URL.
 */
public class HttpClient {

	/** Bodies whose "status" is above this are business failures. */
	private static final int MAX_SUCCESS_STATUS = 2000;
	private static final int BUFFER_SIZE = 8192;

	private static HttpClient instance;

	/**
	 * Daemon threads keep pending requests from holding the process alive; at most three run at
	 * once and the rest wait in the queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "http-client");
			thread.setDaemon(true);
			return thread;
		}
	});
	/**
	 * Weak keys let a Context that is no longer referenced drop out along with its request list.
	 * Every access is synchronized on the map.
	 */
	private final Map<Context, List<Request>> requests = new WeakHashMap<Context, List<Request>>();
	private PersistentCookieStore cookieStore;
	private Context appContext;

	public static synchronized HttpClient getInstance() {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	/** Creates the cookie store of the application that context belongs to. */
	public synchronized void init(Context context) {
		if (context == null) {
			return;
		}
		// Keying the store to the application context gives every screen the same cookies without
		// holding an activity. A new store is made only when the application context differs from
		// the last one.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (cookieStore == null || appContext != app) {
			appContext = app;
			cookieStore = new PersistentCookieStore(app);
		}
	}

	public synchronized CookieStore getCookieStore() {
		return cookieStore;
	}

	/** The value of the stored cookie with this name, or null. */
	public String getValue(String name) {
		CookieStore store = getCookieStore();
		if (store != null) {
			for (Cookie cookie : store.getCookies()) {
				// Names are compared exactly and the first match wins, whatever its domain, path
				// or expiry.
				if (cookie.getName().equals(name)) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}

	/** url with its scheme and host[:port] replaced by the system property print.server when set. */
	public static String resolveUrl(String url) {
		String server = System.getProperty("print.server");
		if (TextUtils.isEmpty(server) || url == null) {
			return url;
		}
		// A URL without a scheme separator is returned as it is.
		int start = url.indexOf("://");
		if (start < 0) {
			return url;
		}
		int end = start + 3;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + url.substring(end);
	}

	public void request(Context context, String url, JsonResponseHandler handler) {
		request(context, url, null, handler);
	}

	public void request(Context context, String url, RequestParams params, JsonResponseHandler handler) {
		// request, send and post all end in this same POST call.
		execute(context, "POST", url, params, handler);
	}

	public void send(Context context, String url, RequestParams params, JsonResponseHandler handler) {
		request(context, url, params, handler);
	}

	public void post(Context context, String url, RequestParams params, JsonResponseHandler handler) {
		request(context, url, params, handler);
	}

	public void get(Context context, String url, JsonResponseHandler handler) {
		get(context, url, null, handler);
	}

	public void get(Context context, String url, RequestParams params, JsonResponseHandler handler) {
		execute(context, "GET", url, params, handler);
	}

	/** GET into the handler's file or folder; the handler is normally in ResponseType.FILE. */
	public void download(Context context, String url, JsonResponseHandler handler) {
		get(context, url, null, handler);
	}

	/** Cancels the pending requests started with context; their handlers are not called. */
	public void cancelRequests(Context context) {
		List<Request> list;
		synchronized (requests) {
			// The list is removed first, so requests finishing later find no list and return from
			// finished without change.
			list = requests.remove(context);
		}
		if (list != null) {
			for (Request request : list) {
				request.cancel();
			}
		}
	}

	private void execute(Context context, String method, String url, RequestParams params,
			JsonResponseHandler handler) {
		// Each call makes sure the cookie store exists for this context's application before the
		// request captures it.
		init(context);
		Request request = new Request(context, method, resolveUrl(url), params == null ? null : params.copy(), handler,
				getCookieStore());
		synchronized (requests) {
			List<Request> list = requests.get(context);
			if (list == null) {
				list = new ArrayList<Request>();
				requests.put(context, list);
			}
			list.add(request);
			// Submitting inside the lock means future is set before cancelRequests can see the
			// request, so cancel always reaches the task once it is listed.
			request.future = executor.submit(request);
		}
	}

	/**
	 * Drops the request from its context's list, and drops the list once empty, so the map holds
	 * only contexts with work in flight.
	 */
	private void finished(Request request) {
		synchronized (requests) {
			List<Request> list = requests.get(request.context);
			if (list != null) {
				list.remove(request);
				if (list.isEmpty()) {
					requests.remove(request.context);
				}
			}
		}
	}

	private class Request implements Runnable {
		final Context context;
		final String method;
		final String url;
		final RequestParams params;
		final JsonResponseHandler handler;
		final CookieStore store;
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		volatile boolean cancelled;
		volatile HttpURLConnection connection;
		Future<?> future;

		Request(Context context, String method, String url, RequestParams params, JsonResponseHandler handler,
				CookieStore store) {
			this.context = context;
			this.method = method;
			this.url = url;
			this.params = params;
			this.handler = handler;
			this.store = store;
		}

		/**
		 * Sets the flag first so callbacks posted afterwards are dropped. It then disconnects to
		 * break a blocking read and interrupts the pool thread.
		 */
		void cancel() {
			cancelled = true;
			HttpURLConnection conn = connection;
			if (conn != null) {
				conn.disconnect();
			}
			if (future != null) {
				future.cancel(true);
			}
		}

		@Override
		public void run() {
			int code = 0;
			try {
				String target = url;
				// GET params go in the query string, joined with '&' when the URL already has a
				// '?', so "/list?page=1" gets "&" plus the params.
				if ("GET".equals(method) && params != null && !params.getParams().isEmpty()) {
					target += (target.contains("?") ? "&" : "?") + params.toQueryString();
				}
				URL u = new URL(target);
				HttpURLConnection conn = (HttpURLConnection) u.openConnection();
				// Published before connecting, so a cancel on another thread can disconnect it.
				connection = conn;
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				conn.setRequestMethod(method);
				String cookieHeader = cookieHeader(u);
				if (cookieHeader.length() > 0) {
					conn.setRequestProperty("Cookie", cookieHeader);
				}
				if ("POST".equals(method)) {
					writeBody(conn);
				}
				// Cookies are stored even for error responses, since the status check comes after.
				code = conn.getResponseCode();
				storeCookies(u, conn);
				// Any non-2xx code becomes an IOException and so reaches onFailed with a null
				// response.
				if (code < 200 || code >= 300) {
					throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
				}
				InputStream in = conn.getInputStream();
				try {
					// A null handler is treated as wanting JSON; post then drops the outcome.
					if (handler != null && handler.getType() == JsonResponseHandler.ResponseType.FILE) {
						deliverSuccess(code, save(in, conn.getContentLengthLong(), u));
					} else {
						JSONObject body = new JSONObject(readText(in));
						// A missing status counts as 0 and so as success. A status of 2001 goes to
						// onFailed with the parsed body as the response and no error.
						if (body.optInt("status") > MAX_SUCCESS_STATUS) {
							deliverFailure(code, null, body);
						} else {
							deliverSuccess(code, body);
						}
					}
				} finally {
					in.close();
					conn.disconnect();
				}
			} catch (Exception e) {
				// Any failure reaches onFailed with the last HTTP code, or 0 when none was read.
				// This includes a JSON parse error or the IOException thrown after a cancel,
				// though cancelled requests drop it in post.
				deliverFailure(code, e, null);
			} finally {
				// Runs on every path, so the request never stays tracked.
				finished(this);
			}
		}

		private void writeBody(HttpURLConnection conn) throws IOException {
			conn.setDoOutput(true);
			// When the params report files, the whole body is sent as multipart.
			if (params != null && params.hasFiles()) {
				writeMultipart(conn);
				return;
			}
			// Without params, an empty form body of length 0 is still sent.
			byte[] body = (params == null ? "" : params.toQueryString()).getBytes("UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Fixed-length streaming sets Content-Length and sends the body without buffering all
			// of it in the connection.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}

		private void writeMultipart(HttpURLConnection conn) throws IOException {
			// A random UUID without dashes keeps the boundary from turning up in field values or
			// file data in practice.
			String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
			List<Object> parts = new ArrayList<Object>();
			// total gathers file lengths here and byte-array lengths in the loop below, giving the
			// exact length fixed-length mode needs. Files must not change size before they are
			// sent.
			long total = 0;
			for (Map.Entry<String, Object> entry : params.getParams().entrySet()) {
				Object value = entry.getValue();
				StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
						.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append('"');
				if (value instanceof File) {
					File file = (File) value;
					String type = URLConnection.guessContentTypeFromName(file.getName());
					head.append("; filename=\"").append(file.getName()).append("\"\r\n")
							.append("Content-Type: ").append(type != null ? type : "application/octet-stream")
							.append("\r\n\r\n");
					parts.add(head.toString().getBytes("UTF-8"));
					parts.add(file);
					parts.add("\r\n".getBytes("UTF-8"));
					total += file.length();
				} else {
					// A plain field goes inline as text after a blank line, and each part closes
					// with CRLF before the next boundary.
					head.append("\r\n\r\n").append(RequestParams.valueOf(value)).append("\r\n");
					parts.add(head.toString().getBytes("UTF-8"));
				}
			}
			// The closing boundary ends with "--" to mark the end of the body.
			parts.add(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			for (Object part : parts) {
				if (part instanceof byte[]) {
					total += ((byte[]) part).length;
				}
			}
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setFixedLengthStreamingMode(total);
			OutputStream out = conn.getOutputStream();
			// Upload progress counts part headers and file bytes alike against total.
			Progress progress = new Progress(total);
			for (Object part : parts) {
				if (part instanceof byte[]) {
					out.write((byte[]) part);
					progress.add(((byte[]) part).length);
				} else {
					InputStream in = new FileInputStream((File) part);
					try {
						copy(in, out, progress);
					} finally {
						in.close();
					}
				}
			}
			out.close();
		}

		/** Writes the body into the handler's file, or into a file named after the URL in its folder. */
		private File save(InputStream in, long total, URL u) throws IOException {
			File target = handler.getFile();
			// With no file given, or a folder, the name is the last URL path segment: /files/a.pdf
			// saves as a.pdf in that folder or in the cache directory. An empty segment is named
			// download.
			if (target == null || target.isDirectory()) {
				String path = u.getPath();
				String name = path.substring(path.lastIndexOf('/') + 1);
				if (name.length() == 0) {
					name = "download";
				}
				File dir = target != null ? target : context.getCacheDir();
				target = new File(dir, name);
			}
			if (handler.isRenameIfExists()) {
				target = uniqueFile(target);
			}
			File parent = target.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			OutputStream out = new FileOutputStream(target);
			try {
				copy(in, out, new Progress(total));
			} catch (IOException e) {
				out.close();
				target.delete();
				throw e;
			}
			out.close();
			return target;
		}

		private void copy(InputStream in, OutputStream out, Progress progress) throws IOException {
			byte[] buffer = new byte[BUFFER_SIZE];
			int n;
			while ((n = in.read(buffer)) != -1) {
				// Checked after each read, so a cancel stops a transfer at the next buffer.
				if (cancelled) {
					throw new IOException("cancelled");
				}
				out.write(buffer, 0, n);
				progress.add(n);
			}
		}

		private String cookieHeader(URL u) {
			StringBuilder sb = new StringBuilder();
			if (store != null) {
				Date now = new Date();
				for (Cookie cookie : store.getCookies()) {
					// Sends only cookies that are unexpired, whose domain matches the host or a
					// parent of it, and whose path is a prefix of the request path. A null path
					// counts as "/".
					if (!cookie.isExpired(now) && domainMatches(u.getHost(), cookie.getDomain())
							&& u.getPath().startsWith(cookie.getPath() != null ? cookie.getPath() : "/")) {
						if (sb.length() > 0) {
							sb.append("; ");
						}
						sb.append(cookie.getName()).append('=').append(cookie.getValue());
					}
				}
			}
			return sb.toString();
		}

		private void storeCookies(URL u, HttpURLConnection conn) {
			if (store == null) {
				return;
			}
			for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
				if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
					continue;
				}
				for (String value : header.getValue()) {
					for (HttpCookie parsed : HttpCookie.parse(value)) {
						BasicClientCookie cookie = new BasicClientCookie(parsed.getName(), parsed.getValue());
						cookie.setDomain(parsed.getDomain() != null ? parsed.getDomain() : u.getHost());
						cookie.setPath(parsed.getPath() != null ? parsed.getPath() : "/");
						// HttpCookie gives -1 for a session cookie, which gets no expiry; any
						// other max-age in seconds becomes an absolute date.
						if (parsed.getMaxAge() >= 0) {
							cookie.setExpiryDate(new Date(System.currentTimeMillis() + parsed.getMaxAge() * 1000));
						}
						store.addCookie(cookie);
					}
				}
			}
		}

		private void deliverSuccess(final int code, final Object response) {
			post(new Runnable() {
				@Override
				public void run() {
					handler.onSuccess(code, response);
				}
			});
		}

		private void deliverFailure(final int code, final Throwable error, final Object response) {
			post(new Runnable() {
				@Override
				public void run() {
					handler.onFailed(code, error, response);
				}
			});
		}

		private void post(final Runnable callback) {
			// The cancelled flag is checked on both threads, so a cancel landing between posting
			// and running still suppresses the callback.
			if (handler == null || cancelled) {
				return;
			}
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!cancelled) {
						callback.run();
					}
				}
			});
		}

		/** Reports progress on the main thread about once per percent. */
		private class Progress {
			final long total;
			long current;
			long reported;

			Progress(long total) {
				this.total = total;
			}

			void add(long n) {
				current += n;
				// Progress fires at most every 1% of total or every buffer, whichever is larger,
				// and once more on reaching total. A 2 MB body reports about every 20 KB.
				long step = Math.max(total / 100, BUFFER_SIZE);
				if (current - reported >= step || current == total) {
					reported = current;
					final long now = current;
					post(new Runnable() {
						@Override
						public void run() {
							handler.onProgress(now, total);
						}
					});
				}
			}
		}
	}

	/**
	 * A null domain matches any host, and a leading dot is ignored. ".a.com" matches a.com and
	 * x.a.com but not xa.com.
	 */
	private static boolean domainMatches(String host, String domain) {
		if (domain == null) {
			return true;
		}
		if (domain.startsWith(".")) {
			domain = domain.substring(1);
		}
		return host.equalsIgnoreCase(domain) || host.toLowerCase().endsWith("." + domain.toLowerCase());
	}

	/**
	 * Adds (1), (2) and so on before the extension until a free name is found, so report.pdf
	 * becomes report(1).pdf. A name starting with a dot keeps the whole name as the base.
	 */
	private static File uniqueFile(File file) {
		if (!file.exists()) {
			return file;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		for (int i = 1;; i++) {
			File candidate = new File(file.getParentFile(), base + "(" + i + ")" + ext);
			if (!candidate.exists()) {
				return candidate;
			}
		}
	}

	/**
	 * Bodies are decoded as UTF-8 whatever charset the server declares.
	 */
	private static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
