/*
 * Decides where a link with a non-web scheme goes: out to another app, or left to the WebView.
 */
package com.teltarix.web;

import android.app.Activity;
import android.net.Uri;

import com.teltarix.util.AppUtil;

final class CustomSchemeHandler {

    /**
     * Launches a non-web URL outside: "intent:" and "android-app:" URIs through their package (or
     * its store page), any other scheme through the app that handles it. Returns false for http,
     * https, a URL without a scheme, or when nothing was launched.
     */
    static boolean handle(Activity activity, String url) {
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }

        if ("intent".equalsIgnoreCase(scheme)) {
            // "intent:" URIs carry their own target package and are launched through AppUtil.
            return AppUtil.launchIntentUri(activity, url);
        }

        if ("android-app".equalsIgnoreCase(scheme)) {
            return AppUtil.launchIntentUriApi22(activity, url);
        }

        // Every other scheme, such as a custom app scheme, is handed to whatever app handles it.
        return AppUtil.launchApp(activity, url);
    }
}
