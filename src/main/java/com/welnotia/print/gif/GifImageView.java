package com.welnotia.print.gif;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An {@link ImageView} that can show animated GIFs from resources and URIs as well as static images.
 */
public class GifImageView extends ImageView {

    private boolean freezesAnimation;

    /**
     * This constructor reads no attributes, so freezesAnimation starts false and nothing is saved
     * until it is set.
     */
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(GifHelper.readAttributes(this, attrs, 0, 0));
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(GifHelper.readAttributes(this, attrs, defStyle, 0));
    }

    /**
     * The four-argument View constructor exists only from API 21.
     */
    @TargetApi(21)
    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(GifHelper.readAttributes(this, attrs, defStyleAttr, defStyleRes));
    }

    /**
     * Uses the super setters and bypasses the GIF-aware overrides. Ids of 0 or less mean the
     * attribute was absent.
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
        // Only a GifViewSavedState is accepted; any other Parcelable type throws
        // ClassCastException.
        GifViewSavedState ss = (GifViewSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Slot 0 holds the image and slot 1 the background, the same order onSaveInstanceState
        // passes them in.
        ss.restoreDrawable(getDrawable(), 0);
        ss.restoreDrawable(getBackground(), 1);
    }

    /**
     * Saves the GIF state of the image and background drawables only if
     * {@link #setFreezesAnimation(boolean)} has been set to <code>true</code>.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        // With freezing off both slots are null, so a restore does not seek or restart either
        // drawable.
        Drawable drawable = freezesAnimation ? getDrawable() : null;
        Drawable background = freezesAnimation ? getBackground() : null;
        return new GifViewSavedState(super.onSaveInstanceState(), drawable, background);
    }

    /**
     * {@inheritDoc}
     *
     * <p>Behaves identically to {@link ImageView#setBackgroundResource(int)}, but supports
     * animated GIFs.</p>
     */
    @Override
    public void setBackgroundResource(int resId) {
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
     * <p>Behaves identically to {@link ImageView#setImageResource(int)}, but supports
     * animated GIFs.</p>
     */
    @Override
    public void setImageResource(int resId) {
        // true selects the image. If GifHelper does not take the resource, the plain ImageView
        // setter is used.
        if (!GifHelper.setResource(this, true, resId)) {
            super.setImageResource(resId);
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        // Normal URI loading is used when GifHelper does not take the URI.
        if (!GifHelper.setUri(this, uri)) {
            super.setImageURI(uri);
        }
    }
}
