/*
 * Keeps at most one progress dialog on screen, using static fields shared by the whole process.
 * show builds the dialog from a layout and remembers its progress bar and text view. setProgress
 * writes to that bar, and dismiss closes the dialog and clears all three fields. Until show runs
 * again, setProgress does nothing and isShowing returns false.
 */
package com.welnotia.print.process;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.widget.NormalDialog;

public class ProgressDialogHelper {
	
	private static NormalDialog dialog;
	private static TextView textView;
	private static RoundProgressBar progressBar;
	
	/** 关闭 */
	public static void dismiss() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			} finally {
				dialog = null;
				textView = null;
				progressBar = null;
			}
		}
	}
	
	public static void setProgress(int progress) {
		if (progressBar != null) {
			// Values outside 1..100 reset the bar to 0, so both 150 and -5 show 0.
			if (progress > 0 && progress <= 100) {
				progressBar.setProgress(progress);
			} else {
				progressBar.setProgress(0);
			}
		}
	}
	
	public static boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}
	
	public static void showWithResId(final Context context,int msg, boolean clickDismiss) {
		show(context, context.getResources().getString(msg), clickDismiss);
	}
	
	public static void show(final Context context,String msg, boolean clickDismiss) {
		// A dialog already shown gives way to the new one.
		dismiss();
		View view = LayoutInflater.from(context).inflate(R.layout.layout_progress_dialog, null);
		progressBar = (RoundProgressBar) view.findViewById(R.id.progress_dialog_bar);
		textView = (TextView) view.findViewById(R.id.progress_dialog_text);
		textView.setText(msg);
		dialog = new NormalDialog(context, view);
		dialog.setTitle(R.string.app_name);
		dialog.setCancellable(clickDismiss);
		dialog.show();
	}
	
}
