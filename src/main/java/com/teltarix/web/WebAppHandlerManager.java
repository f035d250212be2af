/*
 * Keeps a process-wide registry of protocol handlers keyed by scheme and host. registerHandler
 * normalizes the pair through buildKey and stores the handler under a lock on the map. A later
 * registration for the same key replaces the earlier handler.
 */
package com.teltarix.web;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.web.protocol.ProtocolHandler;

import java.util.HashMap;
import java.util.Map;

public class WebAppHandlerManager
{
    public interface Callback
    {
        void onResult(KGResult<String> result);
    }

    final static Map<String, ProtocolHandler> handlers = new HashMap<String, ProtocolHandler>();

    WebAppHandlerManager()
    {
    }

    public static void registerHandler(String scheme, String host, ProtocolHandler handler)
    {
        if (host == null)
        {
            // Only the host is checked for null; the scheme is not.
            throw new IllegalArgumentException("authority is null");
        }

        String key = buildKey(scheme, host);

        KGLogger.verbose("WebAppHandlerManager", "setWebAppProtocolHandler(" + key + ")");

        synchronized (handlers)
        {
            handlers.put(key, handler);
        }
    }

    /**
     * scheme과 host로부터 handler lookup을 위한 key 생성
     */
    static String buildKey(String scheme, String host)
    {
        return (scheme + "://" + host).toLowerCase();
    }
}
