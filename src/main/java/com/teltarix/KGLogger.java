/*
 * Static logging front that forwards each message, with its Android log level, tag and optional
 * throwable, to every registered listener. Listeners are added with addListener into one list that
 * both registration and dispatch lock on, and they are called in the order they were added. The
 * level set by setLevel is read only by warning, not by dispatch.
 */
package com.teltarix;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class KGLogger {

    /**
     * Starts at Log.INFO, and only setLevel changes it.
     */
    private static int level = Log.INFO;

    private static List<LogListener> listeners = new ArrayList<LogListener>();

    public static void setLevel(int newLevel) {
        // Accepts only values from Log.VERBOSE through Log.ASSERT inclusive. Anything outside
        // throws IllegalArgumentException and leaves level unchanged.
        if (newLevel < Log.VERBOSE || newLevel > Log.ASSERT) {
            throw new IllegalArgumentException("Level: " + newLevel);
        }

        level = newLevel;
    }

    public static void warning(String tag, String msg) {
        StringBuffer sb = new StringBuffer();
        sb.append("==========================================================================================");
        sb.append("\nXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        sb.append("\n\n                                    W A R N I N G ! ! ! \n\n");
        sb.append(msg);
        sb.append("\n\nXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        sb.append("\n==========================================================================================");

        // the banner text is built but not written anywhere
        if (Log.ERROR >= level) {
            sb.toString();
        }
        // Listeners receive the plain msg at ERROR level, not the banner.
        dispatch(Log.ERROR, tag, msg, null);
    }

    public static void verbose(String tag, String msg) {
        dispatch(Log.VERBOSE, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        dispatch(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable t) {
        dispatch(Log.DEBUG, tag, msg, t);
    }

    public static void info(String tag, String msg) {
        dispatch(Log.INFO, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        dispatch(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable t) {
        dispatch(Log.WARN, tag, msg, t);
    }

    public static void error(String tag, String msg) {
        dispatch(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        dispatch(Log.ERROR, tag, msg, t);
    }

    /**
     * The parameter level shadows the static field, so listeners get the level of the public
     * method that was called.
     */
    private static void dispatch(int level, String tag, String msg, Throwable t) {
        synchronized (listeners) {
            // A listener that throws stops the loop: later listeners miss that message and the
            // exception reaches the caller.
            for (LogListener listener : listeners) {
                listener.log(level, tag, msg, t);
            }
        }
    }

    public static void addListener(LogListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public interface LogListener {
        void log(int level, String tag, String msg, Throwable t);
    }

}
