/*
 * Adds an optional drop-down filter panel to a screen title, on top of BaseActivity.
 * addViewIntoContent looks up the panel container and arrow image, so it must run before
 * enableTitleFilter or disableTitleFilter, which use both. Enabling asks the subclass for the
 * panel content through onInitFilterView and makes the inherited mTvTitle toggle the panel. While
 * the panel is open the arrow is rotated to 180 degrees, and it is back at 0 when closed. Rows
 * built by createFilterListView report the chosen row through filterChange.
 */
package com.welnotia.print.base;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.welnotia.print.R;
import com.welnotia.print.widget.AdapterListView;

import java.util.List;

public abstract class BaseTitleFilterActivity extends BaseActivity {
	/**
	 * Guards enable and disable so that calling either one twice does nothing the second time.
	 */
	private boolean filterEnabled = false;
	private FrameLayout filterLayout;
	private FilterAdapter filterAdapter;
	private ImageView arrowImg;

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		// Subclasses that override this must call super, or filterLayout and arrowImg stay null
		// and enabling or disabling the filter throws.
		filterLayout = (FrameLayout) findViewById(R.id.filter_layout);
		arrowImg = (ImageView) findViewById(R.id.right_arrow_img);
	}

	public final void disableTitleFilter() {
		if (filterEnabled) {
			filterEnabled = false;
			filterLayout.removeAllViews();
			// Closes the panel without animation so the arrow rotation is reset to 0 at once.
			hideFilterPanel(false);
			arrowImg.setVisibility(View.GONE);
			mTvTitle.setOnClickListener(null);
			filterLayout.setOnClickListener(null);
		}
	}

	public final void enableTitleFilter() {
		if (!filterEnabled) {
			filterEnabled = true;
			// onInitFilterView is called again on each enable after a disable, because the old
			// content was removed.
			filterLayout.removeAllViews();
			filterLayout.addView(onInitFilterView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			arrowImg.setVisibility(View.VISIBLE);
			// A tap on the container outside its content closes the panel.
			filterLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideFilterPanel(true);
				}
			});
			mTvTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (filterLayout.getVisibility() == View.VISIBLE) {
						hideFilterPanel(true);
					} else {
						showFilterPanel(true);
					}
				}
			});
		}
	}

	/**
	 * Returns the content placed inside the panel; it is stretched to fill the container.
	 */
	public abstract View onInitFilterView();

	/**
	 * Hook called with the row index and text when a filter row becomes checked; it does nothing
	 * by default.
	 */
	public void filterChange(int position, String value) {

	}

	protected View createFilterListView(List<String> items, int selectedPosition) {
		AdapterListView listView = new AdapterListView(this);
		// Replaces filterAdapter on each call, so only the most recently built list's adapter is
		// held. A selectedPosition outside the list, such as -1, starts with no row checked.
		filterAdapter = new FilterAdapter(items, this, selectedPosition);
		listView.setAdapter(filterAdapter);
		return listView;
	}

	protected final void hideFilterPanel(boolean hasAnim) {
		if (hasAnim) {
			// Both the slide and the arrow rotation run for 200 ms, so they finish together.
			Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top);
			hideAnim.setDuration(200);
			ObjectAnimator.ofFloat(arrowImg, "rotation", 180.0f, 0.0f).setDuration(200).start();
			filterLayout.startAnimation(hideAnim);
		} else {
			filterLayout.clearAnimation();
			arrowImg.setRotation(0.0f);
		}
		// Visibility is set right after the animation starts, so the closed state holds from this
		// call on.
		filterLayout.setVisibility(View.GONE);
	}

	protected final void showFilterPanel(boolean hasAnim) {
		if (hasAnim) {
			Animation showAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
			showAnim.setDuration(200);
			ObjectAnimator.ofFloat(arrowImg, "rotation", 0.0f, 180.0f).setDuration(200).start();
			filterLayout.startAnimation(showAnim);
		} else {
			filterLayout.clearAnimation();
			arrowImg.setRotation(180.0f);
		}
		filterLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the panel without animation whenever the screen pauses, so it is closed when the
		// user comes back.
		hideFilterPanel(false);
	}

	public boolean isFilterEnabel() {
		return filterEnabled;
	}

	private class FilterAdapter extends BaseAdapter {

		private List<String> items;
		private Context context;
		private int selectedPosition;

		public FilterAdapter(List<String> items, Context context, int selectedPosition) {
			this.items = items;
			this.context = context;
			this.selectedPosition = selectedPosition;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored.
			View view = LayoutInflater.from(context).inflate(R.layout.item_base_title_filter_list, null);
			RadioButton cb = (RadioButton) view.findViewById(R.id.filter_cb);
			cb.setText(items.get(position));
			cb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (((RadioButton) v).isChecked()) {
						selectedPosition = position;
						// notifyDataSetChanged redraws every row, so only the new selectedPosition
						// stays checked. Each row's RadioButton is separate, so nothing else
						// unchecks the others.
						filterChange(selectedPosition, items.get(position));
						notifyDataSetChanged();
					}
				}
			});
			cb.setChecked(selectedPosition == position);
			return view;
		}

	}
}
