/*
 * Reads and writes the logged-in player's record: createLocalPlayerRequest builds the fetch, and
 * handleLocalPlayerResult turns any answer into a LocalPlayer or an error code. requestLocalPlayer
 * chains both through ServerClient. Requests carry the static appId and the player id from
 * CoreManager, while cancelRemoval goes straight to the Open API.
 */
package com.teltarix.player;

import android.text.TextUtils;

import com.teltarix.KGResult;
import com.teltarix.core.CoreManager;
import com.teltarix.server.ServerClient;
import com.teltarix.server.ServerRequest;
import com.teltarix.server.ServerResponse;
import com.teltarix.server.ServerResult;
import com.teltarix.server.openapi.OpenApiService;
import com.teltarix.util.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The logged-in player's own record on the server: fetched at login, updated by the game.
 */
public class LocalPlayerManager {
    /**
     * Not assigned by this class; requestLocalPlayer and updatePlayer send whatever value it holds
     * when they run.
     */
    public static String appId;
    /**
     * Public and mutable, so the URIs can be replaced before a request is built.
     */
    public static final Urls urls = new Urls();

    public static class Urls {
        public String getLocalUrl = "player://v3/player/getLocal";
        public String updateUrl = "player://v3/player/update";
        public String removeUrl = "player://v3/player/remove";
        public String waitForRemoveUrl = "player://v3/player/waitForRemove";
        /**
         * A path, not registered: it goes to the Open API as is.
         */
        public String cancelForRemoveUrl = "v3/player/cancelForRemove";
    }

    /**
     * The zat value is the access token, as requestLocalPlayer passes it.
     */
    public static ServerRequest createLocalPlayerRequest(String appId, String playerId, String zat) {
        ServerRequest request = new ServerRequest(urls.getLocalUrl);
        request.putBody("appId", appId);
        request.putBody("playerId", playerId);
        request.putBody("zat", zat);
        return request;
    }

    /**
     * The content is the player. A null result gives 2001, and content without a playerId 2003,
     * as for login.
     */
    public static KGResult<LocalPlayer> handleLocalPlayerResult(ServerResult serverResult) {
        if (serverResult == null) {
            return KGResult.ofCode(2001);
        }

        if (!serverResult.isSuccess()) {
            return KGResult.ofCodeAndDesc(serverResult.getCode(), serverResult.getDesc());
        }

        JSONObject content = serverResult.getContent();
        // A missing playerId and an empty one both give 2003; the whole result's text becomes the
        // desc, so the bad answer can be inspected.
        if (content == null || TextUtils.isEmpty((String) content.get("playerId"))) {
            return KGResult.ofCodeAndDesc(2003, serverResult.toString());
        }

        // LocalPlayer is built from the whole content object, not from selected fields.
        return KGResult.successWith(new LocalPlayer(content));
    }

    public static KGResult<LocalPlayer> requestLocalPlayer() {
        CoreManager core = CoreManager.getInstance();
        return handleLocalPlayerResult(ServerClient.request(createLocalPlayerRequest(appId, core.getPlayerId(), core.getAccessToken())));
    }

    /**
     * Sends the given fields; the caller updates its own copy on success.
     */
    public static KGResult<Void> updatePlayer(Map<String, Object> player) {
        ServerRequest request = new ServerRequest(urls.updateUrl);
        request.putBody("appId", appId);
        request.putBody("playerId", CoreManager.getInstance().getPlayerId());
        // The player fields are added to the same body after the two ids.
        request.putAllBody(player);
        return KGResult.ofResult(ServerClient.request(request));
    }

    /**
     * For a player waiting for removal (login code 463), who is not logged in.
     */
    public static KGResult<String> cancelRemoval(String playerId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("playerId", playerId);
        // The Open API returns the raw answer text. On success it is parsed as a server response,
        // so that response's own code and desc decide the outcome. A transport failure is returned
        // unchanged.
        KGResult<String> result = OpenApiService.requestOpenApi(urls.cancelForRemoveUrl, params, null);
        // The answer's status is the result, as requestServerApi reads it.
        return result.isSuccess() ? KGResult.<String>ofResult(ServerResult.fromResponse(null, ServerResponse.parseJsonResponse(urls.cancelForRemoveUrl, result.getContent()))) : result;
    }
}
