/*
 * Wraps four player agreement and token calls to a gateway. Each method builds a ServerRequest
 * with the app id from CoreManager plus call-specific fields, sends it, and maps the outcome into
 * a KGResult. A server failure is passed through via ofResult, and a success is either empty or
 * carries the response content as a JSONObject. Any exception is logged and returned as code 4001.
 * setAgreement goes through ServerClient directly, while the three lookups go through
 * OpenApiService. The static context must be assigned before the login and connect lookups,
 * because they pass it to LocaleManager for the country field.
 */
package com.teltarix.server;

import android.content.Context;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.SystemInfo;
import com.teltarix.core.CoreManager;
import com.teltarix.core.LocaleManager;
import com.teltarix.server.openapi.OpenApiService;
import com.teltarix.util.json.JSONObject;

import java.util.Map;

public class AgreementService
{
    /**
     * Only read in this class and never assigned here, so the host code must set it.
     */
    public static Context context;

    public static KGResult<Void> setAgreement(Map<String, Object> params) {
        try {
            ServerRequest request = new ServerRequest(AgreementUrls.setAgreementUrl);
            request.putBody("appId", CoreManager.getInstance().getAppId());
            request.putBody("playerId", CoreManager.getInstance().getPlayerId());

            // A null map is allowed and sends only appId and playerId. Otherwise each entry is
            // added after those two, in the map's iteration order.
            if(params != null) {
                for(Map.Entry<String, Object> entry : params.entrySet()) {
                    request.putBody(entry.getKey(), entry.getValue());
                }
            }

            ServerResult serverResult = ServerClient.request(request);

            if(!serverResult.isSuccess()) {
                return KGResult.ofResult(serverResult);
            }

            return KGResult.success();

        }
        catch(Exception e) {
            KGLogger.error("AgreementService", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    public static KGResult<JSONObject> getAgreementForLogin(String idpCode, String idpId) {
        try {
            ServerRequest request = new ServerRequest(AgreementUrls.getAgreementForLoginUrl);
            request.putBody("appId", CoreManager.getInstance().getAppId());
            // Unlike the connect lookup, no playerId is sent. The request carries the idp code and
            // id together with the device GUID instead.
            request.putBody("country", LocaleManager.getCountryCode(context));
            request.putBody("idpCode", idpCode);
            request.putBody("idpId", idpId);
            request.putBody("deviceId", SystemInfo.getDeviceGuid());
            request.putBody("serialNo", "android");
            request.putBody("os", "android");

            ServerResult serverResult = OpenApiService.requestServerApi(request);

            if(!serverResult.isSuccess()) {
                return KGResult.ofResult(serverResult);
            }

            return KGResult.successWith(serverResult.getContent());

        }
        catch(Exception e) {
            KGLogger.error("AgreementService", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    public static KGResult<JSONObject> getAgreementForConnect(String connectIdpCode, String connectIdpId) {
        try {
            ServerRequest request = new ServerRequest(AgreementUrls.getAgreementForConnectUrl);
            request.putBody("appId", CoreManager.getInstance().getAppId());
            // This lookup needs a current player, since playerId comes from CoreManager, together
            // with the idp being connected.
            request.putBody("playerId", CoreManager.getInstance().getPlayerId());
            request.putBody("country", LocaleManager.getCountryCode(context));
            request.putBody("connectIdpCode", connectIdpCode);
            request.putBody("connectIdpId", connectIdpId);

            ServerResult serverResult = OpenApiService.requestServerApi(request);

            if(!serverResult.isSuccess()) {
                return KGResult.ofResult(serverResult);
            }

            return KGResult.successWith(serverResult.getContent());

        }
        catch(Exception e) {
            KGLogger.error("AgreementService", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    public static KGResult<JSONObject> getCapriToken(String accessToken) {
        try {
            ServerRequest request = new ServerRequest(AgreementUrls.capriTokenUrl);
            request.putBody("appId", CoreManager.getInstance().getAppId());
            // Only the app id and the given access token are sent, with no player or device
            // fields.
            request.putBody("accessToken", accessToken);

            ServerResult serverResult = OpenApiService.requestServerApi(request);

            if(!serverResult.isSuccess()) {
                return KGResult.ofResult(serverResult);
            }

            return KGResult.successWith(serverResult.getContent());

        }
        catch(Exception e) {
            KGLogger.error("AgreementService", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    public static class AgreementUrls
    {
        /**
         * Gateway addresses kept as public mutable statics. The four used by this class are read
         * at call time, so reassigning one affects the next request.
         */
        public static String capriTokenUrl = "inhousegw://v3/player/capri/token/getInfo";
        public static String setAgreementUrl = "inhousegw://v3/player/agreement/set";
        public static String getAgreementForLoginUrl = "inhousegw://v3/player/agreement/getForLogin";
        public static String getAgreementForConnectUrl = "inhousegw://v3/player/agreement/getForConnect";
        public static String checkPlusFriendUrl = "inhousegw://v3/talk/plusFriend/check";
        public static String addPlusFriendUrl = "inhousegw://v3/talk/plusFriend/add";
        public static String sendMessageUrl = "inhousegw://v3/talk/message/send";
        public static String getRecommendFriendUrl = "inhousegw://v3/talk/recommend/friend/get";
        public static String sendRecommendMessageUrl = "inhousegw://v3/talk/recommend/friend/sendMessage";
        public static String updateAdidUrl = "profile://v3/adid/update";
    }
}
