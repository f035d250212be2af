/*
 * Wraps CoreManager's infodesk object under "appOption" in a fresh map and always answers success;
 * the object itself is put, so the content is whatever CoreManager holds at the call.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.core.CoreManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bridge action getAppOption: the whole infodesk map, or null before it is loaded.
 */
final class GetAppOptionAction implements BridgeActions.BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("appOption", CoreManager.getInstance().infodesk);
        return KGResult.successWith(content);
    }
}
