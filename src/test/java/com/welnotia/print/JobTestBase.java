/*
 * Gives each Robolectric job test a freshly started local backend and, afterwards, resets the
 * app's static state, so tests don't see each other's login, location, database or file provider
 * roots. The static helpers make the app's real login and HTTP calls and then block in await,
 * which turns the main looper and moves its clock until a callback has filled a holder.
 */
package com.welnotia.print;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.backend.BackendServer;
import com.welnotia.print.db.DatabaseHelper;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.login.BeanLogin;
import com.welnotia.print.login.LoginService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the job tests: the app runs in Robolectric with SuperApplication against a fresh
 * backend stand-in on 127.0.0.1, which the print.server setting points the HTTP client at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	@Before
	public void startBackend() {
		BackendServer.start(0);
		// Set only after the server has started, so the property always names this test's server.
		System.setProperty("print.server", BackendServer.baseUrl());
	}

	@After
	public void resetApp() {
		// later tests that serve their own URLs must not be pointed at this backend
		System.clearProperty("print.server");
		BackendServer.stop();
		// Static fields outlive a test in the same JVM, so the login and location are cleared for
		// the next test, and the database is closed so the next test opens its own.
		AppConfig.currentLogin = null;
		AppConfig.lastLocation = null;
		DatabaseHelper.closeDatabase();
		// FileProvider caches its roots, which name the previous test's temporary folders
		try {
			// Reaches the private static cache by reflection; a missing field fails teardown at
			// once rather than leaving old roots behind.
			Field cache = FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Logs in through the app's login call and keeps the login, as LoginActivity does. */
	public static void loginAs(String phone, String password) {
		// An array holds the reply because the anonymous handler can only capture effectively
		// final variables.
		final JSONObject[] reply = new JSONObject[1];
		LoginService.loginWithPassword(RuntimeEnvironment.getApplication(), phone, password, new JsonResponseHandler<JSONObject>() {
			@Override
			public void onSuccess(int status, JSONObject json) {
				reply[0] = json;
			}

			@Override
			public void onFailed(int status, Throwable error, JSONObject json) {
				// A failure stores an empty object so that await still ends; parseData then gets
				// that empty reply.
				reply[0] = new JSONObject();
			}
		});
		await(() -> reply[0] != null);
		AppConfig.currentLogin = BaseUtils.parseData(reply[0], BeanLogin.class);
	}

	/** One backend call through the app's HTTP client; the whole envelope, success or failure. */
	public static JSONObject call(String path, Object... params) {
		RequestParams p = new RequestParams();
		// params alternate name and value: call(path, "page", 1) sends page=1; values go through
		// String.valueOf, so null is sent as the text null, and an odd count throws on the missing
		// value.
		for (int i = 0; i < params.length; i += 2) {
			p.put((String) params[i], String.valueOf(params[i + 1]));
		}
		AtomicReference<Object> out = new AtomicReference<>();
		HttpClient.getInstance().request(RuntimeEnvironment.getApplication(), "http://api.example" + path, p,
				new JsonResponseHandler() {
					@Override
					public void onSuccess(int code, Object body) {
						out.set(body);
					}

					@Override
					public void onFailed(int code, Throwable e, Object body) {
						// A failure without a body still stores an object so that await ends; the
						// caller then gets an empty envelope.
						out.set(body == null ? new JSONObject() : body);
					}
				});
		await(() -> out.get() != null);
		return (JSONObject) out.get();
	}

	/** The text of the latest toast (ToastUtils shows its own view), or null. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString();
	}

	/**
	 * Runs the main looper, moving its clock on 100 ms a step so that delayed tasks run too, until the
	 * condition holds, for up to 10 s of real time.
	 */
	public static void await(BooleanSupplier condition) {
		// Real-time limit, separate from the looper's clock, which idleFor moves on by 100 ms each
		// step however little real time passes.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Checked again right after idling, so a condition that is met returns without the 10
			// ms sleep.
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 10 s");
			}
			try {
				// The short real sleep lets threads outside the main looper make progress before
				// the next check.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
