/*
 * Builds every dialog from one layout whose title, two message views, list, content frame and
 * button bar are found by id. Constructors and setters make visible the parts they need. Every
 * constructor leads to the text-based one, which inflates the layout, applies the title and sizes
 * the window. The list and content-view constructors then show their own part. setTitle decides
 * which message view shows, so the message text must be stored before setTitle runs, as the main
 * constructor does.
 */
package com.welnotia.print.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotia.print.R;

/**
 * The app's common dialog: an optional title, then a message, a list or a custom view, and up to
 * two buttons. A title id of 0 or -1, or an empty title text, means no title.
 */
public class NormalDialog extends Dialog {
	private TextView mTitle;
	private TextView mMessage;
	private TextView mMessageNoTitle;
	private CharSequence mMessageText;
	private boolean mHasTitle;
	private DialogItemOnClick mItemClickListener;

	/** Message and title as string ids. */
	public NormalDialog(Context context, int msgRes, int titleRes) {
		this(context, context.getText(msgRes), titleRes);
	}

	/** As above; an align of 1 puts the message on the left. */
	public NormalDialog(Context context, int msgRes, int titleRes, int align) {
		this(context, msgRes, titleRes);
		if (align == 1) {
			setMsgAlign(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
	}

	public NormalDialog(Context context, CharSequence msg, int titleRes) {
		// An id that is not positive is never passed to getText, and the null title that results
		// hides the title.
		this(context, msg, titleRes > 0 ? context.getText(titleRes) : null);
	}

	/** Title as a string id, message as text ("" for none). */
	public NormalDialog(Context context, int titleRes, String msg) {
		// The String goes in as a CharSequence, which picks the constructor that takes the message
		// text and a title id.
		this(context, msg, titleRes);
	}

	/** Title as a string id, message as two lines. */
	public NormalDialog(Context context, int titleRes, String msg1, String msg2) {
		// The two lines are joined with a newline into one message, so both show in the same
		// TextView.
		this(context, msg1 + "\n" + msg2, titleRes);
	}

	/**
	 * A list of the entries of a string array; a tap closes the dialog and hands the position and
	 * text to the item listener. The type 201 is the list type, the only one callers pass.
	 */
	public NormalDialog(Context context, int titleRes, int arrayRes, DialogItemOnClick listener, int type) {
		// The cast picks the text-based constructor with a null message, so neither message view
		// shows.
		this(context, (CharSequence) null, titleRes);
		mItemClickListener = listener;
		// items is final so that the click listener can look up the tapped entry by its position.
		final String[] items = context.getResources().getStringArray(arrayRes);
		ListView list = (ListView) findViewById(R.id.normal_dialog_list);
		list.setAdapter(new ArrayAdapter<String>(context, R.layout.layout_normal_dialog_item, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed before the callback, so it is already closing when the
				// listener runs.
				dismiss();
				// The listener is read at click time, so setItemClickListener can replace it after
				// construction.
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(position, items[position]);
				}
			}
		});
		list.setVisibility(View.VISIBLE);
	}

	/** A custom content view in place of the message. */
	public NormalDialog(Context context, View content) {
		// Both casts pick the main constructor with no message and no title.
		this(context, (CharSequence) null, (CharSequence) null);
		FrameLayout frame = (FrameLayout) findViewById(R.id.normal_dialog_content);
		frame.addView(content);
		frame.setVisibility(View.VISIBLE);
	}

	public NormalDialog(Context context, CharSequence msg, CharSequence title) {
		super(context, R.style.common_dialog);
		setContentView(R.layout.layout_normal_dialog);
		mTitle = (TextView) findViewById(R.id.normal_dialog_title);
		mMessage = (TextView) findViewById(R.id.normal_dialog_message);
		mMessageNoTitle = (TextView) findViewById(R.id.normal_dialog_message_no_title);
		mMessageText = msg;
		setTitle(title);
		// For example, a screen 1080 px wide gives a dialog 864 px wide. The height wraps its
		// content.
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
		getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// TextUtils.isEmpty treats null and "" alike, so either one hides the title.
		mHasTitle = !TextUtils.isEmpty(title);
		mTitle.setText(title);
		mTitle.setVisibility(mHasTitle ? View.VISIBLE : View.GONE);
		// With a title the message sits under it; without one it has a view of its own.
		boolean hasMessage = !TextUtils.isEmpty(mMessageText);
		// Both views get the text, so getmMessageNoTitle can return either one already holding the
		// current message.
		mMessage.setText(mMessageText);
		mMessageNoTitle.setText(mMessageText);
		mMessage.setVisibility(hasMessage && mHasTitle ? View.VISIBLE : View.GONE);
		mMessageNoTitle.setVisibility(hasMessage && !mHasTitle ? View.VISIBLE : View.GONE);
	}

	public void setPositiveButton(int textRes, DialogOnClickListener listener) {
		setButton((Button) findViewById(R.id.normal_dialog_positive), textRes, listener);
	}

	public void setNegativeButton(int textRes, DialogOnClickListener listener) {
		setButton((Button) findViewById(R.id.normal_dialog_negative), textRes, listener);
	}

	private void setButton(Button button, int textRes, final DialogOnClickListener listener) {
		button.setText(textRes);
		button.setVisibility(View.VISIBLE);
		// The listener decides whether the dialog closes.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick();
				}
			}
		});
		// Setting either button also shows the shared button bar.
		findViewById(R.id.normal_dialog_buttons).setVisibility(View.VISIBLE);
	}

	public void setItemClickListener(DialogItemOnClick listener) {
		mItemClickListener = listener;
	}

	/** Back and a touch outside close the dialog only while it is cancellable. */
	public void setCancellable(boolean cancellable) {
		setCancelable(cancellable);
		setCanceledOnTouchOutside(cancellable);
	}

	public void setMsgAlign(int gravity) {
		// The gravity goes to both message views, so the alignment holds whether or not a title is
		// set later.
		mMessage.setGravity(gravity);
		mMessageNoTitle.setGravity(gravity);
	}

	/** The message view used when the dialog has a title (true) or has none (false). */
	public TextView getmMessageNoTitle(boolean hasTitle) {
		return hasTitle ? mMessage : mMessageNoTitle;
	}

	public interface DialogOnClickListener {
		void onClick();
	}

	public interface DialogItemOnClick {
		void onItemClick(int position, String text);
	}
}
