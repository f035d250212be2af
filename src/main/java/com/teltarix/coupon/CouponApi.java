/*
 * Redeems a coupon for the current player through the server client. use builds a request from the
 * app id in CoreManager's config, the player id and the code. It reduces the server's answer to
 * plain success or the server's own failure. The URL sits in a mutable Urls instance, so it can be
 * replaced during setup.
 */
package com.teltarix.coupon;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.core.CoreManager;
import com.teltarix.server.ServerClient;
import com.teltarix.server.ServerRequest;
import com.teltarix.server.ServerResult;

/**
 * The coupon redeem request. CoreImpl registers urls.useUrl with its Open API path.
 */
public class CouponApi {
    public static class Urls {
        public String useUrl = "coupon://v3/coupon/use";
    }

    public static final Urls urls = new Urls();

    /**
     * Redeems couponCode for the logged-in player. A failed server result comes back unchanged;
     * an exception gives 4001.
     */
    public static KGResult<Void> use(String couponCode) {
        try {
            ServerRequest request = new ServerRequest(urls.useUrl);
            request.putBody("appId", CoreManager.getInstance().config.getAppId());
            request.putBody("playerId", CoreManager.getInstance().getPlayerId());
            request.putBody("couponCode", couponCode);

            ServerResult result = ServerClient.request(request);
            if (!result.isSuccess()) {
                return KGResult.ofResult(result);
            }
            // Any content the server returns on success is dropped.
            return KGResult.success();
        } catch (Exception e) {
            KGLogger.error("CouponApi", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }
}
