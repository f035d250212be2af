package com.google.android.gms.ads.identifier;

import android.content.Context;

/**
 * Stand-in for Google Play services' AdvertisingIdClient (the advertising ID), which no registry
 * serves here: limited ad tracking is always on and there is no real id.
 */
public class AdvertisingIdClient {
    /**
     * Unlike Play services, this never throws, even on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info();
    }

    public static class Info {
        public String getId() {
            return null;
        }

        public boolean isLimitAdTrackingEnabled() {
            return true;
        }
    }
}
