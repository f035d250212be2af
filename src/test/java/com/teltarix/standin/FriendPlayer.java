package com.teltarix.standin;

import com.teltarix.util.json.JSONObject;

import java.util.Map;

/** A friend of the messenger test user who plays the game on a device of their own. */
public final class FriendPlayer {
    /** Logs the friend's messenger user id in on the stand-in and reports a score; returns the friend's playerId. */
    @SuppressWarnings("unchecked")
    public static String play(StandInServer server, long userId, String leaderboardId, long score) {
        JSONObject body = new JSONObject();
        body.put("idpId", String.valueOf(userId));
        Map<String, Object> content = (Map<String, Object>) server.handle("auth/login", body, new String[1]).get("content");
        String playerId = (String) ((Map<String, Object>) content.get("player")).get("playerId");
        body.put("playerId", playerId);
        body.put("leaderboardId", leaderboardId);
        body.put("score", score);
        server.handle("leaderboard/score/report", body, new String[1]);
        return playerId;
    }
}
