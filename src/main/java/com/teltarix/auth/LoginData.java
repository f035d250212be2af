/*
 * Wraps the login map from the server and reads the player id and access token out of it.
 * ZinnyAccessToken pairs the token string with an expiry in milliseconds, checked against the
 * server clock. putZatToken writes the same two keys that getZatToken reads.
 */
package com.teltarix.auth;

import android.text.TextUtils;

import com.teltarix.KGObject;
import com.teltarix.core.CoreManager;

import java.util.Map;

/**
 * Login data object.
 */
public class LoginData extends KGObject {

    private static final long serialVersionUID = -9102519671861618637L;

    protected LoginData(Map<String, Object> map) {
        super(map);
    }

    public final Map<String, Object> getPlayerMap() {
        return (Map<String, Object>)getValue("player");
    }

    /**
     * Returns an empty string when there is no player map, and null when the map lacks playerId.
     */
    public final String getPlayerId() {
        Map<String, Object> player = getPlayerMap();

        return player != null ? (String)player.get("playerId") : "";
    }

    /**
     * Returns null when the token string is missing or empty. Otherwise zatExpiryTime must hold a
     * Long.
     */
    public final ZinnyAccessToken getZatToken() {
        String zat = (String)getValue("zat");

        if (TextUtils.isEmpty(zat)) {
            return null;
        }

        long expiryTime = (Long)getValue("zatExpiryTime");

        return new ZinnyAccessToken(zat, expiryTime);
    }

    /**
     * Returns false when the key is missing or the value is null or not a boolean.
     */
    public final boolean isFirstLogin() {
        try {
            return hasProperty("firstLogin") ? (boolean) getValue("firstLogin") : false;
        } catch (Exception e) {
            return false;
        }
    }

    final void putZatToken(ZinnyAccessToken zat) {
        putValue("zat", zat.zat);
        putValue("zatExpiryTime", zat.expiryTime);
    }

    public static class ZinnyAccessToken {

        public final String zat;

        final long expiryTime;

        protected ZinnyAccessToken(String zat, long expiryTime) {
            this.zat = zat;
            this.expiryTime = expiryTime;
        }

        /**
         * Expiry is treated as five minutes early. Example: with expiryTime 1,000,000 the token
         * counts as expired once server time passes 700,000.
         */
        public final boolean isExpired() {
            return CoreManager.getInstance().getServerTime() > (expiryTime - (5 * 60 * 1000));
        }

        @Override
        public String toString() {
            return "ZinnyAccessToken [zat=" + zat + ", expiryTime=" + expiryTime + "]";
        }

    }

}
