/*
 * Bridge action that stores the context's cohort string as cohort 1 and returns success once the
 * cast succeeds, because setCohort1 swallows its own errors.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions.ActionContext;
import com.teltarix.bridge.BridgeActions.BridgeAction;

final class SetCohort1Handler implements BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, ActionContext context) {
        String cohort = (String) context.get("cohort");
        PlayerGameData.getInstance().setCohort1(cohort);
        return KGResult.success();
    }
}
