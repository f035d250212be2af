/*
 * Sends the player-list request for IDP ids with the app and current player ids read from
 * CoreManager, and passes the server's answer back through KGResult.ofResult.
 */
package com.teltarix.player;

import com.teltarix.KGResult;
import com.teltarix.core.CoreManager;
import com.teltarix.server.ServerClient;
import com.teltarix.server.ServerRequest;
import com.teltarix.util.json.JSONObject;

import java.util.List;

/**
 * Player list requests. CoreImpl registers each URI with its Open API path, so the defaults are
 * distinct.
 */
public class PlayerListApi {
    public static class Urls {
        public String getListUrl = "player://v3/player/getList";
        public String getListWithIdpIdUrl = "player://v3/player/getListWithIdpId";
    }

    /**
     * Shared and mutable, so a replaced URI applies to every later request.
     */
    public static final Urls urls = new Urls();

    /**
     * The players who logged in with the given IDP ids; ids without a player are left out.
     *
     * @return content with "players", each holding at least "playerId" and "idpId"
     */
    public static KGResult<JSONObject> getListWithIdpId(String idpCode, List<String> idpIds) {
        ServerRequest request = new ServerRequest(urls.getListWithIdpIdUrl);
        request.putBody("appId", CoreManager.getInstance().getAppId());
        request.putBody("playerId", CoreManager.getInstance().getPlayerId());
        request.putBody("idpCode", idpCode);
        // The list goes into the body as given; an empty list is still sent.
        request.putBody("idpIds", idpIds);
        return KGResult.ofResult(ServerClient.request(request));
    }
}
