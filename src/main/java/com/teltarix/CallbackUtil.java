/*
 * Forwards a result to a callback and does nothing when the callback is null.
 */
package com.teltarix;

public class CallbackUtil {
    public static void notify(final ResultCallback<Boolean> callback, final KGResult<Boolean> result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
