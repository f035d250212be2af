/*
 * Sends game log records to the log server. Each write method first checks that the caller's map
 * holds the keys its log type needs. It then builds a ServerRequest for that type's LogUrls
 * address, copies the caller's entries into it, adds appId, playerId and market from the
 * CoreManager singleton plus two SystemInfo values, and sends it through ServerClient. Outcomes
 * come back as KGResult: code 4000 means a missing map or key, and 4001 means an exception was
 * caught. The methods keep no state of their own; they read only the LogUrls fields and
 * CoreManager.
 */
package com.teltarix.log;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.SystemInfo;
import com.teltarix.core.CoreManager;
import com.teltarix.server.ServerClient;
import com.teltarix.server.ServerRequest;

import java.util.Map;

public class LogBucketService {
    /**
     * These URLs are public, static and not final, so any code can reassign them. Each write
     * method reads its field when it builds a request, so a change only affects calls made after
     * it.
     */
    public static class LogUrls {
        public static String appPlayerLogUrl                = "log://v3/app/writePlayerLog";
        public static String platformPlayerLogUrl           = "log://v3/platform/writePlayerLog";

        public static String appEventLogUrl                 = "log://v3/app/writeEventLog";
        public static String actionLogUrl                   = "log://v3/app/writeActionLog";
        public static String networkLogUrl                  = "log://v3/app/writeNetworkLog";
        public static String roundLogUrl                    = "log://v3/app/writeRoundLog";
        public static String summaryLogUrl                  = "log://v3/app/writeSummaryLog";
        public static String itemLogUrl                     = "log://v3/app/writeItemLog";
        public static String resourceLogUrl                 = "log://v3/app/writeResourceLog";

    }

    /**
     * Action logs need the category and action keys. Keys are checked with containsKey only, so a
     * key mapped to null passes and value types are never checked. The checks run in order and
     * only the first missing key is reported.
     */
    public static KGResult<Void> writeActionLog(Map<String, Object> logBody) {
        // This runs before the null check; string concatenation renders a null map as the text
        // "null", so null input reaches the 4000 branch below.
        KGLogger.debug("LogBucketService", "writeActionLog: " + logBody);

        // Validation, request building and the send all sit in one try, so a failure in
        // CoreManager, SystemInfo or ServerClient becomes a 4001 result and never reaches the
        // caller.
        try {
            if (logBody == null) {
                KGLogger.error("LogBucketService", "logBody is null");
                return KGResult.ofCodeAndDesc(4000, "logBody is null");
            }

            if (!logBody.containsKey("category")) {
                KGLogger.error("LogBucketService", "category is null");
                return KGResult.ofCodeAndDesc(4000, "category is null");
            }

            if (!logBody.containsKey("action")) {
                KGLogger.error("LogBucketService", "action is null");
                return KGResult.ofCodeAndDesc(4000, "action is null");
            }

            ServerRequest request = new ServerRequest(LogUrls.actionLogUrl);
            // The caller's entries are copied first, and the five context values are put after
            // them.
            request.putAllBody(logBody);
            // Context is read on every call, so each record carries the app, player and market
            // values current at send time, not those at the moment the event happened.
            request.putBody("appId", CoreManager.getInstance().config.getAppId());
            request.putBody("playerId", CoreManager.getInstance().getPlayerId());
            request.putBody("market", CoreManager.getInstance().config.getMarket());
            request.putBody("lang", SystemInfo.getSystemInfo());
            request.putBody("country", SystemInfo.getDeviceId());

            // Whatever ServerClient returns is wrapped by KGResult.ofResult; there is no retry,
            // queueing or batching here, so a failed send is simply reported to the caller.
            return KGResult.ofResult(ServerClient.request(request));
        } catch (Exception ex) {
            // The full exception and stack go to the error log, while the caller only gets its
            // toString text as the description.
            KGLogger.error("LogBucketService", ex.toString(), ex);
            return KGResult.ofCodeAndDesc(4001, ex.toString());
        }
    }

