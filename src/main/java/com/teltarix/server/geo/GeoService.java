/*
 * Asks the server for the country of the current app by sending the app id to the country path
 * through OpenApiService. On success it returns the body's country field. A non-success server
 * result is passed back unchanged, and any exception is logged and reported as code 4001 with the
 * exception text.
 */
package com.teltarix.server.geo;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.core.CoreManager;
import com.teltarix.server.ServerRequest;
import com.teltarix.server.ServerResult;
import com.teltarix.server.openapi.OpenApiService;
import com.teltarix.util.json.JSONObject;

public class GeoService {

    public static KGResult<String> getCountry() {
        try {
            ServerRequest request = new ServerRequest(Endpoints.countryPath);
            request.putBody("appId", CoreManager.getInstance().getAppId());

            ServerResult response = OpenApiService.requestServerApi(request);

            if (response.isSuccess()) {
                JSONObject body = response.getContent();
                // If the country key is absent, the result is a success holding null. A non-string
                // value throws a ClassCastException, which ends up as a 4001 result.
                return KGResult.successWith((String) body.get("country"));
            }

            return KGResult.ofResult(response);
        } catch (Exception e) {
            KGLogger.error("GeoService", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    public static class Endpoints {
        public static String serverAddrPath = "inhousegw://v3/geo/serverAddr/get";
        public static String countryPath = "/service/v3/util/country/get";
    }
}
