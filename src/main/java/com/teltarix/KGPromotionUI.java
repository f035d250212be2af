/*
 * Fetches starting or ending promotion popups off the UI thread and shows them, turning the
 * outcome into a bridge result. Each bridge action builds a callback that stores the result in a
 * ResultWaiter, starts the matching task, waits, and then puts the callback's content under
 * "deepLinkUrl". Each task shows a progress dialog in onPreExecute, fetches in doInBackground, and
 * in onPostExecute dismisses the dialog and either hands the data on to the popup code or reports
 * to the callback. The callback is the only link back to the waiting bridge thread, so every path
 * must end by invoking it.
 */
package com.teltarix;

import android.app.Activity;
import android.os.AsyncTask;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.core.CoreManager;
import com.teltarix.core.FeatureManager;
import com.teltarix.core.KGResultUtil;
import com.teltarix.permission.ProgressDialogHelper;
import com.teltarix.promotion.KGPromotionData;
import com.teltarix.promotion.PromotionDialogs;
import com.teltarix.promotion.PromotionService;
import com.teltarix.promotion.RedirectOnDismissListener;
import com.teltarix.promotion.ShowDialogRunnable;
import com.teltarix.promotion.StartingPromotionManager;
import com.teltarix.threading.AsyncTaskHelper;
import com.teltarix.util.ResultWaiter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the tasks that load the starting and ending promotion popups, and the bridge actions that show them.
 */
public class KGPromotionUI {
    /**
     * Loads the starting popup promotions and shows them, or reports the result when there is nothing to show.
     */
    private static final class StartingPopupsTask extends AsyncTask {
        final ProgressDialogHelper progressDialog;
        final ResultCallback callback;
        final Activity activity;

        StartingPopupsTask(ProgressDialogHelper progressDialog, ResultCallback callback, Activity activity) {
            this.progressDialog = progressDialog;
            this.callback = callback;
            this.activity = activity;
        }

        @Override
        protected final void onPostExecute(Object o) {
            // doInBackground returns a KGResult from PromotionService, so this cast matches what
            // the task produced.
            KGResult result = (KGResult) o;
            progressDialog.dismiss();
            KGLogger.debug("KGPromotionUI", "getStartingPopupPromotions: " + result);
            if (result.isSuccess()) {
                List promotions = (List) result.getContent();
                // A null or empty list shows nothing and reports a plain success, so the bridge
                // action puts a null "deepLinkUrl" into its content.
                if (promotions != null && !promotions.isEmpty()) {
                    // With popups to show, reporting to the callback is left to
                    // StartingPromotionManager.
                    StartingPromotionManager.showStartingPromotionPopups(activity, promotions, callback);
                } else if (callback != null) {
                    KGResultUtil.invokeCallback(KGResult.success(), callback);
                }
            } else if (callback != null) {
                // A failed fetch is rewrapped with ofResult before it reaches the callback.
                KGResultUtil.invokeCallback(KGResult.ofResult(result), callback);
            }
        }

