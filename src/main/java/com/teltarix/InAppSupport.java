/*
 * Opens a URL in the in-app web dialog after checking that the activity exists and the URL is
 * non-empty, and answers failures through the given callback. A null activity or empty URL gives
 * 4000 and an exception gives 4001. Otherwise WebDialogManager.show receives the callback.
 */
package com.teltarix;

import android.app.Activity;
import android.text.TextUtils;

import com.teltarix.core.KGResultUtil;
import com.teltarix.web.WebDialogManager;

public class InAppSupport {

    public static void showInAppWebView(final Activity activity, final String url, ResultCallback<String> callback) {
        try {
            KGLogger.debug("KGSupport", "showInAppWebView: " + url);
            if (activity == null) {
                KGLogger.error("KGSupport", "showInAppWebView: activity is null");
                KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4000, "activity is null"), callback);
                // Each failed check returns here, so WebDialogManager.show is not reached with an
                // unusable argument.
                return;
            }
            if (TextUtils.isEmpty(url)) {
                KGLogger.error("KGSupport", "showInAppWebView: url is null: " + url);
                KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4000, "url is null"), callback);
                return;
            }
            WebDialogManager.show(activity, url, callback);
        } catch (Exception e){
            KGLogger.error("KGSupport", e.toString(), e);
            KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4001, e.toString()), callback);
        }
    }
}
