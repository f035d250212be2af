/*
 * Holds a server's name and its infodesk, session and open API addresses in an ordered map, built
 * either from those four values or from an existing map.
 */
package com.teltarix.server;

import java.util.LinkedHashMap;
import java.util.Map;

public class ServerInfo extends LinkedHashMap<String, Object> {
    private static final long serialVersionUID = -6919983534777434706L;

    public ServerInfo(String name, String infodeskUrl, String sessionUrl, String openApiUrl) {
        put("name", name);
        put("infodeskUrl", infodeskUrl);
        put("sessionUrl", sessionUrl);
        put("openApiUrl", openApiUrl);
    }

    /**
     * Copies the given map's entries. Only openApiUrl has a typed getter; the other values are
     * read through Map methods.
     */
    public ServerInfo(Map<String, Object> values) {
        super(values);
    }

    public final String getOpenApiUrl() {
        return (String) get("openApiUrl");
    }
}
