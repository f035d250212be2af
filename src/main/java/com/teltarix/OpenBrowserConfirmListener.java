/*
 * Positive-button handler that closes the confirmation dialog, then opens the stored URL through
 * AppUtil.openUrl with the stored activity.
 */
package com.teltarix;

import android.app.Activity;
import android.content.DialogInterface;

import com.teltarix.util.AppUtil;

final class OpenBrowserConfirmListener implements DialogInterface.OnClickListener {

    final Activity activity;
    final String url;

    OpenBrowserConfirmListener(Activity activity, String url){
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AppUtil.openUrl(activity, url);
    }
}
