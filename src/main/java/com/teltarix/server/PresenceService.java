/*
 * Keeps a presence heartbeat running while a player is logged in. registerSessionListener hooks
 * CoreManager so that a login starts a RepeatingTimer, which runs HeartbeatTask at once and then
 * every heartbeatIntervalMs; a pause or logout stops it. Each tick posts a sequenced heartbeat and
 * then asks AuthDataManager to refresh its token if needed. Starting and stopping both lock on the
 * same object, and a tick stops the timer itself if it finds no logged-in player.
 */
package com.teltarix.server;

import com.teltarix.KGLogger;
import com.teltarix.SystemInfo;
import com.teltarix.auth.AuthDataManager;
import com.teltarix.core.CoreManager;
import com.teltarix.core.RepeatingTimer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Presence server와 통신을 담당한다.
 *
 */
public class PresenceService
{
    /**
     * Login starts the heartbeat, and logout or the pause disconnect stop it.
     */
    public static void registerSessionListener()
    {
        CoreManager.getInstance().addListener(new CoreManager.CoreListener() {

            @Override
            public void onPause() {
                onSessionEnded();
            }

            @Override
            public void onLogin(String playerId) {
                startHeartbeat();
            }

            @Override
            public void onLogout(String playerId) {
                onSessionEnded();
            }
        });
    }


    private static final Object lock = new Object();
    /**
     * Restarts from 1 only when no timer exists at start. A login while a timer is already running
     * keeps counting, so after seq 3 the next tick sends 4.
     */
    private static AtomicLong sequence;

    private static final Runnable heartbeatTask = new HeartbeatTask();
    private static RepeatingTimer heartbeatTimer = null;

    /**
     * 2 * 60 * 1000 = 120000 ms.
     */
    private static long heartbeatIntervalMs = 2 * 60 * 1000; // 2min


    public static void setHeartbeatInterval(long milliseconds)
    {
        // Zero and negative values are ignored. A new value applies only to a timer created by the
        // next startHeartbeat, yet each heartbeat body reports the current value immediately.
        if(milliseconds > 0)
            heartbeatIntervalMs = milliseconds;
    }


    private static void stopHeartbeat()
    {
        KGLogger.debug("PresenceService", "stopHeartbeat");

        synchronized(lock) {
            if(heartbeatTimer != null) {
                heartbeatTimer.stop();
                heartbeatTimer = null;
            }
        }
    }


    static void startHeartbeat()
    {
        KGLogger.debug("PresenceService", "startHeartbeat");

        synchronized(lock) {
            // stopHeartbeat takes the same lock again. Java monitors are reentrant, so this does
            // not deadlock.
            if(heartbeatTimer != null)
                stopHeartbeat();
            else
                sequence = new AtomicLong(1);

            KGLogger.debug("PresenceService", "Set heartbeatInterval: " + heartbeatIntervalMs);

            // An initial delay of 0 makes the first heartbeat go out right after login.
            heartbeatTimer = new RepeatingTimer(heartbeatTask, 0, heartbeatIntervalMs);
            heartbeatTimer.start();
        }
    }


    static void onSessionEnded()
    {
        stopHeartbeat();
    }


    static void sendHeartbeat()
    {
        KGLogger.debug("PresenceService", "sendHeartBeat: START");

        // Handles ticks that arrive after logout without an onLogout event: the timer is stopped
        // instead of sending.
        if(!CoreManager.getInstance().isLoggedIn()) {
            stopHeartbeat();
        }
        else {
            ServerRequest request = new ServerRequest(PresenceUrls.heartbeatUrl);
            request.putBody("seq", sequence.getAndIncrement());
            request.putBody("appId", CoreManager.getInstance().config.getAppId());
            request.putBody("playerId", CoreManager.getInstance().getPlayerId());
            request.putBody("os", "android");
            request.putBody("country", SystemInfo.getDeviceId());
            request.putBody("market", CoreManager.getInstance().config.getMarket());
            request.putBody("heartbeatIntervals", heartbeatIntervalMs);
            request.putBody("clientTime", System.currentTimeMillis());
            // The entries of extraHeaders are merged into the body after the fixed fields.
            request.putAllBody(PresenceUrls.extraHeaders);

            // The request is posted without reading a result, so a failed heartbeat is not
            // reported here.
            ServerClient.postRequest(request);

            KGLogger.debug("PresenceService", "sendHeartBeat: END");
        }
    }


    public static class PresenceUrls
    {
        public static String heartbeatUrl = "presence://v2/player/heartbeat";
        public static final Map<String, Object> extraHeaders = new LinkedHashMap<String, Object>();
    }


    static class HeartbeatTask implements Runnable
    {
        @Override
        public void run()
        {
            try {
                sendHeartbeat();
                // Runs after every tick that returns normally, including one that has just stopped
                // the timer. If sendHeartbeat throws, the refresh is skipped for that tick.
                AuthDataManager.refreshZatIfNeeded();
            }
            catch(Exception e)
            {
                // Exceptions are logged rather than thrown out of run.
                KGLogger.error("PresenceService", e.toString(), e);
            }
        }
    }
}
