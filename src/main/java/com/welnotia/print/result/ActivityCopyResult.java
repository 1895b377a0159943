/*
 * Shows the pickup result screen, then replaces its title after the parent has built the content.
 */
package com.welnotia.print.result;

import com.welnotia.print.R;

public class ActivityCopyResult extends ActivityPickupResult {

	@Override
	protected void setupContent() {
		super.setupContent();
		setTitle(R.string.activitypaymentmain_tip92);
	}

}
