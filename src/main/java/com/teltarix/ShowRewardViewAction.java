/*
 * Opens the reward page through OpenUrlAction.open and, once that returns, records the invitee
 * count as seen for this player so LoadInvitationBadgeInfoAction's badge drops to zero.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.core.CoreManager;
import com.teltarix.infodesk.InfodeskHelper;
import com.teltarix.promotion.PromotionService;
import com.teltarix.util.PrefsStore;

/**
 * Bridge action showRewardView: opens the infodesk "invitationRewardUrl" page in the in-app web
 * view and blocks until it closes. The invitee count is then stored as seen (InviteData
 * "invitation_" + playerId), which clears the badge that loadBadgeInfo reports. 3002 when not
 * logged in.
 */
final class ShowRewardViewAction implements BridgeActions.BridgeAction {
    @Override
    public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
        CoreManager core = CoreManager.getInstance();
        if (!core.isLoggedIn()) {
            return KGResult.ofCode(3002);
        }

        KGResult<?> result = OpenUrlAction.open(activity, InfodeskHelper.getString("invitationRewardUrl", null));
        if (!result.isSuccess()) {
            // A failed open returns early, so nothing is stored and the badge stays as it was.
            return result;
        }
        KGResult<Long> count = PromotionService.countChildren();
        if (count.isSuccess()) {
            // Stored only when counting succeeds; a failed count keeps the old value yet still
            // returns open's success. Example: count 5 is stored as "5", and the badge shows 0
            // until the count passes 5.
            PrefsStore.putString(core.activity, "InviteData", "invitation_" + core.getPlayerId(), String.valueOf(count.getContent()));
        }
        return result;
    }
}
