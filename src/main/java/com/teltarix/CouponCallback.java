/*
 * Wraps a callback so that each coupon result is passed on first. The stopwatch is then stopped,
 * and the call's name, result and elapsed time are recorded.
 */
package com.teltarix;

import com.teltarix.core.KGResultUtil;
import com.teltarix.util.Stopwatch;

final class CouponCallback implements ResultCallback<Void> {
    final ResultCallback callback;
    final Stopwatch stopwatch;

    CouponCallback(ResultCallback callback, Stopwatch stopwatch) {
        this.callback = callback;
        this.stopwatch = stopwatch;
    }

    @Override
    public final void onResult(KGResult<Void> result) {
        if (callback != null) {
            callback.onResult(result);
        }
        stopwatch.stop();
        KGResultUtil.writeClientApiCall(stopwatch.name, result, stopwatch.elapsed());
    }
}
