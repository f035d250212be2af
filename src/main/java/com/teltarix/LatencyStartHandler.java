/*
 * Bridge action that reads category, action and an optional label from the context and starts a
 * latency measurement through LoggerBucket.startLatencyCheck.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions.ActionContext;
import com.teltarix.bridge.BridgeActions.BridgeAction;

final class LatencyStartHandler implements BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, ActionContext context) {
        String category = (String) context.get("category");
        String action = (String) context.get("action");
        // An absent label becomes null, and the matching stop must then also omit label to find
        // this start.
        String label = context.has("label") ? (String) context.get("label") : null;
        return LoggerBucket.startLatencyCheck(category, action, label);
    }
}
