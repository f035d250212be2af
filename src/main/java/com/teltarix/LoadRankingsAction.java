/*
 * Forwards leaderboardId, start and count to LeaderboardApi.loadRankings with the last-season flag
 * false; both numbers may be any Number type, for example start 1 and count 10 for the first ten
 * ranks.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.leaderboard.LeaderboardApi;

/**
 * Bridge action Zinny://Leaderboard.loadRankings: params leaderboardId, start (a rank, from 1), count; answers {"rankings": list}.
 */
final class LoadRankingsAction implements BridgeActions.BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        return LeaderboardApi.loadRankings((String) context.get("leaderboardId"), (Number) context.get("start"), (Number) context.get("count"), false);
    }
}
