/*
 * Checks two local-storage screens, each started by its class name: the local file list, which
 * scans external storage and lets only some files be chosen, and the picture folder and grid
 * screens, which read photo paths from MediaStore. Media is a content provider registered under
 * the MediaStore authority that answers every query with the static paths a test sets, and it
 * keeps the last cursor so the test can see that the screen closed it. Helpers write sized files
 * with fixed modification times and wait for picture loads to reach the main looper.
 */
package com.welnotia.print.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;
import com.welnotia.print.widget.CommonChooseBean;
import com.welnotia.print.widget.choosepics.ChoosePicsActivity;
import com.welnotia.print.widget.choosepics.ChoosePicsAdapter;
import com.welnotia.print.widget.choosepics.RootAdapter;
import com.welnotia.print.widget.choosepics.RootBean;
import com.welnotia.print.widget.choosepics.RootChooseActivity;
import com.welnotia.print.widget.refresh.PullToRefreshListView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 18: the local file list and the picture folders, each started by its class name. */
public class LocalFilesJobTest extends JobTestBase {

	/** The device's media index: the pictures written by the test. */
	public static class Media extends ContentProvider {
		/**
		 * Static and shared: set before the provider is queried, and kept between tests unless set
		 * again; an empty array gives an empty cursor.
		 */
		static String[] paths = new String[0];
		/**
		 * The most recent cursor handed out, kept so a test can assert that the reader closed it.
		 */
		static Cursor last;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One DATA column of file paths; projection, selection and sort order are ignored, so
			// every query returns all paths in array order.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			// Records the cursor before returning it.
			return last = cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static File write(String path, int size, long time) throws Exception {
		// Paths are relative to the external storage directory, and missing parent folders are
		// created first.
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
			// setLength makes a file of exactly size bytes without writing content; size 0 leaves
			// it empty.
			out.setLength(size);
		}
		// Set after the file is closed, because resizing it would change the modification time
		// again.
		f.setLastModified(time);
		return f;
	}

	/** Waits until a picture load has handed its result to the main thread. */
	private static void loaded() throws InterruptedException {
		// Polls every 10 ms while the main looper has nothing queued, for at most 500 rounds
		// (about 5 seconds), and returns as soon as a task appears; it does not fail when time
		// runs out.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
	}

	/** A row bound to the second item while the first one's picture still loads shows only the second's. */
	private static void rebind(BaseAdapter adapter, int picture) throws Exception {
		// Binds position 0 to a fresh row, which starts loading that item's picture.
		View row = adapter.getView(0, null, null);
		ImageView image = row.findViewById(picture);
		loaded();
		// Rebinds the same row to position 1 while the first result is queued; running that one
		// task must leave the image without a bitmap, as the row now shows item 1.
		adapter.getView(1, row, null);
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		// Then waits for item 1's load and runs its delivery, which must set a bitmap.
		loaded();
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	private static Intent byName(String name) {
		// The class is named by a string, so a renamed class fails only when the test runs.
		return new Intent().setClassName(BackendCalls.app(), name);
	}

	@Test
	public void localFilesAreScannedAndOneIsChosen() throws Exception {
		// Four files of different types and sizes; the scan lists two of them, so the others are
		// left out by type or size.
		File pdf = write("Download/report.pdf", 2048, 1700000000000L);
		write("Documents/big.txt", 2 * 1024 * 1024, 1700000005000L);
		write("Documents/empty.doc", 0, 1700000001000L);
		write("Pictures/photo.jpg", 100, 1700000002000L);
		LocalFileActivity a = (LocalFileActivity) Robolectric.buildActivity(LocalFileActivity.class,
				byName("com.welnotia.print.process.LocalFileActivity")).setup().get();
		ListView list = a.findViewById(R.id.list);
		Button choose = a.findViewById(R.id.print_go);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Nothing is selected yet, so the choose button starts disabled.
		assertFalse(choose.isEnabled());

		// Row 0 is refused: choosing it shows a dialog and the screen stays open.
		shadowOf(list).performItemClick(0);
		choose.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());

		// Row 1 is the PDF; choosing it finishes the screen with its absolute path and a type code
		// of 6 in the result.
		shadowOf(list).performItemClick(1);
		choose.performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(pdf.getAbsolutePath(), shadowOf(a).getResultIntent().getStringExtra("file_path"));
		assertEquals(6, shadowOf(a).getResultIntent().getIntExtra("file_type", -1));
	}

