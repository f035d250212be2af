/*
 * Hands one value from a producer thread to a waiting thread. The producer calls setResult, then
 * release. The waiter calls await, then reads result.
 */
package com.teltarix.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One-shot latch: a release made before await is kept, so await then returns at once.
 */
public final class ResultWaiter<T> {
    /**
     * Volatile, so the waiting thread sees a value written on the releasing thread.
     */
    public volatile T result;
    private final CountDownLatch latch = new CountDownLatch(1);

    public static <T> ResultWaiter<T> create() {
        return new ResultWaiter<T>();
    }

    /**
     * Must come before release, or a thread that wakes up might read the old value.
     */
    public void setResult(T result) {
        this.result = result;
    }

    public void release() {
        // Counting down a latch already at zero does nothing, so extra releases are harmless.
        latch.countDown();
    }

    /**
     * Waits until release, or at most timeoutMs; a negative timeout waits forever. On timeout
     * the result stays as it was (null unless set).
     */
    public void await(long timeoutMs) {
        try {
            if (timeoutMs < 0) {
                latch.await();
            } else {
                latch.await(timeoutMs, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait like a timeout. The interrupt flag is set again so the
            // caller can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
