/*
 * Looks up one infodesk value by scanning every key for a case-insensitive match, so "CDNADDRESS"
 * finds "cdnAddress". A non-empty key always gives success with a "value" entry, which stays null
 * when nothing matches.
 */
package com.teltarix;

import android.app.Activity;
import android.text.TextUtils;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.core.CoreManager;
import com.teltarix.infodesk.InfodeskData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bridge action getValue: the raw infodesk value for the context's "key", of whatever type it has,
 * matched ignoring case as InfodeskHelper does. An unknown key, or no infodesk, gives null; an empty
 * "key" gives 4000.
 */
final class GetAppOptionValueAction implements BridgeActions.BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        String key = (String) context.get("key");
        if (TextUtils.isEmpty(key)) {
            return KGResult.ofCodeAndDesc(4000, "key is null");
        }

        Object value = null;
        InfodeskData data = CoreManager.getInstance().infodesk;
        if (data != null) {
            // Scans in the key set's order and stops at the first key equal ignoring case, so if
            // two keys differ only in case, the earlier one is returned.
            for (String infodeskKey : data.keySet()) {
                if (infodeskKey.equalsIgnoreCase(key)) {
                    value = data.get(infodeskKey);
                    break;
                }
            }
        }

        Map<String, Object> content = new LinkedHashMap<>();
        content.put("value", value);
        return KGResult.successWith(content);
    }
}
