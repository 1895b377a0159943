/*
 * Records every uncaught exception in a log file under the app's internal files folder, then
 * passes the exception on to whichever default handler was set before. The single instance is
 * installed by init. init must run before any crash is logged, because saveCrashLog reads the
 * context that init stores. uncaughtException writes the log first and forwards afterwards, so a
 * failed write never stops the earlier handler from running.
 */
package com.welnotia.print.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to files/crash/ and then hands it on to the handler that was
 * installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Calling init again does no harm. When this instance is already the default handler, the
	 * saved earlier handler is kept rather than replaced by this instance, which would make
	 * uncaughtException call itself.
	 */
	public void init(Context context) {
		mContext = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			saveCrashLog(thread, ex);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// When no handler was set before this one, nothing more happens once the log is written.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashLog(Thread thread, Throwable ex) throws Exception {
		File dir = new File(mContext.getFilesDir(), "crash");
		dir.mkdirs();
		Date now = new Date();
		// The name carries the time down to the millisecond and uses Locale.US so the digits stay
		// ASCII in any locale. FileWriter does not append, so two crashes in the same millisecond
		// share one file and the second one overwrites the first.
		String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now) + ".log";
		PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name)));
		try {
			writer.println("time: " + now);
			writer.println("thread: " + thread.getName());
			writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", sdk " + Build.VERSION.SDK_INT);
			ex.printStackTrace(writer);
		} finally {
			writer.close();
		}
	}
}
