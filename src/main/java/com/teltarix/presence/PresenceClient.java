/*
 * Keeps the player id and ping sequence in static fields shared by all three methods, which
 * synchronize on the class.
 */
package com.teltarix.presence;

import com.teltarix.core.CoreManager;
import com.teltarix.server.PresenceService;
import com.teltarix.server.ServerClient;
import com.teltarix.server.ServerRequest;

/**
 * Keeps the logged-in player's presence through the session, as PresenceService's heartbeat does:
 * connect starts a presence for the current player, and each ping says the player is still there.
 * A ping waits for no answer.
 */
class PresenceClient {
    /**
     * Null until connect, so isConnected is false before the first connect.
     */
    private static String playerId = null;
    private static long sequence = 0;

    /**
     * False once another player has logged in.
     */
    static synchronized boolean isConnected() {
        // After connect as "A" and a later login as "B", this compares "B" with "A" and gives
        // false.
        return CoreManager.getInstance().getPlayerId().equals(playerId);
    }

    static synchronized void connect() {
        playerId = CoreManager.getInstance().getPlayerId();
        // Resetting here makes the first ping after connect carry seq 1.
        sequence = 0;
    }

    static synchronized void sendPing() {
        ServerRequest request = new ServerRequest(PresenceService.PresenceUrls.heartbeatUrl);
        request.putBody("seq", ++sequence);
        request.putBody("appId", CoreManager.getInstance().getAppId());
        // Sends the id stored at connect, not the current one.
        request.putBody("playerId", playerId);
        request.putBody("os", "android");
        request.putBody("clientTime", System.currentTimeMillis());
        ServerClient.postRequest(request);
    }
}
