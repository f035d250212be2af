package com.teltarix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A game under Robolectric (the host) against the stand-in server on the shipped config's ports. Each test
 * class runs in a process of its own, so the SDK starts once in it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected StandInServer server;
    protected Activity activity;

    @Before
    public void setUpGame() throws Exception {
        server = new StandInServer(18100, 18101);
        server.start();
        // Android grants the manifest's install-time permissions; Robolectric leaves that to the host.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDownGame() throws Exception {
        server.stop();
    }

    protected interface Call {
        void run(ResultCallback<Void> callback);
    }

    /** Makes a call as the game does and waits for its callback while the main looper runs. */
    protected static KGResult<Void> call(Call call) throws InterruptedException {
        final AtomicReference<KGResult<Void>> result = new AtomicReference<>();
        call.run(result::set);
        waitUntil(() -> result.get() != null);
        return result.get();
    }

    /** Calls a bridge action as a game engine does, from its own thread, while the main looper runs. */
    protected static KGResult<?> dispatch(String uri, Map<String, Object> params) throws InterruptedException {
        final AtomicReference<KGResult<?>> result = new AtomicReference<>();
        new Thread(() -> result.set(BridgeActions.dispatch(uri, params))).start();
        waitUntil(() -> result.get() != null);
        return result.get();
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    protected static void waitUntil(Callable<Boolean> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
