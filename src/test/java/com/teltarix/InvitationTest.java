/*
 * Checks the invitation bridges against the server. The badge call needs a login and gives 3002
 * before one, and the share and reward views open as web dialogs. A guest login on another device
 * that carries this player's invitation code raises both count and badgeCount to 1. Opening the
 * reward view then brings badgeCount back to 0.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;

import com.teltarix.web.WebDialog;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Install referrers and invitations: a player's invitation code is "kgi" + its player id. */
public class InvitationTest extends StartedSdkTestBase {

    /** Opens a page from the engine and closes it as the player does. */
    private static int openAndClose(String uri) throws Exception {
        Bridge engine = bridge(uri);
        // Dismissing the WebDialog acts as the player closing the page, and the bridge's code is
        // read after that.
        dialog(d -> d instanceof WebDialog).dismiss();
        return engine.result().getCode();
    }

    /** A guest login on another device, with a referrer, straight to the stand-in's Open API. */
    private void loginElsewhere(String referrer) throws Exception {
        // Posts straight to the server's HTTP port on the loopback address, outside the SDK, so
        // the other device's login never touches this test's session.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getHttpPort() + "/service/v3/auth/loginDevice").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"idpId\": \"another-device\", \"referrer\": \"" + referrer + "\"}").getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
    }

    @Test
    public void invitedPlayersMakeTheBadgeUntilTheRewardViewIsSeen() throws Exception {
        assertEquals(3002, bridge("Zinny://Invitation.loadBadgeInfo").result().getCode());
        String pid = guestLogin();
        assertEquals(200, openAndClose("Zinny://Invitation.showShareView"));

        loginElsewhere("kgi" + pid);
        Bridge badge = bridge("Zinny://Invitation.loadBadgeInfo");
        assertEquals(1L, badge.get("count"));
        assertEquals(1L, badge.get("badgeCount"));

        assertEquals(200, openAndClose("Zinny://Invitation.showRewardView"));
        assertEquals(0L, bridge("Zinny://Invitation.loadBadgeInfo").get("badgeCount"));
    }
}
