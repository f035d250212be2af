/*
 * Bridge action that reads cohort 3 from PlayerGameData and returns it under the key cohort in a
 * success result.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions.ActionContext;
import com.teltarix.bridge.BridgeActions.BridgeAction;
import com.teltarix.util.json.JSONObject;

final class GetCohort3Handler implements BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, ActionContext context) {
        // getCohort3 gives null when no String is stored or the read fails, so the reply may carry
        // null.
        String cohort = PlayerGameData.getInstance().getCohort3();
        JSONObject result = new JSONObject();
        result.put("cohort", cohort);
        return KGResult.successWith(result);
    }
}
