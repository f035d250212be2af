/*
 * Wraps one SessionManager connection to the session server. It opens the connection with batches
 * of requests, sends requests that either wait for a result or do not, and passes server-pushed
 * messages to registered listeners. initialize must run first; before that the public calls log
 * and return 3001 or do nothing. When the link drops while a player is logged in and not paused, a
 * background task asks CoreManager to reconnect. That task is throttled to at most one attempt per
 * timeout window. connectRequesting marks a connect in progress so the drop handler does not start
 * a second one.
 */
package com.teltarix.server.session;

import android.content.Context;
import android.text.TextUtils;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.config.ConfigurationData;
import com.teltarix.config.ServerConfig;
import com.teltarix.core.CoreManager;
import com.teltarix.log.ApiCallLogger;
import com.teltarix.server.KeyBaseResult;
import com.teltarix.server.ServerRequest;
import com.teltarix.server.ServerResponse;
import com.teltarix.server.ServerResult;
import com.teltarix.session.SessionManager;
import com.teltarix.threading.ThreadPoolManager;
import com.teltarix.util.NetworkUtil;
import com.teltarix.util.Stopwatch;
import com.teltarix.util.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SessionService {
    /**
     * Receives each pushed message's requestUri and JSON body; registered through addListener.
     */
    public interface SessionListener {
        void onMessage(String requestUri, Map<String, Object> params);
    }

    private static Context context;
    /**
     * Changed by setTimeout; also used as the connect timeout and as the minimum gap between
     * automatic reconnect attempts.
     */
    private static long timeoutMillis = 20000;         // 기본값 20초.

    /**
     * Locked on itself for adds and snapshot copies; the set drops duplicate listeners and
     * delivers in insertion order.
     */
    private static Set<SessionListener>  listeners = new LinkedHashSet<SessionListener>();

    private static SessionManager sessionManager;
    /**
     * True only while requestConnect runs; its finally block clears it even on an early return or
     * an exception.
     */
    private static boolean connectRequesting = false;

    /**
     * Time of the last automatic reconnect attempt; the starting value -1 lets the first attempt
     * pass the throttle check.
     */
    private static long lastReconnectTime = -1;

    public static void initialize(Context context, ConfigurationData config) {
        KGLogger.debug("SessionService", "initialize");
        SessionService.context = context;

        // The server info's sessionUrl value with "/session" appended. Calling initialize again
        // replaces the manager and its listener.
        String sessionUrl = (String) ServerConfig.getServerInfo(config).get("sessionUrl") + "/session";
        sessionManager = new SessionManager(sessionUrl, "platform");
        sessionManager.listener = new SessionManager.Listener() {
            @Override
            public void onConnected() {

            }

            @Override
            public void onDisconnected() {
                // Reconnects only for a logged-in, unpaused player when no connection exists and
                // no connect is already running.
                if (CoreManager.getInstance().isLoggedIn()){

                    if (CoreManager.getInstance().paused) return;
                    if (SessionService.isConnected()) return;
                    if (connectRequesting) return;

                    ThreadPoolManager.runInThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // After a 300 ms pause the same checks run again, so a connection
                                // made in the meantime is not duplicated; an interrupt only cuts
                                // the pause short.
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                            }

                            if (SessionService.isConnected()) return;
                            if (connectRequesting) return;

                            // With timeoutMillis 20000 and the last attempt at 100000 ms, a drop
                            // at 110000 gives 100000 < 90000, which is false, so it waits; at
                            // 125000, 100000 < 105000 holds and it reconnects.
                            if(lastReconnectTime < System.currentTimeMillis() - timeoutMillis) {
                                KGLogger.info("SessionService", "try to reconnect");
                                lastReconnectTime = System.currentTimeMillis();
                                KGResult<?> reconnectResult = CoreManager.getInstance().onConnect();
                                KGLogger.info("SessionService", "reconnect result: " + reconnectResult);
                            } else {
                                KGLogger.info("SessionService", "try not to reconnect(wait time)");
                            }
                        }
                    });
                }
            }

            @Override
            public void onServerMessage(ServerResponse message) {
                KGLogger.debug("SessionService", "onServerMessage: " + message);
                // A null message is ignored and no listener is called.
                if (message == null) return;

                String requestUri = message.requestUri;
                JSONObject messageContent = message.body;

                if (listeners != null) {
                    // A copy, so listeners may be added from any thread while this runs.
                    List<SessionListener> copy;
                    synchronized (listeners) {
                        copy = new ArrayList<SessionListener>(listeners);
                    }
                    for (SessionListener listener : copy) {
                        // Each listener has its own try, so one that throws does not stop the
                        // others from receiving the message.
                        try {
                            listener.onMessage(requestUri, messageContent);
                        } catch (Exception e) {
                            KGLogger.error("SessionService", e.toString(), e);
                        }
                    }
                }
            }
        };
    }

    /**
     * 서버에 메시지를 보냄.
     *
     * 응답값이 없는 메서드입니다.
     * 응답값을 받기를 원하시면 {@link #requestSession} 메서드를 이용하세요.
     */
    public static void sendMessage(String requestUri) {
        try {
            // An empty uri or a missing manager means nothing is sent and no error is reported.
            if (TextUtils.isEmpty(requestUri)) {
                return;
            }

            if (sessionManager != null){
                sessionManager.sendMessage(requestUri);
            }
        } catch (Exception e) {
            KGLogger.error("SessionService", e.toString(), e);
        }
    }

    /**
     * The value is not checked; it applies to later connects, to requests without a positive
     * timeout of their own, and to the reconnect throttle.
     */
    public static void setTimeout(long timeout) {
        KGLogger.debug("SessionService", "setTimeout: " + timeout);
        timeoutMillis = timeout;
    }

    /**
     * Reports false when the manager is missing or its check throws.
     */
    private static boolean isConnected() {
        try {
            boolean result = false;

            if (sessionManager != null) {
                result = sessionManager.isConnected();
            } else {
                KGLogger.error("SessionService", "[isConnected] manager is not init");
            }

            KGLogger.debug("SessionService", "isConnected: " + result);
            return result;
        } catch (Exception e) {
            KGLogger.error("SessionService", e.toString(), e);
        }
        return false;
    }

    public static void disconnect() {
        KGLogger.debug("SessionService", "disconnect");
        try {
            if (sessionManager != null) {
                sessionManager.disconnect();
            }
        } catch (Exception e) {
            KGLogger.error("SessionService", e.toString(), e);
        }
    }

    /**
     * synchronized, so only one connect runs at a time. On success the content is the manager's
     * map from each request to its result.
     */
    public static synchronized KGResult<Map<ServerRequest, ServerResult>> requestConnect(List<ServerRequest> connectRequests, List<ServerRequest> autoRequests) {
        KGLogger.debug("SessionService", "requestConnect: " + connectRequests + " : " + autoRequests);

        try {
            if (sessionManager == null) {
                KGLogger.error("SessionService", "[requestConnect] manager is not init");
                return KGResult.ofCodeAndDesc(3001, "manager is not init");
            }

            if (!NetworkUtil.isNetworkConnected(context)) {
                KGLogger.error("SessionService", "[requestConnect] network is not connected");
                return KGResult.ofCode(1001);
            }

            connectRequesting = true;

            // The tag records whether autoRequests were given (auto) or null (manual), and it
            // names the timing entry sent to ApiCallLogger.
            String tag = "connect://";
            if (autoRequests != null) {
                tag += "auto";
            } else {
                tag += "manual";
            }

            Stopwatch stopwatch = Stopwatch.start(tag);
            KeyBaseResult result = sessionManager.connect(connectRequests, autoRequests, timeoutMillis);
            stopwatch.stop();

            ApiCallLogger.log(stopwatch.name, result, stopwatch.elapsed());

            return KGResult.of(result.getCode(), result.getDesc(), (Map<ServerRequest, ServerResult>) result.getContent());
        } catch (Exception e) {
            KGLogger.error("SessionService", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        } finally {
            connectRequesting = false;
        }
    }

    /**
     * 서버에 메시지를 보내고 결과값을 받음.
     */
    public static ServerResult requestSession(ServerRequest request) {
        KGLogger.debug("SessionService", "requestSession: " + request);

        try {
            if (sessionManager == null) {
                KGLogger.error("SessionService", "[requestSession] manager is not init");
                return ServerResult.fromResult(KeyBaseResult.failureWithDesc(3001, "manager is not init"));
            }
            // Resend with requestRetry set while the server answers 2004, three times at most
            ServerResult result = sendSessionRequest(request);
            // count takes the values 1, 2 and 3 inside the loop. A request still answered with
            // 2004 is therefore sent four times in all, and the fourth result is returned.
            // requestRetry stays set on the request afterwards.
            int count = 1;
            while (result.getCode() == 2004 && count <= 3) {
                KGLogger.warn("SessionService", "[requestSession] retry request: "+count++);
                request.putBody("requestRetry", true);
                result = sendSessionRequest(request);
            }
            return result;
        } catch (Exception e) {
            KGLogger.error("SessionService", e.toString(), e);
            return ServerResult.fromResult(KeyBaseResult.failureWithDesc(4001, e.toString()));
        }
    }

    /**
     * Each attempt checks the network again. If the session is down, it first asks
     * CoreManager.onConnect to reconnect and returns that call's failure code and content if the
     * reconnect fails.
     */
    private static ServerResult sendSessionRequest(ServerRequest request){
        if (!NetworkUtil.isNetworkConnected(context)) {
            KGLogger.error("SessionService", "[requestSession] network is not connected");
            return ServerResult.fromResult(KeyBaseResult.failure(1001));
        }

        if (!sessionManager.isConnected()) {
            KGResult<?> onConnectResult = CoreManager.getInstance().onConnect();
            if (!onConnectResult.isSuccess()) {
                KGLogger.error("SessionService", "[requestSession] auto login is failed: " + onConnectResult);
                return ServerResult.fromResult(KeyBaseResult.create(onConnectResult.getCode(), onConnectResult.getDesc(), onConnectResult.getContent()));
            }
        }

        // A zero or negative per-request timeout falls back to timeoutMillis.
        long timeout = request.timeout;
        if (timeout <= 0) {
            timeout = timeoutMillis;
        }

        // Started after any reconnect, so the logged time covers only the request itself.
        Stopwatch stopwatch = Stopwatch.start(request.requestUri);

        // appId and playerId come from CoreManager only when the body lacks them or holds an empty
        // string; values the caller set are kept.
        if (TextUtils.isEmpty((String) request.body.get("appId"))) {
            request.putBody("appId", CoreManager.getInstance().getAppId());
        }

        if (TextUtils.isEmpty((String) request.body.get("playerId"))) {
            request.putBody("playerId", CoreManager.getInstance().getPlayerId());
        }

        ServerResult result = sessionManager.request(request, timeout);

        stopwatch.stop();
        ApiCallLogger.log(stopwatch.name, result, stopwatch.elapsed());

        return result;
    }

    /**
     * 서버에 메시지를 보냄
     */
    public static void requestSessionWithoutResponse(final ServerRequest request) {
        KGLogger.debug("SessionService", "requestSessionWithoutResponse: " + request);

        // Returns at once; the checks and the send run on a pool thread, and every failure is only
        // logged.
        ThreadPoolManager.runInThread(new Runnable() {
            @Override
            public void run() {
                if (sessionManager == null) {
                    KGLogger.error("SessionService", "[requestSessionWithoutResponse] manager is not init");
                    return;
                }

                if (!NetworkUtil.isNetworkConnected(context)) {
                    KGLogger.error("SessionService", "[requestSessionWithoutResponse] network is not connected");
                    return;
                }

                if (!sessionManager.isConnected()) {
                    KGResult<?> onConnectResult = CoreManager.getInstance().onConnect();
                    if (!onConnectResult.isSuccess()) {
                        KGLogger.error("SessionService", "[requestSessionWithoutResponse] auto login is failed: " + onConnectResult);
                        return;
                    }
                }

                long timeout = request.timeout;
                if (timeout <= 0) {
                    timeout = timeoutMillis;
                }

                // Writes the request's JSON straight onto the connection instead of going through
                // sessionManager.request. No reply is awaited, and appId and playerId are not
                // filled in.
                SessionManager manager = sessionManager;
                KGLogger.debug(manager.tag, "sendInternalWithoutResponse");
                try {
                    manager.connection.send(request.toJson());
                } catch (Exception e) {
                    KGLogger.error(manager.tag, e.toString(), e);
                }
            }
        });
    }

    public static void addListener(SessionListener listener) {
        // A null listener is ignored, and adding the same listener twice keeps one entry.
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

}
