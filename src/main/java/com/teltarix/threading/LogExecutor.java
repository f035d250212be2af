/*
 * Runs logging work on a small shared pool, wrapping each runnable so that its failures are logged
 * instead of reaching the pool thread.
 */
package com.teltarix.threading;

import com.teltarix.KGLogger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import junit.framework.AssertionFailedError;

public class LogExecutor {

    /**
     * Because the queue is unbounded, the pool never grows past its single core thread, so tasks
     * run one at a time in submission order and the maximum of two is never reached.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 2, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    public static void execute(final Runnable runnable) {
        KGLogger.verbose("LogThreadPoolManager", "run: " + runnable);

        executor.execute(new Runnable() {

            @Override
            public final void run() {

                KGLogger.verbose("LogThreadPoolManager", "execute: " + runnable);

                try {
                    runnable.run();
                } catch (AssertionFailedError e) {
                    throw e;
                } catch (OutOfMemoryError e) {
                    KGLogger.error("LogThreadPoolManager", "OutOfMemoryError", e);
                } catch (Throwable e) {
                    KGLogger.error("LogThreadPoolManager", e.toString(), e);
                }

            }
        });
    }

}
