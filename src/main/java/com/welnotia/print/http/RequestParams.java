/*
 * Collects request fields in a LinkedHashMap, so they are sent in the order first put. Putting a
 * key again replaces its value but keeps its place. Values stay typed until sending: File values
 * make hasFiles true, and everything else becomes text through valueOf.
 */
package com.welnotia.print.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request fields in insertion order. A File value makes the request multipart/form-data.
 */
public class RequestParams {

	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void put(String key, int value) {
		params.put(key, value);
	}

	public void put(String key, long value) {
		params.put(key, value);
	}

	public void put(String key, double value) {
		params.put(key, value);
	}

	/** Any other value (a JSONArray, ...) is sent as its toString(). */
	public void put(String key, Object value) {
		params.put(key, value);
	}

	/**
	 * A null path, a missing file or a directory is rejected here, so a bad file fails at put and
	 * not when the request is sent.
	 */
	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		params.put(key, file);
	}

	public boolean has(String key) {
		return params.containsKey(key);
	}

	/** A copy holding the fields as they are now. */
	RequestParams copy() {
		// A shallow copy: later puts on either object do not reach the other, but the value
		// objects themselves are shared.
		RequestParams copy = new RequestParams();
		copy.params.putAll(params);
		return copy;
	}

	Map<String, Object> getParams() {
		return params;
	}

	boolean hasFiles() {
		for (Object value : params.values()) {
			if (value instanceof File) {
				return true;
			}
		}
		return false;
	}

	static String valueOf(Object value) {
		// Null becomes an empty string, so a key put with null is sent as "key=".
		return value == null ? "" : String.valueOf(value);
	}

	/** The fields as application/x-www-form-urlencoded text. */
	String toQueryString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Key and value are both percent-encoded as UTF-8; for example, a=1 and b="x y"
				// give "a=1&b=x+y".
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
