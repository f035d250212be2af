/*
 * Checks the leaderboard bridges against the server. Other players are created and scored over the
 * server's HTTP Open API rather than through the SDK. The first test reports, accumulates and
 * reads rankings for "board", and finds last season empty. The second ranks a chosen set of
 * players and checks that a guest's friend ranking holds only itself. Bridge numbers go in as
 * longs, and rankings are compared as playerId#rank strings built by ranks.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.teltarix.util.json.JSONObject;
import com.teltarix.util.json.JsonUtils;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** Leaderboards and friend leaderboards, with other players reporting through the stand-in's Open API. */
public class LeaderboardTest extends SdkTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void rankingsFollowTheReportedScoresAndLastSeasonIsEmpty() throws Exception {
        start();
        String me = guestLogin();
        String other = otherPlayerReports("other-device", 50);
        assertEquals(200, bridge("Zinny://Leaderboard.reportScore", "leaderboardId", "board", "score", 30L).result().getCode());
        // The other player's 50 beats this player's 30, so the other player comes first.
        assertEquals(Arrays.asList(other + "#1", me + "#2"), ranks(bridge("Zinny://Leaderboard.loadRankings", "leaderboardId", "board", "start", 1L, "count", 10L)));

        assertEquals(200, bridge("Zinny://Leaderboard.accumulateScore", "leaderboardId", "board", "score", 30L).result().getCode());
        assertEquals(200, bridge("Zinny://Leaderboard.saveRankingProperty", "leaderboardId", "board", "key", "title", "value", "hero").result().getCode());
        Map<String, Object> mine = (Map<String, Object>) bridge("Zinny://Leaderboard.loadMyRanking", "leaderboardId", "board").get("ranking");
        // accumulateScore adds to the reported score: 30 + 30 = 60, which now beats the other
        // player's 50 and takes rank 1.
        assertEquals(1L, mine.get("rank"));
        assertEquals(60L, mine.get("score"));
        assertEquals("hero", ((Map<String, Object>) mine.get("properties")).get("title"));

        assertNull(bridge("Zinny://Leaderboard.loadLastSeasonMyRanking", "leaderboardId", "board").get("ranking"));
        assertEquals(new ArrayList<>(), ranks(bridge("Zinny://Leaderboard.loadLastSeasonRankings", "leaderboardId", "board", "start", 1L, "count", 10L)));
        // Without a leaderboardId the call gives 4000.
        assertEquals(4000, bridge("Zinny://Leaderboard.loadMyRanking").result().getCode());
    }

    @Test
    public void playersAreRankedAmongThemselvesAndAGuestIsRankedAlone() throws Exception {
        start();
        String me = guestLogin();
        String second = otherPlayerReports("second-device", 20);
        otherPlayerReports("top-device", 90);
        assertEquals(200, bridge("Zinny://Leaderboard.reportScore", "leaderboardId", "board", "score", 10L).result().getCode());

        // Only the two listed players are ranked, so the 90 from top-device is left out. The
        // second player, with 20, comes first, and this player, with 10, comes second.
        assertEquals(Arrays.asList(second + "#1", me + "#2"), ranks(bridge("Zinny://FriendLeaderboard.loadPlayersRankings", "leaderboardId", "board", "playerIds", Arrays.asList(me, second))));
        // A guest's friend ranking holds only the guest, at rank 1.
        assertEquals(Arrays.asList(me + "#1"), ranks(bridge("Zinny://FriendLeaderboard.loadFriendRankings", "leaderboardId", "board")));
    }

    /** Each ranking as playerId#rank, in the order given. */
    @SuppressWarnings("unchecked")
    private static List<String> ranks(Bridge call) throws Exception {
        List<String> ranks = new ArrayList<>();
        // Casts the bridge's "rankings" value to a list of maps; if the value is missing, the loop
        // throws here.
        for (Map<String, Object> ranking : (List<Map<String, Object>>) call.get("rankings")) {
            ranks.add(ranking.get("playerId") + "#" + ranking.get("rank"));
        }
        return ranks;
    }

    /** Another device logs in and reports a score to "board" through the Open API; returns its player id. */
    @SuppressWarnings("unchecked")
    private String otherPlayerReports(String idpId, long score) throws Exception {
        JSONObject login = openApi("v3/auth/login", "{\"idpId\": \"" + idpId + "\"}");
        // Reads the new player's id from content.player.playerId in the login answer.
        String playerId = (String) ((Map<String, Object>) ((Map<String, Object>) login.get("content")).get("player")).get("playerId");
        assertEquals(200L, openApi("v3/leaderboard/score/report", "{\"playerId\": \"" + playerId + "\", \"leaderboardId\": \"board\", \"score\": " + score + "}").get("status"));
        return playerId;
    }

    private JSONObject openApi(String path, String body) throws Exception {
        // Sends to /service/ plus the path, at the server's HTTP port on the loopback address;
        // turning on output makes the request a POST.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getHttpPort() + "/service/" + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // The \\A delimiter makes next() return the whole response body as one token.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return (JSONObject) JsonUtils.parse(in.next());
        }
    }
}