	@Test
	public void picturesAreChosenByFolder() throws Exception {
		// Three pictures in two folders: a.jpg under DCIM/Camera and b.jpg and c.jpg under
		// Pictures/weixin.
		Media.paths = new String[] { write("DCIM/Camera/a.jpg", 10, 1).getPath(), write("Pictures/weixin/b.jpg", 10, 2).getPath(),
				write("Pictures/weixin/c.jpg", 10, 3).getPath() };
		RootBean[] rows = { new RootBean(), new RootBean() };
		CommonChooseBean[] cells = { new CommonChooseBean(), new CommonChooseBean() };
		// Rows and cells get the first two paths, so items 0 and 1 have different pictures for the
		// rebind check.
		for (int i = 0; i < 2; i++) {
			rows[i].imgPath = cells[i].chooseName = Media.paths[i];
		}
		// Empties the main looper so the rebind checks can run its tasks one by one.
		shadowOf(Looper.getMainLooper()).idle();
		rebind(new RootAdapter(BackendCalls.app(), Arrays.asList(rows)), R.id.pics_choose_img);
		rebind(new ChoosePicsAdapter(BackendCalls.app(), Arrays.asList(cells), null), R.id.choose_pics_img);
		// no media index on the device: no folders
		Intent start = byName("com.welnotia.print.widget.choosepics.RootChooseActivity");
		// No provider is registered yet, so the folder list must come out empty rather than fail.
		RootChooseActivity none = (RootChooseActivity) Robolectric.buildActivity(RootChooseActivity.class, start).setup().get();
		assertEquals(0, ((PullToRefreshListView) none.findViewById(R.id.pull_to_refresh_list)).getRefreshableView().getAdapter().getCount());
		// From now on the screen's media query reaches Media and sees the three paths.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		RootChooseActivity root = (RootChooseActivity) Robolectric.buildActivity(RootChooseActivity.class, start).setup().get();
		// The screen must close the cursor it read.
		assertTrue(Media.last.isClosed());
		ListView folders = ((PullToRefreshListView) root.findViewById(R.id.pull_to_refresh_list)).getRefreshableView();
		// Three paths give two folders, so pictures are grouped by their parent directory.
		assertEquals(2, folders.getAdapter().getCount());
		// Position 1 is the folder holding b.jpg and c.jpg, as the grid count of 2 and the
		// returned paths show.
		shadowOf(folders).performItemClick(1);
		Intent open = shadowOf(root).getNextStartedActivity();
		assertEquals(ChoosePicsActivity.class.getName(), open.getComponent().getClassName());

		ChoosePicsActivity pics = Robolectric.buildActivity(ChoosePicsActivity.class, open).setup().get();
		GridView grid = pics.findViewById(R.id.choose_pics_gridview);
		Button upload = pics.findViewById(R.id.choose_pics_upload);
		assertEquals(2, grid.getAdapter().getCount());
		assertFalse(upload.isEnabled());
		// getView builds fresh cells; clicking both selects two pictures, which enables the button
		// and puts the count 2 in its label.
		grid.getAdapter().getView(0, null, grid).performClick();
		grid.getAdapter().getView(1, null, grid).performClick();
		assertTrue(upload.isEnabled());
		assertEquals(pics.getString(R.string.upload_with_count, 2), upload.getText().toString());
		upload.performClick();
		Intent chosen = shadowOf(pics).getResultIntent();
		// The chosen paths come back as a JSON array string under RootChooseActivity.PATHS, in
		// grid order.
		JSONArray paths = new JSONArray(chosen.getStringExtra(RootChooseActivity.PATHS));
		assertEquals(Media.paths[1], paths.getString(0));
		assertEquals(Media.paths[2], paths.getString(1));

		// Handing the grid's result to the folder screen makes it finish with that very intent.
		shadowOf(root).receiveResult(open, Activity.RESULT_OK, chosen);
		assertTrue(root.isFinishing());
		assertEquals(chosen, shadowOf(root).getResultIntent());
		// The picture that was not chosen is still on disk, so choosing leaves files alone.
		assertTrue(Files.exists(new File(Media.paths[0]).toPath()));
	}
}
