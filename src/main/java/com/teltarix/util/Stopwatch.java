/*
 * Measures wall-clock milliseconds for a named span. start records the time, stop fixes the end,
 * and elapsed reads the span.
 */
package com.teltarix.util;

public final class Stopwatch {
    public final String name;
    private final long startTime;
    /**
     * -1 means not stopped, since a real clock reading is never negative.
     */
    private long stopTime = -1;

    private Stopwatch(String name) {
        this.name = name;
        this.startTime = System.currentTimeMillis();
    }

    public static Stopwatch start(String name) {
        return new Stopwatch(name);
    }

    public void stop() {
        // Calling stop again moves the end point to the later time.
        stopTime = System.currentTimeMillis();
    }

    /**
     * Milliseconds from start to stop, or to now while not stopped.
     */
    public long elapsed() {
        return (stopTime < 0 ? System.currentTimeMillis() : stopTime) - startTime;
    }
}
