/*
 * Sends the device's region and network details, with the player id, to the geo server-address
 * endpoint from a background task, then logs the request and the answer. Nothing reaches the
 * caller: every path yields 0.
 */
package com.teltarix.server.geo;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.teltarix.KGLogger;
import com.teltarix.core.CoreManager;
import com.teltarix.core.LocaleManager;
import com.teltarix.server.ServerRequest;
import com.teltarix.server.ServerResult;
import com.teltarix.server.openapi.OpenApiService;
import com.teltarix.util.NetworkUtil;
import com.teltarix.util.PhoneUtil;

public final class GeoDnsLogTask extends AsyncTask<Object, Void, Object> {
    private final Context context;

    public GeoDnsLogTask(Context context) {
        this.context = context;
    }

    @Override
    protected final void onPreExecute() {

    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Runs on the AsyncTask worker thread, so the Open API call stays off the UI thread.
        return sendGeoRequest();
    }

    @Override
    protected final void onPostExecute(Object result) {

    }

    private Integer sendGeoRequest() {
        KGLogger.debug("GeoService", "send: " + GeoService.Endpoints.serverAddrPath);

        final String playerId = CoreManager.getInstance().getPlayerId();

        // Before login there is no player id, and nothing is sent.
        if (TextUtils.isEmpty(playerId)) {
            return 0;
        }

        try {
            ServerRequest request =
                    new ServerRequest(GeoService.Endpoints.serverAddrPath);

            // Marks the body as UTF-8 JSON.
            request.putHeader("Content-Type", "application/json;charset=UTF-8");
            request.putBody("timezoneOffset", LocaleManager.getTimeZoneOffset());
            request.putBody("usimCountry", PhoneUtil.getUsimCountry(context));
            request.putBody("deviceCountry", LocaleManager.getCountryCode(context));
            request.putBody("telecom", PhoneUtil.getTelecom(context));
            request.putBody("network", NetworkUtil.getNetworkType(context));
            request.putBody("playerId", playerId);

            KGLogger.info("GeoService", "geo://getServerAddr" + request.body.toString());

            ServerResult response =
                    OpenApiService.requestServerApi(request);

            KGLogger.info("GeoService", "geo://getServerAddr result:"
                    + response.getContent());

        } catch (Exception e) {
            // Any failure, including one while building the body, is only logged.
            KGLogger.error("GeoService", e.toString(), e);
        }

        return 0;
    }

}