    /**
     * This follows the same flow as writeActionLog, but only the category key is required.
     */
    public static KGResult<Void> writeNetworkLog(Map<String, Object> logBody) {
        KGLogger.debug("LogBucketService", "writeNetworkLog: " + logBody);

        try {
            if (logBody == null) {
                KGLogger.error("LogBucketService", "logBody is null");
                return KGResult.ofCodeAndDesc(4000, "logBody is null");
            }

            if (!logBody.containsKey("category")) {
                KGLogger.error("LogBucketService", "category is null");
                return KGResult.ofCodeAndDesc(4000, "category is null");
            }

            ServerRequest request = new ServerRequest(LogUrls.networkLogUrl);
            request.putAllBody(logBody);
            request.putBody("appId", CoreManager.getInstance().config.getAppId());
            request.putBody("playerId", CoreManager.getInstance().getPlayerId());
            request.putBody("market", CoreManager.getInstance().config.getMarket());
            request.putBody("lang", SystemInfo.getSystemInfo());
            request.putBody("country", SystemInfo.getDeviceId());

            return KGResult.ofResult(ServerClient.request(request));
        } catch (Exception ex) {
            KGLogger.error("LogBucketService", ex.toString(), ex);
            return KGResult.ofCodeAndDesc(4001, ex.toString());
        }
    }

    /**
     * Round logs need gameMode, resultTp, startTime and endTime. For example, a map holding only
     * gameMode and startTime fails on resultTp, the first missing key in check order, with code
     * 4000 and desc "resultTp is null"; endTime is never examined.
     */
    public static KGResult<Void> writeRoundLog(Map<String, Object> logBody) {
        KGLogger.debug("LogBucketService", "writeRoundLog: " + logBody);

        try {
            if (logBody == null) {
                KGLogger.error("LogBucketService", "logBody is null");
                return KGResult.ofCodeAndDesc(4000, "logBody is null");
            }

            if (!logBody.containsKey("gameMode")) {
                KGLogger.error("LogBucketService", "gameMode is null");
                return KGResult.ofCodeAndDesc(4000, "gameMode is null");
            }

            if (!logBody.containsKey("resultTp")) {
                KGLogger.error("LogBucketService", "resultTp is null");
                return KGResult.ofCodeAndDesc(4000, "resultTp is null");
            }

            // Only the presence of startTime and endTime is checked, so an endTime earlier than
            // startTime is still sent.
            if (!logBody.containsKey("startTime")) {
                KGLogger.error("LogBucketService", "startTime is null");
                return KGResult.ofCodeAndDesc(4000, "startTime is null");
            }

            if (!logBody.containsKey("endTime")) {
                KGLogger.error("LogBucketService", "endTime is null");
                return KGResult.ofCodeAndDesc(4000, "endTime is null");
            }

            ServerRequest request = new ServerRequest(LogUrls.roundLogUrl);
            request.putAllBody(logBody);
            request.putBody("appId", CoreManager.getInstance().config.getAppId());
            request.putBody("playerId", CoreManager.getInstance().getPlayerId());
            request.putBody("market", CoreManager.getInstance().config.getMarket());
            request.putBody("lang", SystemInfo.getSystemInfo());
            request.putBody("country", SystemInfo.getDeviceId());

            return KGResult.ofResult(ServerClient.request(request));
        } catch (Exception ex) {
            KGLogger.error("LogBucketService", ex.toString(), ex);
            return KGResult.ofCodeAndDesc(4001, ex.toString());
        }
    }

