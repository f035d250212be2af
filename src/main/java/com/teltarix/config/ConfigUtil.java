/*
 * Reads two values from a loaded configuration: its server type and the name in its serverInfo.
 */
package com.teltarix.config;

public class ConfigUtil {

    public static String getServerType(ConfigurationData config) {
        return config.getServerType();
    }

    /**
     * The "name" of the config's serverInfo.
     */
    public static String getServerName(ConfigurationData config) {
        return (String) ServerConfig.getServerInfo(config).get("name");
    }
}
