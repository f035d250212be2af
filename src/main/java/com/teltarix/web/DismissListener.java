package com.teltarix.web;

import android.content.DialogInterface;

import com.teltarix.KGResult;
import com.teltarix.core.KGResultUtil;

/**
 * Delivers the dialog's result as a success and finishes the host activity. Without a callback,
 * dismissing does nothing here.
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
            KGResultUtil.invokeCallback(KGResult.successWith(task.activity.webDialog.result), task.callback);

            task.activity.finish();
        }
    }
}
