/*
 * Bridge action that reads category, action and an optional label from the context and ends the
 * matching measurement through LoggerBucket.stopLatencyCheck2.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions.ActionContext;
import com.teltarix.bridge.BridgeActions.BridgeAction;

final class LatencyStopHandler implements BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, ActionContext context) {
        String category = (String) context.get("category");
        String action = (String) context.get("action");
        // All three values must equal those given at start; an absent label matches only a start
        // without one.
        String label = context.has("label") ? (String) context.get("label") : null;
        return LoggerBucket.stopLatencyCheck2(category, action, label);
    }
}
