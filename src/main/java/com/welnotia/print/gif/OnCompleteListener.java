/*
 * A single no-argument callback, onComplete, for signalling that something has finished.
 */
package com.welnotia.print.gif;

public interface OnCompleteListener {
    void onComplete();
}
