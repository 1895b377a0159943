package com.welnotia.print.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.welnotia.print.R;

/**
 * A loading dialog: a spinner with a line of text under it.
 */
public class ProgressDialog extends Dialog {
	private TextView mLoadingText;

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.layout_loading_dialog);
		mLoadingText = (TextView) findViewById(R.id.loading_text);
	}

	public void setLoadintText(int resId) {
		mLoadingText.setText(resId);
	}
}
