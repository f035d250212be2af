/*
 * Passes leaderboardId and the playerIds list to LeaderboardApi.loadPlayersRankings with the
 * last-season flag true, returning its result as is; playerIds is expected as a List of String
 * ids.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.leaderboard.LeaderboardApi;

import java.util.List;

/**
 * Bridge action Zinny://FriendLeaderboard.loadLastSeasonPlayersRankings: as loadPlayersRankings, for the last season.
 */
final class LoadLastSeasonPlayersRankingsAction implements BridgeActions.BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        return LeaderboardApi.loadPlayersRankings((String) context.get("leaderboardId"), (List<String>) context.get("playerIds"), true);
    }
}
