/*
 * Reads "cdnAddress" through InfodeskHelper.getString with a null default and wraps it under the
 * same name; the result is always success, so a caller must check the value for null.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.infodesk.InfodeskHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bridge action getCDNAddress: the infodesk "cdnAddress" string, or null.
 */
final class GetCdnAddressAction implements BridgeActions.BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("cdnAddress", InfodeskHelper.getString("cdnAddress", null));
        return KGResult.successWith(content);
    }
}
