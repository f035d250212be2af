/*
 * Passes leaderboardId to LeaderboardApi.loadMyRanking with the last-season flag true and returns
 * its result as is; LoadMyRankingAction differs only in that flag.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.leaderboard.LeaderboardApi;

/**
 * Bridge action Zinny://Leaderboard.loadLastSeasonMyRanking: as loadMyRanking, for the last season.
 */
final class LoadLastSeasonMyRankingAction implements BridgeActions.BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        return LeaderboardApi.loadMyRanking((String) context.get("leaderboardId"), true);
    }
}
