/*
 * Acts as a boolean gate. await blocks until the flag is set, signal sets it and wakes one waiter
 * only if it was clear, and clear closes it again.
 */
package com.welnotia.print.gif;

class PauseLock {

    private volatile boolean signaled;

    synchronized void signal() {
        boolean oldState = this.signaled;
        this.signaled = true;
        if (!oldState) {
            notify();
        }
    }

    synchronized void setSignaled(boolean signaled) {
        if (signaled) {
            signal();
        } else {
            clear();
        }
    }

    synchronized void clear() {
        signaled = false;
    }

    synchronized void await() throws InterruptedException {
        while (!signaled) {
            wait();
        }
    }
}
