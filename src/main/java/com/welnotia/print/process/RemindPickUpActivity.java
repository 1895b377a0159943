/*
 * Shows a reminder of where to pick up a print order, with a map route to the print point when a
 * name is given. A button moves on to ActivitySwipOneSwip for the order. A checkbox saves
 * is_remind_again in PrefsUtils, and once that is true, later openings skip straight to that
 * screen and finish this one.
 */
package com.welnotia.print.process;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.OnCompoundButtonCheckedChange;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.map.MapRouteActivity;
import com.welnotia.print.swip.ActivitySwipOneSwip;
import com.welnotia.print.util.PrefsUtils;
import com.welnotia.print.util.ResourceUtils;

/**
 * @Filename RemindPickUpActivity.java
 * @Description 取件提醒
 */
public class RemindPickUpActivity extends BaseActivity {

	public static final String PRINT_NAME = "print_name";
	public static final String LAT = "lat";
	public static final String LNG = "lng";
	public static final String ORDER_ID = "order_id";

	@ViewInject(R.id.pick_up_addr_tip)
	private TextView mTvPickUpAddr;
	/**
	 * Fetched in addViewIntoContent; onCheckChange depends on that having already run.
	 */
	private PrefsUtils settings;

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		addView(R.layout.activity_remind_pick_up);
		setTitle(R.string.remind_pick_up);
		if (settings == null)
			settings = PrefsUtils.getInstance();
		// When is_remind_again is true, this screen is skipped and none of its text is set.
		if (settings.getBoolean("is_remind_again", false)) {
			goToSwipeActivity();
		} else {
			String printName = getIntent().getStringExtra(PRINT_NAME);
			// With a print name, the tip names it. Without one, the map link is hidden and a
			// generic tip about nearby pick-up points is shown.
			if (!TextUtils.isEmpty(printName)) {
				mTvPickUpAddr.setText(ResourceUtils.getFormattedString(R.string.pick_up_tip, printName));
			} else {
				findViewById(R.id.remind_view_map).setVisibility(View.GONE);
				mTvPickUpAddr.setText(ResourceUtils.getString(R.string.go_nearby_pick_up_addr));
			}
		}
	}

	/**
	 * A missing ORDER_ID gives -1. This screen finishes so back skips it.
	 */
	private void goToSwipeActivity() {
		startActivity(new Intent(this, ActivitySwipOneSwip.class).putExtra("key_order_num_key",
				getIntent().getIntExtra(ORDER_ID, -1)).putExtra("key_type", 2));
		finish();
	}

	@OnClick({ R.id.left_view, R.id.remind_pick_up, R.id.remind_view_map })
	private void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.remind_view_map:
			// The coordinates default to 0 when the extras are absent.
			startActivity(new Intent(this, MapRouteActivity.class).putExtra("lat",
					getIntent().getDoubleExtra(LAT, 0)).putExtra("lng", getIntent().getDoubleExtra(LNG, 0))
					.putExtra("name", getIntent().getStringExtra(PRINT_NAME)));
			break;
		case R.id.left_view:
			this.finish();
			break;
		case R.id.remind_pick_up:
			goToSwipeActivity();
			break;
		}
	}

	@OnCompoundButtonCheckedChange({ R.id.pick_up_remind_check })
	private void onCheckChange(CompoundButton v, boolean isChecked) {
		switch (v.getId()) {
		case R.id.pick_up_remind_check:
			// Saved on every toggle, so unchecking the box clears the skip as well.
			settings.putBoolean("is_remind_again", isChecked);
			break;
		}
	}
}
