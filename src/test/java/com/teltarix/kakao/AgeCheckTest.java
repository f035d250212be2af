/*
 * Sets an age limit and auth level in the infodesk and restarts the SDK so it reads them. It then
 * runs messenger logins with UserManagement.age set. At 15 the login shows a guide, then an
 * age-limit alert; it fails, stays logged out and, with ageAuthFailProcessKill set, kills the
 * process. At 20 the guide passes and the login succeeds, and a later login shows no dialog at
 * all. ok presses an alert's positive button and idles once, so the SDK's next step runs.
 */
package com.teltarix.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

import com.kakao.usermgmt.UserManagement;
import com.teltarix.KGResult;
import com.teltarix.KGSession;
import com.teltarix.SdkTestBase;
import com.teltarix.core.CoreManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.Future;

/** The age check at messenger login, for a game with an age limit whose infodesk names the level it needs. */
public class AgeCheckTest extends SdkTestBase {

    private static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anUnderAgeUserIsStoppedAndAnAdultPassesTheCheckOnce() throws Exception {
        server.infodesk.put("ageLimit", 19L);
        server.infodesk.put("ageAuthLevel", "LEVEL_2");
        start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);

        // New and unchecked, under age: the guide, then the failed check's age-limit dialog, unlinked, killed after OK.
        CoreManager.getInstance().config.getProperties().put("ageAuthFailProcessKill", "true");
        UserManagement.age = 15;
        Future<KGResult<Void>> login = messengerLogin();
        ok(shownDialog(login));
        Dialog limit = shownDialog(login);
        // With ageLimit 19 the alert reads "over the age of 18".
        assertEquals("This game is for players over the age of 18.", shadowOf((AlertDialog) limit).getMessage().toString());
        ok(limit);
        assertFalse(answer(login).isSuccess());
        assertFalse(KGSession.isLoggedIn());
        // ShadowProcess only records the kill, so the test goes on to the adult case.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // An adult: the guide and the check once, then no dialog.
        UserManagement.age = 20;
        login = messengerLogin();
        ok(shownDialog(login));
        assertEquals(200, answer(login).getCode());
        logout();
        // The latest dialog before the third login; it is still the latest afterwards, so the
        // check was not shown again.
        Dialog last = ShadowDialog.getLatestDialog();
        assertEquals(200, answer(messengerLogin()).getCode());
        assertSame(last, ShadowDialog.getLatestDialog());
    }
}
