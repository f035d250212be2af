package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.core.FeatureManager;
import com.teltarix.core.KGResultUtil;
import com.teltarix.permission.ProgressDialogHelper;
import com.teltarix.threading.AsyncTaskHelper;
import com.teltarix.util.ResultWaiter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bridge action that shows the ending promotion popup and blocks until it is closed.
 */
final class KGPromotionUI$4 implements BridgeActions.BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        final ResultWaiter waiter = ResultWaiter.create();
        ResultCallback<String> callback = new ResultCallback<String>() {
            @Override
            public final void onResult(KGResult<String> result) {
                waiter.setResult(result);
                waiter.release();
            }
        };
        KGLogger.debug("KGPromotionUI", "showEndingPromotionPopup: " + activity);
        // These early exits report through the same callback that releases the waiter below.
        if (activity == null) {
            KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4000, "activity is null"), callback);
        } else if (!FeatureManager.isFeatureSupported(FeatureManager.Feature.promotion)) {
            KGResultUtil.invokeCallback(KGResult.ofCode(5001), callback);
        } else {
            ProgressDialogHelper progressDialog = new ProgressDialogHelper(activity);
            AsyncTaskHelper.execute(new KGPromotionUI$2(progressDialog, activity, callback));
        }
        waiter.await(-1L);
        KGResult result = (KGResult) waiter.result;
        // Failures are returned as a copy, not wrapped.
        if (!result.isSuccess()) {
            return KGResult.ofResult(result);
        }
        Map<String, Object> content = new LinkedHashMap<>();
        // The value is whatever the dismiss path reported, and may be empty.
        content.put("deepLinkUrl", result.getContent());
        return KGResult.successWith(content);
    }
}
