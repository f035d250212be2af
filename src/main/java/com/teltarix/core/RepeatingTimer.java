/*
 * Runs a task on one background thread at a fixed rate, skipping runs while CoreManager reports
 * paused. start and stop share a lock: start schedules a new executor only when nothing is
 * scheduled, and stop cancels and shuts it down, so the timer can be started again after stopping.
 */
package com.teltarix.core;

import com.teltarix.KGLogger;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RepeatingTimer {
    /**
     * Guards future and executor across start and stop.
     */
    private final Object lock = new Object();
    private final long initialDelay;
    private final long period;
    /**
     * nanoTime at the end of the previous tick; 0 before the first tick.
     */
    long lastTickNanos = 0;
    private ScheduledFuture<?> future = null;
    private ScheduledThreadPoolExecutor executor = null;
    final Runnable task;

    public RepeatingTimer(Runnable task, long initialDelay, long period) {
        this.task = task;
        this.initialDelay = initialDelay;
        this.period = period;
    }

    public final void start() {
        KGLogger.debug("TimerManager", "startTimer: " + future);
        try {
            synchronized (lock) {
                // A second start while running does nothing, so only one schedule exists at a
                // time.
                if (future != null) {
                    return;
                }

                if (task == null) {
                    return;
                }

                if (period < 0) {
                    return;
                }

                // Each successful start creates a new executor, and stop shuts it down.
                executor = new ScheduledThreadPoolExecutor(1);
                future = executor.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        KGLogger.debug("TimerManager", "onTimer");
                        // Exceptions are caught inside the tick because a
                        // ScheduledThreadPoolExecutor cancels a periodic task after any run
                        // throws; catching keeps later ticks coming after a failing task.
                        try {
                            long timeGap = System.nanoTime() - lastTickNanos;
                            TimeUnit.NANOSECONDS.toMillis(timeGap);
                            try {
                                if (CoreManager.getInstance().paused == false) {
                                    task.run();
                                }
                            } catch (Exception e) {
                                KGLogger.error("TimerManager", e.toString(), e);
                            }
                            // Updated after every tick, including ticks skipped because of pause.
                            lastTickNanos = System.nanoTime();
                        } catch (Exception e) {
                            KGLogger.error("TimerManager", e.toString(), e);
                        }
                    }
                }, initialDelay, period, TimeUnit.MILLISECONDS);
            }
        } catch (Exception e) {
            KGLogger.error("TimerManager", e.toString(), e);
        }
    }

    public final void stop() {
        KGLogger.debug("TimerManager", "stopTimer");
        try {
            synchronized (lock) {
                if (future != null) {
                    // cancel(false) lets a tick that is already running finish; shutdown then
                    // releases the thread.
                    future.cancel(false);
                    future = null;
                    executor.shutdown();
                }
            }
        } catch (Exception e) {
            KGLogger.error("TimerManager", e.toString(), e);
        }
    }

}
