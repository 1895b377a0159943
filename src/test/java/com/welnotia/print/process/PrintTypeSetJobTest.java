package com.welnotia.print.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;
import com.welnotia.print.backend.BackendServer;
import com.welnotia.print.result.ActivitySubmitOrderResult;
import com.welnotia.print.widget.SlideButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 14: print settings with their price, then the order. */
public class PrintTypeSetJobTest extends JobTestBase {

	private PrintTypeSetActivity open(ChooseFileBean file, boolean swap) {
		Intent intent = new Intent().putExtra("file_bean", file).putExtra("print_id", swap ? 1 : -1).putExtra("is_swap", swap);
		PrintTypeSetActivity activity = Robolectric.buildActivity(PrintTypeSetActivity.class, intent).setup().get();
		PrintJobs.await(() -> price(activity).length() > 0);
		return activity;
	}

	private static String price(PrintTypeSetActivity activity) {
		return ((TextView) activity.findViewById(R.id.set_type_price_range_tip)).getText().toString();
	}

	private static void chooseColour(PrintTypeSetActivity activity, int item) {
		activity.findViewById(R.id.set_type_color).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.normal_dialog_list);
		shadowOf(list).performItemClick(item);
	}

	private static void tapSwitch(SlideButton slide) {
		long now = SystemClock.uptimeMillis();
		slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void settingsPriceAndSubmit() throws Exception {
		PrintJobs.login("13800000001", "123456");
		ChooseFileBean file = PrintJobs.upload(PrintJobs.textFile("seven.txt", 270), 7);
		assertEquals(7, file.pages);
		PrintTypeSetActivity activity = open(file, false);
		// 7 pages mono simplex at 0.20 to 0.30 a page
		assertEquals("预计 ¥1.40～¥2.10", price(activity));
		EditText copies = (EditText) activity.findViewById(R.id.plus_reduce_edit);
		copies.setText("2");
		assertEquals("预计 ¥2.80～¥4.20", price(activity));
		// duplex: 3 sheets at 0.30 to 0.45 and the odd last page at 0.20 to 0.30, twice
		tapSwitch((SlideButton) activity.findViewById(R.id.set_type_slide));
		assertEquals("预计 ¥2.20～¥3.30", price(activity));
		chooseColour(activity, 1);
		assertEquals("彩色", ((TextView) activity.findViewById(R.id.set_type_color_tip)).getText().toString());
		// colour duplex: 3 × 1.80 + 1.00 and 3 × 2.50 + 1.50, twice
		assertEquals("预计 ¥12.80～¥18.00", price(activity));

		activity.findViewById(R.id.set_type_commmit_order).performClick();
		PrintJobs.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent result = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivitySubmitOrderResult.class.getName(), result.getComponent().getClassName());
		assertTrue(result.getBooleanExtra("is_success_key", false));
		String code = result.getStringExtra("key_code");
		assertEquals(8, code.length());
		ActivitySubmitOrderResult shown = Robolectric.buildActivity(ActivitySubmitOrderResult.class, result).setup().get();
		assertTrue(shown.findViewById(android.R.id.content).toString() != null);
	}
}
