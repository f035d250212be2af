/*
 * Stores a messenger login on the device, marks that player restricted on the server, and starts
 * the SDK. Start then shows an alert whose message begins with "(playerId) " and holds the reason
 * and message. Pressing its positive button ends start with 9900, leaves the player logged out,
 * finishes the activity and kills the process.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;

import com.teltarix.standin.StoredLogin;
import com.teltarix.util.json.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.CompletableFuture;

/** Start with a stored login of a player the server has restricted (461). */
public class RestrictedPlayerTest extends SdkTestBase {

    @Test
    public void startShowsTheRestrictionThenEndsTheGameWith9900() throws Exception {
        JSONObject restriction = new JSONObject();
        restriction.put("restrReason", "cheating");
        restriction.put("restrMessage", "Ask support.");
        // The end time is a week from now (7 × 86,400,000 ms), matching restrDay 7.
        restriction.put("restrEndTime", System.currentTimeMillis() + 7 * 86400000L);
        restriction.put("restrDay", 7);
        String playerId = StoredLogin.storeMessengerLogin(server, activity);
        server.restricted.put(playerId, restriction);

        // begin is used rather than call, since start does not answer until the alert's button is
        // pressed; shownDialog hands over the alert while start is still pending.
        CompletableFuture<KGResult<Void>> start = begin(cb -> KGSession.start(activity, cb));
        AlertDialog dialog = (AlertDialog) shownDialog(start);
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.startsWith("(" + playerId + ") ") && message.contains("cheating") && message.contains("Ask support."));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(9900, answer(start).getCode());
        assertFalse(KGSession.isLoggedIn());
        assertTrue(activity.isFinishing());
        // Robolectric's ShadowProcess records the kill instead of ending the test JVM, so the test
        // can assert it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
