/*
 * Bridge action that stores the context's level through PlayerGameData and returns success, since
 * setLevel swallows its own errors.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions.ActionContext;
import com.teltarix.bridge.BridgeActions.BridgeAction;

final class SetLevelHandler implements BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, ActionContext context) {
        // Any Number is narrowed by intValue, so 3.7 becomes 3.
        int level = ((Number) context.get("level")).intValue();
        PlayerGameData.getInstance().setLevel(level);
        return KGResult.success();
    }
}
