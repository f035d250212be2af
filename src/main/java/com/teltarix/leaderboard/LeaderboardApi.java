/*
 * Builds a request body for each leaderboard call, runs the shared feature, login and input check,
 * and posts the body through ServerClient with the app and player ids placed first.
 * loadPlayersRankings sorts and numbers the server's list again locally. loadFriendRankings
 * collects the player ids it passes there from the friend list and from the player list lookup.
 */
package com.teltarix.leaderboard;

import android.text.TextUtils;

import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.teltarix.KGIdpProfile;
import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.core.CoreManager;
import com.teltarix.core.FeatureManager;
import com.teltarix.idp.IdpAccount;
import com.teltarix.kakao.TeltaRixApi;
import com.teltarix.player.PlayerListApi;
import com.teltarix.server.ServerClient;
import com.teltarix.server.ServerRequest;
import com.teltarix.util.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests behind the Leaderboard and FriendLeaderboard bridge actions. Each call checks, in order:
 * the leaderboard feature (5001), login (3002), then its input (4000); an exception gives 4001.
 * The server's code, desc and content come back as they are.
 */
public class LeaderboardApi {
    /**
     * Request URIs. CoreImpl registers each with its Open API path, so the defaults are distinct.
     */
    public static class Urls {
        public String rankGetUrl = "leaderboard://v3/rank/get";
        public String scoreGetListUrl = "leaderboard://v3/score/getList";
        public String rankGetListUrl = "leaderboard://v3/rank/getList";
        public String scoreReportUrl = "leaderboard://v3/score/report";
        public String putPropertyUrl = "leaderboard://v3/putProperty";
        public String scoreAccumulateUrl = "leaderboard://v3/score/accumulate";
    }

    /**
     * There is one shared instance, and its fields are public and not final, so a URI changed
     * there applies to every later call.
     */
    public static final Urls urls = new Urls();

    /**
     * A null leaderboardId or score makes body return null, so check answers 4000 and nothing is
     * sent. The same holds for each null argument in the calls below.
     */
    public static KGResult<JSONObject> reportScore(String leaderboardId, Number score) {
        return send(urls.scoreReportUrl, body("leaderboardId", leaderboardId, "score", score));
    }

    public static KGResult<JSONObject> accumulateScore(String leaderboardId, Number score) {
        return send(urls.scoreAccumulateUrl, body("leaderboardId", leaderboardId, "score", score));
    }

    /**
     * @return content with "ranking" (playerId, score, rank, properties), absent when the player
     * has no score
     */
    public static KGResult<JSONObject> loadMyRanking(String leaderboardId, boolean lastSeason) {
        return send(urls.rankGetUrl, body("leaderboardId", leaderboardId, "lastSeason", lastSeason));
    }

    /**
     * @param start the first rank to load, counted from 1
     * @return content with "rankings", a list of ranking maps
     */
    public static KGResult<JSONObject> loadRankings(String leaderboardId, Number start, Number count, boolean lastSeason) {
        return send(urls.rankGetListUrl, body("leaderboardId", leaderboardId, "start", start, "count", count, "lastSeason", lastSeason));
    }

    public static KGResult<JSONObject> saveRankingProperty(String leaderboardId, String key, Object value) {
        // An empty key or a null value gives null properties, which body then turns into 4000.
        // Otherwise a one-entry map is sent.
        return saveRankingProperties(leaderboardId, TextUtils.isEmpty(key) || value == null ? null : Collections.singletonMap(key, value));
    }

    public static KGResult<JSONObject> saveRankingProperties(String leaderboardId, Map<String, Object> properties) {
        return send(urls.putPropertyUrl, body("leaderboardId", leaderboardId, "properties", properties));
    }

    /**
     * Ranks the given players among themselves: "rank" is set from 1 in order of score, highest
     * first.
     *
     * @return content with "rankings", a list of ranking maps
     */
    public static KGResult<JSONObject> loadPlayersRankings(String leaderboardId, List<String> playerIds, boolean lastSeason) {
        KGResult<JSONObject> result = send(urls.scoreGetListUrl, body("leaderboardId", leaderboardId, "playerIds", playerIds, "lastSeason", lastSeason));
        try {
            if (result.isSuccess()) {
                // A failed result is returned untouched. A missing rankings list or score throws
                // here and becomes 4001 through failure.
                List<Map<String, Object>> rankings = (List<Map<String, Object>>) result.getContent().get("rankings");
                // Scores are compared as longs, highest first, so 7.9 and 7.2 count as equal.
                // List.sort is stable, so ties keep the server's order and still get distinct
                // ranks. Example: scores 50, 120, 80 become 120, 80, 50 with ranks 1, 2, 3.
                rankings.sort((a, b) -> Long.compare(((Number) b.get("score")).longValue(), ((Number) a.get("score")).longValue()));
                for (int i = 0; i < rankings.size(); i++) {
                    // The cast applies before the addition, so rank is stored as a Long.
                    rankings.get(i).put("rank", (long) i + 1);
                }
            }
            return result;
        } catch (Exception e) {
            return failure(e);
        }
    }

