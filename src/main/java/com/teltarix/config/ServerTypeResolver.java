/*
 * Gives the suffix for the connection type key, taken from the config's server name.
 */
package com.teltarix.config;

public class ServerTypeResolver {

    /**
     * The same as ConfigUtil.getServerName, so the connection type key read at start matches the
     * one ConnectionTypeManager writes.
     */
    public static String resolveSuffix(ConfigurationData config) {
        return ConfigUtil.getServerName(config);
    }
}
