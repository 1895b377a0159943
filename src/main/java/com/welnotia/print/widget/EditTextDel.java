/*
 * Switches the right compound drawable between the one set in layout and a clear icon, based on
 * focus, enabled state and text length. The check runs from init, from a text watcher after every
 * edit and from onFocusChanged, so the icon follows typing and focus without a focus listener. A
 * touch released over the right padding strip while the icon shows empties the text, and the
 * watcher then hides the icon.
 */
package com.welnotia.print.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.welnotia.print.R;

/**
 * An EditText with a clear button on its right, shown while it has text and focus. A tap on the
 * button empties the field.
 */
public class EditTextDel extends EditText {
	private Drawable mClearDrawable;
	/**
	 * The right drawable from layout, put back whenever the clear icon is hidden.
	 */
	private Drawable mRightDrawable;

	public EditTextDel(Context context) {
		super(context);
		init();
	}

	public EditTextDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextDel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mRightDrawable = getCompoundDrawables()[2];
		mClearDrawable = getResources().getDrawable(R.drawable.edit_text_del);
		// setCompoundDrawables draws with the bounds a drawable already has, so the icon's bounds
		// are set once here to its natural size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		// A watcher rather than a focus listener, which callers set for themselves.
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearButton();
			}
		});
		updateClearButton();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearButton();
	}

	private boolean isClearShown() {
		// Compares by identity, so this is true only while this exact drawable is in the right
		// slot.
		return mClearDrawable != null && getCompoundDrawables()[2] == mClearDrawable;
	}

	private void updateClearButton() {
		if (mClearDrawable == null) {
			return;
		}
		// An empty field or one without focus hides the icon, and so does a disabled field at its
		// next update.
		boolean show = isFocused() && isEnabled() && length() > 0;
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], show ? mClearDrawable : mRightDrawable, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && isClearShown()
				&& event.getX() >= getWidth() - getTotalPaddingRight()) {
			setText("");
			// Returning true keeps this release away from EditText's own touch handling.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
