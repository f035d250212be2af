/*
 * Runnable that builds a WebDialog with a URL, a POST body and default options, optionally
 * prepares it, and shows it. The callback hears from it once: on dismiss it gets a success holding
 * the dialog's resultValue, and if building, preparing or showing throws it gets code 4001.
 */
package com.teltarix.web;

import android.app.Activity;
import android.content.DialogInterface;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.ResultCallback;
import com.teltarix.core.KGResultUtil;

public final class CreateDialogRunnable implements Runnable {

    final Activity activity;
    final String url;
    final byte[] postData;
    final boolean prepareBeforeShow;
    final ResultCallback callback;

    public CreateDialogRunnable(Activity activity, String url, byte[] postData, boolean prepareBeforeShow, ResultCallback callback) {
        this.activity = activity;
        this.url = url;
        this.postData = postData;
        this.prepareBeforeShow = prepareBeforeShow;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            // The options flag is always false here. prepareBeforeShow only decides whether prepare()
            // runs before show(); otherwise the dialog's onCreate runs it.
            final WebDialog dialog = new WebDialog(activity, url, postData,
                    new WebDialog.WebDialogOptions.Builder()
                            .setFlag(false)
                            .options);

            if (prepareBeforeShow) {
                dialog.prepare();
            }

            // resultValue is read when the dialog is dismissed, not when it is built, so the
            // success carries whatever the dialog stored by then; with a null callback nothing is
            // reported on dismiss.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (callback != null) {
                        KGResultUtil.invokeCallback(KGResult.<String>successWith(dialog.resultValue), callback);
                    }
                }
            });

            dialog.show();
        } catch (Exception ex) {
            KGLogger.debug("WebDialogManager", ex.toString(), ex);
            KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4001, ex.toString()), callback);
        }
    }
}
