/*
 * Reads the device's active network through ConnectivityManager, reporting whether one is
 * connected and its type name.
 */
package com.teltarix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which both public methods
        // check.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network can be active yet not connected, for example while connecting, which gives
        // false.
        return info != null && info.isConnected();
    }

    /**
     * Type name of the active network (e.g. "WIFI", "MOBILE"), or "" when there is none.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // The empty string stands for having no active network, so callers can compare it without
        // a null check.
        return info != null ? info.getTypeName() : "";
    }
}
