/*
 * Typed access to the loaded settings map. Each getter reads one key through KGObject.getValue and
 * casts it, and getDebugLevel turns the text into an enum level. The enums list the server type
 * and debug levels the code knows.
 */
package com.teltarix.config;

import com.teltarix.KGObject;

import java.util.Map;

/**
 * The settings ConfigLoader reads, kept as the file gives them (text values).
 */
public class ConfigurationData extends KGObject {
    private static final long serialVersionUID = -3020475185021733417L;

    /**
     * value and serverName are equal, so pref keys built from either match.
     */
    public enum KGServerType {
        LIVE("live", "live");

        public final String value;
        public final String serverName;

        KGServerType(String value, String serverName) {
            this.value = value;
            this.serverName = serverName;
        }
    }

    public enum KGDebugLevel {
        VERBOSE, DEBUG, ERROR
    }

    public ConfigurationData(Map<String, Object> properties) {
        super(properties);
    }

    public Object get(String key) {
        return getValue(key);
    }

    /**
     * A key holding a non-string value, such as a number written without quotes in the file, makes
     * these casts throw ClassCastException.
     */
    public String getAppId() {
        return (String) getValue("appId");
    }

    public String getAppSecret() {
        return (String) getValue("appSecret");
    }

    public String getAppVersion() {
        return (String) getValue("appVersion");
    }

    public String getMarket() {
        return (String) getValue("market");
    }

    public String getGameId() {
        return (String) getValue("gameId");
    }

    public String getServerType() {
        return (String) getValue("serverType");
    }

    /**
     * The level named by "debugLevel", ignoring case; null when it names none.
     */
    public KGDebugLevel getDebugLevel() {
        for (KGDebugLevel level : KGDebugLevel.values()) {
            // The value is read and cast again on each pass. Example: "Debug" matches DEBUG. A
            // missing key makes equalsIgnoreCase(null) false for every level, so null is returned.
            if (level.name().equalsIgnoreCase((String) getValue("debugLevel"))) {
                return level;
            }
        }
        return null;
    }
}
