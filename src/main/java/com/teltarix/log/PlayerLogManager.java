/*
 * Game code writes player data and adds to counters through the static synchronized methods. The
 * listener, once initialize adds it to CoreManager, flushes both on pause through LogExecutor and
 * clears them on logout. Both maps are guarded by the class monitor, which the static synchronized
 * methods and the explicit blocks share.
 */
package com.teltarix.log;

import android.app.Activity;

import com.teltarix.KGLogger;
import com.teltarix.core.CoreManager;
import com.teltarix.server.openapi.OpenApiService;
import com.teltarix.threading.LogExecutor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the game's player data and the summed log buckets (key category:action:label), and sends
 * both when the game stays paused. The paths are not registered, so they go to the Open API as is.
 */
public class PlayerLogManager {
    public static final Urls urls = new Urls();

    public static class Urls {
        public String summaryLogPath = "v3/log/writeSummaryLog";
        public String updateGameDataPath = "v3/player/updateGameData";
    }

    private static final Map<String, Object> playerData = new LinkedHashMap<>();
    private static final Map<String, Object> buckets = new LinkedHashMap<>();

    /**
     * One listener instance, so a repeated initialize does not send twice.
     */
    private static final CoreManager.CoreListener listener = new CoreManager.CoreListener() {
        @Override
        public void onPause() {
            LogExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Each pause queues its own flush, and a flush with nothing to send makes no
                    // request.
                    flush();
                }
            });
        }

        /**
         * The player's data and buckets are dropped, so they are never sent under the next
         * player's id; by now the zat they would go with is gone.
         */
        @Override
        public void onLogout(String playerId) {
            synchronized (PlayerLogManager.class) {
                playerData.clear();
                buckets.clear();
            }
        }
    };

    public static void initialize(Activity activity) {
        CoreManager.getInstance().addListener(listener);
    }

    public static synchronized void setPlayerData(String key, Object value) {
        playerData.put(key, value);
    }

    public static synchronized Object getPlayerData(String key) {
        return playerData.get(key);
    }

    public static synchronized void accumulate(String category, String action, String label, long value) {
        // Example: calling accumulate("shop", "buy", "gem", 5) twice leaves shop:buy:gem at 10. A
        // null part appears as the text null in the key.
        String key = category + ":" + action + ":" + label;
        Long sum = (Long) buckets.get(key);
        // A missing key starts from 0, and the long sum wraps on overflow.
        buckets.put(key, (sum != null ? sum : 0L) + value);
    }

    /**
     * The game data is sent whole each time; the buckets are emptied once taken.
     */
    static void flush() {
        Map<String, Object> data;
        Map<String, Object> summary;
        synchronized (PlayerLogManager.class) {
            // Both maps are copied and the buckets cleared under the lock, then sent outside it,
            // so the setters and accumulate are not held up by the requests.
            data = new LinkedHashMap<>(playerData);
            summary = new LinkedHashMap<>(buckets);
            buckets.clear();
        }

        // Empty maps are not sent, so a pause with no data makes no request.
        if (!data.isEmpty()) {
            send(urls.updateGameDataPath, data);
        }
        if (!summary.isEmpty()) {
            send(urls.summaryLogPath, summary);
        }
    }

    private static void send(String path, Map<String, Object> body) {
        Map<String, String> params = new LinkedHashMap<>();
        // The player id and access token are read at send time, not when the values were stored.
        params.put("playerId", CoreManager.getInstance().getPlayerId());
        params.put("zat", CoreManager.getInstance().getAccessToken());
        KGLogger.debug("PlayerLogManager", path + ": " + OpenApiService.requestOpenApi(path, params, body));
    }
}
