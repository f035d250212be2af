/*
 * Runs start, pause and resume as a game does and checks their answers. Start with a null activity
 * gives 4000, and start alone leaves the session logged out with an empty token. A guest login
 * survives a pause and resume. An infodesk status of updateRequired makes start answer 9900 and
 * finish the activity. Repeated pause and resume cycles must not raise the number of timer
 * threads.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltarix.auth.AuthImpl;

import org.junit.Test;

import java.util.Arrays;

/** Start, pause and resume as a game calls them, against the stand-in server on the shipped config's ports. */
public class KGSessionTest extends SdkTestBase {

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

        // Going to the background and back again leaves no timer thread behind.
        long timers = timerThreads();
        for (int i = 0; i < 5; i++) {
            assertEquals(200, call(cb -> KGSession.pause(activity, cb)).getCode());
            assertEquals(200, call(cb -> KGSession.resume(activity, cb)).getCode());
        }
        assertTrue(timerThreads() <= timers);
    }

    /** The threads waiting for a timer's next run, once the runs under way have ended. */
    private static long timerThreads() throws InterruptedException {
        // Waits half a second so that timer tasks already running can end and their threads go
        // back to waiting.
        Thread.sleep(500);
        // Counts the threads whose stack mentions DelayedWorkQueue, the queue that idle
        // ScheduledThreadPoolExecutor workers wait on.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.toString(stack).contains("DelayedWorkQueue")).count();
    }

    @Test
    public void requiredUpdateInTheInfodeskStopsTheApp() throws Exception {
        server.infodesk.put("appVerStatus", "updateRequired");

        assertEquals(9900, call(cb -> KGSession.start(activity, cb)).getCode());
        assertTrue(activity.isFinishing());
    }
}
