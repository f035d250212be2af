package com.teltarix.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;

import com.teltarix.util.AppUtil;

final class ChromeInstallClickListener implements DialogInterface.OnClickListener {

    final Activity activity;

    ChromeInstallClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        String uri;
        // API 24 and up gets the com.android.chrome page, API 23 and below the
        // com.google.android.webview page; the which argument is never checked, so any button does
        // this.
        if (Build.VERSION.SDK_INT > 23) {
            uri = "market://details?id=com.android.chrome";
        } else {
            uri = "market://details?id=com.google.android.webview";
        }

        AppUtil.launchApp(activity, uri);
        AppUtil.finishAndKillProcess(activity);
    }
}
