/*
 * A Player whose updates go through LocalPlayerManager first and are copied into this object's own
 * values only when that call reports success.
 */
package com.teltarix.player;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;

import java.util.Map;

public class LocalPlayer extends Player {
    private static final long serialVersionUID = 6107289818113726925L;

    public LocalPlayer(Map<String, Object> data) {
        super(data);
    }

    public final KGResult<Void> updatePlayer(Map<String, Object> values) {
        try {
            // Whatever result the manager returns is passed back to the caller unchanged. On
            // failure the local values stay as they were, and any thrown exception becomes code
            // 4001.
            KGResult result = LocalPlayerManager.updatePlayer(values);
            KGLogger.debug("LocalPlayer", "updatePlayer: " + result);

            if (result.isSuccess()) {
                putAll(values);
            }

            return result;
        } catch (Exception ex) {
            KGLogger.error("LocalPlayer", ex.toString(), ex);
            return KGResult.ofCodeAndDesc(4001, ex.toString());
        }
    }

    /**
     * This only delegates, but final stops subclasses from changing how values are stored.
     */
    @Override
    public final void putValue(String key, Object value) {
        super.putValue(key, value);
    }
}
