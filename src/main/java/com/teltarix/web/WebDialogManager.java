/*
 * Routes a URL to the first handler that accepts it: input checks, then custom schemes, then
 * platform deep links, and otherwise a WebDialog built on the UI thread. Every outcome reaches the
 * callback as a KGResult.
 */
package com.teltarix.web;

import android.app.Activity;
import android.content.DialogInterface;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.ResultCallback;
import com.teltarix.core.KGResultUtil;
import com.teltarix.permission.DeepLinkManager;

public class WebDialogManager {
    private static final String TAG = "WebDialogManager";

    /**
     * Public entry point. It passes false, so the dialog's onCreate runs prepare() when it is shown.
     */
    public static void show(Activity activity, String webUrl, ResultCallback<String> callback) {
        KGLogger.debug(TAG, "show: " + webUrl);

        showDialog(activity, webUrl, false, callback);
    }

    private static void showDialog(final Activity activity, final String url, final boolean prepareBeforeShow, final ResultCallback<String> callback) {
        KGLogger.debug(TAG, "show: " + url + " : " + prepareBeforeShow);

        // Activity is checked before URL, so when both are null the result is code 4000 with
        // "activity is null".
        if (activity == null) {
            KGLogger.error(TAG, "activity is null");
            KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4000, "activity is null"), callback);
            return;
        }

        if (url == null) {
            KGLogger.error(TAG, "webUrl is null");
            KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4000, "webUrl is null"), callback);
            return;
        }

        // Custom schemes are tried before deep links, so a URL accepted by both never reaches
        // DeepLinkManager; a handled scheme reports success with an empty string.
        if (CustomSchemeHandler.handle(activity, url)) {
            KGLogger.debug(TAG, "handleCustomScheme: " + url);

            KGResultUtil.invokeCallback(KGResult.successWith(""), callback);
            return;
        }

        if (DeepLinkManager.isDeepLink(url)) {
            KGResult result = DeepLinkManager.openDeepLink(activity, url);
            KGLogger.info(TAG, "DeepLinkManager.handlePlatformDeepLink: " + result);

            // The deep-link result is forwarded unchanged, whether it is a success or a failure.
            KGResultUtil.invokeCallback(result, callback);
            return;
        }

        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise; unlike CreateDialogRunnable, no POST body or options are passed to the
        // dialog.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final WebDialog dialog = new WebDialog(activity, url);
                    if (prepareBeforeShow) {
                        dialog.prepare();
                    }

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (callback != null) {
                                KGResultUtil.invokeCallback(KGResult.successWith(dialog.resultValue), callback);
                            }
                        }
                    });

                    dialog.show();
                } catch (Exception e) {
                    KGLogger.debug(TAG, e.toString(), e);
                    KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4001, e.toString()), callback);
                }
            }
        });
    }
}
