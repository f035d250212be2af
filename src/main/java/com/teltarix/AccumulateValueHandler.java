/*
 * Bridge action that reads category, action, an optional label and a numeric value from the
 * context and hands them to LoggerBucket.accumulateValue.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions.ActionContext;
import com.teltarix.bridge.BridgeActions.BridgeAction;

final class AccumulateValueHandler implements BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, ActionContext context) {
        String category = (String) context.get("category");
        String action = (String) context.get("action");
        String label = context.has("label") ? (String) context.get("label") : null;
        // Any Number is accepted and narrowed by longValue, so 2.9 becomes 2.
        long value = ((Number) context.get("value")).longValue();
        return LoggerBucket.accumulateValue(category, action, label, value);
    }
}
