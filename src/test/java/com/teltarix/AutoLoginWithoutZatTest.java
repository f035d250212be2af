/*
 * Stores a messenger login, removes its "zat" property and writes the login back as the account's
 * auth data. It then checks that start still answers 200 and logs in, so a stored login without
 * that token is recovered.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltarix.auth.AuthDataManager;
import com.teltarix.auth.LoginData;
import com.teltarix.standin.StoredLogin;

import org.junit.Test;

/** Start with a stored messenger login that has lost its zat: the account logs in again. */
public class AutoLoginWithoutZatTest extends SdkTestBase {

    @Test
    public void startLogsInWithTheStoredAccount() throws Exception {
        StoredLogin.storeMessengerLogin(server, activity);
        LoginData stored = AuthDataManager.getLoginData();
        stored.getProperties().remove("zat");
        AuthDataManager.setAuthData(stored, AuthDataManager.getAccount(), true);

        assertEquals(200, call(cb -> KGSession.start(activity, cb)).getCode());
        assertTrue(KGSession.isLoggedIn());
    }
}
