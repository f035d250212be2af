package com.teltarix.promotion;

import com.teltarix.KGLogger;

public final class ShowDialogRunnable
        implements Runnable{

    final PromotionDialogs.EndingPopupDialog dialog;

    public ShowDialogRunnable(PromotionDialogs.EndingPopupDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public final void run(){
        KGLogger.debug("EndingPromotionManager", "Show Ending Promotion");
        // Exceptions from show() are logged and swallowed, so the popup simply does not appear.
        try {
            dialog.show();
        }catch (Exception e){
            KGLogger.error("EndingPromotionManager", "Exception in StartingPopupDialog.show" + e, e);
        }
    }
}
