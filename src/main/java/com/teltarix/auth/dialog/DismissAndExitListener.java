/*
 * Handles a dialog button press that ends the app. It sets a success result on the waiter and
 * releases it, closes the dialog, and then finishes the activity and kills the process through
 * AppUtil.
 */
package com.teltarix.auth.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.teltarix.KGResult;
import com.teltarix.util.AppUtil;
import com.teltarix.util.ResultWaiter;

public final class DismissAndExitListener
    implements DialogInterface.OnClickListener {

    final ResultWaiter waiter;
    final Activity activity;

    public DismissAndExitListener(ResultWaiter waiter, Activity activity)
    {
        this.waiter = waiter;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        KGResult<Void> result = KGResult.success();

        // The result is set before release so the thread that is waiting sees it when it wakes.
        this.waiter.setResult(result);
        this.waiter.release();
        dialog.dismiss();
        AppUtil.finishAndKillProcess(this.activity);
    }
}
