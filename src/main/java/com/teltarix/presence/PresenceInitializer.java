/*
 * Registers one CoreManager listener whose onLogin starts PresencePinger, so pings begin again
 * after every login, including a different player's.
 */
package com.teltarix.presence;

import android.app.Activity;

import com.teltarix.core.CoreManager;

/**
 * Starts the presence pings at each login; the pinger stops itself on logout or pause.
 */
public class PresenceInitializer {
    /**
     * One listener instance, so a repeated init does not register twice.
     */
    private static final CoreManager.CoreListener listener = new CoreManager.CoreListener() {
        @Override
        public void onLogin(String playerId) {
            PresencePinger.start();
        }
    };

    public static void init(Activity activity) {
        // Logins that happen before init start no pings.
        CoreManager.getInstance().addListener(listener);
    }
}
