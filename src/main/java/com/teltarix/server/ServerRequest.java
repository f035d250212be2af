/*
 * Builds an outgoing request as a URI plus ordered header and body maps, tagging each new request
 * with a random transaction number under the header key txNo. Callers fill the maps through the
 * put methods and then call toJson, which writes the URI, header and body as a three-element JSON
 * array.
 */
package com.teltarix.server;

import android.text.TextUtils;

import com.teltarix.KGLogger;
import com.teltarix.util.json.JSONArray;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class ServerRequest {
    /**
     * Seeded once from the clock when the class loads, so all requests in the process draw their
     * transaction numbers from one shared sequence.
     */
    private static final Random random = new Random(System.currentTimeMillis());

    public final String requestUri;
    public final Map<String, Object> header = new LinkedHashMap<>();
    public final Map<String, Object> body = new LinkedHashMap<>();

    public long timeout = -1;
    public boolean ignoreTimeout = false;

    public ServerRequest(String requestUri) {
        this.requestUri = requestUri;
        // Because the header is a LinkedHashMap, txNo is the first header entry in the JSON, and
        // it stays first even if putHeader later replaces its value.
        this.header.put("txNo", random.nextInt());
    }

    /**
     * @return 트랜젝션번호(header.txNo)를 반환한다.
     */
    public final int getTransactionNo() {
        Object txNo = header.get("txNo");

        // A Long is narrowed to its low 32 bits. Any other type, or a missing key, gives -1.
        if(txNo instanceof Long) {
            return ((Long) txNo).intValue();
        } else if(txNo instanceof Integer) {
            return (Integer) txNo;
        }

        return -1;
    }

    public final void putHeader(String key, Object value) {
        if(TextUtils.isEmpty(key)) {
            return;
        }

        // An empty key is dropped. A null value is stored as an empty string, so the key still
        // appears in the serialized header.
        this.header.put(key, value == null ? new String("") : value);
    }

    public final void putBody(String key, Object value) {
        if(TextUtils.isEmpty(key)) {
            return;
        }

        this.body.put(key, value == null ? new String("") : value);
    }

    public final void putAllBody(Map<String, Object> body) {
        if(body == null) {
            return;
        }

        // Unlike putBody, entries are copied unfiltered, so empty keys and null values pass
        // through as given.
        this.body.putAll(body);
    }

    public final String toJson() {
        try {
            // The element order is URI, header, body, the same layout that
            // ServerResponse.parseArrayResponse reads back. Any failure is logged and yields null,
            // which callers must handle.
            JSONArray jsonArray = new JSONArray();
            jsonArray.add(requestUri);
            jsonArray.add(header);
            jsonArray.add(body);

            return jsonArray.toJsonString();
        } catch (Exception e) {
            KGLogger.error("ServerRequest", e.toString(), e);
        }

        return null;
    }

    @Override
    public String toString() {
        return "ServerRequest [requestUri=" + requestUri + ", transactionNo=" + getTransactionNo()
                + ", header=" + header + ", body=" + body + ", ignoreTimeout=" + ignoreTimeout + "]";
    }
}
