/*
 * Dismiss listener for the error dialog of a failed promotion start task; it keeps the task but
 * does nothing on dismiss.
 */
package com.teltarix.promotion.popup;

import android.content.DialogInterface;

class ErrorDismissListener implements DialogInterface.OnDismissListener {
    final PromotionStartTask task;

    ErrorDismissListener(PromotionStartTask task) {
        this.task = task;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
