/*
 * Static helpers that return device and locale values, mostly through the activity held by
 * CoreManager, and return an empty string when anything throws.
 */
package com.teltarix;

import android.app.Activity;
import android.text.TextUtils;

import com.teltarix.core.CoreManager;
import com.teltarix.core.LocaleManager;
import com.teltarix.util.PrefsStore;

import java.util.UUID;

public class SystemInfo {

    public static String getDeviceGuid() {
        try {
            // Without a core activity there is no context for preferences, so the GUID is reported
            // as empty rather than created.
            if (CoreManager.getInstance().activity == null) {
                return "";
            }

            // Return a device GUID
            Activity activity = CoreManager.getInstance().activity;
            String key = "deviceGuid";
            String deviceGuid = PrefsStore.getString(activity, "KGGUID", key, null);

            // The first call creates a random UUID and stores it under KGGUID/deviceGuid. Later
            // calls return that stored value until the preferences are cleared.
            if (TextUtils.isEmpty(deviceGuid)) {
                deviceGuid = UUID.randomUUID().toString();
                PrefsStore.putString(activity, "KGGUID", key, deviceGuid);
            }

            return deviceGuid;

        } catch (Exception e){
            KGLogger.error("KGSystem", e.toString(), e);
            return "";
        }
    }


    public static String getDeviceId(){
        try {
            // Returns the country code that LocaleManager gives for the core activity.
            return LocaleManager.getCountryCode(CoreManager.getInstance().activity);

        } catch (Exception e){
            KGLogger.error("KGSystem", e.toString(), e);
            return "";
        }
    }

    public static String getSystemInfo() {
        try {
            // Returns the language code from LocaleManager.
            return LocaleManager.getLanguageCode();

        } catch (Exception e){
            KGLogger.error("KGSystem", e.toString(), e);
            return "";
        }
    }
}
