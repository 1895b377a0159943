/*
 * Holds the callbacks of one request and the response settings that the request code reads back
 * through the package-private getters. These settings are whether to parse the body as JSON or
 * write it to a file, where to write it, and whether to rename. A new handler is in JSON mode,
 * with no file and renaming off.
 */
package com.welnotia.print.http;

import java.io.File;

/**
 * Callbacks of one request, called on the main thread. In JSON mode the response is the body as a
 * JSONObject; in FILE mode it is the downloaded File.
 */
public abstract class JsonResponseHandler<T> {

	public enum ResponseType {
		JSON, FILE
	}

	/**
	 * Starts as JSON, so a handler that never calls setType gets the parsed body.
	 */
	private ResponseType type = ResponseType.JSON;
	private File file;
	private boolean renameIfExists;

	public abstract void onSuccess(int statusCode, T response);

	/** response is the body for a business failure (status above 2000), else null. */
	public abstract void onFailed(int statusCode, Throwable error, T response);

	/** Bytes sent (upload) or received (download) so far; total is -1 when unknown. */
	public void onProgress(long current, long total) {
	}

	/** The folder (or file) a FILE-mode response is written to. */
	public void setFile(File file) {
		this.file = file;
	}

	public void setRenameIfExists(boolean renameIfExists) {
		this.renameIfExists = renameIfExists;
	}

	public void setType(ResponseType type) {
		this.type = type;
	}

	ResponseType getType() {
		return type;
	}

	File getFile() {
		return file;
	}

	boolean isRenameIfExists() {
		return renameIfExists;
	}
}
