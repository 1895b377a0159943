/*
 * Checks the shared screen base through a NoNetGuidActivity: two progress-dialog requests in a row
 * must all be closed by one close call, and a background colour set on the screen must end up on
 * its base_content view.
 */
package com.welnotia.print.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;

import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The base screen every other one is built on: its progress dialog and content. */
public class BaseJobTest extends JobTestBase {

	@Test
	public void progressDialogAndContentBackground() {
		NoNetGuidActivity screen = Robolectric.buildActivity(NoNetGuidActivity.class).setup().get();
		// two overlapping requests show the dialog twice; closing it leaves none up
		screen.showProgressDialog(true);
		screen.showProgressDialog(true);
		screen.closeProgressDialog();
		// Every dialog Robolectric recorded as shown is checked, so a second dialog left open by
		// the repeated request fails here.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
		screen.setContentBackground(0xFF336699);
		// The cast expects setContentBackground to install a ColorDrawable; any other drawable
		// type would throw ClassCastException instead of failing the assertion.
		assertEquals(0xFF336699, ((ColorDrawable) screen.findViewById(R.id.base_content).getBackground()).getColor());
	}
}
