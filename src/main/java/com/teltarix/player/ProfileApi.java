/*
 * Static, mutable holders for a url, an app id and an app-get address.
 */
package com.teltarix.player;

public class ProfileApi {

    public static String url;

    public static class PlayerConfigHolder {
        public static String appId;
        public static String appGetUrl = "profile://v2/app/get";
    }
}
