/*
 * Forwards leaderboardId and score to LeaderboardApi.reportScore and returns its result unchanged;
 * AccumulateScoreAction differs only in calling accumulateScore.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.leaderboard.LeaderboardApi;

/**
 * Bridge action Zinny://Leaderboard.reportScore: params leaderboardId, score.
 */
final class ReportScoreAction implements BridgeActions.BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        return LeaderboardApi.reportScore((String) context.get("leaderboardId"), (Number) context.get("score"));
    }
}
