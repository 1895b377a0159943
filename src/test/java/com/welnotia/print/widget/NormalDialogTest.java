/*
 * Checks which of NormalDialog's title view and two message views show for each constructor form.
 * It also checks that a list dialog hands its listener the tapped row's position and text and then
 * dismisses itself.
 */
package com.welnotia.print.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotia.print.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NormalDialogTest {

	/**
	 * getmMessageNoTitle(flag) picks one of two message views. The one picked by title != null
	 * must show the message and the other must be gone. The title view must show the expected
	 * title, or be gone when none is expected.
	 */
	private static void assertShows(NormalDialog dialog, String title, String message) {
		dialog.show();
		TextView titleView = (TextView) dialog.findViewById(R.id.normal_dialog_title);
		TextView shown = dialog.getmMessageNoTitle(title != null);
		assertEquals(title == null ? View.GONE : View.VISIBLE, titleView.getVisibility());
		if (title != null) {
			assertEquals(title, titleView.getText().toString());
		}
		assertEquals(View.VISIBLE, shown.getVisibility());
		assertEquals(message, shown.getText().toString());
		assertEquals(View.GONE, dialog.getmMessageNoTitle(title == null).getVisibility());
		dialog.dismiss();
	}

	@Test
	public void titleZeroOrMinusOneShowsNone() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String known = activity.getString(R.string.known);
		String detail = activity.getString(R.string.view_detail);
		// A title of 0 or -1 means no title. With two ids, the message id comes first and the
		// title id second.
		assertShows(new NormalDialog(activity, R.string.known, 0), null, known);
		assertShows(new NormalDialog(activity, "message", -1), null, "message");
		assertShows(new NormalDialog(activity, R.string.known, R.string.view_detail), detail, known);
		// With an id and a string, the id is the title and the string is the message. This is the
		// reverse of the (String, int) form above, where the string is the message.
		assertShows(new NormalDialog(activity, R.string.view_detail, "message"), detail, "message");
	}

	@Test
	public void listItemHandsPositionAndText() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Title 0 again hides the title, and the rows come from the string array.
		NormalDialog dialog = new NormalDialog(activity, 0, R.array.set_type_colors, null, 201);
		final Object[] clicked = new Object[2];
		dialog.setItemClickListener(new NormalDialog.DialogItemOnClick() {
			@Override
			public void onItemClick(int position, String text) {
				clicked[0] = position;
				clicked[1] = text;
			}
		});
		dialog.show();
		assertEquals(View.GONE, dialog.findViewById(R.id.normal_dialog_title).getVisibility());
		ListView list = (ListView) dialog.findViewById(R.id.normal_dialog_list);
		assertTrue(list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1));
		assertEquals(1, clicked[0]);
		assertEquals(activity.getResources().getStringArray(R.array.set_type_colors)[1], clicked[1]);
		assertFalse(dialog.isShowing());
	}
}
