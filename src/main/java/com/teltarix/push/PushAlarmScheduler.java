/*
 * Logs alarm calls and schedules nothing: schedule writes a debug line, and fireAlarm an info line
 * with the push id.
 */
package com.teltarix.push;

import android.app.Activity;

import com.teltarix.KGLogger;

/**
 * Online alarms: CoreManager.startOnlineAlarm's timer fires them, and firing one only logs it.
 */
public class PushAlarmScheduler {
    /**
     * Nothing is scheduled before an online alarm starts.
     */
    public static void schedule() {
        KGLogger.debug("PushAlarmScheduler", "schedule");
    }

    public static void fireAlarm(Activity activity, String pushId) {
        KGLogger.info("PushAlarmScheduler", "fireAlarm: " + pushId);
    }
}
