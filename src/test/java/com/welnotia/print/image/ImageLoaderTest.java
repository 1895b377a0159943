/*
 * Checks ImageLoader against a local server that draws square PNGs on demand and counts every
 * request. A second display of the same URL must reuse the bitmap already in memory without a new
 * request. When one view gets two URLs in a row, the later one must stay shown even though the
 * earlier one answers last. awaitBitmap runs the main looper until the view holds a bitmap of the
 * expected width.
 */
package com.welnotia.print.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoaderTest {

	private HttpServer server;
	private String base;
	private final AtomicInteger requests = new AtomicInteger();

	/** Serves a square PNG whose side is the number in the path; /slow/ answers after 300 ms. */
	@Before
	public void startServer() throws IOException {
		// The property is cleared first so a value set elsewhere does not apply to these requests.
		System.clearProperty("print.server");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Every request is counted, including slow ones, so the totals asserted later
				// include each network fetch.
				requests.incrementAndGet();
				String path = exchange.getRequestURI().getPath();
				if (path.startsWith("/slow/")) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						return;
					}
				}
				// All non-digits are stripped from the path, so /slow/8.png gives 8 and /4.png
				// gives 4. A path with no digits throws NumberFormatException.
				int side = Integer.parseInt(path.replaceAll("\\D", ""));
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB), "png", png);
				exchange.sendResponseHeaders(200, png.size());
				exchange.getResponseBody().write(png.toByteArray());
				exchange.close();
			}
		});
		// HttpServer's default executor handles exchanges on one thread. A pool lets the fast
		// image be served while the slow one sleeps.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void secondDisplayComesFromMemory() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ImageView first = new ImageView(app);
		ImageLoader.getInstance(app).display(base + "/4.png", first, ImageOptions.create(101));
		Bitmap loaded = awaitBitmap(first, 4);

		ImageView second = new ImageView(app);
		ImageLoader.getInstance(app).display(base + "/4.png", second, ImageOptions.create(101));
		// The same Bitmap instance is shown and the request count is still 1, so the second
		// display never touched the network.
		assertSame(loaded, ((BitmapDrawable) second.getDrawable()).getBitmap());
		assertEquals(1, requests.get());
	}

	@Test
	public void reusedViewKeepsTheLastUrl() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ImageView view = new ImageView(app);
		ImageLoader.getInstance(app).display(base + "/slow/8.png", view, ImageOptions.create(101));
		// The same view gets a second, fast URL before the slow 8 px answer has arrived.
		ImageLoader.getInstance(app).display(base + "/6.png", view, ImageOptions.create(101));
		awaitBitmap(view, 6);
		// Waiting 800 ms, well past the slow 300 ms response, then running the looper gives a late
		// 8 px result every chance to be delivered. The view must still show 6 px, and both
		// requests were made.
		Thread.sleep(800);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		assertEquals(2, requests.get());
	}

	private static Bitmap awaitBitmap(ImageView view, int side) throws InterruptedException {
		// 100 rounds of 50 ms, about five seconds. Checking the width tells apart the images of
		// different sizes, so an earlier or wrong image does not end the wait.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Drawable drawable = view.getDrawable();
			if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == side) {
				return ((BitmapDrawable) drawable).getBitmap();
			}
			Thread.sleep(50);
		}
		fail("no " + side + " px image shown");
		return null;
	}
}
