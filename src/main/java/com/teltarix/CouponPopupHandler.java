/*
 * Handles the coupon popup bridge action synchronously. It posts a popup task to the UI thread,
 * then blocks the calling thread until the task's callback supplies a result, which it returns. A
 * missing activity gives code 4000 with a description, and a disabled coupon feature gives 5001.
 * Both go through the same callback, so they release the waiter too.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.core.FeatureManager;
import com.teltarix.core.KGResultUtil;
import com.teltarix.coupon.CouponPopupTask;
import com.teltarix.util.ResultWaiter;
import com.teltarix.util.Stopwatch;

final class CouponPopupHandler implements BridgeActions.BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext actionContext) {
        // Shared between this thread and the callback, which stores the result and releases the
        // wait.
        final ResultWaiter waiter = ResultWaiter.create();
        ResultCallback<Void> callback = new ResultCallback<Void>() {
            @Override
            public final void onResult(KGResult<Void> result) {
                waiter.setResult(result);
                waiter.release();
            }
        };

        KGLogger.debug("KGCoupon", "showCouponPopup");
        if (activity == null) {
            KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4000,
                    "activity is null"), callback);
        } else if (!FeatureManager.isFeatureSupported(FeatureManager.Feature.coupon)) {
            KGResultUtil.invokeCallback(KGResult.ofCode(5001),
                    callback);
        } else {
            // The stopwatch name is the label that CouponCallback later records along with the
            // result and elapsed time.
            final Stopwatch stopwatch = Stopwatch.start("KGCoupon.showCouponPopup");
            CouponCallback couponCallback = new CouponCallback(callback, stopwatch);
            activity.runOnUiThread(new CouponPopupTask(activity, couponCallback));
        }

        // blocks until the callback signals a result
        waiter.await(-1L);
        return (KGResult<?>) waiter.result;
    }

}
