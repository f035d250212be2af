package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.teltarix.auth.AuthImpl;
import com.teltarix.bridge.BridgeActions;
import com.teltarix.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The stand-in server on the shipped config's ports, an Activity, and the SDK's start and guest login. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected StandInServer server;
    protected Activity activity;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(18100, 18101);
        server.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    protected interface Call {
        void run(ResultCallback<Void> callback);
    }

    /** Runs the call and idles the main looper until its callback answers. */
    protected static KGResult<Void> call(Call call) throws InterruptedException {
        AtomicReference<KGResult<Void>> result = new AtomicReference<>();
        call.run(result::set);
        waitUntil(() -> result.get() != null);
        return result.get();
    }

    protected interface Condition {
        boolean holds();
    }

    protected static void waitUntil(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Starts the SDK and logs in as a guest, as the SDK runs it (off the UI thread); returns the player id. */
    protected String login() throws InterruptedException {
        assertEquals(200, call(cb -> KGSession.start(activity, cb)).getCode());
        assertEquals(200, call(cb -> new Thread(() -> cb.onResult(AuthImpl.loginWithoutUI(activity, KGIdpProfile.KGIdpCode.Guest.value, null, true))).start()).getCode());
        return KGLocalPlayer.getCurrentPlayer().getPlayerId();
    }

    protected void logout() throws InterruptedException {
        assertEquals(200, call(cb -> IdpLoginHelper.logout(activity, cb)).getCode());
    }

    /** A bridge call as a game engine makes it: from its own thread while the main looper runs. */
    protected static KGResult<?> bridge(String uri, Object... keysAndValues) throws InterruptedException {
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        AtomicReference<KGResult<?>> result = new AtomicReference<>();
        new Thread(() -> result.set(BridgeActions.dispatch(uri, params))).start();
        waitUntil(() -> result.get() != null);
        return result.get();
    }

    /** The content of a bridge call that must succeed. */
    @SuppressWarnings("unchecked")
    protected static Map<String, Object> content(String uri, Object... keysAndValues) throws InterruptedException {
        KGResult<?> result = bridge(uri, keysAndValues);
        assertEquals(result.toString(), 200, result.getCode());
        return (Map<String, Object>) result.getContent();
    }

    /** The last body the stand-in kept whose uri ends with the given text, or null. */
    protected Map<String, Object> sent(String uri) {
        Map<String, Object> found = null;
        for (Map<String, Object> log : server.logs) {
            found = log.get("uri").toString().endsWith(uri) ? log : found;
        }
        return found;
    }
}
