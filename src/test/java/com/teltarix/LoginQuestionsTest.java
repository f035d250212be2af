/*
 * Checks the questions a messenger login asks the player. For a player the server lists as pending
 * removal, a popup offers to restore it. The negative button gives 9001 and stays logged out,
 * while the positive button logs the same player in and empties the pending list. With
 * userAgeCheck at 13 and a US SIM, a birthday picker appears. The back key gives 9001, and its
 * confirm button on the preset date logs in.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.util.concurrent.CompletableFuture;

import org.junit.Test;

/** What a messenger login asks the player: to restore a player pending removal (463), and the US birthday. */
public class LoginQuestionsTest extends SdkTestBase {

    @Test
    public void pendingRemovalIsRestoredOnRestoreAndNoGives9001() throws Exception {
        start();
        assertEquals(200, answer(messengerLogin()).getCode());
        String playerId = KGLocalPlayer.getCurrentPlayer().getPlayerId();
        // Logs out so that the next login meets the pending-removal state set below.
        assertEquals(200, call(cb -> IdpLoginHelper.logout(activity, cb)).getCode());
        server.pendingRemoval.add(playerId);

        CompletableFuture<KGResult<Void>> declined = messengerLogin();
        ((AlertDialog) shownDialog(declined)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(9001, answer(declined).getCode());
        assertFalse(KGSession.isLoggedIn());

        CompletableFuture<KGResult<Void>> restored = messengerLogin();
        ((AlertDialog) shownDialog(restored)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(200, answer(restored).getCode());
        assertEquals(playerId, KGLocalPlayer.getCurrentPlayer().getPlayerId());
        // Restoring the player removes it from the server's pending-removal list.
        assertTrue(server.pendingRemoval.isEmpty());
    }

    @Test
    public void usBirthdayBackGives9001AndAnOfAgeDateLogsIn() throws Exception {
        server.infodesk.put("userAgeCheck", 13);
        // The us SIM country, together with userAgeCheck 13, is what brings up the birthday picker
        // in this test.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimCountryIso("us");
        start();

        CompletableFuture<KGResult<Void>> back = messengerLogin();
        Dialog picker = shownDialog(back);
        // Sends both the down and the up of the back key, as a real press does.
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(9001, answer(back).getCode());

        CompletableFuture<KGResult<Void>> ofAge = messengerLogin();
        // The picker opens 20 years back.
        shownDialog(ofAge).findViewById(R.id.kakao_game_coppa_button).performClick();
        assertEquals(200, answer(ofAge).getCode());
        assertTrue(KGSession.isLoggedIn());
    }
}
