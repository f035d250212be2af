/*
 * Checks the engine-facing AppOption bridge against the server's infodesk. getValue returns the
 * infodesk entry for a key, and gives 4000 when no key is passed. showUpdateRecommendedPopup shows
 * a popup only once the infodesk says an update is recommended. A changed infodesk entry is read
 * only after a pause and resume, so the second test runs both before it calls the bridge again.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AppOptionTest extends StartedSdkTestBase {

    private static final String UPDATE = "Zinny://AppOption.showUpdateRecommendedPopup";

    @Test
    public void valuesComeFromTheInfodesk() throws Exception {
        assertEquals("noNeedToUpdate", bridge("Zinny://AppOption.getValue", "key", "appVerStatus").get("value"));
        assertEquals(4000, bridge("Zinny://AppOption.getValue").result().getCode());
    }

    @Test
    public void theUpdatePopupShowsOnlyWhenRecommended() throws Exception {
        // Counts the dialogs shown so far, so the check below proves that this call added none,
        // not that none exist at all.
        int shown = ShadowDialog.getShownDialogs().size();
        assertEquals(200, bridge(UPDATE).result().getCode());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        server.infodesk.put("appVerStatus", "updateRecommended");
        call(cb -> KGSession.pause(activity, cb));
        call(cb -> KGSession.resume(activity, cb)); // reloads the infodesk
        String message = activity.getString(R.string.zinny_sdk_update_recommended);
        Bridge engine = bridge(UPDATE);
        AlertDialog popup = (AlertDialog) dialog(d -> d instanceof AlertDialog && message.equals(shadowOf((AlertDialog) d).getMessage()));
        popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(200, engine.result().getCode());
    }
}
