package com.teltarix.example;

import android.Manifest;
import android.os.Looper;

import com.teltarix.KGResult;
import com.teltarix.bridge.BridgeActions;
import com.teltarix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the sample game under Robolectric (the host) against the stand-in game server on the ports of the
 * shipped config: start, login and logout, a few bridge calls as a game engine makes them, then pause and resume.
 * Run: mvn -B -q test -Dtest=SampleGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SampleGame {
    /**
     * Names of results already printed, in order; shared by the test thread and the activity's
     * callbacks.
     */
    private static final List<String> printed = new ArrayList<>();

    static void print(String what, KGResult<?> result) {
        System.out.println("[sample game] " + what + ": " + result.getCode() + " " + result.toJson());
        printed.add(what);
    }

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer(18100, 18101);
        server.start();
        try {
            // On a device the installer grants the manifest's permissions; here the host does.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
            ActivityController<SampleGameActivity> game = Robolectric.buildActivity(SampleGameActivity.class).setup();
            // setup only creates and resumes the activity, while start, login and logout finish
            // later in callbacks, so the test waits for the last of them.
            waitFor("logout");

            for (String uri : new String[]{"Zinny://AppOption.getAppOption", "Zinny://Push.isEnablePush", "Zinny://Unknown.call"}) {
                print(uri, callBridge(uri, new LinkedHashMap<String, Object>()));
            }

            game.pause();
            waitFor("pause");
            game.resume();
            waitFor("resume");
        } finally {
            server.stop();
        }
    }

    /** A game engine calls the bridge from its own thread, never from the main thread. */
    private static KGResult<?> callBridge(final String uri, final Map<String, Object> params) throws Exception {
        // One-slot array so the lambda, which may only capture effectively final locals, can hand
        // the result back.
        final KGResult<?>[] result = new KGResult<?>[1];
        Thread engine = new Thread(() -> result[0] = BridgeActions.dispatch(uri, params));
        engine.start();
        // While the engine thread runs, the main looper is idled every 10 ms round, so any work
        // dispatch posts to the main thread gets done instead of leaving both threads waiting.
        while (engine.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            engine.join(10);
        }
        return result[0];
    }

    private static void waitFor(String what) throws InterruptedException {
        // Polls every 10 ms for at most 60 seconds, then returns either way, so a result that
        // never came shows only as a missing printed line.
        long end = System.currentTimeMillis() + 60000;
        while (!printed.contains(what) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
