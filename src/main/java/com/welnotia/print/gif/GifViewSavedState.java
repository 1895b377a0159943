/*
 * Carries GIF playback state for a view through save and restore, as one long array per drawable
 * slot, with null for any slot that held no GifDrawable. The views build it from their image and
 * background in slots 0 and 1. Android writes it with writeToParcel and rebuilds it through
 * CREATOR, and restoreDrawable then returns each array to the drawable in the same slot and
 * restarts its animation.
 */
package com.welnotia.print.gif;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.view.View;

class GifViewSavedState extends View.BaseSavedState {

    public static final Parcelable.Creator<GifViewSavedState> CREATOR = new Parcelable.Creator<GifViewSavedState>() {
        @Override
        public GifViewSavedState createFromParcel(Parcel in) {
            return new GifViewSavedState(in);
        }

        @Override
        public GifViewSavedState[] newArray(int size) {
            return new GifViewSavedState[size];
        }
    };
    final long[][] states;

    private GifViewSavedState(Parcel in) {
        super(in);

        // Reads the slot count first and then one array per slot, in the order writeToParcel
        // writes them. A slot written as null comes back as null from createLongArray.
        states = new long[in.readInt()][];
        for (int i = 0; i < states.length; ++i) {
            states[i] = in.createLongArray();
        }
    }

    /**
     * Returns a new GifViewSavedState that holds one saved GIF state.
     *
     * @param state       parent view state
     * @param savedState  saved state of one {@link GifDrawable}
     */
    public GifViewSavedState(Parcelable state, long[] savedState) {
        super(state);
        states = new long[1][];
        states[0] = savedState;
    }

    /**
     * Saves the state for a series of drawables. <code>null</code> drawables are allowed.
     *
     * @param state            parent view state
     * @param multiGifDrawable {@link GifDrawable}
     */
    GifViewSavedState(Parcelable state, Drawable... multiGifDrawable) {
        super(state);
        states = new long[multiGifDrawable.length][];

        for (int i = 0; i < multiGifDrawable.length; ++i) {
            Drawable drawable = multiGifDrawable[i];
            if (drawable instanceof GifDrawable) {
                states[i] = ((GifDrawable) drawable).helper.getSavedState();
            } else {
                states[i] = null;
            }
        }
    }

    void restoreDrawable(Drawable drawable, int pos) {
        // Skips a slot that has no saved array or whose drawable is not a GifDrawable. Otherwise
        // restoreSavedState returns a position to seek to, and the animation restarts from there.
        if (this.states[pos] != null && drawable instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable) drawable;
            long seekTo = gifDrawable.helper.restoreSavedState(this.states[pos], gifDrawable.frameIndex);
            gifDrawable.startAnimation(seekTo);
        }
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(states.length);
        for (long[] state : states) {
            dest.writeLongArray(state);
        }
    }
}
