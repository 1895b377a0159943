/*
 * Exercises the phone-upload screen: it lists files found in the QQ and WeChat receive folders of
 * external storage, uploads checked rows or a file from the system picker or another app, and then
 * opens the server file list. The helpers answer the picker with a file Uri, read the message of
 * the latest dialog, and follow the started ChoosePrintFileActivity until the uploaded names
 * appear. A second test drives the count and size limits and both md5 answers.
 */
package com.welnotia.print.process;

import static com.welnotia.print.process.ChoosePrintFileJobTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 13: upload files from the phone. */
public class NativeFileJobTest extends JobTestBase {

	private static void pick(Activity activity, File file) {
		// file_top_item3 starts the picker, whose intent is answered at once with a file Uri.
		activity.findViewById(R.id.file_top_item3).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	private static void assertTip(int tip) {
		// Compares the latest dialog's message with a string resource, so the tip id tells which
		// rule was hit.
		assertEquals(RuntimeEnvironment.getApplication().getString(tip),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.normal_dialog_message)).getText().toString());
	}

	/** Follows the screen to the file list it opens and waits for the names there. */
	static void listedAfterUpload(Activity activity, String... names) {
		// An upload ends asynchronously, so wait until the next screen has been started.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChoosePrintFileActivity.class.getName(), next.getComponent().getClassName());
		// Builds the file list from that intent to see what the server holds; with no names given
		// it only checks that the list opens.
		Activity files = Robolectric.buildActivity(ChoosePrintFileActivity.class, next).setup().get();
		await(() -> ChoosePrintFileJobTest.names(files).containsAll(Arrays.asList(names)));
	}

	@Test
	public void qqAndWechatFilesAndThePicker() throws Exception {
		loginAs("13800000002", "654321");
		// The modification times set the order: new-plan.txt is newer and listed first, and
		// song.mp3 is not listed.
		PrintJobs.file("tencent/QQfile_recv", "old-notes.txt", "notes\n", 1000000L);
		PrintJobs.file("tencent/QQfile_recv", "new-plan.txt", "plan\n", 2000000L);
		PrintJobs.file("tencent/QQfile_recv", "song.mp3", "la", 3000000L);
		PrintJobs.file("Pictures/weixin", "receipt.jpg", "jpeg", 1000000L);
		// WeChat's own folder that cannot be listed (here a plain file) leaves the other pair to read
		PrintJobs.file("Android/data/com.tencent.mm/MicroMsg", "Download", "", 0);
		ActivityController<NativeFileActivity> screen = Robolectric.buildActivity(NativeFileActivity.class).setup();
		NativeFileActivity activity = screen.get();
		// Turned before the first checks, so the lists must survive the configuration change.
		ChoosePrintFileJobTest.turn(screen);
		assertEquals(Arrays.asList("new-plan.txt", "old-notes.txt"), ChoosePrintFileJobTest.names(activity));
		// file_top_item2 shows the WeChat picture only; file_top_item1 switches back to the QQ
		// files.
		activity.findViewById(R.id.file_top_item2).performClick();
		assertEquals(Arrays.asList("receipt.jpg"), ChoosePrintFileJobTest.names(activity));
		activity.findViewById(R.id.file_top_item1).performClick();

		// the upload rules
		activity.findViewById(R.id.show_fileNotFound).performClick();
		assertEquals(activity.getString(R.string.file_upload_rule),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.normal_dialog_title)).getText().toString());

		// both QQ files in one upload
		row(activity, 0).findViewById(R.id.file_item_ischeck_1).performClick();
		row(activity, 1).findViewById(R.id.file_item_ischeck_1).performClick();
		activity.findViewById(R.id.upload_file).performClick();
		listedAfterUpload(activity, "new-plan.txt", "old-notes.txt");
		// The toast is read once the new list has loaded, so it is the last one shown.
		assertEquals(activity.getString(R.string.upload_success), toast());

		// picked files in one upload; with one of them gone, nothing is sent
		ArrayList<ChooseFileBean> picked = new ArrayList<>();
		for (String name : new String[] {"a.txt", "b.txt"}) {
			// Builds beans straight from file Uris to call the upload utility without the screen.
			picked.add(PrintFileUtils.buildChooseFileBean(activity, Uri.fromFile(PrintJobs.file("Download", name, name, 0))));
		}
		// answer waits for the handler's reply; two files give two entries in its list.
		assertEquals(2, PrintJobs.answer(h -> PrintFileUtils.uploadFiles(activity, picked, h)).getJSONArray("list").length());
		// With the second local copy deleted the whole batch fails: answer throws AssertionError,
		// and a.txt stays on the server only once.
		new File(picked.get(1).localPath).delete();
		assertThrows(AssertionError.class, () -> PrintJobs.answer(h -> PrintFileUtils.uploadFiles(activity, picked, h)));
		assertEquals(1, call("/app/myFile/docList", "fileName", "a.txt").getJSONArray("list").length());

		// one file from the system picker
		pick(activity, PrintJobs.file("Download", "brochure.txt", "brochure\n", 4000000L));
		listedAfterUpload(activity, "brochure.txt");

		// a file handed in by another app, its name with a percent sign and a plus
		Uri shared = FileProvider.getUriForFile(activity, "com.welnotia.print.fileprovider", PrintJobs.file("Download", "50%+off.txt", "deal\n", 0));
		NativeFileActivity opened = Robolectric.buildActivity(NativeFileActivity.class, new Intent(Intent.ACTION_VIEW, shared)).setup().get();
		// The shared file is uploaded only after the confirm dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.normal_dialog_positive).performClick();
		listedAfterUpload(opened, "50%+off.txt");

		// back leaves for the file list
		activity.findViewById(R.id.left_view).performClick();
		assertEquals(ChoosePrintFileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void uploadLimitsAndMd5Answers() throws Exception {
		loginAs("13800000002", "654321");
		for (int i = 0; i < 11; i++) {
			// Eleven QQ files, each with its own modification time.
			PrintJobs.file("tencent/QQfile_recv", i + ".txt", "page " + i, 1000000L + i);
		}
		NativeFileActivity activity = Robolectric.buildActivity(NativeFileActivity.class).setup().get();
		ListView list = ChoosePrintFileJobTest.list(activity);
		// Uploading with nothing checked must bring up tip4.
		activity.findViewById(R.id.upload_file).performClick();
		assertTip(R.string.can_not_upload_tip4);
		// Checking all eleven rows, at list positions 1 to 11, exceeds the number allowed in one
		// upload and brings up tip3.
		for (int i = 1; i <= 11; i++) {
			shadowOf(list).performItemClick(i);
		}
		activity.findViewById(R.id.upload_file).performClick();
		assertTip(R.string.can_not_upload_tip3);

		// An mp3 is refused by type with a toast, before any size rule applies.
		pick(activity, PrintJobs.file("Download", "song.mp3", "la", 0));
		assertEquals(activity.getString(R.string.file_format_error), toast());
		// One byte over 1 MiB for a text file gives tip1, while a PDF needs one byte over 10 MiB
		// for tip2, so the limit depends on the type.
		pick(activity, sized("long.txt", 1024 * 1024 + 1));
		assertTip(R.string.can_not_upload_tip1);
		pick(activity, sized("big.pdf", 10 * 1024 * 1024 + 1));
		assertTip(R.string.can_not_upload_tip2);

		// md5 answers: 2 (nothing to hash) fails; 0 (content already there) adds it without upload
		pick(activity, new File(Environment.getExternalStorageDirectory(), "gone.txt"));
		listedAfterUpload(activity);
		assertEquals(activity.getString(R.string.upload_fail), toast());
		// Uploading known.txt first puts its content on the server, so again.txt, with the same
		// text, is only added to the list.
		PrintJobs.upload(PrintJobs.file("Download", "known.txt", "same text", 0), 7);
		pick(activity, PrintJobs.file("Download", "again.txt", "same text", 0));
		listedAfterUpload(activity, "known.txt", "again.txt");
	}

	private static File sized(String name, long length) throws Exception {
		// Creates an empty file and then extends it to the exact length without writing any
		// content.
		File file = PrintJobs.file("Download", name, "", 0);
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			out.setLength(length);
		}
		return file;
	}
}
