/*
 * Drives the file-choosing screen under Robolectric: the test logs in, uploads a file, opens the
 * screen with a print point's extras and walks the tabs, camera and gallery uploads, swipe and
 * adapter deletes, and finally the print button. The static helpers read the list through its
 * pull-to-refresh wrapper, send synthetic touches, pick popup and dialog items, and answer the
 * activities the screen starts. The other job tests reuse them, so their view ids and the header,
 * data and footer order of the list must stay as they are.
 */
package com.welnotia.print.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;
import com.welnotia.print.util.StorageUtil;
import com.welnotia.print.widget.refresh.PullToRefreshAdapterViewBase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 11: choose a server file to print. */
public class ChoosePrintFileJobTest extends JobTestBase {

	@SuppressWarnings("unchecked")
	static ListView list(Activity activity) {
		// The id belongs to the pull-to-refresh wrapper, and the unchecked cast assumes it wraps a
		// ListView; the rows live in getRefreshableView().
		return ((PullToRefreshAdapterViewBase<ListView>) activity.findViewById(R.id.list)).getRefreshableView();
	}

	/** The file names the list shows (local files are listed by path). */
	static List<String> names(Activity activity) {
		ListView list = list(activity);
		List<String> names = new ArrayList<>();
		// Skips header rows at the start and footer rows at the end, so only data items are read;
		// one header, three items and one footer give indexes 1 to 3.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			String name = ((ChooseFileBean) list.getAdapter().getItem(i)).name;
			// lastIndexOf gives -1 when there is no slash, so adding 1 keeps the whole name; a
			// path ending in /DCIM/Camera/IMG_1.JPG yields IMG_1.JPG.
			names.add(name.substring(name.lastIndexOf('/') + 1));
		}
		return names;
	}

	static View row(Activity activity, int dataRow) {
		ListView list = list(activity);
		// Runs pending main-thread work so the list has laid out its children before one is looked
		// up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// getChildAt counts visible children only, so the first visible position is subtracted;
		// with one header and the list at the top, data row 0 is child 1.
		return list.getChildAt(list.getHeaderViewsCount() + dataRow - list.getFirstVisiblePosition());
	}

	/** Slides a row left and taps the delete item it shows. */
	static void swipeDelete(Activity activity, int dataRow) {
		ListView list = list(activity);
		View row = row(activity, dataRow);
		// The gesture starts 4 pixels inside the list's right edge, at the vertical centre of the
		// row.
		float y = row.getTop() + row.getHeight() / 2f, right = list.getWidth() - 4;
		touch(list, MotionEvent.ACTION_DOWN, right, y);
		// Moving to x 10 and releasing slides the row open.
		touch(list, MotionEvent.ACTION_MOVE, 10, y);
		touch(list, MotionEvent.ACTION_UP, 10, y);
		// A second down and up at the same right-edge point act as a tap on the delete item the
		// slide revealed.
		touch(list, MotionEvent.ACTION_DOWN, right, y);
		touch(list, MotionEvent.ACTION_UP, right, y);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Both times are the current uptime and metastate is 0, so each event looks fresh and
		// carries no modifier keys.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Picks an item of the "+" or "more" popup menu. */
	static void menu(int item) {
		// Uses the popup the application shadow recorded last, so the menu must have been opened
		// just before.
		android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		shadowOf((ListView) popup.getContentView().findViewById(R.id.popmenu_list)).performItemClick(item);
	}

	static void dialogItem(int item) {
		// The dialog must be the most recent one shown, since only the latest dialog is looked at.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.normal_dialog_list)).performItemClick(item);
	}

	/** Answers the camera with a photo written where the screen asked for it. */
	static void takePhoto(Activity activity, byte[] jpeg) throws Exception {
		// The screen must have started the camera just before; getNextStartedActivity also takes
		// that intent off the queue.
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Only the last segment of the output Uri is used, joined to the app's images path, so the
		// photo lands where the screen expects to find it.
		try (FileOutputStream out = new FileOutputStream(new File(StorageUtil.getImagesPath(), output.getLastPathSegment()))) {
			out.write(jpeg);
		}
		// No data intent comes back, as the photo is already at the output location.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Picks a photo from the gallery, whose index lists the given paths, by "+" or "more". */
	static void pickPhoto(Activity activity, String... paths) {
		// The media provider answers every query with these paths; registering it under the
		// MediaStore authority lets the screen's lookup of the picked Uri reach it.
		LocalFilesJobTest.Media.paths = paths;
		Robolectric.setupContentProvider(LocalFilesJobTest.Media.class, MediaStore.AUTHORITY);
		activity.findViewById(R.id.right_content).performClick();
		// Menu item 1 then dialog item 1 choose a photo from the gallery, where the camera path
		// uses dialog item 0.
		menu(1);
		dialogItem(1);
		// The picked Uri ends in id 1, but the provider ignores it and returns all paths; with no
		// paths given the cursor is empty.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
	}

	/** Turns the phone while no upload runs: the screen stays, and no uploading dialog shows. */
	static void turn(ActivityController<?> screen) {
		// Copies the current configuration so that only the orientation changes.
		Configuration turned = new Configuration(screen.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		screen.configurationChange(turned);
		// Checks the helper's shared state, so a dialog left showing by an earlier upload also
		// fails here.
		assertFalse(ProgressDialogHelper.isShowing());
	}

	@Test
	public void chooseUploadDeleteAndPrint() throws Exception {
		// The account already holds meeting-notes.txt, so after this upload the list shows two
		// files.
		loginAs("13800000001", "123456");
		PrintJobs.upload(PrintJobs.textFile("agenda.txt", 2), 7);
		// These extras describe the chosen print point; the last assertions check they reach the
		// next screen unchanged.
		Intent start = new Intent().putExtra("print_id", 1).putExtra("print_name", "Riverside").putExtra("is_swap", true);
		ActivityController<ChoosePrintFileActivity> screen = Robolectric.buildActivity(ChoosePrintFileActivity.class, start).setup();
		ChoosePrintFileActivity activity = screen.get();
		// The list loads asynchronously, so await polls until the server's file appears.
		await(() -> names(activity).contains("meeting-notes.txt"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_view).getVisibility());

		// team tab
		activity.findViewById(R.id.choose_file_bottom_right_container).performClick();
		await(() -> names(activity).contains("team-handbook.txt"));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.right_content).getVisibility());
		// Switching back to the own tab matters because the uploads below go through
		// right_content.
		activity.findViewById(R.id.choose_file_bottom_left_container).performClick();
		await(() -> names(activity).contains("meeting-notes.txt"));

		// "+", photo, camera (with storage mounted)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity.findViewById(R.id.right_content).performClick();
		menu(1);
		dialogItem(0);
		takePhoto(activity, new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
		// Three names: the two earlier files and the new photo, which is listed first.
		await(() -> names(activity).size() == 3);
		assertTrue(names(activity).get(0).endsWith(".jpg"));

		// "+", photo, gallery: a photo whose name ends in capitals
		pickPhoto(activity, PrintJobs.file("DCIM/Camera", "IMG_1.JPG", "jpeg", 0).getPath());
		await(() -> names(activity).contains("IMG_1.JPG"));

		// delete it by swiping its row
		swipeDelete(activity, 0);
		// The swiped row 0 was the gallery photo, so the count drops back to three.
		await(() -> names(activity).size() == 3);

		// two deletes, the second sent while the first answer waits: each takes its own row away
		FileChooseAdapter files = (FileChooseAdapter) ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
		files.OnItemDelete(0);
		// Waits until the first delete's answer has queued work on the main looper, then sends the
		// second delete before that work runs.
		while (shadowOf(android.os.Looper.getMainLooper()).isIdle()) {
			Thread.sleep(5);
		}
		// From three rows, deleting indexes 0 and 1 must leave exactly one, meeting-notes.txt,
		// which the next steps choose.
		files.OnItemDelete(1);
		await(() -> names(activity).size() == 1);

		// choose the remaining file
		row(activity, 0).findViewById(R.id.file_item_print).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PrintTypeSetActivity.class.getName(), next.getComponent().getClassName());
		// The chosen file travels as a serialized ChooseFileBean, while the point's id, name and
		// swap flag are copied from the start intent.
		assertEquals("meeting-notes.txt", ((ChooseFileBean) next.getSerializableExtra("file_bean")).name);
		assertEquals(1, next.getIntExtra("print_id", -1));
		assertTrue(next.getBooleanExtra("is_swap", false));
		assertEquals("Riverside", next.getStringExtra("print_name"));
		// Turning the phone at the end checks that no uploading dialog outlives the flow.
		turn(screen);
	}
}
