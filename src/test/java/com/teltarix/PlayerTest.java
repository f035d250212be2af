/*
 * Checks the local player, the game data and the message box after a guest login. A saved custom
 * property appears both on KGLocalPlayer and on the server's player, and the member key matches
 * the server's. After logout there is no current player, and saves give 3002. Game data set
 * through the bridge reads back, and a long enough pause sends it along with a summary log; logout
 * resets the level to 0. Messages are loaded, counted, marked read and deleted. With only push in
 * supportedFeatures, the message and leaderboard calls give 5001.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltarix.util.json.JSONObject;
import com.teltarix.util.json.JsonUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The local player, the game data and the message box, after a guest login against the stand-in. */
public class PlayerTest extends SdkTestBase {

    @Test
    public void savedPropertyAndMemberKeyComeFromTheServerAndLogoutEndsThePlayer() throws Exception {
        start();
        String me = guestLogin();
        assertEquals(200, bridge("Zinny://LocalPlayer.saveCustomProperty", "key", "color", "value", "red").result().getCode());
        KGLocalPlayer player = KGLocalPlayer.getCurrentPlayer();
        assertNotNull(player.getIdpProfile());
        assertEquals("red", ((Map<?, ?>) player.getValue("customProperty")).get("color"));
        assertEquals("red", ((Map<?, ?>) server.player(me).get("customProperty")).get("color"));
        assertEquals(server.player(me).get("memberKey"), bridge("Zinny://LocalPlayer.getMemberKey").get("memberKey"));
        // An empty key gives 4000.
        assertEquals(4000, bridge("Zinny://LocalPlayer.saveCustomProperty", "key", "", "value", "red").result().getCode());

        assertEquals(200, call(cb -> IdpLoginHelper.logout(activity, cb)).getCode());
        assertNull(KGLocalPlayer.getCurrentPlayer());
        assertEquals(3002, bridge("Zinny://LocalPlayer.saveCustomProperty", "key", "color", "value", "blue").result().getCode());
    }

    @Test
    public void gameDataReadsBackIsSentOnPauseAndIsDroppedAtLogout() throws Exception {
        start();
        String me = guestLogin();
        bridge("Zinny://PlayerGameData.setLevel", "level", 7L).result();
        bridge("Zinny://PlayerGameData.setCohort1", "cohort", "spring").result();
        // The level went in as the long 7 but reads back as an int.
        assertEquals(7, bridge("Zinny://PlayerGameData.getLevel").get("level"));
        assertEquals("spring", bridge("Zinny://PlayerGameData.getCohort1").get("cohort"));
        bridge("Zinny://Log.startLatencyCheck", "category", "stage", "action", "load").result();
        assertEquals(200, bridge("Zinny://Log.stopLatencyCheck", "category", "stage", "action", "load").result().getCode());

        // The game stays in the background past the SDK's 20 s pause.
        assertEquals(200, call(cb -> KGSession.pause(activity, cb)).getCode());
        // Waits until the summary log is sent, then reads the game data sent with it.
        idleUntil(() -> sent("writeSummaryLog") != null);
        assertEquals(7L, ((Number) sent("player/updateGameData").get("playerLv")).longValue());
        assertEquals(me, sent("player/updateGameData").get("playerId"));
        // The latency check appears in the summary under the key category:action:null.
        assertTrue(sent("writeSummaryLog").containsKey("stage:load:null"));

        assertEquals(200, call(cb -> IdpLoginHelper.logout(activity, cb)).getCode());
        // Logout clears the stored level back to 0.
        assertEquals(0, PlayerGameData.getLevel());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void messagesAreListedCountedMarkedAndDeleted() throws Exception {
        start();
        String me = guestLogin();
        server.addMessage(me, "box", Collections.singletonMap("messageId", "m1"));
        server.addMessage(me, "box", Collections.singletonMap("messageId", "m2"));
        server.addMessage(me, "other", Collections.singletonMap("messageId", "m3"));

        // The states mix cases, "UNREAD" and "read", and both are accepted.
        KGResult<?> page = bridge("Zinny://Message.loadMessages", "messageBoxId", "box", "states", Arrays.asList("UNREAD", "read"), "pageKey", 0L, "count", 10L).result();
        assertEquals(200, page.getCode());
        // An engine gets the result as JSON and passes the messages back as it parsed them.
        List<Map<String, Object>> messages = (List<Map<String, Object>>) ((Map<String, Object>) ((JSONObject) JsonUtils.parse(page.toJson())).get("content")).get("messages");
        assertEquals(2, messages.size());
        // m3 is in box "other", so "box" holds two unread messages.
        assertEquals(2, bridge("Zinny://Message.loadUnreadMessageCount", "messageBoxId", "box").get("count"));

        // One goes back as plain maps, as BridgeActions.dispatch documents objects.
        Map<String, Object> first = new LinkedHashMap<>(messages.get(0));
        // Copies the nested message map as well, so everything passed back is a plain
        // LinkedHashMap.
        first.put("message", new LinkedHashMap<>((Map<String, Object>) first.get("message")));
        assertEquals(200, bridge("Zinny://Message.markAsReadMessages", "messages", Collections.singletonList(first)).result().getCode());
        // markAsReadMessages sets the state on the very map passed in, so the test sees "read" on
        // first.
        assertEquals("read", first.get("state"));
        assertEquals(1, bridge("Zinny://Message.loadUnreadMessageCount", "messageBoxId", "box").get("count"));
        // deleteMessages is given a sublist view holding the second parsed message, and that
        // message's state changes to "deleted" in place.
        assertEquals(200, bridge("Zinny://Message.deleteMessages", "messages", messages.subList(1, 2)).result().getCode());
        assertEquals("deleted", messages.get(1).get("state"));
        // One message is left in "box" after the deletion.
        assertEquals(1, ((List<?>) bridge("Zinny://Message.loadMessages", "messageBoxId", "box", "states", Arrays.asList("unread", "read"), "pageKey", 0L, "count", 10L).get("messages")).size());

        // An unknown state gives 4000.
        assertEquals(4000, bridge("Zinny://Message.loadMessages", "messageBoxId", "box", "states", Arrays.asList("unknown"), "pageKey", 0L, "count", 10L).result().getCode());
    }

    @Test
    public void deliveryAndLeaderboardOffGive5001() throws Exception {
        // supportedFeatures holds only push, so the message and leaderboard features are off.
        server.infodesk.put("supportedFeatures", new ArrayList<>(Arrays.asList("push")));
        start();
        guestLogin();
        assertEquals(5001, bridge("Zinny://Message.loadUnreadMessageCount", "messageBoxId", "box").result().getCode());
        assertEquals(5001, bridge("Zinny://Leaderboard.loadMyRanking", "leaderboardId", "board").result().getCode());
    }
}
