package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kakao.auth.Session;
import com.kakao.usermgmt.UserManagement;
import com.teltarix.idp.IdpAccount;
import com.teltarix.standin.StoredLogin;

import org.junit.Test;

/** Start with a stored messenger login that the server refuses to log in automatically (20011). */
public class AutoLoginRefusedTest extends SdkTestBase {

    @Test
    public void startLogsInAsAGuest() throws Exception {
        Session.getCurrentSession().open(activity);
        StoredLogin.store(server, activity, IdpAccount.create(KGIdpProfile.KGIdpCode.Kakao.value, String.valueOf(UserManagement.USER_ID),
                Session.getCurrentSession().getAccessToken(), null));
        server.refuseAutoLogin = true;

        assertEquals(200, call(cb -> KGSession.start(activity, cb)).getCode());
        assertTrue(KGSession.isLoggedIn());
        assertEquals(KGIdpProfile.KGIdpCode.Guest, KGIdpProfile.getCurrentProfile().getIdpCode());
    }
}
