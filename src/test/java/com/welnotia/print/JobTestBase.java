package com.welnotia.print;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welnotia.print.app.AppConfig;
import com.welnotia.print.backend.BackendServer;
import com.welnotia.print.db.DatabaseHelper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the job tests: the app runs in Robolectric with SuperApplication against a fresh
 * backend stand-in on 127.0.0.1, which the print.server setting points the HTTP client at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	@Before
	public void startBackend() {
		BackendServer.start(0);
		System.setProperty("print.server", BackendServer.baseUrl());
	}

	@After
	public void resetApp() {
		// tests with their own servers run in the same JVM
		System.clearProperty("print.server");
		AppConfig.currentLogin = null;
		AppConfig.lastLocation = null;
		DatabaseHelper.closeDatabase();
	}

	/** Runs the main looper (and its delayed tasks) until the condition holds, for up to 10 s. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 10 s");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
