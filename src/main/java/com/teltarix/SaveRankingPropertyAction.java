/*
 * Forwards leaderboardId, key and value to LeaderboardApi.saveRankingProperty; value is passed as
 * a plain Object, so whatever type the bridge parsed goes through uncast.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.leaderboard.LeaderboardApi;

/**
 * Bridge action Zinny://Leaderboard.saveRankingProperty: params leaderboardId, key, value.
 */
final class SaveRankingPropertyAction implements BridgeActions.BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        return LeaderboardApi.saveRankingProperty((String) context.get("leaderboardId"), (String) context.get("key"), context.get("value"));
    }
}
