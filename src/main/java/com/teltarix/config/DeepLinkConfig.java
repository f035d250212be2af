/*
 * Stores, reads and drops a config delivered by a launch link, in its own preferences group.
 * applyNewConfig checks and saves the decoded JSON together with the link's version. getConfig
 * hands the saved text to ConfigLoader, and resetConfig wipes the group.
 */
package com.teltarix.config;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.teltarix.KGLogger;
import com.teltarix.util.PrefsStore;
import com.teltarix.util.json.JsonUtils;

import java.util.Map;

/**
 * A config carried by a launch deep link, stored until reset. ConfigLoader lets its keys replace
 * those of the shipped file.
 */
public class DeepLinkConfig {
    private static final String PREFS = "DeepLinkConfig";

    /**
     * slc is a JSON object in URL-safe Base64; version is the link's "t". Returns true when the
     * config is stored, false when this version is already stored or slc is no JSON object.
     */
    public static boolean applyNewConfig(Activity activity, String slc, String version) {
        // This sits outside the try, so a null version throws NullPointerException to the caller
        // instead of giving false.
        if (version.equals(PrefsStore.getString(activity, PREFS, "version", null))) {
            return false;
        }
        try {
            // Text that is not valid Base64 throws IllegalArgumentException into the catch, which
            // gives false.
            String config = new String(Base64.decode(slc, Base64.URL_SAFE), "UTF-8");
            if (!(JsonUtils.parse(config) instanceof Map)) {
                return false;
            }
            // The version is written after the config, so a repeat link with the same "t" is
            // skipped only once its config is stored.
            PrefsStore.putString(activity, PREFS, "config", config);
            PrefsStore.putString(activity, PREFS, "version", version);
            return true;
        } catch (Exception e) {
            KGLogger.error("DeepLinkConfig", "applyNewConfig: " + e);
            return false;
        }
    }

    public static void resetConfig(Activity activity) {
        // Clears config and version together, so the next link is stored even when its version
        // equals the old one.
        PrefsStore.clear(activity, PREFS);
    }

    static String getConfig(Context context) {
        return PrefsStore.getString(context, PREFS, "config", null);
    }
}
