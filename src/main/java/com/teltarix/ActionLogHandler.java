/*
 * Bridge action that passes the context's logBody map unchanged to LoggerBucket.writeActionLog and
 * returns that call's KGResult to the bridge.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions.ActionContext;
import com.teltarix.bridge.BridgeActions.BridgeAction;

import java.util.Map;

final class ActionLogHandler implements BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, ActionContext context) {
        // A logBody of another type fails this cast before any logging happens.
        Map<String, Object> logBody = (Map<String, Object>) context.get("logBody");
        return LoggerBucket.writeActionLog(logBody);
    }
}
