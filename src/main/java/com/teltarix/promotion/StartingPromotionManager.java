/*
 * Walks the promotion list through one shared iterator. showNext skips promotions hidden today and
 * adds a popup fragment for the next one. It gives that popup a listener that either ends the run
 * or calls showNext again. Hidden promotions are stored in shared preferences, keyed by "seq" with
 * the day as value.
 */
package com.teltarix.promotion;

import android.app.Activity;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.ResultCallback;
import com.teltarix.core.KGResultUtil;
import com.teltarix.permission.DeepLinkManager;
import com.teltarix.promotion.popup.PromotionPopupFragment;
import com.teltarix.util.DateUtils;
import com.teltarix.util.PrefsStore;
import com.teltarix.web.WebDialogManager;

import java.util.Iterator;
import java.util.List;

/**
 * Shows the starting popups one at a time on the UI thread. Close and back go on to the next
 * popup; the check button also hides that promotion (by "seq") for the rest of the day. A selected
 * link ends the run and is routed as the ending popup routes its link. The callback is called
 * once: with the link's outcome, or with "" after the last popup.
 */
public class StartingPromotionManager {
    /**
     * Preference file for hidden promotions; each key is a seq as text and each value the day it
     * was hidden.
     */
    private static final String PREFS = "KGPromotion_Hidden";

    public static void showStartingPromotionPopups(Activity activity, List<KGPromotionData> promotions, ResultCallback<String> callback) {
        showNext(activity, promotions.iterator(), callback);
    }

    private static void showNext(final Activity activity, final Iterator<KGPromotionData> promotions, final ResultCallback<String> callback) {
        // Recomputed on every step, so if the day changes during a run, later popups use the new
        // day.
        final String today = DateUtils.formatNow("yyMMdd");
        KGPromotionData next = null;
        // With seqs 1, 2 and 3 and 2 hidden today, the loop returns 1. After that popup closes,
        // the next call skips 2 and returns 3.
        while (next == null && promotions.hasNext()) {
            next = promotions.next();
            if (today.equals(PrefsStore.getString(activity, PREFS, String.valueOf(next.data.get("seq")), ""))) {
                next = null;
            }
        }

        if (next == null) {
            // Also reached at once for an empty list.
            KGResultUtil.invokeCallback(KGResult.successWith(""), callback);
            return;
        }

        final KGPromotionData promotion = next;
        PromotionPopupFragment fragment = PromotionPopupFragment.newInstance(promotion);
        fragment.listener = new PromotionPopupFragment.PopupListener() {
            @Override
            public void onLinkSelected(String actionLink) {
                // Deep links are checked first, then game links; anything else, such as http or
                // https, opens in a web dialog, which is then given the callback.
                if (DeepLinkManager.isDeepLink(actionLink)) {
                    KGResultUtil.invokeCallback(KGResult.<String>ofResult(DeepLinkManager.openDeepLink(activity, actionLink)), callback);
                } else if (DeepLinkManager.isGameLink(actionLink)) {
                    KGResultUtil.invokeCallback(KGResult.successWith(actionLink), callback);
                } else {
                    WebDialogManager.show(activity, actionLink, callback);
                }
            }

            @Override
            public void onClose() {
                showNext(activity, promotions, callback);
            }

            @Override
            public void onCheckedDismiss() {
                PrefsStore.putString(activity, PREFS, String.valueOf(promotion.data.get("seq")), today);
                showNext(activity, promotions, callback);
            }
        };

        try {
            // Allowing state loss lets the popup be added after the activity saved its state; a
            // failure still ends the run through the callback with 4001.
            activity.getFragmentManager().beginTransaction().add(fragment, "promotion_popup").commitAllowingStateLoss();
        } catch (Exception e) {
            KGLogger.error("StartingPromotionManager", "Exception in StartingPopup: " + e, e);
            KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4001, e.toString()), callback);
        }
    }
}
