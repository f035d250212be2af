package com.teltarix;

import android.app.Activity;
import android.os.AsyncTask;

import com.teltarix.core.CoreManager;
import com.teltarix.core.KGResultUtil;
import com.teltarix.permission.ProgressDialogHelper;
import com.teltarix.promotion.KGPromotionData;
import com.teltarix.promotion.PromotionDialogs;
import com.teltarix.promotion.PromotionService;
import com.teltarix.promotion.RedirectOnDismissListener;
import com.teltarix.promotion.ShowDialogRunnable;

/**
 * Loads the ending popup promotion and shows it in a dialog.
 */
final class KGPromotionUI$2 extends AsyncTask {
    final ProgressDialogHelper progressDialog;
    final Activity activity;
    final ResultCallback callback;

    KGPromotionUI$2(ProgressDialogHelper progressDialog, Activity activity, ResultCallback callback) {
        this.progressDialog = progressDialog;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected final void onPostExecute(Object o) {
        KGResult result = (KGResult) o;
        // The dialog is dismissed before the ending popup is built, so both never show at once.
        progressDialog.dismiss();
        KGLogger.debug("KGPromotionUI", "getEndingPopupPromotion: " + result);
        KGPromotionData data;
        // A failed load still shows the dialog, built with null data.
        if (result.isSuccess()) {
            data = (KGPromotionData) result.getContent();
        } else {
            data = null;
        }
        KGLogger.debug("EndingPromotionManager", "showEndingPromotionPopup: " + data);
        try {
            PromotionDialogs.EndingPopupDialog dialog = new PromotionDialogs.EndingPopupDialog(activity, data);
            // The callback goes to the dismiss listener, so it is only reached once the dialog
            // closes.
            dialog.setOnDismissListener(new RedirectOnDismissListener(dialog, activity, callback));
            // The dialog is shown through runOnUiThread.
            activity.runOnUiThread(new ShowDialogRunnable(dialog, callback));
        } catch (Exception e) {
            KGLogger.error("EndingPromotionManager", "Exception in EndingPopupDialog.show" + e, e);
            KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4001, e.toString()), callback);
        }
    }

    @Override
    protected final void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // When no one is logged in, no load is attempted and code 3002 is returned.
        return CoreManager.getInstance().isLoggedIn() ? PromotionService.getEndingPopupPromotion() : KGResult.ofCode(3002);
    }
}
