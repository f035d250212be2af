/*
 * Compares the current invitee count from PromotionService with the count ShowRewardViewAction
 * last stored for this player in the "InviteData" prefs under "invitation_" plus the player id.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.core.CoreManager;
import com.teltarix.promotion.PromotionService;
import com.teltarix.util.PrefsStore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bridge action loadBadgeInfo: the number of players this player has invited ("count") and how
 * many of them arrived since showRewardView last stored the count ("badgeCount"). 3002 when not
 * logged in; a failed count comes back unchanged.
 */
final class LoadInvitationBadgeInfoAction implements BridgeActions.BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        CoreManager core = CoreManager.getInstance();
        if (!core.isLoggedIn()) {
            return KGResult.ofCode(3002);
        }

        KGResult<Long> result = PromotionService.countChildren();
        if (!result.isSuccess()) {
            return KGResult.ofResult(result);
        }
        long count = result.getContent();
        // Stored as text; a player who never opened the reward view reads "0", so the badge equals
        // the whole count.
        long seen = Long.parseLong(PrefsStore.getString(core.activity, "InviteData", "invitation_" + core.getPlayerId(), "0"));

        Map<String, Object> content = new LinkedHashMap<>();
        content.put("count", count);
        // Example: count 5 and seen 3 give a badge of 2; the clamp at 0 makes seen 7 against count
        // 5 give 0, not -2.
        content.put("badgeCount", Math.max(0, count - seen));
        return KGResult.successWith(content);
    }
}
