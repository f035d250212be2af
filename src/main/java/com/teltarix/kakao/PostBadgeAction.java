/*
 * Bridge action that reads badge fields from the context by key, casts them and passes them to
 * KakaoTalkApi.postBadge. A failed result is copied and returned. On success it returns an empty
 * success. A cast error from a wrongly typed context value is caught and becomes 4001.
 */
package com.teltarix.kakao;

import android.app.Activity;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.bridge.BridgeActions;

import java.util.Map;

final class PostBadgeAction implements BridgeActions.BridgeAction {

    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        try {
            // String casts throw ClassCastException on a wrong type. The map casts are unchecked,
            // so wrong element types surface later, when the maps are used.
            KGResult<Void> result = KakaoTalkApi.postBadge((String) context.get("badgeId"), (String) context.get("title"), (String) context.get("subTitle"), (Map<String, String>) context.get("badgeImages"),
                    (Map<String, String>) context.get("execParams"), (String) context.get("webUrl"), (Map<String, String>) context.get("extras"));
            if (!result.isSuccess()) {
                return KGResult.ofResult(result);
            }
        } catch (Exception e) {
            KGLogger.error("KakaoTalkAPI {", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }

        return KGResult.success();
    }
}
