/*
 * Drives the file list into two previews: a server file whose pages open in ImageViewActivity with
 * no save button, and a scanned picture whose viewer saves it into the camera folder. Each viewer
 * is built from the intent the list screen started, so the order of clicks and waits is what links
 * the screens.
 */
package com.welnotia.print.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;
import com.welnotia.print.base.ImageViewActivity;
import com.welnotia.print.widget.refresh.PullToRefreshListView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 17: a file's preview pages from the server, and saving a scanned picture. */
public class PreviewJobTest extends JobTestBase {

	/**
	 * An image counts as shown only when it holds a BitmapDrawable wider than 16 pixels; any other
	 * drawable, or a smaller bitmap, keeps the wait going.
	 */
	private static boolean loaded(ImageView image) {
		return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 16;
	}

	@Test
	public void previewShowsPagesAndSavesScans() throws Exception {
		loginAs("13800000001", "123456");
		call("/app/copyscan/bind", "id", "51");
		call("/app/copyscan/bind", "id", "51");
		ChoosePrintFileActivity files = Robolectric.buildActivity(ChoosePrintFileActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) files.findViewById(R.id.list)).getRefreshableView();
		// Header rows of the pull-to-refresh list are left out of the count, so the wait ends at
		// exactly two file rows.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
		int first = list.getHeaderViewsCount();

		// Rows start after the headers, so first + 1 is the second file, whose preview comes back
		// as a single .jpg page.
		list.getAdapter().getView(first + 1, null, list).findViewById(R.id.file_item_preview).performClick();
		await(() -> shadowOf(files).peekNextStartedActivity() != null);
		Intent doc = shadowOf(files).getNextStartedActivity();
		List<?> pages = (List<?>) doc.getSerializableExtra("imagePathKey");
		assertEquals(1, pages.size());
		assertTrue(String.valueOf(pages.get(0)).endsWith(".jpg"));
		ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, doc).setup().get();
		ViewPager pager = viewer.findViewById(R.id.image_view_pager);
		await(() -> pager.getChildCount() == 1 && loaded((ImageView) pager.getChildAt(0)));
		assertEquals(View.GONE, viewer.findViewById(R.id.image_view_save).getVisibility());

		list.getAdapter().getView(first, null, list).findViewById(R.id.file_item_preview).performClick();
		// There is no wait here, because the scan's viewer is expected to be started within the
		// click itself.
		Intent scan = shadowOf(files).getNextStartedActivity();
		assertTrue(scan.getBooleanExtra("isNeedSave", false));
		ImageViewActivity picture = Robolectric.buildActivity(ImageViewActivity.class, scan).setup().get();
		picture.findViewById(R.id.image_view_save).performClick();
		File camera = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
		// The wait also needs ImageUtils.isSaving to be false, so the size check below runs after
		// the saving flag has cleared rather than while the file is being written.
		await(() -> camera.list() != null && camera.list().length == 1 && !com.welnotia.print.util.ImageUtils.isSaving);
		assertTrue(new File(camera, camera.list()[0]).length() > 0);
	}
}
