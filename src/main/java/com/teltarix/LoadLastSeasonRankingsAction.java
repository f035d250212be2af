/*
 * Passes leaderboardId, start and count to LeaderboardApi.loadRankings with the last-season flag
 * true and returns its result unchanged; start and count may be any Number type.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.leaderboard.LeaderboardApi;

/**
 * Bridge action Zinny://Leaderboard.loadLastSeasonRankings: as loadRankings, for the last season.
 */
final class LoadLastSeasonRankingsAction implements BridgeActions.BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        return LeaderboardApi.loadRankings((String) context.get("leaderboardId"), (Number) context.get("start"), (Number) context.get("count"), true);
    }
}