        @Override
        protected final void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return PromotionService.getStartingPopupPromotions();
        }
    }

    /**
     * Loads the ending popup promotion and shows it in a dialog.
     */
    private static final class EndingPopupTask extends AsyncTask {
        final ProgressDialogHelper progressDialog;
        final Activity activity;
        final ResultCallback callback;

        EndingPopupTask(ProgressDialogHelper progressDialog, Activity activity, ResultCallback callback) {
            this.progressDialog = progressDialog;
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        protected final void onPostExecute(Object o) {
            KGResult result = (KGResult) o;
            progressDialog.dismiss();
            KGLogger.debug("KGPromotionUI", "getEndingPopupPromotion: " + result);
            KGPromotionData data;
            // On a failed fetch data stays null, and the dialog is still built with that null.
            if (result.isSuccess()) {
                data = (KGPromotionData) result.getContent();
            } else {
                data = null;
            }
            KGLogger.debug("EndingPromotionManager", "showEndingPromotionPopup: " + data);
            try {
                PromotionDialogs.EndingPopupDialog dialog = new PromotionDialogs.EndingPopupDialog(activity, data);
                // The callback goes to both the dismiss listener and the show runnable, so either
                // one can release the waiting bridge action.
                dialog.setOnDismissListener(new RedirectOnDismissListener(dialog, activity, callback));
                // onPostExecute already runs on the UI thread, and runOnUiThread runs the runnable
                // at once when called from that thread.
                activity.runOnUiThread(new ShowDialogRunnable(dialog, callback));
            } catch (Exception e) {
                KGLogger.error("EndingPromotionManager", "Exception in EndingPopupDialog.show" + e, e);
                // Reporting the exception as code 4001 with its text releases the bridge action's
                // waiter; without it that thread would keep waiting.
                KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4001, e.toString()), callback);
            }
        }

        @Override
        protected final void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Without a login the service is not contacted and code 3002 is returned, the same
            // code KGSession.request uses in that case.
            return CoreManager.getInstance().isLoggedIn() ? PromotionService.getEndingPopupPromotion() : KGResult.ofCode(3002);
        }
    }

    /**
     * Bridge action that shows the starting promotion popups and blocks until they are closed.
     */
    static final class ShowStartingPopupsAction implements BridgeActions.BridgeAction {
        @Override
        public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
            // The waiter is shared by this thread and the callback, which may run on the UI
            // thread.
            final ResultWaiter waiter = ResultWaiter.create();
            ResultCallback<String> callback = new ResultCallback<String>() {
                @Override
                public final void onResult(KGResult<String> result) {
                    waiter.setResult(result);
                    waiter.release();
                }
            };
            KGLogger.debug("KGPromotionUI", "showStartingPromotionPopups: " + activity);
            if (activity == null) {
                // The callback is invoked directly here, so the waiter is released before await is
                // reached and await returns at once.
                KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4000, "activity is null"), callback);
            } else if (!FeatureManager.isFeatureSupported(FeatureManager.Feature.promotion)) {
                KGResultUtil.invokeCallback(KGResult.ofCode(5001), callback);
            } else {
                ProgressDialogHelper progressDialog = new ProgressDialogHelper(activity);
                // The calling thread must not be the UI thread, since onPostExecute runs there and
                // waiting on it would keep the task from finishing.
                AsyncTaskHelper.execute(new StartingPopupsTask(progressDialog, callback, activity));
            }
            waiter.await(-1L);
            KGResult result = (KGResult) waiter.result;
            if (!result.isSuccess()) {
                return KGResult.ofResult(result);
            }
            // On success the callback's String content, possibly null, is returned as the only
            // entry under "deepLinkUrl".
            Map<String, Object> content = new LinkedHashMap<>();
            content.put("deepLinkUrl", result.getContent());
            return KGResult.successWith(content);
        }
    }

    /**
     * Bridge action that shows the ending promotion popup and blocks until it is closed.
     */
    static final class ShowEndingPopupAction implements BridgeActions.BridgeAction {
        @Override
        public final KGResult<?> execute(Activity activity, BridgeActions.ActionContext context) {
            final ResultWaiter waiter = ResultWaiter.create();
            ResultCallback<String> callback = new ResultCallback<String>() {
                @Override
                public final void onResult(KGResult<String> result) {
                    waiter.setResult(result);
                    waiter.release();
                }
            };
            KGLogger.debug("KGPromotionUI", "showEndingPromotionPopup: " + activity);
            if (activity == null) {
                KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4000, "activity is null"), callback);
            } else if (!FeatureManager.isFeatureSupported(FeatureManager.Feature.promotion)) {
                KGResultUtil.invokeCallback(KGResult.ofCode(5001), callback);
            } else {
                ProgressDialogHelper progressDialog = new ProgressDialogHelper(activity);
                // Same flow as the starting popups, but with EndingPopupTask, whose onPostExecute
                // always builds a dialog or reports an exception.
                AsyncTaskHelper.execute(new EndingPopupTask(progressDialog, activity, callback));
            }
            waiter.await(-1L);
            KGResult result = (KGResult) waiter.result;
            if (!result.isSuccess()) {
                return KGResult.ofResult(result);
            }
            Map<String, Object> content = new LinkedHashMap<>();
            content.put("deepLinkUrl", result.getContent());
            return KGResult.successWith(content);
        }
    }
}
