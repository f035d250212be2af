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
        guestLogin();
        String me = KGLocalPlayer.getCurrentPlayer().getPlayerId();
        assertEquals(200, answer(bridge("Zinny://LocalPlayer.saveCustomProperty", "key", "color", "value", "red")).getCode());
        KGLocalPlayer player = KGLocalPlayer.getCurrentPlayer();
        assertNotNull(player.getIdpProfile());
        assertEquals("red", ((Map<?, ?>) player.getValue("customProperty")).get("color"));
        assertEquals("red", ((Map<?, ?>) server.getPlayer(me).get("customProperty")).get("color"));
        assertEquals(server.getPlayer(me).get("memberKey"), content("Zinny://LocalPlayer.getMemberKey").get("memberKey"));
        assertEquals(4000, answer(bridge("Zinny://LocalPlayer.saveCustomProperty", "key", "", "value", "red")).getCode());

        assertEquals(200, call(cb -> IdpLoginHelper.logout(activity, cb)).getCode());
        assertNull(KGLocalPlayer.getCurrentPlayer());
        assertEquals(3002, answer(bridge("Zinny://LocalPlayer.saveCustomProperty", "key", "color", "value", "blue")).getCode());
    }

    @Test
    public void gameDataReadsBackIsSentOnPauseAndIsDroppedAtLogout() throws Exception {
        start();
        guestLogin();
        String me = KGLocalPlayer.getCurrentPlayer().getPlayerId();
        answer(bridge("Zinny://PlayerGameData.setLevel", "level", 7L));
        answer(bridge("Zinny://PlayerGameData.setCohort1", "cohort", "spring"));
        assertEquals(7, content("Zinny://PlayerGameData.getLevel").get("level"));
        assertEquals("spring", content("Zinny://PlayerGameData.getCohort1").get("cohort"));
        answer(bridge("Zinny://Log.startLatencyCheck", "category", "stage", "action", "load"));
        assertEquals(200, answer(bridge("Zinny://Log.stopLatencyCheck", "category", "stage", "action", "load")).getCode());

        // The game stays in the background past the SDK's 20 s pause.
        assertEquals(200, call(cb -> KGSession.pause(activity, cb)).getCode());
        idleUntil(() -> sent("writeSummaryLog") != null);
        assertEquals(7L, ((Number) sent("player/updateGameData").get("playerLv")).longValue());
        assertEquals(me, sent("player/updateGameData").get("playerId"));
        assertTrue(sent("writeSummaryLog").containsKey("stage:load:null"));

        assertEquals(200, call(cb -> IdpLoginHelper.logout(activity, cb)).getCode());
        assertEquals(0, PlayerGameData.getLevel());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void messagesAreListedCountedMarkedAndDeleted() throws Exception {
        start();
        guestLogin();
        String me = KGLocalPlayer.getCurrentPlayer().getPlayerId();
        server.addMessage(me, "box", Collections.singletonMap("messageId", "m1"));
        server.addMessage(me, "box", Collections.singletonMap("messageId", "m2"));
        server.addMessage(me, "other", Collections.singletonMap("messageId", "m3"));

        KGResult<?> page = answer(bridge("Zinny://Message.loadMessages", "messageBoxId", "box", "states", Arrays.asList("UNREAD", "read"), "pageKey", 0L, "count", 10L));
        assertEquals(200, page.getCode());
        // An engine gets the result as JSON and passes the messages back as it parsed them.
        List<Map<String, Object>> messages = (List<Map<String, Object>>) ((Map<String, Object>) ((JSONObject) JsonUtils.parse(page.toJson())).get("content")).get("messages");
        assertEquals(2, messages.size());
        assertEquals(2, content("Zinny://Message.loadUnreadMessageCount", "messageBoxId", "box").get("count"));

        // One goes back as plain maps, as BridgeActions.dispatch documents objects.
        Map<String, Object> first = new LinkedHashMap<>(messages.get(0));
        first.put("message", new LinkedHashMap<>((Map<String, Object>) first.get("message")));
        assertEquals(200, answer(bridge("Zinny://Message.markAsReadMessages", "messages", Collections.singletonList(first))).getCode());
        assertEquals("read", first.get("state"));
        assertEquals(1, content("Zinny://Message.loadUnreadMessageCount", "messageBoxId", "box").get("count"));
        assertEquals(200, answer(bridge("Zinny://Message.deleteMessages", "messages", messages.subList(1, 2))).getCode());
        assertEquals("deleted", messages.get(1).get("state"));
        assertEquals(1, ((List<?>) content("Zinny://Message.loadMessages", "messageBoxId", "box", "states", Arrays.asList("unread", "read"), "pageKey", 0L, "count", 10L).get("messages")).size());

        assertEquals(4000, answer(bridge("Zinny://Message.loadMessages", "messageBoxId", "box", "states", Arrays.asList("unknown"), "pageKey", 0L, "count", 10L)).getCode());
    }

    @Test
    public void deliveryAndLeaderboardOffGive5001() throws Exception {
        server.infodesk.put("supportedFeatures", new ArrayList<>(Arrays.asList("push")));
        start();
        guestLogin();
        assertEquals(5001, answer(bridge("Zinny://Message.loadUnreadMessageCount", "messageBoxId", "box")).getCode());
        assertEquals(5001, answer(bridge("Zinny://Leaderboard.loadMyRanking", "leaderboardId", "board")).getCode());
    }
}
