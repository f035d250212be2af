/*
 * Runs a tapped popup's promotion apply off the main thread and reports the result back through
 * the fragment. clickApply governs all three steps. When it is false, no progress dialog appears
 * and the background step returns success without applying. When it is true, a progress dialog is
 * shown around promotionData.apply(). On success the popup passes its action link to the listener
 * or closes, and is then dismissed. On failure a message for the result code is shown and the
 * popup stays open.
 */
package com.teltarix.promotion.popup;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.teltarix.KGResult;
import com.teltarix.permission.DialogHelper;
import com.teltarix.permission.ProgressDialogHelper;
import com.teltarix.promotion.PromotionErrorMessages;

class PromotionStartTask extends AsyncTask<Void, Void, KGResult<Void>> {
    final PromotionPopupFragment fragment;
    final ProgressDialogHelper progressDialog;

    PromotionStartTask(PromotionPopupFragment fragment, ProgressDialogHelper progressDialog) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPostExecute(KGResult<Void> result) {
        if (fragment.clickApply) {
            progressDialog.dismiss();
        }

        if (result.isSuccess()) {
            if (!TextUtils.isEmpty(fragment.promotionData.getActionLink())) {
                fragment.actionLink = fragment.promotionData.getActionLink();
                fragment.listener.onLinkSelected(fragment.actionLink);
            } else {
                fragment.listener.onClose();
            }

            fragment.dismiss();
        } else {
            String errorMessage = PromotionErrorMessages.getErrorMessage(fragment.getActivity(), result.getCode());
            DialogHelper.showMessage(fragment.getActivity(), errorMessage, false, new ErrorDismissListener(this));
        }
    }

    @Override
    protected void onPreExecute() {
        if (fragment.clickApply) {
            progressDialog.show();
        }
    }

    @Override
    protected KGResult<Void> doInBackground(Void... params) {
        if (!fragment.clickApply) {
            return KGResult.success();
        }

        // Runs on the background thread, reading fields the fragment set on the main thread before
        // execute was called.
        return fragment.promotionData.apply();
    }
}
