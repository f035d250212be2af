/*
 * Sends the store's install referrer broadcast before start. After start and a guest login, it
 * checks that the server holds that referrer on the new player.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;

/** The store's install referrer broadcast reaches the game before its first start. */
public class InstallReferrerTest extends SdkTestBase {

    @Test
    public void theInstallReferrerIsSentAtTheNextManualLogin() throws Exception {
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName()).putExtra("referrer", "kgi-p7"));
        // Idles the main looper so the broadcast is delivered before start runs.
        shadowOf(Looper.getMainLooper()).idle();
        start();
        String pid = guestLogin();
        assertEquals("kgi-p7", server.player(pid).get("referrer"));
    }
}
