/*
 * Wraps the config's "serverInfo" map in a new ServerInfo on every call, so each caller gets its
 * own wrapper object.
 */
package com.teltarix.config;

import com.teltarix.server.ServerInfo;

import java.util.Map;

public class ServerConfig {

    @SuppressWarnings("unchecked")
    public static ServerInfo getServerInfo(ConfigurationData config) {
        return new ServerInfo((Map<String, Object>) config.getValue("serverInfo"));
    }
}
