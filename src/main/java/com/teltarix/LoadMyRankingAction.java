/*
 * Forwards leaderboardId to LeaderboardApi.loadMyRanking with the last-season flag false and
 * returns its result as is; LoadLastSeasonMyRankingAction is the same call with true.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.leaderboard.LeaderboardApi;

/**
 * Bridge action Zinny://Leaderboard.loadMyRanking: param leaderboardId; answers {"ranking": map}.
 */
final class LoadMyRankingAction implements BridgeActions.BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        return LeaderboardApi.loadMyRanking((String) context.get("leaderboardId"), false);
    }
}
