package com.welnotia.print.process;

import static com.welnotia.print.process.ChoosePrintFileJobTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 13: upload files from the phone. */
public class NativeFileJobTest extends JobTestBase {

	static File phoneFile(String folder, String name, String text, long modified) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("UTF-8"));
		}
		file.setLastModified(modified);
		return file;
	}

	/** The file names the local list shows. */
	static List<String> shown(Activity activity) {
		ListView list = ChoosePrintFileJobTest.list(activity);
		List<String> names = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			String path = ((ChooseFileBean) list.getAdapter().getItem(i)).name;
			names.add(path.substring(path.lastIndexOf('/') + 1));
		}
		return names;
	}

	/** Follows the screen to the file list it opens and waits for the names there. */
	static void listedAfterUpload(Activity activity, String... names) {
		PrintJobs.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChoosePrintFileActivity.class.getName(), next.getComponent().getClassName());
		Activity files = Robolectric.buildActivity(ChoosePrintFileActivity.class, next).setup().get();
		PrintJobs.await(() -> ChoosePrintFileJobTest.names(files).containsAll(Arrays.asList(names)));
	}

	@Test
	public void qqAndWechatFilesAndThePicker() throws Exception {
		PrintJobs.login("13800000002", "654321");
		phoneFile("tencent/QQfile_recv", "old-notes.txt", "notes\n", 1000000L);
		phoneFile("tencent/QQfile_recv", "new-plan.txt", "plan\n", 2000000L);
		phoneFile("tencent/QQfile_recv", "song.mp3", "la", 3000000L);
		phoneFile("Pictures/weixin", "receipt.jpg", "jpeg", 1000000L);
		NativeFileActivity activity = Robolectric.buildActivity(NativeFileActivity.class).setup().get();
		assertEquals(Arrays.asList("new-plan.txt", "old-notes.txt"), shown(activity));
		activity.findViewById(R.id.file_top_item2).performClick();
		assertEquals(Arrays.asList("receipt.jpg"), shown(activity));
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
		assertEquals(activity.getString(R.string.upload_success), PrintJobs.toast());

		// one file from the system picker
		File picked = phoneFile("Download", "brochure.txt", "brochure\n", 4000000L);
		activity.findViewById(R.id.file_top_item3).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		listedAfterUpload(activity, "brochure.txt");

		// back leaves for the file list
		activity.findViewById(R.id.left_view).performClick();
		assertEquals(ChoosePrintFileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
