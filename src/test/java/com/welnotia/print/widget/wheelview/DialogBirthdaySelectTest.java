/*
 * Checks the date wheels. NumericWheelAdapter lists its range from the highest value down,
 * formatting each through its pattern. DialogBirthdaySelect takes a drag on the year wheel and a
 * month set directly. On OK it hands its listener the new year and month with the day kept.
 */
package com.welnotia.print.widget.wheelview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.welnotia.print.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogBirthdaySelectTest {

	@Test
	public void numericAdapterCountsDownWithPlainNumbers() {
		NumericWheelAdapter adapter = new NumericWheelAdapter(Robolectric.buildActivity(Activity.class).get(), 1724, 2024, "{0}年");
		// 2024 - 1724 + 1 = 301 values, with both ends included.
		assertEquals(301, adapter.getItemsCount());
		assertEquals("2024年", adapter.getItemText(0));
		assertEquals("2023年", adapter.getItemText(1));
		assertEquals("1724年", adapter.getItemText(300));
	}

	@Test
	public void wheelsMoveTheDate() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Calendar date = Calendar.getInstance();
		date.set(1990, Calendar.MARCH, 15);
		final Calendar[] picked = new Calendar[1];
		// The listener receives the chosen date as a Calendar when OK is tapped.
		DialogBirthdaySelect select = new DialogBirthdaySelect(activity, date, new DialogBirthdaySelect.OnDateTimeSelectListener() {
			@Override
			public void OnDateTimeSelect(Calendar calendar) {
				picked[0] = calendar;
			}
		});
		select.show();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		WheelView year = (WheelView) dialog.findViewById(R.id.one_row);
		WheelView month = (WheelView) dialog.findViewById(R.id.two_row);

		// Dragging the year wheel up by more than half an item turns it to the next, older year.
		float x = year.getWidth() / 2f;
		float y = year.getHeight() / 2f;
		// A fifth of the wheel's height is taken as one item, and 0.6 of it is more than half an
		// item.
		float step = year.getHeight() / 5f * 0.6f;
		long t = SystemClock.uptimeMillis();
		year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The events are a second apart, which keeps the drag slow.
		year.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - step, 0));
		year.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - step, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Item 0 of the month wheel is December, three items before March's.
		month.setCurrentItem(0);
		dialog.findViewById(R.id.ok_dialog).performClick();

		// The expected date is 1990 moved one year older, December from the month wheel, and the
		// day 15 kept from the start date.
		assertEquals(1989, picked[0].get(Calendar.YEAR));
		assertEquals(Calendar.DECEMBER, picked[0].get(Calendar.MONTH));
		assertEquals(15, picked[0].get(Calendar.DAY_OF_MONTH));
	}
}
