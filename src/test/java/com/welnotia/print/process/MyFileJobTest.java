/*
 * Walks the my-files screen after a login and two uploads: search by name, the type and order
 * filters of the top bar, print and preview of a row, batch delete, a gallery pick the media index
 * cannot resolve, and a file shared in by Uri. The list, row, menu and gallery helpers come from
 * ChoosePrintFileJobTest, so its view ids hold here as well.
 */
package com.welnotia.print.process;

import static com.welnotia.print.process.ChoosePrintFileJobTest.menu;
import static com.welnotia.print.process.ChoosePrintFileJobTest.names;
import static com.welnotia.print.process.ChoosePrintFileJobTest.pickPhoto;
import static com.welnotia.print.process.ChoosePrintFileJobTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;
import com.welnotia.print.base.ImageViewActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 12: my files. */
public class MyFileJobTest extends JobTestBase {

	/** Picks an entry of the type or order filter that drops from the top bar. */
	private static void filter(MyFileActivity activity, int bar, int item) {
		// The bar button opens its popup first, so the latest popup window is the filter list.
		activity.findViewById(bar).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		shadowOf((ListView) popup.getContentView().findViewById(R.id.file_pop_win_list)).performItemClick(item);
	}

	private static void confirm() {
		// Presses the positive button of the most recently shown dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.normal_dialog_positive).performClick();
	}

	@Test
	public void searchFilterDeleteUploadAndPrint() throws Exception {
		loginAs("13800000001", "123456");
		PrintJobs.upload(PrintJobs.textFile("alpha.txt", 3), 7);
		PrintJobs.upload(PrintJobs.textFile("zeta.jpg", 1), 8);
		ActivityController<MyFileActivity> screen = Robolectric.buildActivity(MyFileActivity.class).setup();
		MyFileActivity activity = screen.get();
		// Three files: the account's existing one and the two uploaded.
		await(() -> names(activity).size() == 3);
		// Turning right after loading checks that the screen survives a configuration change
		// without an uploading dialog.
		ChoosePrintFileJobTest.turn(screen);

		// search by name
		EditText search = (EditText) activity.findViewById(R.id.middle_search);
		search.setText("alp");
		// The search runs on the IME search action, not while the text changes.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await(() -> names(activity).equals(Arrays.asList("alpha.txt")));
		// right_content is clicked to leave the search before the field is cleared.
		activity.findViewById(R.id.right_content).performClick();
		search.setText("");

		// pictures only, then all by name
		filter(activity, R.id.file_top_item1, 6);
		await(() -> names(activity).equals(Arrays.asList("zeta.jpg")));
		filter(activity, R.id.file_top_item1, 0);
		await(() -> names(activity).size() == 3);
		// Order entry 1 sorts by name, giving the alphabetical list awaited next.
		filter(activity, R.id.file_top_item2, 1);
		await(() -> names(activity).equals(Arrays.asList("alpha.txt", "meeting-notes.txt", "zeta.jpg")));

		// print and preview a row
		row(activity, 1).findViewById(R.id.file_item_print).performClick();
		Intent print = shadowOf(activity).getNextStartedActivity();
		assertEquals(PrintTypeSetActivity.class.getName(), print.getComponent().getClassName());
		assertEquals("meeting-notes.txt", ((ChooseFileBean) print.getSerializableExtra("file_bean")).name);
		row(activity, 1).findViewById(R.id.file_item_preview).performClick();
		// The preview screen starts asynchronously, hence the wait.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(ImageViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// batch manage: check two rows and delete them
		activity.findViewById(R.id.right_content).performClick();
		// Menu item 2 enters batch mode, where each row has a check box.
		menu(2);
		row(activity, 0).findViewById(R.id.file_item_ischeck).performClick();
		row(activity, 1).findViewById(R.id.file_item_ischeck).performClick();
		activity.findViewById(R.id.bottom_delete_btn).performClick();
		confirm();
		// Rows 0 and 1 were alpha.txt and meeting-notes.txt, so only zeta.jpg remains.
		await(() -> names(activity).equals(Arrays.asList("zeta.jpg")));

		// a gallery photo the media index has no row for: nothing happens
		pickPhoto(activity);

		// a file handed in by another app, its name with a plus and a percent sign
		File shared = PrintJobs.textFile("from+mail 5%.txt", 2);
		// The authority must match the app's FileProvider, and the Uri encodes the plus, space and
		// percent of the name, which the screen must turn back into the same name.
		Uri uri = FileProvider.getUriForFile(activity, "com.welnotia.print.fileprovider", shared);
		MyFileActivity opened = Robolectric.buildActivity(MyFileActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
		// An ACTION_VIEW start asks first; only confirming uploads the file.
		confirm();
		await(() -> names(opened).contains("from+mail 5%.txt"));
	}
}
