/*
 * Bridge action that reads the grade from PlayerGameData and returns it under the key grade in a
 * success result.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions.ActionContext;
import com.teltarix.bridge.BridgeActions.BridgeAction;
import com.teltarix.util.json.JSONObject;

final class GetGradeHandler implements BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, ActionContext context) {
        // getGrade gives 0 when no Integer is stored or the read fails, so 0 also means unset.
        int grade = PlayerGameData.getInstance().getGrade();
        JSONObject result = new JSONObject();
        result.put("grade", grade);
        return KGResult.successWith(result);
    }
}
