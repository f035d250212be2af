/*
 * Forwards leaderboardId and the playerIds list to LeaderboardApi.loadPlayersRankings with the
 * last-season flag false and returns its result as is; LoadLastSeasonPlayersRankingsAction sets
 * that flag to true.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.leaderboard.LeaderboardApi;

import java.util.List;

/**
 * Bridge action Zinny://FriendLeaderboard.loadPlayersRankings: params leaderboardId, playerIds; answers {"rankings": list}.
 */
final class LoadPlayersRankingsAction implements BridgeActions.BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        return LeaderboardApi.loadPlayersRankings((String) context.get("leaderboardId"), (List<String>) context.get("playerIds"), false);
    }
}
