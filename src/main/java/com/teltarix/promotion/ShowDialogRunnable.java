/*
 * Shows an already built EndingPopupDialog when run; if show() throws, the error is logged and the
 * callback receives code 4001 with the exception text.
 */
package com.teltarix.promotion;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.ResultCallback;
import com.teltarix.core.KGResultUtil;

public final class ShowDialogRunnable
        implements Runnable{

    final PromotionDialogs.EndingPopupDialog dialog;
    /**
     * Passed straight to invokeCallback on failure, without the null check
     * RedirectOnDismissListener performs.
     */
    final ResultCallback callback;

    public ShowDialogRunnable(PromotionDialogs.EndingPopupDialog dialog, ResultCallback callback){
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void run(){
        KGLogger.debug("EndingPromotionManager", "Show Ending Promotion");
        // A failed show() never reaches the dismiss listener, so it reports 4001 here.
        try {
            dialog.show();
        }catch (Exception e){
            KGLogger.error("EndingPromotionManager", "Exception in StartingPopupDialog.show" + e, e);
            KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4001, e.toString()), callback);
        }
    }
}
