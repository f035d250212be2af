/*
 * Queues each log map on LogExecutor and posts it to the basic log path with the current player id
 * added.
 */
package com.teltarix.log;

import android.app.Activity;

import com.teltarix.core.CoreManager;
import com.teltarix.server.openapi.OpenApiService;
import com.teltarix.threading.LogExecutor;

import java.util.Map;

/**
 * Sender of the SDK basic log, which carries the API call and event logs. Sends run in order on
 * the log thread, straight to the Open API whatever the connection type, so that a log neither
 * reopens the session nor reads the zat (whose failure is itself logged); the answer is not read.
 */
public class LogConfigurator {
    public static Activity activity;
    public static final Urls urls = new Urls();

    /**
     * The field is public and not final, so the path can be changed before logs are sent.
     */
    public static class Urls {
        /**
         * Also the Open API path it is registered to, as CoreImpl sets it.
         */
        public String sdkBasicLogUrl = "v3/log/writeSdkBasicLog";
    }

    static void send(final Map<String, Object> log) {
        LogExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The player id is read when the task runs rather than when send was called, and
                // it is written into the caller's own map.
                log.put("playerId", CoreManager.getInstance().getPlayerId());
                OpenApiService.requestOpenApi(urls.sdkBasicLogUrl, null, log);
            }
        });
    }
}
