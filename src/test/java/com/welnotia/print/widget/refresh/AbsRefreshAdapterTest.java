/*
 * Runs AbsRefreshAdapter against an HttpServer of the test's own that serves "row 0" upward, 20 a
 * page, and records each request's pageIndex. One test checks that each page is asked for once and
 * that a refresh starts again from page 1. The other checks that a failed, then empty, then filled
 * load swaps the list's empty view from the failed view, to the empty view, to none.
 */
package com.welnotia.print.widget.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welnotia.print.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Paging, refresh, empty and failed views against a list server of the test's own. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AbsRefreshAdapterTest {

	/**
	 * Finds pageIndex's value however the adapter sends it. It may be "pageIndex=2" in a query or
	 * form body, or "pageIndex": 2 in JSON. It may also be a multipart part whose name ends in a
	 * quote, followed by the part's headers up to the blank CRLF CRLF line and then the digits.
	 */
	private static final Pattern PAGE_INDEX = Pattern.compile("pageIndex(?:=|\"\\s*:\\s*|\"[\\s\\S]*?\\r\\n\\r\\n)(\\d+)");

	private HttpServer mServer;
	private String mUrl;
	/** The pageIndex of each request, in order */
	private final List<Integer> mPages = new CopyOnWriteArrayList<Integer>();
	/** Rows the server holds: "row 0" .. "row n-1", 20 a page */
	private volatile int mTotal = 45;
	/**
	 * mFail and mTotal are changed by the test while the server's threads read them, hence
	 * volatile.
	 */
	private volatile boolean mFail;

	private Activity mActivity;
	private PullToRefreshListView mPtr;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into mUrl below.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/app/list", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			// The query and the body are joined so that pageIndex is found in either one.
			Matcher m = PAGE_INDEX.matcher(exchange.getRequestURI().getRawQuery() + " "
					+ body.toString(StandardCharsets.UTF_8.name()));
			int page = m.find() ? Integer.parseInt(m.group(1)) : -1;
			mPages.add(page);
			if (mFail) {
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
				return;
			}
			JSONArray list = new JSONArray();
			// With mTotal 45, page 3 runs i from 40 up to min(45, 60) = 45, giving rows 40 to 44.
			// Page 4 starts at 60, past min(45, 80), and gives none.
			for (int i = (page - 1) * 20; i < Math.min(mTotal, page * 20); i++) {
				list.put("row " + i);
			}
			byte[] out = ("{\"status\":2000,\"list\":" + list + "}").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		mServer.start();
		mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/app/list";
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mPtr = new PullToRefreshListView(mActivity, null);
		mActivity.setContentView(mPtr);
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	static class Rows extends AbsRefreshAdapter<String, TextView> {

		Rows(Context context, PullToRefreshListView listView, String url) {
			super(context, listView, url, null, 0);
		}

		@Override
		public View createItem(int position) {
			return new TextView(mContext);
		}

		@Override
		public TextView initHolder(View view) {
			return (TextView) view;
		}

		@Override
		public void setViewContent(TextView holder, String bean, int position) {
			holder.setText(bean);
		}

		/**
		 * Parses the list string as a JSON array of row texts and appends them, and a malformed
		 * array fails the test.
		 */
		@Override
		protected void onSuccess(String list, String data) {
			try {
				JSONArray array = new JSONArray(list);
				List<String> rows = new ArrayList<String>();
				for (int i = 0; i < array.length(); i++) {
					rows.add(array.getString(i));
				}
				addListData(rows);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Each of up to 100 rounds moves the main looper 100 ms of simulated time on, so posted and
	 * delayed work runs. It then sleeps 20 ms of real time so the server's threads can answer.
	 */
	private void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out; pages requested: " + mPages);
	}

	private void pullUpAtTheEnd(Rows adapter) {
		// Selecting the last row puts the list at its bottom, where an upward pull asks for the
		// next page.
		mPtr.getRefreshableView().setSelection(adapter.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		mPtr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
		// Ten moves of 40 px take the finger from y 500 to 100, far enough to pull the footer out.
		for (int i = 1; i <= 10; i++) {
			mPtr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 500 - 40 * i, 0));
		}
		mPtr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void pagesLoadOnceEachAndARefreshStartsOverFromPageOne() throws Exception {
		final Rows adapter = new Rows(mActivity, mPtr, mUrl);
		mPtr.setAdapter(adapter);
		waitUntil(() -> adapter.getCount() == 20);

		pullUpAtTheEnd(adapter);
		waitUntil(() -> adapter.getCount() == 40);
		assertEquals("row 39", adapter.getItem(39));

		adapter.doRefresh();
		waitUntil(() -> mPages.size() == 3 && adapter.getCount() == 20);
		assertEquals("row 0", adapter.getItem(0));
		// The order 1, 2, 1 shows that the pull asked for page 2 only once and the refresh went
		// back to page 1.
		assertEquals(Arrays.asList(1, 2, 1), mPages);
	}

	@Test
	public void aFailedFirstLoadShowsTheFailedViewWhoseTapRetriesIntoTheEmptyView() throws Exception {
		mFail = true;
		final Rows adapter = new Rows(mActivity, mPtr, mUrl);
		mPtr.setAdapter(adapter);
		waitUntil(() -> mPtr.getRefreshableView().getEmptyView() != null);
		View failed = mPtr.getRefreshableView().getEmptyView();
		// The failed view has no empty_title, which tells it apart from the empty view shown
		// later.
		assertNull(failed.findViewById(R.id.empty_title));

		mFail = false;
		mTotal = 0;
		failed.performClick();
		// The failed view is still set, so the wait needs a different view, not just a non-null
		// one.
		waitUntil(() -> mPtr.getRefreshableView().getEmptyView() != null
				&& mPtr.getRefreshableView().getEmptyView() != failed);
		assertNotNull(mPtr.getRefreshableView().getEmptyView().findViewById(R.id.empty_title));

		mTotal = 3;
		adapter.doRefresh();
		waitUntil(() -> adapter.getCount() == 3);
		// Once rows are loaded, no empty view is set at all.
		assertNull(mPtr.getRefreshableView().getEmptyView());
	}
}
