/*
 * Same call as LoadFriendRankingsAction with the last-season flag set to true; leaderboardId is
 * the only parameter read, and LeaderboardApi's result is returned unchanged.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.leaderboard.LeaderboardApi;

/**
 * Bridge action Zinny://FriendLeaderboard.loadLastSeasonFriendRankings: as loadFriendRankings, for the last season.
 */
final class LoadLastSeasonFriendRankingsAction implements BridgeActions.BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        return LeaderboardApi.loadFriendRankings((String) context.get("leaderboardId"), true);
    }
}
