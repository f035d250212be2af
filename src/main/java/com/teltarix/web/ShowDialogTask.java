/*
 * Creates the web dialog and shows it, storing it on the WebActivity so that the dismiss listener
 * and the image-picking code can reach it. When prepareBeforeShow is set, the dialog is prepared
 * before it is shown. Any exception while the dialog is built or shown is logged and reported to
 * the callback with code 4001 and the exception text, and the activity is finished.
 */
package com.teltarix.web;

import android.app.Activity;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.ResultCallback;
import com.teltarix.core.KGResultUtil;

class ShowDialogTask implements Runnable
{
    final WebActivity activity;
    final Activity  context;
    final String    url;
    final byte[]    postData;
    final boolean   prepareBeforeShow;
    final ResultCallback<String> callback;

    ShowDialogTask(WebActivity activity, Activity context, String url, byte[] postData, boolean prepareBeforeShow, ResultCallback<String> callback)
    {
        this.activity = activity;
        this.context = context;
        this.url = url;
        this.postData = postData;
        this.prepareBeforeShow = prepareBeforeShow;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        try
        {
            activity.webDialog = new WebDialog(context, url, postData);

            if (prepareBeforeShow)
            {
                activity.webDialog.prepare();
            }

            // The listener reads activity.webDialog on dismiss, so the dialog must be stored
            // before this line.
            activity.webDialog.setOnDismissListener(new DismissListener(this));
            activity.webDialog.show();
        }
        catch (Exception e)
        {
            KGLogger.error("WebActivity", e.toString(), e);

            KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4001, e.toString()), callback);
            activity.finish();
        }
    }
}
