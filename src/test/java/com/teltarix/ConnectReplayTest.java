/*
 * Replays a messenger sign-in whose answer arrives while start is running. A guest login is
 * stored, the IdpLoginStateManager prefs name the messenger as the open sign-in, and a
 * KGAuthActivity is set up to receive the result. The test then checks that start answers 200 and
 * that the current profile becomes the messenger one.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.teltarix.idp.IdpAccount;
import com.teltarix.idp.IdpAuthManager;
import com.teltarix.standin.StoredLogin;
import com.teltarix.util.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

/**
 * An earlier run logged in as a guest and had the messenger sign-in open when it ended; the sign-in's answer
 * reaches the SDK's activity while the next start runs, and start connects the messenger to the player.
 */
public class ConnectReplayTest extends SdkTestBase {

    @Test
    public void theSignInAnsweredDuringStartIsConnected() throws Exception {
        StoredLogin.store(server, activity, IdpAccount.create(KGIdpProfile.KGIdpCode.Guest.value, "device-1", "device-1", null));
        // Records the messenger's IdP code under the IdpLoginStateManager prefs, marking it as the
        // sign-in that was open when the earlier run ended.
        PrefsStore.putString(activity, "IdpLoginStateManager", "IdpCode", KGIdpProfile.KGIdpCode.Kakao.value);
        KGAuthActivity host = Robolectric.buildActivity(KGAuthActivity.class).setup().get();

        AtomicReference<KGResult<Void>> started = new AtomicReference<>();
        // The stand-in answers nothing until the sign-in's answer has arrived, so it arrives during start.
        synchronized (server) {
            KGSession.start(activity, started::set);
            // Waits until start has registered a handler for the messenger's code, so the activity
            // result delivered next has a handler to reach.
            idleUntil(() -> IdpAuthManager.getHandler(KGIdpProfile.KGIdpCode.Kakao.value) != null);
            host.onActivityResult(1, Activity.RESULT_OK, null);
        }
        idleUntil(() -> started.get() != null);

        assertEquals(200, started.get().getCode());
        assertEquals(KGIdpProfile.KGIdpCode.Kakao, KGIdpProfile.getCurrentProfile().getIdpCode());
    }
}
