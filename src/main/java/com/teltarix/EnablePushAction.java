/*
 * The checks run in a fixed order, feature, then login, then the parameter, so the first failing
 * one decides the code. The setting is stored per player in the "push" prefs file under the same
 * key IsPushEnabledAction reads.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.core.CoreManager;
import com.teltarix.core.FeatureManager;
import com.teltarix.util.PrefsStore;

/**
 * Bridge action enablePush: stores the context's Boolean "enable" as the player's push setting.
 * 5001 when the push feature is off, 3002 when not logged in, 4000 without "enable".
 */
final class EnablePushAction implements BridgeActions.BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        if (!FeatureManager.isFeatureSupported(FeatureManager.Feature.push)) {
            return KGResult.ofCode(5001);
        }
        CoreManager core = CoreManager.getInstance();
        if (!core.isLoggedIn()) {
            return KGResult.ofCode(3002);
        }
        Boolean enable = (Boolean) context.get("enable");
        if (enable == null) {
            return KGResult.ofCodeAndDesc(4000, "enable is null");
        }

        // Example: player "p1" gets key "enablePush_p1", so each player on the device keeps a
        // separate setting.
        PrefsStore.putBoolean(core.activity, "push", "enablePush_" + core.getPlayerId(), enable);
        return KGResult.success();
    }
}
