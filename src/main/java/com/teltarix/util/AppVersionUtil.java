/*
 * Static helpers that read this app's own package facts from a Context: target API level, version
 * name and package name. It also checks that a list of runtime permissions is fully granted.
 */
package com.teltarix.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.teltarix.KGLogger;

import java.util.List;

public final class AppVersionUtil {
    public static int getTargetApiLevel(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    /**
     * true only when every permission in the list is granted.
     */
    public static boolean hasPermissions(Context context, List<String> permissions) {
        // An empty list grants trivially and returns true. The first permission not granted ends
        // the check.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static String getVersionName(Context context) {
        try {
            // Looks up this app's own package with no extra flags, so only basic package info is
            // loaded.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Logged, and null is returned instead of the version name.
            KGLogger.error("AppVersionUtil", e.toString(), e);
            return null;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
