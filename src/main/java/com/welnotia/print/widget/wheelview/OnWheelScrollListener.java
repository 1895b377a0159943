package com.welnotia.print.widget.wheelview;

/**
 * Wheel scrolled listener interface. <p>The onScrollingStarted() method is called when Wheel View is just
 * started to scroll The onScrollingFinished() method is called when Wheel view is
 * finished scrolling
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the Wheel view whose scrolling has started
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the Wheel view whose scrolling is finished
     */
    void onScrollingFinished(WheelView wheel);
}
