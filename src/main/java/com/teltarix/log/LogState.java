/*
 * Holds a private lock, an optional Stopwatch and an enabled flag, plus the action-log name
 * constant.
 */
package com.teltarix.log;

import com.teltarix.util.Stopwatch;

public class LogState {
    public static class LogActionNames {
        public static String actionName = "writeActionLog";
    }

    private static final Object lock = new Object();
    private static Stopwatch logger = null;
    private static boolean enabled = true;

}
