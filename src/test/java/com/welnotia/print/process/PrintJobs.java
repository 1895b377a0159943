/*
 * Turns the app's callback-style server calls into blocking steps and writes test files to
 * external storage. This lets a test upload a file through PrintFileUtils and get back the parsed
 * ChooseFileBean. answer is the core step: upload is built on it, and other tests call it
 * directly, for example for payment.
 */
package com.welnotia.print.process;


import android.os.Environment;

import com.welnotia.print.JobTestBase;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.JsonResponseHandler;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Consumer;

/** Test steps shared by the print job tests: log in and put a file on the server the app's way. */
final class PrintJobs {

	/** Runs one of the app's calls and waits for its answer, which must be a success. */
	static JSONObject answer(Consumer<JsonResponseHandler<JSONObject>> call) {
		// A one-element array lets the anonymous handler pass the response out of the callback.
		JSONObject[] answer = new JSONObject[1];
		call.accept(new JsonResponseHandler<JSONObject>() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				answer[0] = response;
			}

			@Override
			public void onFailed(int statusCode, Throwable error, JSONObject response) {
				// A failure answer becomes an AssertionError thrown from the handler, carrying the
				// response text for the report.
				throw new AssertionError("call failed: " + response);
			}
		});
		JobTestBase.await(() -> answer[0] != null);
		return answer[0];
	}

	/** A file on the phone's storage. */
	static File file(String folder, String name, String text, long modified) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("UTF-8"));
		}
		// The time is set after the stream is closed, because writing would otherwise move it on
		// again.
		file.setLastModified(modified);
		return file;
	}

	/** A text file of the given number of lines (40 lines make a page on the server). */
	static File textFile(String name, int lines) throws IOException {
		StringBuilder text = new StringBuilder();
		// Each line reads "line i". At 40 lines a page, 270 lines make 7 pages and 3 lines make 1.
		for (int i = 0; i < lines; i++) {
			text.append("line ").append(i).append('\n');
		}
		return file("Download", name, text.toString(), 0);
	}

	/** Uploads through PrintFileUtils and returns the server's file. */
	static ChooseFileBean upload(File file, int type) {
		JSONObject answer = answer(h -> PrintFileUtils.uploadFile(RuntimeEnvironment.getApplication(), file, type, h));
		return BaseUtils.parseData(answer, ChooseFileBean.class);
	}
}
