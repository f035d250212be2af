/*
 * Sends a player's terms answers to the profile server and holds the endpoint paths for agreement
 * calls. setAgreement builds one request from the app id and player id read from CoreManager plus
 * the caller's answer map. It sends the request through ServerClient and wraps whatever comes back
 * in a KGResult. toYesNo gives the "y"/"n" values that AgreementManager puts in that map.
 */
package com.teltarix.auth.agreement;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.core.CoreManager;
import com.teltarix.server.ServerClient;
import com.teltarix.server.ServerRequest;
import com.teltarix.server.ServerResult;

import java.util.Map;

public class AgreementApi {

    public static KGResult<Void> setAgreement(Map<String, String> agreement) {
        KGLogger.debug("AgreementService", "setAgreement: " + agreement);

        try {
            ServerRequest request = new ServerRequest(AgreementEndpoints.setAgreementUrl);

            // The ids are read from CoreManager on every call.
            request.putBody("appId", CoreManager.getInstance().getAppId());
            request.putBody("playerId", CoreManager.getInstance().getPlayerId());
            // The whole map goes in under the single key "agreement"; AgreementManager fills it
            // with term -> "y"/"n" and term + "Ver" -> version.
            request.putBody("agreement", agreement);

            ServerResult serverResult = ServerClient.request(request);

            KGLogger.debug("AgreementService", "requestSession: " + serverResult);

            return KGResult.ofResult(serverResult);

        } catch (Exception e) {
            KGLogger.debug("AgreementService", e.toString(), e);

            // Any exception while building or sending the request ends here, so callers always get
            // a KGResult, with failures as code 4001 and the exception text.
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    /**
     * True gives "y" and false gives "n", the same text AgreementManager's lookup compares with
     * "y" when deciding whether a term was agreed.
     */
    public static String toYesNo(boolean b) {
        if (b) {
            return "y";
        }

        return "n";
    }

    public static class AgreementEndpoints {

        public static String setPrivatePropertiesUrl;
        public static String setAgreementUrl;
        public static String getAgreementUrl;

        static {
            // These fields are public and non-final, so reassigning setAgreementUrl changes where
            // later setAgreement calls send.
            setPrivatePropertiesUrl = "profile://v2/player/setPrivateProperties";
            setAgreementUrl = "profile://v2/player/setAgreement";
            getAgreementUrl = "profile://v2/player/getAgreement";
        }
    }

}
