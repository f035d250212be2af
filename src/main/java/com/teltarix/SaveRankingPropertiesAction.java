/*
 * Forwards leaderboardId and the properties map to LeaderboardApi.saveRankingProperties and
 * returns its result unchanged; SaveRankingPropertyAction is the single key and value form.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.leaderboard.LeaderboardApi;

import java.util.Map;

/**
 * Bridge action Zinny://Leaderboard.saveRankingProperties: params leaderboardId, properties (a map).
 */
final class SaveRankingPropertiesAction implements BridgeActions.BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        return LeaderboardApi.saveRankingProperties((String) context.get("leaderboardId"), (Map<String, Object>) context.get("properties"));
    }
}
