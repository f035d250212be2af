/*
 * Keeps a periodic presence ping running while the user is logged in and the app is not paused.
 * start() and stop() share one static timer guarded by a lock, so at most one timer exists at a
 * time. On each run, the ping task checks login and pause state and stops the timer itself if
 * either fails; otherwise it connects the client if needed and then sends the ping.
 */
package com.teltarix.presence;

import com.teltarix.KGLogger;
import com.teltarix.core.CoreManager;
import com.teltarix.core.RepeatingTimer;

public class PresencePinger {

    private static final Object lock = new Object();
    private static final Runnable pingTask = new PingTask();

    private static RepeatingTimer timer = null;

    public static void start() {
        KGLogger.debug("GamePresenceService", "startPing");

        synchronized (lock) {
            // A second start() while a timer exists does nothing, so repeated calls never create
            // parallel ping schedules.
            if (PresencePinger.timer != null) {
                return;
            }

            // Ping immediately, then every two minutes
            PresencePinger.timer = new RepeatingTimer(pingTask, 0L, 120000L);
            PresencePinger.timer.start();
        }
    }

    public static void stop() {
        KGLogger.debug("GamePresenceService", "stopPing");

        synchronized (lock) {
            if (PresencePinger.timer != null) {
                PresencePinger.timer.stop();
                // Clearing the field lets the next start() build a new timer; calling stop() with
                // no timer does nothing.
                PresencePinger.timer = null;
            }
        }
    }

    static class PingTask implements Runnable {

        @Override
        public void run() {
            try {
                KGLogger.debug("GamePresenceService", "sendPing: START");

                // stop() takes the same lock as start(), so a logged-out or paused state ends the
                // schedule until start() is called again.
                if (!CoreManager.getInstance().isLoggedIn()) {
                    KGLogger.debug("GamePresenceService", "sendPing: not authroized");
                    stop();
                    return;
                }

                if (CoreManager.getInstance().paused) {
                    KGLogger.debug("GamePresenceService", "sendPing: app paused");
                    stop();
                    return;
                }

                if (!PresenceClient.isConnected()) {
                    PresenceClient.connect();
                }

                PresenceClient.sendPing();

                KGLogger.debug("GamePresenceService", "sendPing: END");
            } catch (Exception e) {
                KGLogger.debug("GamePresenceService", e.toString(), e);
            }
        }
    }
}
