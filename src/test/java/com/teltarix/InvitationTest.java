package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.teltarix.web.WebDialog;

import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Install referrers and invitations: a player's invitation code is "kgi" + its player id. */
public class InvitationTest extends SdkTestBase {
    /** Opens a page from the engine and closes it as the player does. */
    private static int openAndClose(String uri) {
        Engine engine = dispatch(uri);
        dialog(d -> d instanceof WebDialog).dismiss();
        return engine.result().getCode();
    }

    /** A guest login on another device, with a referrer, straight to the stand-in's Open API. */
    private void loginElsewhere(String referrer) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getHttpPort() + "/service/v3/auth/loginDevice").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"idpId\": \"another-device\", \"referrer\": \"" + referrer + "\"}").getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
    }

    @Test
    public void theInstallReferrerIsSentAtTheNextManualLogin() {
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName()).putExtra("referrer", "kgi-p7"));
        shadowOf(Looper.getMainLooper()).idle();
        String pid = login();
        assertEquals("kgi-p7", server.player(pid).get("referrer"));
    }

    @Test
    public void invitedPlayersMakeTheBadgeUntilTheRewardViewIsSeen() throws IOException {
        assertEquals(3002, dispatch("Zinny://Invitation.loadBadgeInfo").result().getCode());
        String pid = login();
        assertEquals(200, openAndClose("Zinny://Invitation.showShareView"));

        loginElsewhere("kgi" + pid);
        Engine badge = dispatch("Zinny://Invitation.loadBadgeInfo");
        assertEquals(1L, badge.get("count"));
        assertEquals(1L, badge.get("badgeCount"));

        assertEquals(200, openAndClose("Zinny://Invitation.showRewardView"));
        assertEquals(0L, dispatch("Zinny://Invitation.loadBadgeInfo").get("badgeCount"));
    }
}
