/*
 * Base for SDK tests under Robolectric. Each test gets a fresh server on fixed ports and a resumed
 * Activity; afterwards it is logged out if needed and the server is stopped. SDK calls answer on
 * other threads or on the paused main looper, so every wait goes through idleUntil, which runs
 * queued main-thread work in 10 ms steps until a condition holds or 30 s pass. call, begin and
 * answer handle callback-style calls, bridge handles bridge URIs, offMain runs synchronous SDK
 * calls on a new thread, and shownDialog and dialog find what the SDK shows.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.teltarix.auth.AuthImpl;
import com.teltarix.bridge.BridgeActions;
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
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * A game under Robolectric (the host) against the stand-in server on the shipped config's ports, calling the SDK
 * from other threads as a game does. Each test class runs in a process of its own, so the SDK's first start in
 * it is a game's first start; a class starts the SDK where its tests need it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected StandInServer server;
    protected Activity activity;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(18100, 18101);
        server.start();
        // Android grants the manifest's install-time permissions; Robolectric leaves that to the host.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // setup() takes the activity through create, start and resume, so SDK calls get a resumed
        // activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() throws Exception {
        // Logout talks to the server, so it has to run before the server stops.
        if (KGSession.isLoggedIn()) {
            logout();
        }
        server.stop();
    }

    /** Starts the SDK (again), which reads the stand-in's infodesk anew. */
    protected void start() throws Exception {
        assertEquals(200, call(cb -> KGSession.start(activity, cb)).getCode());
    }

    /**
     * The shape of an SDK method that answers through a ResultCallback, which lets begin pass a
     * future's complete as that callback.
     */
    protected interface Call {
        void run(ResultCallback<Void> callback);
    }

    /** Makes a call as the game does, and idles the main looper until its callback answers. */
    protected static KGResult<Void> call(Call call) throws Exception {
        return answer(begin(call));
    }

    /** Makes a call as the game does; its answer comes when the test has answered what it shows. */
    protected static CompletableFuture<KGResult<Void>> begin(Call call) {
        // Nothing idles here, so a call that shows a dialog stays pending until the test answers
        // the dialog and then idles.
        CompletableFuture<KGResult<Void>> result = new CompletableFuture<>();
        call.run(result::complete);
        return result;
    }

    /** A manual guest login as the SDK runs it, off the UI thread; gives the player id. */
    protected String guestLogin() throws Exception {
        // loginWithoutUI returns its result directly, so offMain runs it on a new thread while
        // answer idles the main looper for the work it waits on.
        assertEquals(200, answer(offMain(() -> AuthImpl.loginWithoutUI(activity, KGIdpProfile.KGIdpCode.Guest.value, null, false))).getCode());
        return KGLocalPlayer.getCurrentPlayer().getPlayerId();
    }

    /** The messenger login as a game calls it, answered when the looper idles (see answer). */
    protected CompletableFuture<KGResult<Void>> messengerLogin() {
        return begin(cb -> IdpLoginHelper.login(activity, null, cb));
    }

    protected void logout() throws Exception {
        assertEquals(200, answer(offMain(() -> AuthImpl.logout(activity, false))).getCode());
    }

    /** A bridge call as a game engine makes it, from its own thread; keysAndValues are the params. */
    protected static Bridge bridge(String uri, Object... keysAndValues) {
        // The arguments are read as pairs: an even index is the key, cast to String, and the next
        // one is its value. For example, ("enable", false) becomes {enable=false}. An odd count
        // throws ArrayIndexOutOfBoundsException.
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Bridge call = new Bridge();
        // dispatch runs on its own thread, as on an engine thread, and its result completes this
        // future.
        new Thread(() -> call.complete(BridgeActions.dispatch(uri, params))).start();
        return call;
    }

    /** A bridge call under way. */
    protected static class Bridge extends CompletableFuture<KGResult<?>> {
        /** Idles until the call answers; gives its result. */
        public KGResult<?> result() throws Exception {
            return answer(this);
        }

        /** Idles until the call answers; gives its content's value for the key. */
        public Object get(String key) throws Exception {
            // Assumes the content is a Map; any other content makes the cast throw.
            return ((Map<?, ?>) result().getContent()).get(key);
        }
    }

    /** The last body the stand-in kept (server.logs) whose uri ends with the given text, or null. */
    protected Map<String, Object> sent(String uri) {
        Map<String, Object> found = null;
        // Every log is scanned, so the last match wins; the result is null when none matches.
        for (Map<String, Object> log : server.logs) {
            found = log.get("uri").toString().endsWith(uri) ? log : found;
        }
        return found;
    }

    protected static <T> Future<T> offMain(Supplier<T> call) {
        // The executor starts a new thread per task instead of using the common pool.
        return CompletableFuture.supplyAsync(call, runnable -> new Thread(runnable).start());
    }

    /** Idles the main looper until the call answers (at most 30 s). */
    protected static <T> T answer(Future<T> call) throws Exception {
        // After idling, get waits 0 ms: a call still pending after 30 s throws TimeoutException,
        // and a failed call throws ExecutionException.
        idleUntil(call::isDone);
        return call.get(0, TimeUnit.MILLISECONDS);
    }

    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Returns silently when time runs out, so callers rely on a later check (such as answer's
        // get) to fail. The sleep after each idle lets the SDK's other threads make progress.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Idles until the call shows a dialog, and returns it (null when the call answered without one). */
    protected static Dialog shownDialog(Future<?> call) throws InterruptedException {
        // Also stops once the call has finished. In that case the result is whatever dialog was
        // shown last, which may be one from before this call.
        idleUntil(() -> call.isDone() || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Idles until a showing dialog passes the test; gives it. */
    protected static Dialog dialog(Predicate<Dialog> test) throws InterruptedException {
        // The lambda needs a mutable holder; of all the showing dialogs that pass, the last in
        // shown order is the one kept.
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

    /** The page's WebView in a web dialog. */
    protected static WebView webView(Dialog dialog) {
        // Assumes the WebView is the first child of the dialog's content frame.
        return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }
}