    /**
     * Item logs need itemId, quantity, rCurrency, cost and reason. Presence is checked but values
     * are not, so a zero or negative quantity or cost is forwarded exactly as given.
     */
    public static KGResult<Void> writeItemLog(Map<String, Object> logBody) {
        KGLogger.debug("LogBucketService", "writeItemLog: " + logBody);

        try {
            if (logBody == null) {
                KGLogger.error("LogBucketService", "logBody is null");
                return KGResult.ofCodeAndDesc(4000, "logBody is null");
            }

            if (!logBody.containsKey("itemId")) {
                KGLogger.error("LogBucketService", "itemId is null");
                return KGResult.ofCodeAndDesc(4000, "itemId is null");
            }

            if (!logBody.containsKey("quantity")) {
                KGLogger.error("LogBucketService", "quantity is null");
                return KGResult.ofCodeAndDesc(4000, "quantity is null");
            }

            if (!logBody.containsKey("rCurrency")) {
                KGLogger.error("LogBucketService", "rCurrency is null");
                return KGResult.ofCodeAndDesc(4000, "rCurrency is null");
            }

            if (!logBody.containsKey("cost")) {
                KGLogger.error("LogBucketService", "cost is null");
                return KGResult.ofCodeAndDesc(4000, "cost is null");
            }

            if (!logBody.containsKey("reason")) {
                KGLogger.error("LogBucketService", "reason is null");
                return KGResult.ofCodeAndDesc(4000, "reason is null");
            }

            ServerRequest request = new ServerRequest(LogUrls.itemLogUrl);
            request.putAllBody(logBody);
            request.putBody("appId", CoreManager.getInstance().config.getAppId());
            request.putBody("playerId", CoreManager.getInstance().getPlayerId());
            request.putBody("market", CoreManager.getInstance().config.getMarket());
            request.putBody("lang", SystemInfo.getSystemInfo());
            request.putBody("country", SystemInfo.getDeviceId());

            return KGResult.ofResult(ServerClient.request(request));
        } catch (Exception ex) {
            KGLogger.error("LogBucketService", ex.toString(), ex);
            return KGResult.ofCodeAndDesc(4001, ex.toString());
        }
    }

    /**
     * Resource logs need rCurrency, delta, amount, modType, modTime and reason, checked in that
     * order. No check relates delta to amount, and every value is forwarded unchanged.
     */
    public static KGResult<Void> writeResourceLog(Map<String, Object> logBody) {
        KGLogger.debug("LogBucketService", "writeResourceLog: " + logBody);

        try {
            if (logBody == null) {
                KGLogger.error("LogBucketService", "logBody is null");
                return KGResult.ofCodeAndDesc(4000, "logBody is null");
            }

            if (!logBody.containsKey("rCurrency")) {
                KGLogger.error("LogBucketService", "rCurrency is null");
                return KGResult.ofCodeAndDesc(4000, "rCurrency is null");
            }

            if (!logBody.containsKey("delta")) {
                KGLogger.error("LogBucketService", "delta is null");
                return KGResult.ofCodeAndDesc(4000, "delta is null");
            }

            if (!logBody.containsKey("amount")) {
                KGLogger.error("LogBucketService", "amount is null");
                return KGResult.ofCodeAndDesc(4000, "amount is null");
            }

            if (!logBody.containsKey("modType")) {
                KGLogger.error("LogBucketService", "modType is null");
                return KGResult.ofCodeAndDesc(4000, "modType is null");
            }

            if (!logBody.containsKey("modTime")) {
                KGLogger.error("LogBucketService", "modTime is null");
                return KGResult.ofCodeAndDesc(4000, "modTime is null");
            }

            if (!logBody.containsKey("reason")) {
                KGLogger.error("LogBucketService", "reason is null");
                return KGResult.ofCodeAndDesc(4000, "reason is null");
            }

            // From here the steps match the other write methods, so a new log type that keeps this
            // order sends the same context fields.
            ServerRequest request = new ServerRequest(LogUrls.resourceLogUrl);
            request.putAllBody(logBody);
            request.putBody("appId", CoreManager.getInstance().config.getAppId());
            request.putBody("playerId", CoreManager.getInstance().getPlayerId());
            request.putBody("market", CoreManager.getInstance().config.getMarket());
            request.putBody("lang", SystemInfo.getSystemInfo());
            request.putBody("country", SystemInfo.getDeviceId());

            return KGResult.ofResult(ServerClient.request(request));
        } catch (Exception ex) {
            KGLogger.error("LogBucketService", ex.toString(), ex);
            return KGResult.ofCodeAndDesc(4001, ex.toString());
        }
    }
}
