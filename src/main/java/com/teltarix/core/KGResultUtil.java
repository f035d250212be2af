/*
 * Helpers that deliver a KGResult to a callback on the UI thread and log a finished client API
 * call with its duration.
 */
package com.teltarix.core;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.ResultCallback;

public class KGResultUtil {

    public static <T> void invokeCallback(final KGResult<T> result, final ResultCallback<T> callback) {
        if (callback == null) {
            return;
        }

        UiThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs when the posted task executes, and a null result is replaced by a
                // code 9999 result, so the callback never receives null.
                if (result != null) {
                    callback.onResult(result);
                } else {
                    callback.onResult(KGResult.ofCodeAndDesc(9999, "result is null"));
                }
            }
        });
    }

    public static void writeClientApiCall(String name, KGResult<?> result, long processingTimeMillis) {
        // The result is wrapped with KGResult.ofResult before logging; a null result only produces
        // an error log and no call entry.
        if (result != null) {
            com.teltarix.log.ApiCallLogger.log(name, KGResult.ofResult(result), processingTimeMillis);
        } else {
            KGLogger.error("KGResultUtil", "writeClientApiCall is called with null result: " + name);
        }
    }
}
