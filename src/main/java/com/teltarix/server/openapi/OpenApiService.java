/*
 * Sends Open API calls to the server over HTTP POST, either waiting for the reply and wrapping it
 * as a ServerResult or running the call on a background thread whose reply is only logged.
 * initialize must run first: it stores the context and configuration that sendOpenApiRequest needs
 * to build the base URL, and it fills the shared commonParams. Callers register each service name
 * with registerApiUrl. Both request paths look up the path by the request's requestUri and merge
 * player id, access token and request headers. They then pass the call to sendOpenApiRequest,
 * which adds commonParams, serializes the body to JSON and posts it.
 */
package com.teltarix.server.openapi;

import android.content.Context;
import android.text.TextUtils;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.config.ConfigurationData;
import com.teltarix.config.ServerConfig;
import com.teltarix.core.CoreManager;
import com.teltarix.server.KeyBaseResult;
import com.teltarix.server.ServerRequest;
import com.teltarix.server.ServerResponse;
import com.teltarix.server.ServerResult;
import com.teltarix.server.http.HttpService;
import com.teltarix.threading.ThreadPoolManager;
import com.teltarix.util.json.JSONObject;
import com.teltarix.util.json.JsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class OpenApiService {
    /**
     * Set by initialize; while it is null every send returns code 3001 without touching the
     * network.
     */
    private static Context context;
    /**
     * Supplies the server info whose Open API base URL prefixes every request path.
     */
    private static ConfigurationData configData;

    /**
     * Sent with every Open API call; sendOpenApiRequest copies these last, so they replace any
     * header with the same name.
     */
    private static final Map<String, String> commonParams = new LinkedHashMap<>();

    /**
     * Maps a service name (a request's requestUri) to the path handed to sendOpenApiRequest;
     * registering the same name again replaces the earlier path.
     */
    private static final Map<String, String> apiUrls = new LinkedHashMap<>();

    /**
     * Calling this again overwrites the same three commonParams keys rather than adding entries,
     * so the map never grows past three.
     */
    public static void initialize(Context context, ConfigurationData configData) {
        OpenApiService.context = context;
        OpenApiService.configData = configData;

        commonParams.put("appId", OpenApiService.configData.getAppId());
        commonParams.put("appSecret", OpenApiService.configData.getAppSecret());
        commonParams.put("requestedBy", "android");
    }

    public static void registerApiUrl(String service, String url) {
        apiUrls.put(service, url);
    }

    /**
     * 결과값이 있는 Open API
     */
    public static ServerResult requestServerApi(final ServerRequest request) {
        KGLogger.info("OpenApiService", "requestServerApi: " + request);
        try {
            // requestUri is a service name, not a path; a name with no registered path, or one
            // mapped to an empty string, fails with 5001 before anything is sent.
            String service = request.requestUri;
            String url = apiUrls.get(service);

            if (TextUtils.isEmpty(url)) {
                KGLogger.error("OpenApiService", "Unregistered Open API url: " + service);
                return ServerResult.fromResult(KeyBaseResult.failureWithDesc(5001, "Unregistered Open API url: " + service));
            }

            // Filled in this order so a request header with the name playerId or zat replaces the
            // value from CoreManager; request headers with null values are skipped.
            Map<String, String> headers = new LinkedHashMap<>();

            String playerId = CoreManager.getInstance().getPlayerId();
            if (!TextUtils.isEmpty(playerId)) {
                headers.put("playerId", playerId);
            }

            String accessToken = CoreManager.getInstance().getAccessToken();
            if (!TextUtils.isEmpty(accessToken)) {
                headers.put("zat", accessToken);
            }

            if (request.header != null) {
                for (Map.Entry<String, Object> entry : request.header.entrySet()) {
                    Object value = entry.getValue();
                    if (value != null) {
                        headers.put(entry.getKey(), value.toString());
                    }
                }
            }

            // Added after the header copy, so the resolved path goes back to the caller with the
            // request but is not sent as an HTTP header.
            request.putHeader("openapi_uri", url);

            KGResult<String> result = OpenApiService.requestOpenApi(url, headers, request.body);

            // On failure any reply body is parsed as JSON and carried as the error content. The
            // cast requires a JSON object; any other kind of value throws and ends in the catch as
            // 4001.
            if (!result.isSuccess()) {
                JSONObject errorContent = null;

                String resultContent = result.getContent();
                if (!TextUtils.isEmpty(resultContent)) {
                    errorContent = (JSONObject) JsonUtils.parse(resultContent);
                }

                return ServerResult.fromResultWithRequest(KeyBaseResult.create(result.getCode(), result.getDesc(), errorContent), request);
            }

            // The service name, not the resolved path, is what the response parser receives.
            ServerResponse serverResponse = ServerResponse.parseJsonResponse(service, result.getContent());
            return ServerResult.fromResponse(request, serverResponse);

        } catch (Exception e) {
            KGLogger.error("OpenApiService", e.toString(), e);
            return ServerResult.fromResultWithRequest(KeyBaseResult.failureWithDesc(4001, e.toString()), request);
        }
    }

    /**
     * Unlike requestServerApi, a path registered as NOTUSED in any letter case switches the call
     * off. The header order is also reversed, so here playerId and zat replace request headers of
     * the same name.
     */
    private static void requestServerApiWithoutResponseInternal(ServerRequest request) {
        KGLogger.info("OpenApiService", "requestServerApiWithoutResponseInternal: " + request);
        try {
            String service = request.requestUri;
            String url = apiUrls.get(service);

            if (TextUtils.isEmpty(url)) {
                KGLogger.error("OpenApiService", "Unregistered Open API url: " + service);
                return;
            } else if ("NOTUSED".equalsIgnoreCase(url)) {
                KGLogger.debug("OpenApiService", "Don't send heartbeat.");
                return;
            }

            Map<String, String> headers = new LinkedHashMap<>();
            // Put first, so a request header named skipResponse can replace it.
            headers.put("skipResponse", "y");

            if (request.header != null) {
                for (Map.Entry<String, Object> entry : request.header.entrySet()) {
                    Object value = entry.getValue();
                    if (value != null) {
                        headers.put(entry.getKey(), value.toString());
                    }
                }
            }

            String playerId = CoreManager.getInstance().getPlayerId();
            if (!TextUtils.isEmpty(playerId)) {
                headers.put("playerId", playerId);
            }

            String accessToken = CoreManager.getInstance().getAccessToken();
            if (!TextUtils.isEmpty(accessToken)) {
                headers.put("zat", accessToken);
            }

            // Posted with content type NONE instead of STRING; the result is only written to the
            // debug log.
            KGResult<String> result = sendOpenApiRequest(url, headers, request.body, HttpService.HttpContentType.NONE);

            KGLogger.debug("OpenApiService", "requestServerApiWithoutResponseInternal: " + result + " : " + request);

        } catch (Exception e) {
            KGLogger.error("OpenApiService", e.toString(), e);
        }
    }

    /**
     * Returns at once; the call runs on a pool thread and its outcome shows only in the log.
     */
    public static void requestWithoutResponse(final ServerRequest request) {
        ThreadPoolManager.runInThread(new Runnable() {
            @Override
            public void run() {
                requestServerApiWithoutResponseInternal(request);
            }
        });
    }

    /**
     * Here service is an already resolved path. A non-null headers map passed in is changed in
     * place, because commonParams are added to it.
     */
    public static KGResult<String> requestOpenApi(String service, Map<String, String> headers, Map<String, Object> body) {
        return OpenApiService.sendOpenApiRequest(service, headers, body, HttpService.HttpContentType.STRING);
    }

    private static KGResult<String> sendOpenApiRequest(String service, Map<String, String> headers, Map<String, Object> body, HttpService.HttpContentType contentType) {
        // Only parameter names are logged; the values include the access token
        KGLogger.verbose("OpenApiService", "requestOpenApi: " + service + " : " + (headers != null ? headers.keySet() : null) + " : " + body);

        try {
            if (OpenApiService.context == null) {
                return KGResult.ofCode(3001);
            }

            if (headers == null) {
                headers = new LinkedHashMap<>();
            }
            if (commonParams != null) {
                headers.putAll(commonParams);
            }

            // A null body is posted with no content rather than an empty JSON object.
            final String content = body != null ? JsonUtils.toJson(body) : null;

            // With base B, service "user/info" becomes B + "/service/user/info". A service already
            // starting with ":10443/service", such as ":10443/service/x", is appended unchanged,
            // giving B + ":10443/service/x". The value assigned here is used only by the else
            // branch.
            String url = '/' + service;
            if (service.startsWith(":10443/service")) {
                url = ServerConfig.getServerInfo(OpenApiService.configData).getOpenApiUrl() + service;
            } else {
                url = ServerConfig.getServerInfo(OpenApiService.configData).getOpenApiUrl() + "/service" + url;
            }

            KeyBaseResult httpResult = HttpService.requestPost(OpenApiService.context, url, headers, content, contentType);

            KGLogger.debug("OpenApiService", "httpResult: " + httpResult);

            KGResult<String> result;

            // On success the content is cast to String and returned unchanged; on failure the HTTP
            // layer's code and description are kept.
            if (httpResult.isSuccess()) {
                String responseMessage = (String) httpResult.getContent();

                KGLogger.debug("OpenApiService", "responseMessage: " + responseMessage);

                result = KGResult.successWith(responseMessage);
            } else {
                result = KGResult.ofResult(httpResult);
            }

            return result;
        } catch (Exception e) {
            // Exceptions from URL building or the post turn into code 4001 with the exception
            // text.
            KGLogger.error("OpenApiService", e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }
}
