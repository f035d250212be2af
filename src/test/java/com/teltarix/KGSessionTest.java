package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.teltarix.auth.AuthImpl;
import com.teltarix.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** Start, pause and resume as a game calls them, against the stand-in server on the shipped config's ports. */
@RunWith(RobolectricTestRunner.class)
public class KGSessionTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(18100, 18101);
        server.start();
        // Android grants the manifest's install-time permissions; Robolectric leaves that to the host.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private interface Call {
        void run(ResultCallback<Void> callback);
    }

    private static KGResult<Void> call(Call call) throws InterruptedException {
        final AtomicReference<KGResult<Void>> result = new AtomicReference<>();
        call.run(result::set);
        long end = System.currentTimeMillis() + 30000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void nullActivityGives4000() throws Exception {
        assertEquals(4000, call(cb -> KGSession.start(null, cb)).getCode());
    }

    @Test
    public void startThenPauseWhileLoggedInAndResumeLogsInAgain() throws Exception {
        assertEquals(200, call(cb -> KGSession.start(activity, cb)).getCode());
        assertFalse(KGSession.isLoggedIn());
        assertEquals("", KGSession.getAccessToken());

        // Guest login as the SDK runs it (off the UI thread), then the game's lifecycle.
        assertEquals(200, call(cb -> new Thread(() -> cb.onResult(AuthImpl.loginWithoutUI(activity, KGIdpProfile.KGIdpCode.Guest.value, null, true))).start()).getCode());
        assertFalse(KGSession.getAccessToken().isEmpty());

        assertEquals(200, call(cb -> KGSession.pause(activity, cb)).getCode());
        assertEquals(200, call(cb -> KGSession.resume(activity, cb)).getCode());
        assertTrue(KGSession.isLoggedIn());
    }

    @Test
    public void requiredUpdateInTheInfodeskStopsTheApp() throws Exception {
        server.infodesk.put("appVerStatus", "updateRequired");

        assertEquals(9900, call(cb -> KGSession.start(activity, cb)).getCode());
        assertTrue(activity.isFinishing());
    }
}
