/*
 * Wraps one promotion's raw JSON and reads each field on demand rather than copying it. apply
 * sends the "seq" through PromotionService and blocks, and applyWithCallback runs it on a pool
 * thread. StartingPromotionManager also reads the data field directly.
 */
package com.teltarix.promotion;

import com.teltarix.KGResult;
import com.teltarix.ResultCallback;
import com.teltarix.core.KGResultUtil;
import com.teltarix.threading.ThreadPoolManager;
import com.teltarix.util.json.JSONObject;

/**
 * One promotion as the server sends it: "seq" (number), "applyType" (SHOW or CLICK, any case),
 * "imageUrl" (ending popup), "portImageUrl" and "landImageUrl" (starting popups), "actionLink".
 */
public class KGPromotionData {
    /**
     * SHOW applies when the popup appears, CLICK when its image is tapped; NONE (a missing or
     * unknown type) never applies.
     */
    public enum KGPromotionApplyType { SHOW, CLICK, NONE }

    /**
     * Package-visible so StartingPromotionManager can read "seq" for its hide-for-today key.
     */
    final JSONObject data;

    public KGPromotionData(JSONObject data) {
        this.data = data;
    }

    public KGPromotionApplyType getApplyType() {
        for (KGPromotionApplyType type : KGPromotionApplyType.values()) {
            // A missing applyType is null, which matches no name, so the loop falls through to
            // NONE; "click" matches CLICK, and the text "none" also returns NONE.
            if (type.name().equalsIgnoreCase((String) data.get("applyType"))) {
                return type;
            }
        }
        return KGPromotionApplyType.NONE;
    }

    public String getImageUrl() {
        return (String) data.get("imageUrl");
    }

    public String getPortImageUrl() {
        return (String) data.get("portImageUrl");
    }

    public String getLandImageUrl() {
        return (String) data.get("landImageUrl");
    }

    public String getActionLink() {
        return (String) data.get("actionLink");
    }

    /**
     * Applies this promotion with the server; blocks, so call it off the UI thread. A missing
     * "seq" gives 4001, as the service's own exceptions do.
     */
    public KGResult<Void> apply() {
        try {
            // Number covers any numeric JSON type; intValue truncates, so 12.0 gives 12, and a
            // missing seq throws before any request is sent.
            return PromotionService.applyPromotion(((Number) data.get("seq")).intValue());
        } catch (Exception e) {
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    /**
     * Applies on a pool thread; a non-null callback gets the result on the UI thread.
     */
    public void applyWithCallback(final ResultCallback<Void> callback) {
        ThreadPoolManager.runInThread(new Runnable() {
            @Override
            public void run() {
                KGResultUtil.invokeCallback(apply(), callback);
            }
        });
    }

    public String toJson() {
        // Serializes the full object, including fields no getter reads.
        return data.toJsonString();
    }
}
