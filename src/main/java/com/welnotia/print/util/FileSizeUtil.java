/*
 * Sums file sizes recursively and divides the total by 1024 once for each unit step above bytes.
 */
package com.welnotia.print.util;

import java.io.File;

/**
 * Size of a file or folder in a chosen unit.
 */
public class FileSizeUtil {
	/**
	 * The size of path (a folder counts all it holds) in unit 1 = B, 2 = KB, 3 = MB, 4 = GB; 0 for
	 * a missing path.
	 */
	public static double getFileSize(String path, int unit) {
		double size = sizeOf(new File(path));
		// For unit 3 the loop divides twice, so 3145728 bytes gives 3.0. A unit of 1 or less
		// returns the size in bytes.
		for (int i = 1; i < unit; i++) {
			size /= 1024;
		}
		return size;
	}

	private static long sizeOf(File file) {
		if (!file.isDirectory()) {
			// A missing path is not a directory, and File.length returns 0 for it. A folder whose
			// listing fails also counts as 0.
			return file.length();
		}
		long total = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				total += sizeOf(child);
			}
		}
		return total;
	}
}
