/*
 * Inflates a reduce button, a number field and a plus button into this horizontal row and keeps
 * the field's value between mMin and mMax. The buttons step the value by one through setEditText.
 * After each change, the internal text watcher clamps values above the maximum and updates whether
 * reduce is enabled. getValue is the only reader of the field, so empty text, text that does not
 * parse and real numbers all go through the same checks. Watchers added through
 * addTextChangedListener run after the internal one, which is registered in the constructor.
 */
package com.welnotia.print.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welnotia.print.R;

/**
 * A number field between a − and a + button, kept within a minimum and a maximum. Going past the
 * maximum, by + or by typing, keeps the maximum and tells the BeyondMaxListener.
 */
public class PlusReduceEditView extends LinearLayout {
	private final View mReduce;
	private final View mPlus;
	private final EditText mEdit;
	private int mMin = 0;
	/**
	 * There is no upper limit until setValueMax is called.
	 */
	private int mMax = Integer.MAX_VALUE;
	private BeyondMaxListener mBeyondMaxListener;

	public PlusReduceEditView(Context context) {
		this(context, null);
	}

	public PlusReduceEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.layout_plus_reduce_edit, this, true);
		mReduce = findViewById(R.id.plus_reduce_reduce);
		mPlus = findViewById(R.id.plus_reduce_plus);
		mEdit = (EditText) findViewById(R.id.plus_reduce_edit);
		mReduce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value steps down only while it is above the minimum, so this button never
				// takes it below mMin.
				if (getValue() > mMin) {
					setEditText(getValue() - 1);
				}
			}
		});
		mPlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// At or above the maximum the value stays as it is and the listener is told
				// instead.
				if (getValue() >= mMax) {
					beyondMax();
				} else {
					setEditText(getValue() + 1);
				}
			}
		});
		mEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is skipped so that the user can clear the field while typing.
				// Example: with a maximum of 99, typing a third 9 gives 999, which is replaced by
				// 99 and reported. The replace fires this watcher again, but 99 passes the check.
				if (!TextUtils.isEmpty(s) && getValue() > mMax) {
					// in place, so that the watchers after this one read the maximum too
					s.replace(0, s.length(), String.valueOf(mMax));
					beyondMax();
				}
				// This runs on every change, including the clamp and calls to setEditText.
				mReduce.setEnabled(getValue() > mMin);
			}
		});
	}

	/** The value shown; an empty field reads as the minimum. */
	private int getValue() {
		String text = mEdit.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			return mMin;
		}
		try {
			// A number too large for an int, or text that is not a number, reads as MAX_VALUE and
			// is therefore treated as above the maximum.
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	private void beyondMax() {
		if (mBeyondMaxListener != null) {
			mBeyondMaxListener.beyongMax();
		}
	}

	/** Width of the number field in pixels. */
	public void setViewWidth(int width) {
		ViewGroup.LayoutParams params = mEdit.getLayoutParams();
		params.width = width;
		mEdit.setLayoutParams(params);
	}

	public void setValueMin(int min) {
		mMin = min;
		// The reduce button is refreshed here because changing only the minimum fires no text
		// change.
		mReduce.setEnabled(getValue() > mMin);
	}

	/** Sets the maximum; returns false when the value shown was above it and was lowered to it. */
	public boolean setValueMax(int max) {
		mMax = max;
		if (getValue() > max) {
			// setEditText fires the watcher, but the new value equals the maximum, so beyondMax is
			// not called along this path.
			setEditText(max);
			return false;
		}
		return true;
	}

	public void setEditText(int value) {
		mEdit.setText(String.valueOf(value));
		// The cursor moves to the end so that further typing appends to the number.
		mEdit.setSelection(mEdit.length());
	}

	public void addTextChangedListener(TextWatcher watcher) {
		mEdit.addTextChangedListener(watcher);
	}

	public void setBeyondMaxListener(BeyondMaxListener listener) {
		mBeyondMaxListener = listener;
	}

	public interface BeyondMaxListener {
		void beyongMax();
	}
}
