/*
 * Holds process-wide SDK state in static fields. init() records the context, parses the app's
 * version from its version name and logs it together with the SDK version, which stays 0.0.0 until
 * setSdkVersion() replaces it.
 */
package com.teltarix.threading;

import android.content.Context;

import com.teltarix.KGLogger;
import com.teltarix.util.AppUtil;
import com.teltarix.util.AppVersionUtil;

public class SdkManager {

    private static Context context;
    private static boolean initialized;
    private static Version appVersion;
    private static Version sdkVersion = new Version("0.0.0");

    public static void init(Context context) {
        SdkManager.context = context;
        initialized = true;
        appVersion = new Version(AppVersionUtil.getVersionName(context));

        KGLogger.debug("SdkManager", "APP Version: " + appVersion);
        KGLogger.debug("SdkManager", "SDK Version: " + sdkVersion);
    }

    public static void setSdkVersion(String version) {
        sdkVersion = new Version(version);
    }

    /**
     * Returns only the text before the first hyphen, because that is all Version keeps in
     * versionName.
     */
    public static String getSdkVersion() {
        return sdkVersion.versionName;
    }

    public static boolean isSampleAppInstalled(Context context) {
        if (AppUtil.isInstalled(context, "com.nzincorp.zinny.sdk.sample")) {
            return true;
        }

        return false;
    }

}
