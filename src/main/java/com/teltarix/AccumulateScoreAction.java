/*
 * Hands the context's leaderboardId and score straight to LeaderboardApi.accumulateScore and
 * returns its result unchanged; score may be any Number, such as an Integer or a Double.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.leaderboard.LeaderboardApi;

/**
 * Bridge action Zinny://Leaderboard.accumulateScore: params leaderboardId, score (added to the current score).
 */
final class AccumulateScoreAction implements BridgeActions.BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        return LeaderboardApi.accumulateScore((String) context.get("leaderboardId"), (Number) context.get("score"));
    }
}
