/*
 * Checks game logs sent through the Log bridge, and the SDK's own API-call logs, by reading what
 * the server recorded. An item log arrives with the SDK's appId, playerId, market, lang and
 * country added. A log missing "reason" gives 4000, and logging after logout gives 3002. With the
 * sampling percent at 100, an API call is recorded but the sends of those records are not.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** Game logs through the bridge, and the SDK's own sampled logs, as the stand-in receives them. */
public class LogTest extends SdkTestBase {

    @Test
    public void itemLogReachesTheServerWithTheSdkFields() throws Exception {
        start();
        String me = guestLogin();
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("itemId", "sword");
        item.put("quantity", 1L);
        item.put("rCurrency", "gold");
        item.put("cost", 100L);
        item.put("reason", "shop");
        assertEquals(200, bridge("Zinny://Log.writeItemLog", "logBody", item).result().getCode());
        Map<String, Object> sent = sent("writeItemLog");
        assertEquals("sword", sent.get("itemId"));
        assertEquals(Arrays.asList("sample-app", me, "googlePlay", "en", "kr"),
                Arrays.asList(sent.get("appId"), sent.get("playerId"), sent.get("market"), sent.get("lang"), sent.get("country")));

        item.remove("reason");
        assertEquals(4000, bridge("Zinny://Log.writeItemLog", "logBody", item).result().getCode());
        // Stopping a latency check that was never started gives 4002.
        assertEquals(4002, bridge("Zinny://Log.stopLatencyCheck", "category", "stage", "action", "never").result().getCode());
        assertEquals(200, call(cb -> IdpLoginHelper.logout(activity, cb)).getCode());
        assertEquals(3002, bridge("Zinny://Log.writeItemLog", "logBody", item).result().getCode());
    }

    @Test
    public void sampledApiCallsAreSentWithoutRecordsOfTheirOwnSends() throws Exception {
        server.infodesk.put("PercentOfSendingAPICallLog", 100L);
        start();
        guestLogin();
        bridge("Zinny://LocalPlayer.saveCustomProperty", "key", "color", "value", "red").result();
        // Waits for the record, since it may reach the server after the bridge has answered.
        idleUntil(() -> api("LocalPlayer.saveCustomProperty"));
        assertFalse(api("writeSdkBasicLog"));
    }

    /** Whether the stand-in holds an API-call record of an api ending with the given text. */
    private boolean api(String name) {
        for (Map<String, Object> log : server.logs) {
            // Matches on the end of the api text, so any prefix before the name is accepted; a
            // missing api reads as "null" and never matches.
            if (String.valueOf(log.get("api")).endsWith(name)) {
                return true;
            }
        }
        return false;
    }
}
