/*
 * Walks StorageUtil's file helpers through one file under the storage root. A missing file reads
 * as the empty string, and written text, non-ASCII included, reads back unchanged. copyUriToCache
 * makes a second file with the same content under the external cache dir. Writing the empty string
 * leaves a file that reads as empty.
 */
package com.welnotia.print.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageUtilTest {

	@Test
	public void writesReadsAndCopiesFiles() {
		Application app = RuntimeEnvironment.getApplication();
		// Storage is set up first, since the path below is built from getRootDir.
		StorageUtil.initStorage(app, 0);
		String path = StorageUtil.getRootDir() + "/records/local_search_record";
		assertFalse(StorageUtil.fileExists(path));
		assertEquals("", StorageUtil.readFile(path));

		StorageUtil.writeFile("[\"史记\",\"math\"]", path);
		assertTrue(StorageUtil.fileExists(path));
		assertEquals("[\"史记\",\"math\"]", StorageUtil.readFile(path));

		String copy = StorageUtil.copyUriToCache(app, Uri.fromFile(new File(path)));
		assertNotEquals(path, copy);
		assertTrue(copy.startsWith(app.getExternalCacheDir().getAbsolutePath()));
		assertEquals("[\"史记\",\"math\"]", StorageUtil.readFile(copy));

		StorageUtil.writeFile("", path);
		assertEquals("", StorageUtil.readFile(path));
	}
}
