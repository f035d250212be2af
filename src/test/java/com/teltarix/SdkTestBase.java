package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.teltarix.auth.AuthImpl;
import com.teltarix.bridge.BridgeActions;
import com.teltarix.core.CoreImpl;
import com.teltarix.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Starts the SDK as a game does, against the stand-in server on the shipped config's ports, and calls
 * bridge URIs from an engine thread while the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected StandInServer server;
    protected Activity activity;

    @Before
    public void startSdk() throws Exception {
        server = new StandInServer(18100, 18101);
        server.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Activity started = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(200, call(cb -> KGSession.start(started, cb)).getCode());
        // The SDK keeps the activity of its first start for the process, and Robolectric keeps the
        // SDK's statics from one test to the next: act through the activity the SDK holds.
        activity = CoreImpl.getCurrentActivity();
    }

    @After
    public void stopServer() throws Exception {
        if (KGSession.isLoggedIn()) {
            call(cb -> IdpLoginHelper.logout(activity, cb));
        }
        server.stop();
    }

    /** A manual guest login as the SDK runs it, off the UI thread; gives the player id. */
    protected String login() {
        assertEquals(200, call(cb -> new Thread(() -> cb.onResult(AuthImpl.loginWithoutUI(activity, KGIdpProfile.KGIdpCode.Guest.value, null, false))).start()).getCode());
        return KGLocalPlayer.getCurrentPlayer().getPlayerId();
    }

    protected interface Call {
        void run(ResultCallback<Void> callback);
    }

    protected static KGResult<Void> call(Call call) {
        AtomicReference<KGResult<Void>> result = new AtomicReference<>();
        call.run(result::set);
        idleUntil(() -> result.get() != null);
        return result.get();
    }

    /** Idles the main looper until the condition holds, at most 30 s. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Calls a bridge URI from an engine thread, as a game does; keys and values alternate. */
    protected static Engine dispatch(String uri, Object... keysAndValues) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Engine engine = new Engine(uri, params);
        engine.start();
        return engine;
    }

    protected static class Engine extends Thread {
        private final String uri;
        private final Map<String, Object> params;
        private volatile KGResult<?> result;

        Engine(String uri, Map<String, Object> params) {
            this.uri = uri;
            this.params = params;
            setDaemon(true);
        }

        @Override
        public void run() {
            result = BridgeActions.dispatch(uri, params);
        }

        /** Idles until the bridge call returns; gives its result. */
        public KGResult<?> result() {
            idleUntil(() -> !isAlive());
            assertFalse(uri + " has not returned", isAlive());
            return result;
        }

        /** Idles until the bridge call returns; gives its content's value for the key. */
        public Object get(String key) {
            return ((Map<?, ?>) result().getContent()).get(key);
        }
    }

    /** Idles until a showing dialog passes the test; gives it. */
    protected static Dialog dialog(Predicate<Dialog> test) {
        AtomicReference<Dialog> found = new AtomicReference<>();
        idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && test.test(dialog)) {
                    found.set(dialog);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }
}
