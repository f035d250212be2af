/*
 * Reads "isInReview" as text with default "false" and compares it ignoring case: "TRUE" gives
 * true, "yes" or "1" gives false, and a missing key falls back to "false". The flag is always a
 * Boolean, never null.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.infodesk.InfodeskHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bridge action isInReview: true only when the infodesk "isInReview" value is the text "true", in
 * any case. A missing key reads as false.
 */
final class IsInReviewAction implements BridgeActions.BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("isInReview", "true".equalsIgnoreCase(InfodeskHelper.getString("isInReview", "false")));
        return KGResult.successWith(content);
    }
}
