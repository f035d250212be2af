/*
 * Posts work to the main thread's message queue and keeps failures from escaping there.
 */
package com.teltarix.core;

import android.os.Handler;
import android.os.Looper;

import com.teltarix.KGLogger;

import junit.framework.AssertionFailedError;

public final class UiThreadManager {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(final Runnable task) {
        // The task is always queued, even when the caller is already on the main thread, so it
        // runs after the current message.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {

                    task.run();

                }
                // don't capture assertion errors from junit
                catch (AssertionFailedError e){
                    // Rethrown so junit test failures still surface.
                    throw e;
                }
                catch (OutOfMemoryError e) {
                    KGLogger.error("UiThreadManager", "OutOfMemoryError", e);
                }
                catch (Throwable t) {
                    KGLogger.error("UiThreadManager", t.toString(), t);
                }
            }
        });
    }
}
