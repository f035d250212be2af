/*
 * Reads the setting EnablePushAction writes, from the same "push" prefs file under "enablePush_"
 * plus the player id, after the same feature and login checks in the same order.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.core.CoreManager;
import com.teltarix.core.FeatureManager;
import com.teltarix.util.PrefsStore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bridge action isEnablePush: the player's push setting that enablePush stores, true until the
 * player turns it off. 5001 when the push feature is off, 3002 when not logged in.
 */
final class IsPushEnabledAction implements BridgeActions.BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        if (!FeatureManager.isFeatureSupported(FeatureManager.Feature.push)) {
            return KGResult.ofCode(5001);
        }
        CoreManager core = CoreManager.getInstance();
        if (!core.isLoggedIn()) {
            return KGResult.ofCode(3002);
        }

        Map<String, Object> content = new LinkedHashMap<>();
        // The default true means a player who never called enablePush reads as enabled; only a
        // stored false gives false.
        content.put("enable", PrefsStore.getBoolean(core.activity, "push", "enablePush_" + core.getPlayerId(), true));
        return KGResult.successWith(content);
    }
}
