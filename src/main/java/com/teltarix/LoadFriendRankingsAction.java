/*
 * Forwards leaderboardId to LeaderboardApi.loadFriendRankings with the last-season flag false and
 * returns its result unchanged; LoadLastSeasonFriendRankingsAction is the same call with true.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.leaderboard.LeaderboardApi;

/**
 * Bridge action Zinny://FriendLeaderboard.loadFriendRankings: param leaderboardId; answers {"rankings": list} of the player and friends.
 */
final class LoadFriendRankingsAction implements BridgeActions.BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        return LeaderboardApi.loadFriendRankings((String) context.get("leaderboardId"), false);
    }
}
