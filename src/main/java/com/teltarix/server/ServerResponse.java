/*
 * Turns a server reply into a URI, an optional header, a body object and a KeyBaseResult.
 * parseJsonResponse takes a bare JSON object and uses the URI supplied by the caller.
 * parseArrayResponse takes the [URI, header, body] array that ServerRequest.toJson produces. Both
 * derive the result through toKeyResult. On any parse or cast failure, both return a response
 * whose result has code 2003 and the raw text as its description, with URI, header and body all
 * null.
 */
package com.teltarix.server;

import com.teltarix.KGLogger;
import com.teltarix.util.json.JSONArray;
import com.teltarix.util.json.JSONObject;
import com.teltarix.util.json.JsonUtils;

public class ServerResponse {
    public final String requestUri;
    public final JSONObject body;
    final KeyBaseResult<JSONObject> result;

    private final JSONObject header;

    private ServerResponse(KeyBaseResult<JSONObject> result) {
        this(result, null, null, null);
    }

    private ServerResponse(KeyBaseResult<JSONObject> result, String requestUri, JSONObject header, JSONObject body) {
        this.result = result;
        this.requestUri = requestUri;
        this.header = header;
        this.body = body;
    }

    public static ServerResponse parseJsonResponse(String requestUri, String jsonData) {
        try {
            JSONObject jsonObject = (JSONObject) JsonUtils.parse(jsonData);

            KeyBaseResult<JSONObject> result = toKeyResult(jsonObject);

            // The header is null for a bare-object reply, so getTransactionNo returns -1 for these
            // responses.
            return new ServerResponse(result, requestUri, null, jsonObject);
        } catch (Exception e) {
            KGLogger.error("ServerResponse", e.toString(), e);
        }

        return new ServerResponse(KeyBaseResult.create(2003, jsonData, null));
    }

    public static ServerResponse parseArrayResponse(String jsonData) {
        try {
            JSONArray jsonArray = (JSONArray) JsonUtils.parse(jsonData);

            // The reply must be an array with the URI at index 0, the header at 1 and the body at
            // 2. A missing element or a wrong type throws and falls through to the 2003 result.
            String requestUri = (String) jsonArray.get(0);
            JSONObject header = (JSONObject) jsonArray.get(1);
            JSONObject jsonObject = (JSONObject) jsonArray.get(2);

            KeyBaseResult<JSONObject> result = toKeyResult(jsonObject);

            return new ServerResponse(result, requestUri, header, jsonObject);
        } catch (Exception e) {
            KGLogger.error("ServerResponse", e.toString(), e);
        }

        return new ServerResponse(KeyBaseResult.create(2003, jsonData, null));
    }

    public static KeyBaseResult<JSONObject> toKeyResult(JSONObject body) {
        KeyBaseResult<JSONObject> result;

        // A body that has a status key is read as an envelope: for example,
        // {"status":5,"desc":"x"} yields code 5, description x and null content. A body without a
        // status key becomes the content of a success result.
        if(body.containsKey("status")) {
            result = KeyBaseResult.create(((Number) body.get("status")).intValue(), (String) body.get("desc"), (JSONObject) body.get("content"));
        } else {
            result = KeyBaseResult.successWithContent(body);
        }

        return result;
    }

    public final int getTransactionNo() {
        try {
            if(header != null) {
                // If txNo is absent, intValue throws a NullPointerException, which is caught and
                // logged, and the method returns -1.
                Number txNo = (Number) header.get("txNo");

                return txNo.intValue();
            }
        } catch (Exception e) {
            KGLogger.error("ServerResponse", e.toString(), e);
        }

        return -1;
    }

    @Override
    public String toString() {
        return "ServerResponse [requestUri=" + requestUri + ", header=" + header + ", body="
                + body + "]";
    }
}
