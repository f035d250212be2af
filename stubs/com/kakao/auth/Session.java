// Stand-in for the messenger SDK's Session (an outside SDK no registry serves).
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;

import java.util.UUID;

/**
 * The messenger sign-in for its one test user (see UserManagement), with no screen and no network: open()
 * opens the session at once with a new access token, and an activity result with RESULT_OK (the sign-in
 * screen's answer) opens it too. close() ends it.
 */
public class Session {
    private static final Session currentSession = new Session();
    private String accessToken;

    public static Session getCurrentSession() {
        return currentSession;
    }

    public synchronized void open(Activity activity) {
        accessToken = UUID.randomUUID().toString();
    }

    /**
     * Returns whether the result was the sign-in screen's: RESULT_OK opens the session, another code leaves
     * it as it is.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and data are ignored, so any RESULT_OK opens the session, where the
        // messenger SDK handles only its own sign-in request.
        if (resultCode != Activity.RESULT_OK) {
            return false;
        }
        open(null);
        return true;
    }

    public synchronized boolean isOpened() {
        return accessToken != null;
    }

    public synchronized void close() {
        accessToken = null;
    }

    /** The open session's token; null while closed. */
    public synchronized String getAccessToken() {
        return accessToken;
    }
}
