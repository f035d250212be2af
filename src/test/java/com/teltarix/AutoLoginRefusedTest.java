/*
 * Stores a messenger login and makes the server refuse automatic login. It then checks that start
 * still answers 200, with the session logged in as a guest rather than failing.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltarix.standin.StoredLogin;

import org.junit.Test;

/** Start with a stored messenger login that the server refuses to log in automatically (20011). */
public class AutoLoginRefusedTest extends SdkTestBase {

    @Test
    public void startLogsInAsAGuest() throws Exception {
        StoredLogin.storeMessengerLogin(server, activity);
        server.refuseAutoLogin = true;

        assertEquals(200, call(cb -> KGSession.start(activity, cb)).getCode());
        assertTrue(KGSession.isLoggedIn());
        assertEquals(KGIdpProfile.KGIdpCode.Guest, KGIdpProfile.getCurrentProfile().getIdpCode());
    }
}
