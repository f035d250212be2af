/*
 * Builds the app's configuration from the bundled JSON asset, overlaid with any stored deep-link
 * config, and remembers each server type's serverInfo. loadConfig is the only writer of
 * serverInfos. serverInfo reads it by type and returns null until a load has stored that type.
 */
package com.teltarix.config;

import android.app.Activity;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.util.StreamUtil;
import com.teltarix.util.json.JsonUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the asset teltarix_config.json, which a game replaces with its own.
 */
public class ConfigLoader {
    private static final String CONFIG_FILE = "teltarix_config.json";

    /**
     * The serverInfo of each server type loaded so far.
     */
    private static final Map<String, Object> serverInfos = new HashMap<>();

    /**
     * Keys of a config stored by DeepLinkConfig replace those of the file. A missing or
     * unreadable file gives 4001.
     */
    @SuppressWarnings("unchecked")
    public static KGResult<ConfigurationData> loadConfig(Activity activity) {
        // try-with-resources closes the asset stream on both the success and the failure path.
        try (InputStream in = activity.getAssets().open(CONFIG_FILE)) {
            // The cast expects a JSON object at the top level; any other shape throws and ends in
            // the catch as 4001.
            Map<String, Object> properties = (Map<String, Object>) JsonUtils.parse(StreamUtil.readString(in));
            String deepLinkConfig = DeepLinkConfig.getConfig(activity);
            if (deepLinkConfig != null) {
                // A shallow overlay: a key such as serverInfo is replaced whole, not merged with
                // the file's value.
                properties.putAll((Map<String, Object>) JsonUtils.parse(deepLinkConfig));
            }
            // Keyed by serverType after the overlay, so a deep link that changes serverType files
            // its serverInfo under the new type; reloading the same type replaces the older entry.
            serverInfos.put((String) properties.get("serverType"), properties.get("serverInfo"));
            return KGResult.successWith(new ConfigurationData(properties));
        } catch (Exception e) {
            KGLogger.error("ConfigLoader", "loadConfig: " + e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    /**
     * The serverInfo last loaded for serverType, or null.
     */
    public static Object serverInfo(String serverType) {
        return serverInfos.get(serverType);
    }
}
