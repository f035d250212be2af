package com.teltarix.web;

import android.content.DialogInterface;

import com.teltarix.KGResult;
import com.teltarix.core.KGResultUtil;

/**
 * Delivers the dialog's result as a success, when a callback is set, and finishes the host
 * activity.
 */
class DismissListener implements DialogInterface.OnDismissListener
{
    final ShowDialogTask task;

    DismissListener(ShowDialogTask task)
    {
        this.task = task;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if (task.callback != null)
        {
            KGResultUtil.invokeCallback(KGResult.successWith(task.activity.webDialog.resultValue), task.callback);
        }

        task.activity.finish();
    }
}
