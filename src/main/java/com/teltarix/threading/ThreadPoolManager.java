/*
 * Offers two ways to run background work: a shared pool that the package reaches through
 * getExecutor(), and runInThread(), which starts a new thread for each call and wraps the runnable
 * so that its failures are logged.
 */
package com.teltarix.threading;

import com.teltarix.KGLogger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import junit.framework.AssertionFailedError;

public final class ThreadPoolManager {

    /**
     * Because the queue is unbounded, the pool stays at ten threads and its maximum of twenty is
     * never used; any extra tasks wait in the queue.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 20, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    static ThreadPoolExecutor getExecutor() {
        return executor;
    }

    public static void runInThread(final Runnable runnable) {
        KGLogger.verbose("ThreadPoolManager", "run: " + runnable);

        // Each call gets its own thread rather than a pool slot, so these tasks never wait behind
        // queued pool work.
        new Thread(new Runnable() {

            @Override
            public final void run() {

                KGLogger.verbose("ThreadPoolManager", "Thread.run: " + runnable);

                try {
                    runnable.run();
                } catch (AssertionFailedError e) {
                    throw e;
                } catch (OutOfMemoryError e) {
                    KGLogger.error("ThreadPoolManager", "OutOfMemoryError", e);
                } catch (Throwable e) {
                    KGLogger.error("ThreadPoolManager", e.toString(), e);
                }

            }
        }).start();
    }

}
