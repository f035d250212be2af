/*
 * Sets the infodesk's server time 20 hours ahead, so a freshly issued day-long zat appears to have
 * 4 hours left, inside the 6-hour margin. The test then starts the SDK, logs in through the
 * messenger, and waits for the heartbeat to send the old zat to zat/refreshToken. It finally
 * checks that a different token is stored while the player stays logged in.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The heartbeat refreshes a zat that ends within the infodesk's refresh margin (6 hours by default). */
public class ZatRefreshTest extends SdkTestBase {

    @Test
    public void theHeartbeatStoresANewZat() throws Exception {
        // The stand-in's zats last a day; by the server's clock this one has 4 hours left.
        server.infodesk.put("serverTime", System.currentTimeMillis() + 20L * 60 * 60 * 1000);
        assertEquals(200, call(cb -> KGSession.start(activity, cb)).getCode());
        assertEquals(200, answer(messengerLogin()).getCode());

        // The refresh sends the zat it replaces.
        idleUntil(() -> sent("zat/refreshToken") != null);
        // The zat in the last refresh body is the token being replaced, so waiting until
        // getAccessToken differs from it shows the new one was stored.
        String zat = (String) sent("zat/refreshToken").get("zat");
        idleUntil(() -> !zat.equals(KGSession.getAccessToken()));
        assertNotEquals(zat, KGSession.getAccessToken());
        assertTrue(KGSession.isLoggedIn());
    }
}
