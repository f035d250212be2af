package com.teltarix;

import android.app.Activity;
import android.os.AsyncTask;

import com.teltarix.core.KGResultUtil;
import com.teltarix.permission.ProgressDialogHelper;
import com.teltarix.promotion.PromotionService;
import com.teltarix.promotion.StartingPromotionManager;

import java.util.List;

/**
 * Loads the starting popup promotions and shows them, or reports the result when there is nothing to show.
 */
final class KGPromotionUI$1 extends AsyncTask {
    final ProgressDialogHelper progressDialog;
    final ResultCallback callback;
    final Activity activity;

    KGPromotionUI$1(ProgressDialogHelper progressDialog, ResultCallback callback, Activity activity) {
        this.progressDialog = progressDialog;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    protected final void onPostExecute(Object o) {
        KGResult result = (KGResult) o;
        progressDialog.dismiss();
        KGLogger.debug("KGPromotionUI", "getStartingPopupPromotions: " + result);
        if (result.isSuccess()) {
            List promotions = (List) result.getContent();
            // A null or empty list is still a success. The caller gets a plain success with no
            // content, and no popup is shown.
            if (promotions != null && !promotions.isEmpty()) {
                // The callback is handed on with the popups instead of being called here.
                StartingPromotionManager.showStartingPromotionPopups(activity, promotions, callback);
            } else if (callback != null) {
                KGResultUtil.invokeCallback(KGResult.success(), callback);
            }
        } else if (callback != null) {
            // A failed load is passed on as a copy.
            KGResultUtil.invokeCallback(KGResult.ofResult(result), callback);
        }
    }

    @Override
    protected final void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Runs on a worker thread; onPostExecute casts the content to a List.
        return PromotionService.getStartingPopupPromotions();
    }
}
