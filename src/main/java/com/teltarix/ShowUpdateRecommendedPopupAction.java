/*
 * Asks InfodeskHelper for the app update status and, only for UPDATE_RECOMMEND, builds a dialog
 * through DialogHelper whose two buttons both release one ResultWaiter, then waits on that waiter
 * before returning. Both buttons lead to the same success, so the caller cannot tell update from
 * later.
 */
package com.teltarix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.teltarix.bridge.BridgeActions;
import com.teltarix.infodesk.InfodeskHelper;
import com.teltarix.permission.DialogHelper;
import com.teltarix.util.AppUtil;
import com.teltarix.util.ResultWaiter;

/**
 * Bridge action showUpdateRecommendedPopup. When the infodesk says an update is recommended, it
 * shows an "update / later" dialog and blocks until a button is pressed; "update" opens the market
 * URL. Otherwise it returns success at once.
 */
final class ShowUpdateRecommendedPopupAction implements BridgeActions.BridgeAction {
    @Override
    public final KGResult<?> execute(final Activity activity, BridgeActions.ActionContext context) {
        if (activity == null) {
            return KGResult.ofCodeAndDesc(4000, "activity is null");
        }
        if (InfodeskHelper.getAppUpdateStatus() != InfodeskHelper.InfodeskAppUpdateStatus.UPDATE_RECOMMEND) {
            return KGResult.success();
        }

        // The click handlers capture this waiter; it is the only link between the dialog and the
        // waiting thread.
        final ResultWaiter waiter = ResultWaiter.create();
        AlertDialog.Builder builder = DialogHelper.createBuilder(activity);
        builder.setMessage(R.string.zinny_sdk_update_recommended);
        builder.setPositiveButton(R.string.zinny_sdk_update_button_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtil.openUrl(activity, InfodeskHelper.getMarketUrl());
                // Release comes after the market URL is opened, so the action returns only once
                // that call is made.
                waiter.release();
            }
        });
        builder.setNegativeButton(R.string.zinny_sdk_update_button_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                waiter.release();
            }
        });
        // Only a button ends the wait, so back cannot close the dialog.
        builder.setCancelable(false);
        DialogHelper.showDialog(builder);

        // Blocks the calling thread; if that thread were the one delivering the button clicks, no
        // click could arrive to release it.
        waiter.await(-1L);
        return KGResult.success();
    }
}
