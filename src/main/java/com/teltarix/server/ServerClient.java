/*
 * Holds the transport choice in one static flag, which request, postRequest and connect each
 * branch on; updateSettings sets it from the infodesk through ConnectionTypeManager. initialize
 * must run first, since it stores the activity and configuration that updateSettings passes on and
 * prepares the session service.
 */
package com.teltarix.server;

import android.app.Activity;

import com.teltarix.KGResult;
import com.teltarix.config.ConfigurationData;
import com.teltarix.core.ConnectionTypeManager;
import com.teltarix.infodesk.InfodeskHelper;
import com.teltarix.server.openapi.OpenApiService;
import com.teltarix.server.session.SessionService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends requests over the WebSocket session (SessionService) or, once the connection type is
 * enabled, over the Open API (OpenApiService).
 */
public class ServerClient {
    private static Activity activity;
    private static ConfigurationData config;
    /**
     * Volatile so a switch made on one thread is seen by requests running on others; session mode
     * is the default.
     */
    private static volatile boolean useHttp = false;

    public static void initialize(Activity activity, ConfigurationData config) {
        ServerClient.activity = activity;
        ServerClient.config = config;
        SessionService.initialize(activity, config);
    }

    public static void enableConnectionType() {
        useHttp = true;
    }

    public static void disableConnectionType() {
        useHttp = false;
    }

    /**
     * True in session mode, where autologin sends the local-player request in the connect batch.
     */
    public static boolean isGetRefreshAvailable() {
        return !useHttp;
    }

    /**
     * Applies the infodesk's serverConnectionType after the infodesk is loaded or reloaded.
     */
    public static void updateSettings() {
        ConnectionTypeManager.setConnectionType(activity, config, InfodeskHelper.getServerConnectionType() == InfodeskHelper.ServerConnectionType.https);
    }

    public static ServerResult request(ServerRequest request) {
        return useHttp ? OpenApiService.requestServerApi(request) : SessionService.requestSession(request);
    }

    public static void postRequest(ServerRequest request) {
        if (useHttp) {
            // Neither branch hands an answer back, so send failures do not reach the caller.
            OpenApiService.requestWithoutResponse(request);
        } else {
            SessionService.requestSessionWithoutResponse(request);
        }
    }

    /**
     * Over the Open API each request is sent on its own; as in session mode, the code and desc
     * are those of the first failed connect request and the content maps every request to its result.
     */
    public static KGResult<Map<ServerRequest, ServerResult>> connect(List<ServerRequest> connectRequests, List<ServerRequest> autoRequests) {
        if (!useHttp) {
            return SessionService.requestConnect(connectRequests, autoRequests);
        }

        // Insertion order keeps the connect results first, then the automatic ones.
        Map<ServerRequest, ServerResult> results = new LinkedHashMap<>();
        ServerResult failure = null;
        for (ServerRequest request : connectRequests) {
            ServerResult result = OpenApiService.requestServerApi(request);
            results.put(request, result);
            // With connect results A ok, B code 500 and C code 401, the result carries B's 500 and
            // desc, while the content still holds all three.
            if (failure == null && !result.isSuccess()) {
                failure = result;
            }
        }
        // Unlike the connect list, the automatic list may be null, and its failures never set the
        // result code.
        if (autoRequests != null) {
            for (ServerRequest request : autoRequests) {
                results.put(request, OpenApiService.requestServerApi(request));
            }
        }

        if (failure != null) {
            return KGResult.of(failure.getCode(), failure.getDesc(), results);
        }
        return KGResult.successWith(results);
    }

    public static void close() {
        // Only the session service is disconnected, whichever mode is active.
        SessionService.disconnect();
    }
}
