/*
 * Bridge action that stores the context's grade through PlayerGameData and returns success, since
 * setGrade swallows its own errors.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions.ActionContext;
import com.teltarix.bridge.BridgeActions.BridgeAction;

final class SetGradeHandler implements BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, ActionContext context) {
        // Any Number is narrowed by intValue, so 3.7 becomes 3.
        int grade = ((Number) context.get("grade")).intValue();
        PlayerGameData.getInstance().setGrade(grade);
        return KGResult.success();
    }
}
