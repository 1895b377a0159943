package com.welnotia.print.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An {@link ImageButton} that can show animated GIFs from resources and URIs as well as static images.
 */
public class GifImageButton extends ImageButton {

    private boolean freezesAnimation;

    public GifImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(GifHelper.readAttributes(this, attrs, 0, 0));
    }

    public GifImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(GifHelper.readAttributes(this, attrs, defStyle, 0));
    }

    /**
     * Uses the super setters and bypasses the GIF-aware overrides. A resource id of 0 or less
     * means none was given.
     */
    private void applyAttributes(GifHelper.GifAttributes attributes) {
        freezesAnimation = attributes.freezesAnimation;

        if (attributes.imageResId > 0) {
            super.setImageResource(attributes.imageResId);
        }
        if (attributes.backgroundResId > 0) {
            super.setBackgroundResource(attributes.backgroundResId);
        }
    }

    /**
     * Restores the saved GIF state of the image and background drawables.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state must come from onSaveInstanceState here. Any other Parcelable type throws
        // ClassCastException.
        GifViewSavedState ss = (GifViewSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Index 0 is the image and 1 the background, matching the argument order in
        // onSaveInstanceState.
        ss.restoreDrawable(getDrawable(), 0);
        ss.restoreDrawable(getBackground(), 1);
    }

    /**
     * Saves the GIF state of the image and background drawables only if
     * {@link #setFreezesAnimation(boolean)} has been set to <code>true</code>.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        // When freezing is off, null entries are saved, so restoring leaves both drawables as they
        // are.
        Drawable drawable = freezesAnimation ? getDrawable() : null;
        Drawable background = freezesAnimation ? getBackground() : null;
        return new GifViewSavedState(super.onSaveInstanceState(), drawable, background);
    }

    /**
     * {@inheritDoc}
     *
     * <p>Behaves identically to {@link ImageButton#setBackgroundResource(int)}, but supports
     * animated GIFs.</p>
     */
    @Override
    public void setBackgroundResource(int resId) {
        // false selects the background. If GifHelper does not take the resource, the plain setter
        // is used.
        if (!GifHelper.setResource(this, false, resId)) {
            super.setBackgroundResource(resId);
        }
    }

    /**
     * Sets whether the GIF state is kept when the view state is saved and restored.
     *
     * @param freezesAnimation <code>true</code> to save the GIF state, <code>false</code> otherwise.
     */
    public void setFreezesAnimation(boolean freezesAnimation) {
        this.freezesAnimation = freezesAnimation;
    }

    /**
     * {@inheritDoc}
     *
     * <p>Behaves identically to {@link ImageButton#setImageResource(int)}, except supporting animated GIFs.</p>
     */
    @Override
    public void setImageResource(int resId) {
        if (!GifHelper.setResource(this, true, resId)) {
            super.setImageResource(resId);
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        // Falls back to normal URI loading when GifHelper does not take the URI.
        if (!GifHelper.setUri(this, uri)) {
            super.setImageURI(uri);
        }
    }
}
