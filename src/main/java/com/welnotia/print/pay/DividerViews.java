/*
 * Builds the divider placed between payment rows. It fills the width, takes its height from the
 * px1 dimension, and draws a grey line over a white background.
 */
package com.welnotia.print.pay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnotia.print.R;

/**
 * 通用的分割线
 */
public class DividerViews {

	/**
	 * 获取分割线
	 * @param context
	 * @return
	 */
	public static View createDivider(Context context) {
		ImageView view = new ImageView(context);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, context.getResources()
						.getDimensionPixelSize(R.dimen.px1));
		// The image drawable fills only the content area, so this left padding shows the white
		// background before the line and makes the line look indented.
		view.setPadding(context.getResources().getDimensionPixelSize(R.dimen.px30), 0, 0, 0);
		view.setImageDrawable(new ColorDrawable(Color.parseColor("#ebebeb")));
		view.setBackgroundColor(context.getResources().getColor(R.color.white));
		view.setLayoutParams(lparams);
		return view;
	}
}