    /**
     * The current player and the friends who play this game. Only Kakao has a friend list (its
     * registered friends, at most 200), so other players are ranked alone.
     */
    public static KGResult<JSONObject> loadFriendRankings(String leaderboardId, boolean lastSeason) {
        // The check runs here with only the id, so no friend or player request is made when the
        // feature, login or id is missing. send repeats the check later.
        KGResult<JSONObject> failed = check(body("leaderboardId", leaderboardId));
        if (failed != null) {
            return failed;
        }

        try {
            List<String> playerIds = new ArrayList<String>();
            // The current player always comes first in the list that is sent.
            playerIds.add(CoreManager.getInstance().getPlayerId());
            IdpAccount account = CoreManager.getCurrentIdpAccount();
            if (account != null && KGIdpProfile.KGIdpCode.Kakao.value.equals(account.getIdpCode())) {
                // Only the first 200 registered friends, starting from offset 0, are requested.
                KGResult<FriendsResponse> friends = TeltaRixApi.requestRegisteredFriends(0, 200);
                if (!friends.isSuccess()) {
                    // A friend list failure is passed on through ofResult, and no ranking request
                    // is made.
                    return KGResult.ofResult(friends);
                }

                List<String> idpIds = new ArrayList<String>();
                for (FriendInfo friend : friends.getContent().getFriendInfoList()) {
                    // Friend ids are numbers, turned into strings so they can be looked up as idp
                    // ids.
                    idpIds.add(Long.toString(friend.getId()));
                }

                KGResult<JSONObject> players = PlayerListApi.getListWithIdpId(account.getIdpCode(), idpIds);
                if (!players.isSuccess()) {
                    return players;
                }

                for (Object player : (List<Object>) players.getContent().get("players")) {
                    // Each found player's playerId is added after the current player's.
                    playerIds.add((String) ((Map<String, Object>) player).get("playerId"));
                }
            }
            return loadPlayersRankings(leaderboardId, playerIds, lastSeason);
        } catch (Exception e) {
            return failure(e);
        }
    }

    /**
     * Sends the body with appId and playerId added. A null body stands for a missing input.
     */
    private static KGResult<JSONObject> send(String uri, Map<String, Object> body) {
        KGResult<JSONObject> failed = check(body);
        if (failed != null) {
            return failed;
        }

        try {
            // The body goes appId, playerId, then the caller's keys in the order they were given
            // to body.
            ServerRequest request = new ServerRequest(uri);
            request.putBody("appId", CoreManager.getInstance().getAppId());
            request.putBody("playerId", CoreManager.getInstance().getPlayerId());
            request.putAllBody(body);
            return KGResult.ofResult(ServerClient.request(request));
        } catch (Exception e) {
            return failure(e);
        }
    }

    /**
     * @return the failure to answer, or null when the call may go on
     */
    private static KGResult<JSONObject> check(Map<String, Object> body) {
        if (!FeatureManager.isFeatureSupported(FeatureManager.Feature.leaderboard)) {
            return KGResult.ofCode(5001);
        }

        if (!CoreManager.getInstance().isLoggedIn()) {
            return KGResult.ofCode(3002);
        }

        // The null test comes before get. The description shows the body, for example "an input is
        // missing: null" or "an input is missing: {leaderboardId=, score=10}".
        if (body == null || TextUtils.isEmpty((String) body.get("leaderboardId"))) {
            return KGResult.ofCodeAndDesc(4000, "an input is missing: " + body);
        }
        return null;
    }

    /**
     * Keys and values in turn. Returns null when a value is null, which check answers with 4000.
     */
    private static Map<String, Object> body(Object... keysAndValues) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        // Walks the arguments in pairs: body("leaderboardId", "a", "score", 10) gives
        // {leaderboardId=a, score=10}, while a null value in place of 10 gives null.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] == null) {
                return null;
            }
            body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return body;
    }

    private static KGResult<JSONObject> failure(Exception e) {
        // Logged under the LeaderboardApi tag and answered as 4001 with the exception's text.
        KGLogger.error("LeaderboardApi", e.toString(), e);
        return KGResult.ofCodeAndDesc(4001, e.toString());
    }
}
