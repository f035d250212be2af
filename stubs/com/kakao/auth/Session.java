// Stand-in for the messenger SDK's Session (an outside SDK no registry serves).
package com.kakao.auth;

/**
 * The session is never opened here: there is no access token.
 */
public class Session {
    private static final Session currentSession = new Session();

    public static Session getCurrentSession() {
        return currentSession;
    }

    public String getAccessToken() {
        return null;
    }
}
