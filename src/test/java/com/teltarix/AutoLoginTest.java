package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kakao.auth.Session;
import com.kakao.usermgmt.UserManagement;
import com.teltarix.idp.IdpAccount;
import com.teltarix.standin.StoredLogin;

import org.junit.Test;

/** Start with the messenger login an earlier run stored, whose messenger session is still open. */
public class AutoLoginTest extends SdkTestBase {

    @Test
    public void startLogsInWithTheStoredLogin() throws Exception {
        Session.getCurrentSession().open(activity);
        StoredLogin.store(server, activity, IdpAccount.create(KGIdpProfile.KGIdpCode.Kakao.value, String.valueOf(UserManagement.USER_ID),
                Session.getCurrentSession().getAccessToken(), null));

        assertEquals(200, call(cb -> KGSession.start(activity, cb)).getCode());
        assertTrue(KGSession.isLoggedIn());
        assertEquals(KGIdpProfile.KGIdpCode.Kakao, KGIdpProfile.getCurrentProfile().getIdpCode());
    }
}
