/*
 * Stores a messenger login as an earlier run would. It checks that start alone answers 200 and
 * leaves the session logged in with the messenger profile, with no login call from the test.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltarix.standin.StoredLogin;

import org.junit.Test;

/** Start with the messenger login an earlier run stored, whose messenger session is still open. */
public class AutoLoginTest extends SdkTestBase {

    @Test
    public void startLogsInWithTheStoredLogin() throws Exception {
        StoredLogin.storeMessengerLogin(server, activity);

        assertEquals(200, call(cb -> KGSession.start(activity, cb)).getCode());
        assertTrue(KGSession.isLoggedIn());
        assertEquals(KGIdpProfile.KGIdpCode.Kakao, KGIdpProfile.getCurrentProfile().getIdpCode());
    }
}
