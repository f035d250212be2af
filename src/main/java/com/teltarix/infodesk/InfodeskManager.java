/*
 * Builds and sends the app info request and turns its answer into InfodeskData. requestInfodesk
 * chains createInfodeskRequest, OpenApiService and handleInfodeskResult. The builder and the
 * handler are public, so a login can send the same request its own way and reuse the same result
 * handling. serverType, like config, is read at every build.
 */
package com.teltarix.infodesk;

import android.app.Activity;

import com.teltarix.KGResult;
import com.teltarix.config.ConfigurationData;
import com.teltarix.player.ProfileApi;
import com.teltarix.server.ServerRequest;
import com.teltarix.server.ServerResult;
import com.teltarix.server.openapi.OpenApiService;
import com.teltarix.threading.SdkManager;
import com.teltarix.util.json.JSONObject;

/**
 * The infodesk is the app info (ProfileApi.PlayerConfigHolder.appGetUrl). config must be set
 * before a request is built. On its own it is loaded over the Open API, which needs no login;
 * a login sends the same request through the session.
 */
public class InfodeskManager {
    public static Activity activity;
    public static ConfigurationData config;
    public static String serverType;

    public static KGResult<InfodeskData> requestInfodesk() {
        return handleInfodeskResult(OpenApiService.requestServerApi(createInfodeskRequest()));
    }

    public static ServerRequest createInfodeskRequest() {
        ServerRequest request = new ServerRequest(ProfileApi.PlayerConfigHolder.appGetUrl);
        request.putBody("appId", config.getAppId());
        request.putBody("appVer", config.getAppVersion());
        request.putBody("sdkVer", SdkManager.getSdkVersion());
        // The OS is always sent as "android".
        request.putBody("os", "android");
        request.putBody("market", config.getMarket());
        // The static serverType is sent, not the config's own serverType value, so the two can
        // differ.
        request.putBody("serverType", serverType);
        return request;
    }

    /**
     * A null result gives 2001 and a success without content 2003, as for login; a failure keeps
     * the server's code.
     */
    public static KGResult<InfodeskData> handleInfodeskResult(ServerResult serverResult) {
        if (serverResult == null) {
            return KGResult.ofCode(2001);
        }

        // Checks run in order: null first, then failure, then missing content, so each code names
        // the first problem found.
        if (!serverResult.isSuccess()) {
            return KGResult.ofCodeAndDesc(serverResult.getCode(), serverResult.getDesc());
        }

        JSONObject content = serverResult.getContent();
        if (content == null) {
            return KGResult.ofCodeAndDesc(2003, serverResult.toString());
        }

        // The content's serverTime, if numeric, becomes the base of the returned server clock.
        return KGResult.successWith(new InfodeskData(content));
    }
}
