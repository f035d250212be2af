/*
 * Always writes the event to the warning log. For a sampled share it then sends an event map of
 * the name, idp code, result and any extra params through LogConfigurator.
 */
package com.teltarix.log;

import com.teltarix.KGLogger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Sends error events for a sampled share: the infodesk's PercentOfSendingErrorLog, all by default.
 */
public class EventLogger {
    private static final Random random = new Random();
    private static int sendingPercent = 100;

    public static void initialize() {
        sendingPercent = 100;
    }

    public static void setSendingPercent(int percent) {
        sendingPercent = percent;
    }

    public static void send(String event, String idpCode, Map<?, ?> result, Map<String, Object> params) {
        KGLogger.warn("EventLogger", event + ": " + idpCode + " : " + result + " : " + params);

        // Sends when nextInt(100), which returns 0 to 99, is below the percent: 100 sends every
        // event and 0 sends none.
        if (random.nextInt(100) >= sendingPercent) {
            return;
        }

        Map<String, Object> log = new LinkedHashMap<>();
        log.put("logType", "event");
        log.put("event", event);
        log.put("idpCode", idpCode);
        log.put("result", result);
        if (params != null) {
            // Params are added after the fixed keys, so a param named event, idpCode or result
            // replaces that entry.
            log.putAll(params);
        }
        LogConfigurator.send(log);
    }
}
