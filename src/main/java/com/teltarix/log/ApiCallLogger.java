/*
 * Writes every call to the verbose log. For a sampled share it also builds an apiCall map with the
 * name, the result's code and the duration, and hands it to LogConfigurator for the log thread.
 */
package com.teltarix.log;

import com.teltarix.KGLogger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Sends a record (name, code, duration) of a sampled share of the API calls: the infodesk's
 * PercentOfSendingAPICallLog, none by default.
 */
public class ApiCallLogger {
    private static final Random random = new Random();
    private static int sendingPercent = 0;

    public static void initialize() {
        sendingPercent = 0;
    }

    public static void setSendingPercent(int percent) {
        sendingPercent = percent;
    }

    /**
     * The basic log's own sends are not recorded, or each record would make another.
     */
    public static void log(String name, Map<?, ?> result, long durationMs) {
        KGLogger.verbose("ApiCallLogger", name + ": " + durationMs + " ms, " + result);

        // nextInt(100) returns 0 to 99, so with 25 the values 0 to 24 send, about a quarter of
        // calls. A value of 0 never sends and 100 always does. A null name returns before endsWith
        // is reached.
        if (name == null || random.nextInt(100) >= sendingPercent || name.endsWith(LogConfigurator.urls.sdkBasicLogUrl)) {
            return;
        }

        Map<String, Object> log = new LinkedHashMap<>();
        log.put("logType", "apiCall");
        log.put("api", name);
        log.put("code", result != null ? result.get("code") : null);
        log.put("duration", durationMs);
        LogConfigurator.send(log);
    }
}
